/*
 * Immutable description of one update request, set once by the single constructor: url, optional
 * path, version, mesh key, table name, optional parameter map and HTTP request type. equals and
 * hashCode cover all seven fields, so two requests built from the same values compare equal and
 * hash alike in maps and sets.
 */
package com.brisavik.knsdk.cache3

import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import java.io.Serializable

class UpdateWorkData {
  val url: String
  val path: String?
  val version: Int
  val meshKey: Int
  val tableName: String
  /**
   * Compared with the map's own equals, so two maps with the same entries match.
   */
  val dic: Map<String, Serializable>?
  val requestType: KNHttpRequestType

  constructor(
    url: String,
    path: String?,
    version: Int,
    meshKey: Int,
    tableName: String,
    dic: Map<String, Serializable>?,
    requestType: KNHttpRequestType
  ) {
    this.url = url
    this.path = path
    this.version = version
    this.meshKey = meshKey
    this.requestType = requestType
    this.tableName = tableName
    this.dic = dic
  }

  override fun hashCode(): Int {
    var result = url.hashCode()
    // path and dic may be null; Kotlin's nullable hashCode returns 0 for null instead of throwing.
    result = 31 * result + path.hashCode()
    result = 31 * result + version.hashCode()
    result = 31 * result + meshKey.hashCode()
    result = 31 * result + tableName.hashCode()
    result = 31 * result + dic.hashCode()
    result = 31 * result + requestType.hashCode()
    return result
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is UpdateWorkData) return false

    if (url != other.url) return false
    if (path != other.path) return false
    if (version != other.version) return false
    if (meshKey != other.meshKey) return false
    if (tableName != other.tableName) return false
    if (dic != other.dic) return false
    // Unlike the other fields, requestType is compared by reference, so both objects must hold the
    // same instance.
    return requestType === other.requestType
  }

  override fun toString(): String {
    return "WorkDataByUpdate(url=$url, path=$path, version=$version, meshKey=$meshKey, tableName=$tableName, dic=$dic, requestType=$requestType)"
  }


}
