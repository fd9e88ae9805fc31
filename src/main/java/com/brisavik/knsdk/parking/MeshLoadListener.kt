/*
 * Loads the mesh for a code and delivers it through a callback instead of returning it.
 */
package com.brisavik.knsdk.parking

import com.brisavik.knsdk.geocode.mesh.AreaAvailability

@Deprecated("All functionalities of this module have been moved into KNMapLoader2")
interface MeshLoadListener {
    fun loadMesh(meshCode: Int, onLoaded: (mesh: AreaAvailability)->Unit)
}
