/*
 * Plain holder for one RSS item's five fields, all mutable text.
 */
package com.zalnefen.nicenglish.utils

class RSSItem(
    var title: String,
    var link: String,
    var description: String,
    var pubdate: String,
    var guid: String
)
