/*
 * Converts colors between packed ints, component arrays and hex strings without a leading '#'.
 * Each function pads with zeros so that every byte keeps two digits. The extensions at the end
 * only forward to the top-level functions.
 */
package com.brisavik.knsdk.routecolor

fun toColorHex(arg: Int): String {
    val isOpaque = arg shr 24 == 0
    var hexString = Integer.toHexString(arg)
    // toHexString drops leading zeros. For example, 0x0ABCDE becomes "abcde", which is padded here
    // to "0abcde"; because its top byte is zero, it then gets "00" more and becomes "000abcde".
    if (hexString.length == 5 || hexString.length == 7)
        hexString = "0$hexString"
    if (isOpaque && hexString.length == 6)
        hexString = "00$hexString"
    return hexString
}

fun padHexByte(hexByte: String): String {
    return if (hexByte.length < 2) "0$hexByte" else hexByte
}

fun toHexColor(value: IntArray): String {
    if (value.size < 3)
        // Too few components return black with a '#' prefix, unlike every other result.
        return "#000000"
    if (value.size == 3)
        return padHexByte(Integer.toHexString(value[0])) + padHexByte(Integer.toHexString(value[1])) + padHexByte(Integer.toHexString(value[2]))
    // With four or more components, the fourth one leads: [255, 0, 128, 64] gives "40ff0080". Any
    // components after the fourth are ignored.
    return padHexByte(Integer.toHexString(value[3])) + padHexByte(Integer.toHexString(value[0])) + padHexByte(Integer.toHexString(value[1])) + padHexByte(Integer.toHexString(value[2]))
}

fun parseColorComponents(color: String): IntArray {
    // More than six hex digits are read with alpha first and alpha moved to index 3: "#80FF0000"
    // yields [255, 0, 0, 128]. Fewer than six digits make substring throw.
    val size = if (color.replace("#", "").length > 6) 4 else 3
    val rgb = IntArray(size)
    val hexParse = color.replace("#", "")
    for (idx in size - 3 until size) {
        rgb[if (size == 4) idx - 1 else idx] = Integer.parseInt(hexParse.substring(idx * 2, idx * 2 + 2), 16)
    }
    if (size == 4)
       rgb[3] = Integer.parseInt(hexParse.substring(0, 2), 16)
    return rgb
}

/**
 * JvmName stops these extensions from clashing on the JVM with the top-level functions above,
 * which have the same signatures.
 */
@JvmName("toColorHexExt")
fun Int.toColorHex(): String = toColorHex(this)
@JvmName("toHexColorExt")
fun IntArray.toHexColor(): String = toHexColor(this)
@JvmName("parseColorComponentsExt")
fun String.parseColorComponents(): IntArray = parseColorComponents(this)
