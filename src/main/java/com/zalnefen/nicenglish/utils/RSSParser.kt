/*
 * Downloads an RSS document over HTTP, parses it into a DOM and turns each item element under the
 * first channel into an RSSItem. getRSSFeedItems drives the flow: getXmlFromUrl fetches the text,
 * getDomElement parses it, and getValue with getElementValue pulls each field's text. Caught
 * failures are printed and swallowed, so callers get an empty or partial list instead of an
 * exception. No state is kept between calls.
 */
package com.zalnefen.nicenglish.utils

import java.io.IOException
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.apache.http.client.methods.HttpGet
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.util.EntityUtils
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.xml.sax.InputSource
import org.xml.sax.SAXException

class RSSParser {

    /**
     * Getting list of items list
     * */
    fun getRSSFeedItems(rss_url: String): List<RSSItem> {
        // Collects items in document order, and stays empty if fetching or parsing fails.
        val itemsList = mutableListOf<RSSItem>()
        var title: String
        var link: String
        var description: String
        var pubdate: String
        var guid: String

        // getting XML from URL
        val xml = getXmlFromUrl(rss_url)

        // A null here means the download failed, so the empty list is returned.
        if (xml != null) {
            try {
                // getDomElement returns null on parse errors; the !! then throws, and the catch
                // below turns that into an empty result.
                val domElement = getDomElement(xml)!!
                // Locate the Tag Name
                val channel = domElement.getElementsByTagName(TAG_CHANNEL).item(0) as Element
                // Matches item elements at any depth under the channel, in document order.
                val nodeList = channel.getElementsByTagName(TAG_ITEM)

                for (i in 0 until nodeList.length) {

                    val e = nodeList.item(i) as Element
                    // Missing tags give empty strings, so every RSSItem gets five non-null fields.
                    title = getValue(e, TAG_TITLE)
                    link = getValue(e, TAG_LINK)
                    description = getValue(e, TAG_DESCRIPTION)
                    pubdate = getValue(e, TAG_PUB_DATE)
                    guid = getValue(e, TAG_GUID)

                    val item = RSSItem(title, link, description, pubdate, guid)
                    itemsList.add(item)
                }

            } catch (e: Exception) {
                // Items added before the failure are kept, so a partial list can be returned.
                e.printStackTrace()
            }

        }

        // return items list
        return itemsList
    }

    /**
     * Returns the whole response body as text, or null when the request fails with an IOException.
     */
    private fun getXmlFromUrl(url: String): String? {
        var xml: String? = null

        val httpClient = DefaultHttpClient()
        try {
            val httpGet = HttpGet(url)

            val httpResponse = httpClient.execute(httpGet)
            val httpEntity = httpResponse.entity
            xml = EntityUtils.toString(httpEntity)

        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // Runs on success and failure alike, closing the connections of the client made for
            // this call.
            httpClient.connectionManager.shutdown()
        }

        return xml
    }

    /**
     * Parses the string into a Document, returning null on configuration, syntax or read errors.
     */
    private fun getDomElement(xml: String): Document? {
        var doc: Document? = null
        val dbf = DocumentBuilderFactory.newInstance()

        // Do not resolve external entities; parsers that lack these features are left as they are
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false)
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        } catch (ignored: ParserConfigurationException) {
        }

        try {
            val db = dbf.newDocumentBuilder()
            val `is` = InputSource()
            // Reading from a character stream parses the String's characters as they are, with no
            // byte decoding.
            `is`.characterStream = StringReader(xml)
            doc = db.parse(`is`)

        } catch (e: ParserConfigurationException) {
            e.printStackTrace()
            return null

        } catch (e: SAXException) {
            e.printStackTrace()
            return null

        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }

        return doc

    }

    /**
     * Returns the first text or CDATA child, skipping other node types:
     * <title><![CDATA[Hi]]></title> gives Hi, but a leading whitespace text node wins over a later
     * CDATA section. A null node, no children or no text child gives an empty string.
     */
    private fun getElementValue(elem: Node?): String {
        var character: Node?
        if (elem != null && elem.hasChildNodes()) {
            character = elem.firstChild
            while (character != null) {
                if (character.nodeType == Node.TEXT_NODE || character.nodeType == Node.CDATA_SECTION_NODE) {
                    return character.nodeValue
                }
                character = character.nextSibling
            }
        }

        return ""
    }

    /**
     * Searches all descendants, so a nested element of the same name can match; only the first
     * match is used, and with none item(0) is null and the result is empty.
     */
    fun getValue(item: Element, str: String): String {
        val n = item.getElementsByTagName(str)
        return this.getElementValue(n.item(0))
    }

    companion object {
        // All static variables
        // XML node keys
        private val TAG_CHANNEL = "channel"
        private val TAG_TITLE = "title"
        private val TAG_LINK = "link"
        private val TAG_DESCRIPTION = "description"
        /**
         * DOM tag lookups are case-sensitive, so the feed must spell pubDate exactly this way.
         */
        private val TAG_PUB_DATE = "pubDate"
        private val TAG_GUID = "guid"
        private val TAG_ITEM = "item"
    }
}
