/*
 * Called before a sound player starts its sounds and again after it has finished them.
 */
package com.brisavik.knsdk.common.soundplayer

interface KNSoundPlayerDelegate {
    fun soundPlayerWillPlaySounds(aSoundPlayer: KNSoundPlayer)

    fun soundPlayerDidFinishPlaySounds(aSoundPlayer: KNSoundPlayer)
}
