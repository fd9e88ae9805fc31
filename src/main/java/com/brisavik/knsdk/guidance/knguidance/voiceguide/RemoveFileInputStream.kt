/*
 * Each temporary sound file is deleted right after its stream closes, so it can be read only once.
 */
package com.brisavik.knsdk.guidance.knguidance.voiceguide

import java.io.File
import java.io.FileInputStream

/**
 * Reads a temporary sound file and deletes it when closed.
 */
internal class RemoveFileInputStream(private val file: File) : FileInputStream(file) {
    override fun close() {
        super.close()
        file.delete()
    }
}
