/*
 * Turns a list of audio byte chunks into a prepared MediaPlayer for one voice prompt. loadPlayers
 * joins the non-empty chunks into one buffer and prepares a player from memory, retrying through a
 * temporary cache file if that fails; each failure is logged through reportError and simply leaves
 * no player. Replacing data releases the current players before reloading, and volume and audio
 * attributes are applied when a player is prepared, falling back to the shared companion defaults
 * when no attributes were set.
 */
package com.brisavik.knsdk.guidance.knguidance.voiceguide

import android.media.AudioAttributes
import android.media.MediaPlayer
import com.brisavik.knsdk.KNBaseSDK
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.analytix.ExceptionHandlingLog
import com.brisavik.knsdk.common.network.analytixlog.KNExceptionHandlingType
import com.brisavik.knsdk.download2.ByteArrayMediaDataSource
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class KNGuide_Voice internal constructor(
    val voiceCode: KNVoiceCode,
    val voiceDist: KNVoiceDist,
    val guideObj: Any?,
    aData: List<ByteArray>
) {
    var data: List<ByteArray> = aData
        /**
         * Empty input keeps the old data, yet the players are still released, so loadPlayers
         * rebuilds a player from the old field value.
         */
        internal set(aData) {
            this.release()
            if (!aData.isEmpty()) {
                field = aData
                player = ArrayList<MediaPlayer>()
            }
            loadPlayers(field)
        }
    internal var volume = 1.0f
    internal var player = ArrayList<MediaPlayer>()
        private set
    /**
     * Set by setAudioAttribute and cleared on every load; setAudioAttribute itself does not
     * rebuild existing players.
     */
    internal var isChangedAudioAttributes: Boolean = false
    private var audioAttributes: AudioAttributes? = null

    init {
        loadPlayers(aData)
    }

    private fun loadPlayers(aData: List<ByteArray>) {
        this.isChangedAudioAttributes = false

        // Read data
        var playData: ByteArray? = null
        var bos: ByteArrayOutputStream? = null
        for (sub in aData) {
            // Empty chunks are skipped and the buffer is created lazily, so all-empty input leaves
            // playData null and no player is made.
            if (sub.isEmpty()) continue
            if (bos == null) {
                bos = ByteArrayOutputStream()
            }
            bos.write(sub, 0, sub.size)
        }
        if (bos != null && bos.size() > 0) {
            playData = bos.toByteArray()
        }
        if (bos != null) {
            try {
                bos.close()
            } catch (e: IOException) {
                reportError(e.toString())
            }
        }

        var player: MediaPlayer? = null
        if (playData != null) {
            val context = KNSDK.appContext
            val volume = this.volume

            // Try memory data source
            try {
                player = MediaPlayer()
                player.reset()
                player.setDataSource(ByteArrayMediaDataSource(playData))
                player.setAudioAttributes(
                    this.audioAttributes ?: AudioAttributes.Builder()
                        .setUsage(usage)
                        .setContentType(contentType)
                        .build()
                )
                player.prepare()
                player.setVolume(volume, volume)
            } catch (e: OutOfMemoryError) {
                reportError(e.toString())
                player = null
            } catch (e: Exception) {
                reportError(e.toString())
                player = null
            }

            // Try file data source if memory source is failed
            if (player == null) {
                try {
                    player = MediaPlayer()
                    player.reset()

                    // The fallback writes the whole buffer to a temp file in the app cache and
                    // hands the player its descriptor instead of the in-memory source.
                    val file = File.createTempFile("KNSDK_snd", "mp3", context.cacheDir)

                    FileOutputStream(file).also {
                        it.write(playData, 0, playData.size)
                        it.close()
                    }

                    RemoveFileInputStream(file).also {
                        player.setDataSource(it.getFD())
                        it.close()
                    }

                    player.setAudioAttributes(
                        this.audioAttributes ?: AudioAttributes.Builder()
                            .setUsage(usage)
                            .setContentType(contentType)
                            .build()
                    )
                    player.prepare()
                    player.setVolume(volume, volume)
                } catch (e: Exception) {
                    reportError(e.toString())
                    player = null
                }
            }

            // At most one player is added per load, and only one that prepared without error.
            if (player != null) {
                this.player.add(player)
            }
        }
    }

    /**
     * Each player is stopped and released before the list is emptied, so earlier player references
     * are unusable afterwards.
     */
    internal fun release() {
        for (player in this.player) {
            player.stop()
            player.release()
        }
        this.player.clear()
    }

    val duration: Int
        get() {
            var duration = 0
            return duration
        }

    /**
     * Compares by equals; passing null drops the override so later loads use the companion
     * defaults.
     */
    fun setAudioAttribute(aAudioAttributes: AudioAttributes?) {
        if (this.audioAttributes != aAudioAttributes) {
            audioAttributes = aAudioAttributes
            isChangedAudioAttributes = true
        }

    }

    fun setVolume(aVolume: Float) {
        volume = aVolume
        for (player in this.player) {
            player.setVolume(aVolume, aVolume)
        }
    }

    companion object {
        /**
         * Defaults shared by every instance and read only when a player is built.
         */
        var usage: Int = AudioAttributes.USAGE_MEDIA
        var contentType: Int = AudioAttributes.CONTENT_TYPE_MUSIC

        private fun reportError(aMessage: String?) {
            val sdk: KNBaseSDK = KNSDK
            // Logging is skipped when no log manager exists; without a connection the transaction
            // id falls back to an empty one.
            val mng = sdk.sharedAnalytixLogManager() ?: return
            val transId = sdk.sharedConnection()?.transId ?: ""
            mng.addLog(
                ExceptionHandlingLog(
                    KNExceptionHandlingType.MediaPlayerCreateFailed,
                    aMessage.toString(),
                    transId
                )
            )
        }
    }
}
