/*
 * Named HTTP status codes; UnicornCallAdapter compares a failed response's code with
 * INTERNAL_SERVER_ERROR to skip parsing its body.
 */
package com.brisavik.location.library.datalayer.datasource.remote.utils

internal object Http {
    const val OK = 200

    const val BAD_REQUEST = 400

    const val UNAUTHORIZED = 401

    const val FORBIDDEN = 403

    const val NOT_FOUND = 404

    const val NOT_ACCEPTABLE = 406

    const val UPGRADE_REQUIRED = 426

    const val INTERNAL_SERVER_ERROR = 500

    const val SERVICE_UNAVAILABLE = 503
}
