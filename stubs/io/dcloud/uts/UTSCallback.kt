// Stand-in for the host runtime's UTSCallback: a JavaScript function handed to the plug-in. The host
// implements invoke; fnJS is where the plug-in keeps its wrapper of it.
package io.dcloud.uts

abstract class UTSCallback {
	var fnJS: Any? = null

	abstract fun invoke(vararg args: Any?)
}
