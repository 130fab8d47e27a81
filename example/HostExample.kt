// The start: plays the host app. It hands its activity to the runtime stand-in, lists the apps of the
// simulated device through the plug-in, then launches the first listed app and opens its details.
// Run with: mvn -q test -Dtest=HostExample
import android.app.Activity
import android.os.Looper
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.xtfPkglist.AppInfo
import uts.sdk.modules.xtfPkglist.onGeInstallApkByJs
import uts.sdk.modules.xtfPkglist.openAppDetailsByJs
import uts.sdk.modules.xtfPkglist.startAppByJs

@RunWith(RobolectricTestRunner::class)
class HostExample {
	@Test
	fun run() {
		// setup() drives the activity through its lifecycle, so the plug-in receives a resumed
		// activity.
		val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
		UTSAndroid.init(activity)
		val apps = ArrayList<AppInfo>()
		onGeInstallApkByJs(object : UTSCallback() {
			override fun invoke(vararg args: Any?) {
				// Each invoke carries one app as its first argument; anything else makes the cast
				// throw.
				val app = args[0] as AppInfo
				apps.add(app)
				// icon!! throws if an app arrives without an icon; take(20) only shortens the
				// Base64 text for printing.
				println("${app.name} | ${app.pkgname} | versionCode ${app.versionCode} | versionName ${app.versionName}" +
					" | systemApp ${app.systemApp} | launcher ${app.haveDefaultLaucherPage} | ${app.size} bytes" +
					" | ${app.path} | icon ${app.icon!!.take(20)}...")
			}
		})
		// The scan signals no end: wait for as many apps as the device lists, for ten seconds at most.
		val expected = activity.packageManager.getInstalledApplications(0).size
		val end = System.currentTimeMillis() + 10000
		while (apps.size < expected && System.currentTimeMillis() < end) {
			// Idling runs the tasks queued on the main looper, so any delivery posted there can
			// arrive while the loop waits.
			shadowOf(Looper.getMainLooper()).idle()
		}
		// first() throws if no app arrived before the deadline; "first" means first to arrive.
		val pkgname = apps.first().pkgname!!
		startAppByJs(pkgname)
		// nextStartedActivity removes the oldest recorded started intent, so each print shows only
		// the intent of the call just made, or null when nothing was started.
		println("startAppByJs($pkgname) started: " + (shadowOf(activity).nextStartedActivity?.toUri(0) ?: "none started"))
		openAppDetailsByJs(pkgname)
		println("openAppDetailsByJs($pkgname) started: " + (shadowOf(activity).nextStartedActivity?.toUri(0) ?: "none started"))
	}
}
