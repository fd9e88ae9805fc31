/*
 * Counts CPU cores by folder name; the whole name must match, so cpu0 is accepted and cpufreq is
 * not.
 */
package com.brisavik.knsdk.kpi

import java.io.File
import java.io.FileFilter

/**
 * Accepts the per-core folders under /sys/devices/system/cpu: "cpu" followed by digits.
 */
class CpuDirFilter : FileFilter {
    override fun accept(pathname: File): Boolean = pathname.name.matches(Regex("cpu[0-9]+"))
}
