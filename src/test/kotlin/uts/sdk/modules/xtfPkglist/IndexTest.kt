package uts.sdk.modules.xtfPkglist

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import java.io.File
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IndexTest {
	private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
	private val packages = shadowOf(activity.packageManager)
	/**
	 * Five bytes, so the expected size is 5L.
	 */
	private val apk = File.createTempFile("app", ".apk").apply { writeBytes(ByteArray(5)); deleteOnExit() }
	/**
	 * Never cleared, so it grows with each scan; JUnit builds a new instance for every test, so
	 * nothing carries over between tests.
	 */
	private val received = ArrayList<AppInfo>()
	private val callback = object : UTSCallback() {
		override fun invoke(vararg args: Any?) {
			received.add(args[0] as AppInfo)
		}
	}

	@Before
	fun handOver() {
		UTSAndroid.init(activity)
		install("com.example.system", ApplicationInfo.FLAG_SYSTEM, "2.0")
		val main = ComponentName("com.example.system", "com.example.system.Main")
		packages.addActivityIfNotPresent(main)
		// The MAIN and LAUNCHER filter gives the system app a launcher entry; the user app gets
		// none, so its haveDefaultLaucherPage must be false.
		packages.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
		// A null versionName is expected to come back as an empty string.
		install("com.example.user", 0, null)
	}

	private fun install(name: String, flags: Int, version: String?) {
		val app = ApplicationInfo()
		app.packageName = name
		app.nonLocalizedLabel = "Label of $name"
		app.flags = flags
		app.sourceDir = apk.path
		val info = PackageInfo()
		info.packageName = name
		info.versionCode = 7
		info.versionName = version
		info.applicationInfo = app
		packages.installPackage(info)
	}

	// The scan signals no end: wait until every installed app has arrived.
	private fun scan(): Map<String?, AppInfo> {
		// Adds the current count because received is not cleared: if the device lists N apps, a
		// second scan waits for 2N. The shadow lists every installed package, not only the two
		// installed here.
		val expected = received.size + activity.packageManager.getInstalledApplications(0).size
		onGeInstallApkByJs(callback)
		val end = System.currentTimeMillis() + 10000
		while (received.size < expected && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle()
			// The short sleep keeps the loop from spinning until the deadline.
			Thread.sleep(10)
		}
		// If the deadline passes first, this fails and reports how many apps did arrive.
		assertEquals(expected, received.size)
		// associateBy keeps the last entry for each package name, so after repeated scans the map
		// holds the latest copies.
		return received.associateBy { it.pkgname }
	}

	private fun pngSize(base64: String): List<Int> {
		val png = Base64.decode(base64, Base64.NO_WRAP)
		assertEquals("\u0089PNG", String(png, 0, 4, Charsets.ISO_8859_1))
		// In a PNG, the 8-byte signature and the IHDR length and type fields come first, so width
		// and height are big-endian ints at offsets 16 and 20. ByteBuffer reads big-endian by
		// default.
		val header = ByteBuffer.wrap(png, 16, 8)
		return listOf(header.int, header.int)
	}

	@Test
	fun listsEveryInstalledAppWithItsFields() {
		val apps = scan()
		val system = apps["com.example.system"]!!
		assertEquals("Label of com.example.system", system.name)
		assertEquals(false, system.icon!!.contains('\n'))
		// Called only for its signature check.
		pngSize(system.icon!!)
		// assertEquals compares with equals, so versionCode must be boxed as an Integer, just as
		// size must be a Long below.
		assertEquals(7, system.versionCode)
		assertEquals("2.0", system.versionName)
		assertEquals(true, system.systemApp)
		assertEquals(true, system.haveDefaultLaucherPage)
		assertEquals(5L, system.size)
		assertEquals("file://" + apk.path, system.path)
		val user = apps["com.example.user"]!!
		assertEquals(false, user.systemApp)
		assertEquals(false, user.haveDefaultLaucherPage)
		assertEquals("", user.versionName)
		assertEquals("1.1.3", apps["yuan.deepsea.com"]!!.versionName)
	}

	@Test
	fun secondCallWithTheSameCallbackStillDelivers() {
		scan()
		val wrapper = callback.fnJS
		scan()
		// The plug-in keeps its wrapper in fnJS. The second scan must reuse the same object and
		// still deliver every app, since scan asserts the count.
		assertSame(wrapper, callback.fnJS)
	}

	@Test
	fun opensTheDetailsScreenOfAnApp() {
		openAppDetailsByJs("com.example.user")
		val intent = shadowOf(activity).nextStartedActivity
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
		assertEquals("package:com.example.user", intent.dataString)
		// Masking with the flag checks only that NEW_TASK is set, whatever other flags are
		// present.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
	}

	@Test
	fun launchesAnAppThroughItsLauncherEntry() {
		startAppByJs("com.example.system")
		assertEquals("com.example.system.Main", shadowOf(activity).nextStartedActivity.component!!.className)
	}

	@Test
	fun startsNothingForAnAppWithoutLauncherOrAnUnknownOne() {
		startAppByJs("com.example.user")
		startAppByJs("com.example.unknown")
		// Null means neither call started an activity. Reaching this line also shows that neither
		// call threw.
		assertNull(shadowOf(activity).nextStartedActivity)
	}

	@Test
	fun fallbacksWhenAValueCannotBeRead() {
		// A ColorDrawable has no intrinsic size (-1), so a 1×1 image is expected.
		assertEquals(listOf(1, 1), pngSize(drawableToBase64(ColorDrawable(0xff336699.toInt()))))
		assertEquals(false, isSystemApp("com.example.unknown"))
		assertEquals(0, getVersionCode("com.example.unknown"))
		assertEquals("", getVersionName("com.example.unknown"))
		assertEquals(0L, getAppSize(File(apk.parentFile, "missing.apk").path))
	}
}
