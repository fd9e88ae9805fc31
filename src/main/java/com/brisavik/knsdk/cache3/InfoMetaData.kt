/*
 * Value object identified by url, path, version and key, plus the constant tableName. equals and
 * hashCode cover the same five fields, so two instances built from equal values match as map or
 * set keys.
 */
package com.brisavik.knsdk.cache3

class InfoMetaData(
    val url: String,
    val path: String,
    val version: Int,
    val key:Int) {

  /**
   * Equal in every instance, so it never makes two instances unequal.
   */
  val tableName: String = "attribute"

  /**
   * Folds each field in with multiplier 31, in the same field order that equals checks.
   */
  override fun hashCode(): Int {
    var result = url.hashCode()
    result = 31 * result + path.hashCode()
    result = 31 * result + version.hashCode()
    result = 31 * result + key.hashCode()
    result = 31 * result + tableName.hashCode()
    return result
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is InfoMetaData) return false

    if (url != other.url) return false
    if (path != other.path) return false
    if (version != other.version) return false
    if (key != other.key) return false
    if (tableName != other.tableName) return false

    return true
  }

  override fun toString(): String {
    return "InfoMetaData(url=$url, path=$path, version=$version, key=$key, tableName=$tableName)"
  }


}
