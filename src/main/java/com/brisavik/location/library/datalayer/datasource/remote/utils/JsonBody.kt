/*
 * Empty marker type with no members; JsonBodyMap implements it.
 */
package com.brisavik.location.library.datalayer.datasource.remote.utils

interface JsonBody
