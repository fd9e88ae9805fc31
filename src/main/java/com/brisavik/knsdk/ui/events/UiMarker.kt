/*
 * An empty internal marker interface with no members.
 */
package com.brisavik.knsdk.ui.events

internal interface UiMarker {
}
