/*
 * Lists the apps installed on an Android device and offers helpers to start an app or open its
 * system settings page. onGeInstallApk hands a PackageManager reference to a MyRun worker thread.
 * That worker builds one AppInfo per installed package using the helper lambdas here for the icon,
 * version, system flag and APK size, and delivers each AppInfo to the callback separately. The
 * JsApi functions adapt a UTSCallback or forward to the same lambdas.
 */
package uts.sdk.modules.xtfPkglist

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.Settings
import android.util.Base64
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.jvm.internal.Ref

val onGeInstallApk : (callback : (info : AppInfo) -> Unit) -> Unit = fun(callback : (info : AppInfo) -> Unit) {
	// Wrapped in Ref.ObjectRef so the scanning worker and every delivery runnable share one
	// reference.
	val packageManager = Ref.ObjectRef<PackageManager>()
	packageManager.element = UTSAndroid.getAppContext()!!.packageManager
	// Scan off the UI thread; every result is posted back to the UI thread by MyRun
	Thread(MyRun(packageManager, callback, 0)).start()
}

val drawableToBase64 : (drawable : Drawable) -> String = fun(drawable : Drawable) : String {
	// Drawables without an intrinsic size report a non-positive value and fall back to 1 pixel,
	// because createBitmap rejects zero or negative dimensions.
	val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 1
	val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 1
	val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
	val canvas = Canvas(bitmap)
	drawable.setBounds(0, 0, canvas.width, canvas.height)
	drawable.draw(canvas)
	val outputStream = ByteArrayOutputStream()
	// PNG is lossless, so the quality argument has no effect; NO_WRAP keeps the Base64 text free
	// of line breaks.
	bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
	return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP)
}

val isSystemApp : (packageName : String) -> Boolean = fun(packageName : String) : Boolean {
	try {
		val applicationInfo = UTSAndroid.getAppContext()!!.packageManager.getApplicationInfo(packageName, 0)
		// Any lookup failure, such as an unknown package name, ends in the catch and reports
		// false.
		return (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
	} catch (e : Exception) {
		e.printStackTrace()
		return false
	}
}

val getVersionCode : (packageName : String) -> Number = fun(packageName : String) : Number {
	try {
		// Returns 0 when the package lookup throws.
		val packageInfo = UTSAndroid.getAppContext()!!.packageManager.getPackageInfo(packageName, 0)
		return packageInfo.versionCode
	} catch (e : Exception) {
		e.printStackTrace()
		return 0
	}
}

val getVersionName : (packageName : String) -> String = fun(packageName : String) : String {
	try {
		val packageInfo = UTSAndroid.getAppContext()!!.packageManager.getPackageInfo(packageName, 0)
		return packageInfo.versionName ?: ""
	} catch (e : Exception) {
		e.printStackTrace()
		return ""
	}
}

val getAppSize : (apkPath : String) -> Number = fun(apkPath : String) : Number {
	try {
		// File.length gives 0 for a path that doesn't exist, without throwing.
		return File(apkPath).length()
	} catch (e : Exception) {
		e.printStackTrace()
		return 0
	}
}

val openAppDetails : (packageName : String) -> Unit = fun(packageName : String) {
	val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName))
	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
	UTSAndroid.getUniActivity()!!.startActivity(intent)
}

val startApp : (packagename : String) -> Unit = fun(packagename : String) {
	// A package with no launcher entry yields null, and then nothing is started.
	val intent = UTSAndroid.getAppContext()!!.packageManager.getLaunchIntentForPackage(packagename)
	if (intent != null) {
		UTSAndroid.getUniActivity()!!.startActivity(intent)
	}
}

//JsApi
fun onGeInstallApkByJs(callback: UTSCallback) {
	// The wrapper is stored in fnJS, so a later call with the same UTSCallback reuses it instead
	// of creating another.
	onGeInstallApk((if (callback.fnJS != null) {
		callback.fnJS
	} else {
		callback.fnJS = { info:AppInfo -> 
			callback.invoke(info)
		}
		callback.fnJS
	}) as (info: AppInfo) -> Unit)
}
fun openAppDetailsByJs(packageName : String){
	openAppDetails(packageName)
}
fun startAppByJs(packagename : String){
	startApp(packagename)
}
