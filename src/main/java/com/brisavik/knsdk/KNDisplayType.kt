/*
 * Two display modes, told apart only by which constant is passed.
 */
package com.brisavik.knsdk

/**
 * Which style set a map draws: the driving view or the search view.
 */
enum class KNDisplayType {
    KNDisplayType_DRIVE,
    KNDisplayType_SEARCH;
}
