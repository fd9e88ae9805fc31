/*
 * Builds log file names: (3, "gps") gives "log_gps_3.log".
 */
package com.brisavik.knsdk.gps

fun buildLogFileName(aFileIdx:Int, aFileName:String) = "log_${aFileName}_${aFileIdx}.log"
