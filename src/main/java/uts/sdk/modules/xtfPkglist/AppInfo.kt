/*
 * Mutable holder for one app's fields, all nullable and null until set; the tests expect
 * versionCode as an Int and size as a Long.
 */
package uts.sdk.modules.xtfPkglist

/**
 * One installed app, as MyRun collects it and the callback receives it.
 */
open class AppInfo {
	var name: String? = null
	var pkgname: String? = null
	var icon: String? = null
	var versionCode: Number? = null
	var versionName: String? = null
	var systemApp: Boolean? = null
	var haveDefaultLaucherPage: Boolean? = null
	var size: Number? = null
	var path: String? = null
}
