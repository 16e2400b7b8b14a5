// Stand-in for the Apklis update library's record of a release in the store (no reachable registry serves it).
package cu.uci.apklisupdate.model

class AppUpdateInfo(val versionCode: Long, val versionName: String)
