/*
 * Holds only the root, which is null until set, so a new tree is empty.
 */
package com.brisavik.knsdk.region

/**
 * A binary tree of regions, starting from the whole area at its root.
 */
class RegionTree<T> {
    var root: TreeNode<T>? = null
}
