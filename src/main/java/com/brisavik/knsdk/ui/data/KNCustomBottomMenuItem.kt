/*
 * Holds one menu entry's id, drawable icon pair, label, button style and toggle flag. A custom
 * constructor takes these from the caller, while a second constructor fills the icons and a Korean
 * label for a built-in KNCustomMenuType.
 */
package com.brisavik.knsdk.ui.data

import android.content.Context

import com.brisavik.knsdk.R

class KNCustomBottomMenuItem {

    internal lateinit var context: Context
    internal var menuId: Int = -1
    internal var icon: Int? = 0
    internal var icon_n: Int? = 0
    internal var type: KNCustomMenuType = KNCustomMenuType.MENU_CUSTOM
    internal var style: KNCustomMenuStyle = KNCustomMenuStyle.MENU_BUTTON_TOUCH
    /**
     * Has no initializer, so each constructor must assign it; every non-throwing branch below
     * does.
     */
    internal var name: String
    internal var toggleOn: Boolean = false


    /**
     * The parameter named type is a KNCustomMenuStyle that sets style; a null style falls back to
     * MENU_BUTTON_TOUCH and a null toggleOn to false, but null icons are kept as null.
     */
    constructor(context: Context, id: Int,  icon: Int? = 0, icon_n: Int? = 0, name: String, type: KNCustomMenuStyle? = KNCustomMenuStyle.MENU_BUTTON_TOUCH, toggleOn: Boolean? = false) {
        this.context = context
        this.icon = icon
        this.icon_n = icon_n
        this.name =  name
        this.type = KNCustomMenuType.MENU_CUSTOM

        // custom menu ids are offset by the MENU_CUSTOM base value
        this.menuId = this.type.value + id
        this.style = type ?: KNCustomMenuStyle.MENU_BUTTON_TOUCH
        this.toggleOn = toggleOn ?: false

    }

     /**
      * Built-in entries take menuId straight from type.value, with no offset; only the four types
      * matched below are accepted, and any other type throws IllegalAccessException.
      */
     constructor(type: KNCustomMenuType) {
         this.type = type
         style = KNCustomMenuStyle.MENU_BUTTON_TOUCH
         menuId = type.value

         when (type) {
             KNCustomMenuType.MENU_FULL_ROUTE -> {
                 icon = R.drawable.ic_drive_menu_1
                 icon_n = R.drawable.ic_drive_menu_1_n
                 name = "전체경로"
                 style = KNCustomMenuStyle.MENU_BUTTON_TOUCH
             }

             KNCustomMenuType.MENU_ANOTHER_ROUTE -> {
                 icon = R.drawable.ic_drive_menu_3
                 icon_n = R.drawable.ic_drive_menu_3_n
                 name = "다른경로"
                 style = KNCustomMenuStyle.MENU_BUTTON_TOUCH
             }

             KNCustomMenuType.MENU_CANCEL_ROUTE -> {
                 icon = R.drawable.ic_drive_menu_5
                 icon_n = R.drawable.ic_drive_menu_5_n
                 name = "경로취소"
                 style = KNCustomMenuStyle.MENU_BUTTON_TOUCH
             }

             KNCustomMenuType.MENU_CANCEL_VIA -> {
                 icon = R.drawable.ic_drive_menu_8
                 icon_n = R.drawable.ic_drive_menu_8_n
                 name = "경유지취소"
                 style = KNCustomMenuStyle.MENU_BUTTON_TOUCH
             }

             else -> throw IllegalAccessException()
         }
     }

}
