/*
 * The voice gender choices for spoken guidance.
 */
package com.brisavik.knsdk.guidance.knsoundcontainer

enum class KNVoiceGenderType {
	KNVoiceGenderType_Man,
	KNVoiceGenderType_Woman
}
