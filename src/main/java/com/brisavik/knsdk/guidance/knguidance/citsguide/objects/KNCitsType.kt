/*
 * The three kinds of CITS item shown to the app, one for each KNCitsDataType.
 */
package com.brisavik.knsdk.guidance.knguidance.citsguide.objects

enum class KNCitsType {
	KNCitsType_TrafSignal,
	KNCitsType_Accident,
	KNCitsType_Emergency
}
