package com.brisavik.knsdk.volume

import android.content.Context

/**
 * Holds a Context; the shown code only exposes it and adds no behaviour.
 */
class ContextHolder internal constructor(
    val context: Context,
)
