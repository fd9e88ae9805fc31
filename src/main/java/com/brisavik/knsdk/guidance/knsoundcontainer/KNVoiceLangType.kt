/*
 * The voice language choices; Korean is the only one.
 */
package com.brisavik.knsdk.guidance.knsoundcontainer

enum class KNVoiceLangType {
	KNVoiceLangType_Korean
}
