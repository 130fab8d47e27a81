/*
 * One Runnable class plays two roles, chosen by type. With type 0 it scans the installed
 * applications on a background thread. For each app it creates a type-1 instance carrying that
 * app's AppInfo and posts it to the UI thread, where run only invokes the callback with info. As a
 * result the callback fires once per app, on the UI thread, in scan order, with no final signal.
 */
package uts.sdk.modules.xtfPkglist

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.numberEquals
import kotlin.jvm.internal.Ref

/**
 * @param packageManager shared package manager reference
 * @param callback receives every collected app
 * @param type  0 -> collect installed apps | 1 -> deliver info to the callback
 */

open class MyRun: java.lang.Runnable {
	private val packageManager: Ref.ObjectRef<PackageManager>
	private val callback: ((res:AppInfo)->Unit)
	var type: Number = 0
	/**
	 * Set only on delivery instances before they are posted; run with type 1 dereferences it with
	 * !!, so it must not be null there.
	 */
	var info: AppInfo? = null
	constructor(packageManager:Ref.ObjectRef<PackageManager>, callback:((res:AppInfo)->Unit), type: Number) {
		this.packageManager = packageManager
		this.callback = callback
		this.type = type
	}
	override fun run() {
		if (numberEquals(this.type, 0)) {
			val installedApplications:List<ApplicationInfo> = this.packageManager.element.getInstalledApplications(PackageManager.GET_META_DATA)
			for(i in 0 until installedApplications.size) {
				val currentPackage = AppInfo()
				val applicationInfo: ApplicationInfo = installedApplications[i]
				currentPackage.name = this.packageManager.element.getApplicationLabel(applicationInfo).toString()
				val packageName = applicationInfo.packageName
				currentPackage.pkgname = packageName
				val drawable = this.packageManager.element.getApplicationIcon(applicationInfo)
				currentPackage.icon = drawableToBase64(drawable)
				currentPackage.versionCode = getVersionCode(packageName)
				currentPackage.systemApp = isSystemApp(packageName)
				currentPackage.versionName = getVersionName(packageName)
				// True when the package has a launcher intent, the same test startApp relies on.
				currentPackage.haveDefaultLaucherPage = this.packageManager.element.getLaunchIntentForPackage(packageName) != null
				currentPackage.size = getAppSize(applicationInfo.sourceDir)
				currentPackage.path = "file://" + applicationInfo.sourceDir
				// A new instance per app keeps each posted runnable's info separate from the next
				// iteration's.
				val delivery = MyRun(this.packageManager, this.callback, 1)
				delivery.info = currentPackage
				UTSAndroid.getUniActivity()!!.runOnUiThread(delivery)
			}
		} else {
			this.callback(this.info!!)
		}
	}
}
