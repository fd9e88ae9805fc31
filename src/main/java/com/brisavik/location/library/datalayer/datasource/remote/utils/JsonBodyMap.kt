/*
 * Mutable string-keyed HashMap that can be passed wherever a JsonBody is expected.
 */
package com.brisavik.location.library.datalayer.datasource.remote.utils

internal class JsonBodyMap : HashMap<String, Any>(), JsonBody
