/*
 * Adds one highlighted flag, false by default, to LayerItem.
 */
package com.brisavik.knsdk.layer2

open class FlaggedLayerItem : LayerItem() {
    var highlighted = false
}
