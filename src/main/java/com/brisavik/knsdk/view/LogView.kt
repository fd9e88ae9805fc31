package com.brisavik.knsdk.view

import android.content.Context
import android.widget.TextView

/** The debug overlay that shows the control manager's log text. */
class LogView(context: Context) : TextView(context)
