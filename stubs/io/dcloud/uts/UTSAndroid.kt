// Stand-in for the host runtime's UTSAndroid (package io.dcloud.uts, served by no registry): it
// answers the context and the activity that the host handed over with init.
package io.dcloud.uts

import android.app.Activity
import android.content.Context

object UTSAndroid {
	private var activity: Activity? = null

	fun init(activity: Activity) {
		this.activity = activity
	}

	fun getAppContext(): Context? = activity?.applicationContext

	fun getUniActivity(): Activity? = activity
}
