/*
 * Holds voice prompt audio in two stores: a map of sounds sliced from one packed byte array given
 * to the constructor, and a cache of seven built-in sounds read from app raw resources. The init
 * block runs before the cache initializer, so the packed array is parsed first. A malformed array
 * makes construction fail after the error is logged. Lookups, whether by single code or by mixed
 * list, use the built-in cache for codes 0 to 6 and the parsed map for every other code. When a
 * full code is absent from the map, they fall back to the code modulo 10000.
 */
package com.brisavik.knsdk.guidance.knsoundcontainer

import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.R
import com.brisavik.knsdk.analytix.ExceptionHandlingLog
import com.brisavik.knsdk.common.network.analytixlog.KNExceptionHandlingType
import com.brisavik.knsdk.download2.BigEndianReader

internal typealias KNSoundID = Int

internal class KNSoundContainer(aData: ByteArray, val genderType: KNVoiceGenderType, val langType: KNVoiceLangType) {

    /**
     * Set only by parseSoundData, and it stays uninitialized if parsing throws, which also aborts
     * construction.
     */
    internal lateinit var datas: Map<KNSoundID, ByteArray>

    init {
        parseSoundData(aData)
    }

    /**
     * Slot n holds built-in sound n, or null when its resource could not be read; lookups reload
     * null or empty slots on demand.
     */
    internal val cachedSndData: ArrayList<ByteArray?> = arrayListOf(
        loadSoundBytes(0),
        loadSoundBytes(1),
        loadSoundBytes(2),
        loadSoundBytes(3),
        loadSoundBytes(4),
        loadSoundBytes(5),
        loadSoundBytes(6)
    )

    /**
     * Empties the list itself, not just its entries, so it no longer has slots 0 to 6.
     */
    internal fun release() {
        cachedSndData.clear()
    }

    /**
     * Returns a list of at most one sound, or null when nothing is found; for example, 30123
     * missing from the map falls back to 123.
     */
    internal fun sndDataWithCode(aCode: KNSoundID): List<ByteArray>? {
        val datas: ArrayList<ByteArray> = ArrayList()

        when(aCode) {
            0, 1, 2, 3, 4, 5, 6 -> {
                val cachedData = cachedSndData[aCode]
                if (cachedData != null && cachedData.isNotEmpty()) {
                    datas.add(cachedData)
                } else {
                    // A null or empty cached slot is retried from resources and stored back only
                    // if the read succeeds.
                    val sound = loadSoundBytes(aCode)
                    if (sound != null) {
                        cachedSndData[aCode] = sound
                        datas.add(sound)
                    }
                }
            }
            else -> {
                if (this.datas.isNotEmpty()) {
                    if (this.datas[aCode] != null) {
                        this.datas[aCode]?.let {
                            datas.add(it)
                        }
                    } else {
                        // fall back to the base code without the upper digits
                        val code = aCode % 10000
                        this.datas[code]?.let {
                            datas.add(it)
                        }
                    }
                }
            }
        }

        if (datas.isEmpty()) return null

        return datas.toList()
    }

    /**
     * Builds one playback sequence, in order, from Int sound codes and raw ByteArray items; items
     * of any other type are skipped. Unlike sndDataWithCode, a missing non-built-in code or an
     * empty ByteArray makes the whole result null.
     */
    internal fun sndDataWithList(aList: List<Any>): List<ByteArray>? {
        val dataList: ArrayList<ByteArray> = ArrayList()

        for(item in aList) {
            when(item) {
                is KNSoundID -> {
                    // A built-in sound that cannot be loaded is left out rather than failing the
                    // list.
                    if (item in (0..6)) {
                        val cachedData = cachedSndData[item]
                        if (cachedData != null && cachedData.isNotEmpty()) {
                            dataList.add(cachedData)
                        } else {
                            val sound = loadSoundBytes(item)
                            if (sound != null) {
                                cachedSndData[item] = sound
                                dataList.add(sound)
                            }
                        }
                    } else {
                        // The code is reduced only when the full code is absent, so the 800 check
                        // sees the reduced value: 10800 with neither entry present becomes 800 and
                        // is skipped.
                        var code: Int = item

                        var sndData: ByteArray? = null
                        if (datas[code] != null) {
                            sndData = datas[code]
                        } else {
                            // fall back to the base code without the upper digits
                            code %= 10000
                            sndData = datas[code]
                        }

                        if (sndData != null) {
                            dataList.add(sndData)
                        } else if (code != 800) {
                            // a missing sound fails the whole list, except code 800
                            return null
                        }
                    }
                }
                is ByteArray -> {
                    if (item.isEmpty()) return null

                    dataList.add(item)
                }
            }
        }

        // An empty input list, or one that held only skipped items, yields null.
        if (dataList.isEmpty()) return null

        return dataList.toList()
    }

    /**
     * Expects a count, then an id, an offset and a length for each sound, followed by the audio
     * bytes; offsets are positions in the whole array, header included.
     */
    internal fun parseSoundData(bs: ByteArray) {
        try {
            val bigEndianReader = BigEndianReader(bs)
            val dic = mutableMapOf<KNSoundID, ByteArray>()

            val SOUND_COUNT = bigEndianReader.readShort().toInt()

            val soundIDArr = IntArray(SOUND_COUNT)
            val soundOffsetArr = IntArray(SOUND_COUNT)
            val soundLengthArr = IntArray(SOUND_COUNT)

            // The whole header is read before the sounds are sliced out at their offsets.
            for (i in 0 until SOUND_COUNT) {
                soundIDArr[i] = bigEndianReader.readShort().toInt()
                soundOffsetArr[i] = bigEndianReader.readInt()
                soundLengthArr[i] = bigEndianReader.readInt()
            }

            for (i in 0 until SOUND_COUNT) {
                // An offset or length reaching past the array throws here and goes to the catch; a
                // repeated id keeps the last entry.
                val b = bs.copyOfRange(soundOffsetArr[i], soundOffsetArr[i] + soundLengthArr[i])
                dic.put(soundIDArr[i], b)
            }

            datas = dic.toMap()
        } catch (e: Exception) {
            // The failure is logged with the current connection's transId when a connection
            // exists, then rethrown to the caller.
            KNSDK.sharedAnalytixLogManager()?.addLog(
                ExceptionHandlingLog(
                    KNExceptionHandlingType.KNSoundParseError,
                    e.toString(),
                    KNSDK.sharedConnection()?.transId ?: ""
                )
            )
            throw e
        }
    }

    companion object {
        /**
         * Maps indexes 0 to 5 to their own raw resources and every other index to snd_6; any read
         * failure returns null instead of throwing.
         */
        private fun loadSoundBytes(index: Int): ByteArray? {
            val id = when(index) {
                0 -> R.raw.snd_0
                1 -> R.raw.snd_1
                2 -> R.raw.snd_2
                3 -> R.raw.snd_3
                4 -> R.raw.snd_4
                5 -> R.raw.snd_5
                else -> R.raw.snd_6
            }
            return try {
                KNSDK.appContext.resources.openRawResource(id).readBytes()
            } catch (e: Exception) {
                null
            }
        }
    }
}
