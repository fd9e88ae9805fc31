/*
 * Pairs an int index with one non-null FloorMesh.
 */
package com.brisavik.knsdk.model

import com.brisavik.knsdk.layer.FloorMesh

/** The stored fields of FloorMeshInfo. */
interface FloorMeshInfoRealm {
    var index: Int
    var floorMesh: FloorMesh
}
