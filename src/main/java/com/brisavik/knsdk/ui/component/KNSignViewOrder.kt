package com.brisavik.knsdk.ui.component

/** Which of the navigation view's two sign views a KNComponentSignView is. */
enum class KNSignViewOrder {
    KNSignView_First,
    KNSignView_Second
}
