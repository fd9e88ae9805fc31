/*
 * The three kinds of CITS data an item can carry.
 */
package com.brisavik.knsdk.guidance.kncitsmanager.objects

enum class KNCitsDataType {
	KNCitsDataType_TrafSignal,
	KNCitsDataType_Accident,
	KNCitsDataType_Emergency
}
