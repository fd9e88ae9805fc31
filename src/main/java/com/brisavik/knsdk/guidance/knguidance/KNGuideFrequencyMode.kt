/*
 * Three guide frequency levels, each carrying an integer code from 0 to 2.
 */
package com.brisavik.knsdk.guidance.knguidance

enum class KNGuideFrequencyMode(val value: Int) {
	KNGuideFrequencyMode_Always(0),
	KNGuideFrequencyMode_Often(1),
	KNGuideFrequencyMode_Rare(2);
}
