/*
 * Its value is fixed; both child links are mutable and start null.
 */
package com.brisavik.knsdk.region

/**
 * A node of a binary region tree; a split node holds its two parts as left and right.
 */
class TreeNode<T>(val value: T) {
    var left: TreeNode<T>? = null
    var right: TreeNode<T>? = null
}
