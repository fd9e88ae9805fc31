/*
 * Groups a download's name, table name, MD5 and length as value-compared fields.
 */
package com.brisavik.knsdk.download2

data class DownloadInfo(val name: String, val tableName: String, val md5: String, val length: Long)
