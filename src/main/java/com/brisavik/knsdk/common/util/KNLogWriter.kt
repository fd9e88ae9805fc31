/*
 * Both write(aMsg, aTag) and writeLog end in the three-argument write; the short form always
 * appends.
 */
package com.brisavik.knsdk.common.util

import com.brisavik.knsdk.KNGetRootDir
import java.io.File

/**
 * Writes log text to Log/<tag>.log under the SDK root; a null tag writes to Log/KNSDK.log.
 */
object KNLogWriter {
    fun write(aMsg: String, aTag: String?) = write(true, aMsg, aTag)

    fun writeLog(aAppend: Boolean, aMsg: String, aTag: String?) = write(aAppend, aMsg, aTag)

    /**
     * aAppend false replaces the file's text with aMsg.
     */
    fun write(aAppend: Boolean, aMsg: String, aTag: String?) {
        // mkdirs runs on every call, so a Log directory that has been removed is made again on the
        // next write.
        val file = File(File(KNGetRootDir(), "Log").apply { mkdirs() }, (aTag ?: "KNSDK") + ".log")
        if (aAppend) file.appendText(aMsg) else file.writeText(aMsg)
    }
}
