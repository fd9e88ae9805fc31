/*
 * Kinds of name that can label a direction; they carry no number.
 */
package com.brisavik.knsdk

enum class KNDirNameType {
    KNDirNameType_DirName,
    KNDirNameType_RoadName,
    KNDirNameType_NodeName,
    KNDirNameType_RGTypeName,
    KNDirNameType_GoalName;
}
