package com.brisavik.knsdk.gesture

/**
 * this interface is used for listening application front-background state changes.
 */
interface AppForegroundListener {
	/**
	 * invoked when application changed back to foreground state from background.
	 */
	fun onBackToFrontApp()
	fun onFontUpdateApp()
}
