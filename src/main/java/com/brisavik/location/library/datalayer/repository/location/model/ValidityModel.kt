/*
 * Pairs a pass or fail result with a text reason.
 */
package com.brisavik.location.library.datalayer.repository.location.model

class ValidityModel(
    val result: Boolean,
    val reason: String
)
