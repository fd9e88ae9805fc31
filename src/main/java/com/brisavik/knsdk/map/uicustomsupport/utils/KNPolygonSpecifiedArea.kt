package com.brisavik.knsdk.map.uicustomsupport.utils

/**
 * Holds a triangulation result: a flat x, y vertex buffer, triangle vertex indices in groups of
 * three, and the triangle and vertex counts, which stay -1 until filled.
 */
class KNPolygonSpecifiedArea {

    var indecies: IntArray? = null
    var triangles: Int = -1
    var vertices: Int = -1
    var verticeBuffer: FloatArray? = null

    constructor() {

    }

    constructor(indecies:IntArray, triangles: Int, vertices: Int, verticeBuffer: FloatArray) {
        this.indecies = indecies
        this.triangles = triangles
        this.vertices = vertices
        this.verticeBuffer = verticeBuffer
    }

    /**
     * Keeps the given arrays by reference.
     */
    fun initialize(vertices: FloatArray, vertexIndices: IntArray, triangles: Int, verticesCount: Int) {
        this.indecies = vertexIndices
        this.triangles = triangles
        this.vertices = verticesCount
        this.verticeBuffer = vertices
    }


}
