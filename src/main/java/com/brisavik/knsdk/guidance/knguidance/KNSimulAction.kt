/*
 * Two simulation actions: Previous with code 0 and Next with code 1.
 */
package com.brisavik.knsdk.guidance.knguidance

enum class KNSimulAction(val value: Int) {
	KNSimulAction_Previous(0),
	KNSimulAction_Next(1);
}
