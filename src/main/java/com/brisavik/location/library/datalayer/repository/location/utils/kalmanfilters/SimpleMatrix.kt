/*
 * Holds a dense matrix of doubles in one flat row-major array, with bounds-checked element access,
 * shape-checked copying and construction from a vector or a rectangular 2D array. Element (row,
 * col) lives at row * numCols + col, so (1, 3) in a 4-column matrix is index 7.
 */
package com.brisavik.location.library.datalayer.repository.location.utils.kalmanfilters

class SimpleMatrix {
    lateinit var data:DoubleArray
    var numRows = 0
    var numCols = 0
    /**
     * Leaves data unassigned and both sizes 0, so get and set throw until data and the sizes are
     * assigned.
     */
    constructor() {
    }

    operator fun get(row: Int, col: Int): Double {
        if ( (col >= 0) && (col < numCols) && row >= 0 && row < numRows ) {
            return data[ row * numCols + col ]
        }

        throw IllegalArgumentException("Specified element is out of bounds: " + row + " " + col)
    }

    operator fun set(row: Int, col: Int, value: Double) {
        if (col < 0 || col >= numCols || row < 0 || row >= numRows) {
            throw IllegalArgumentException("Specified element is out of bounds: ($row , $col)")
        }
        data[row * numCols + col] = value
    }


    constructor(numRows: Int, numCols: Int):this() {
        data = DoubleArray(numCols * numRows)
        this.numRows = numRows
        this.numCols = numCols
    }

    /**
     * Copies every element from a matrix of the same shape; a shape mismatch throws before
     * anything is written.
     */
    fun set(original: SimpleMatrix)
    {
        if ( original.numCols != numCols || original.numRows != numRows)
            throw IllegalArgumentException("The number of column and row is not same for set")

        System.arraycopy(original.data, 0, data, 0, numRows*numCols)
    }

    /**
     * Builds a column vector with one row per element.
     */
    constructor(src: DoubleArray) :this() {
        if (src.size < 1) throw IllegalArgumentException("number of rows can't be zero or negative value")
        data = DoubleArray(src.size)
        numRows = src.size
        numCols = 1

        for (i in 0 until numRows)
            set(i, 0, src[i])
    }

    constructor(src: Array<DoubleArray>) : this() {
        if (src.isEmpty()) {
            throw IllegalArgumentException("number of src rows can't be zero")
        } else {
            val colNum = src[0].size
            data = DoubleArray(src.size * colNum)
            numRows = src.size
            numCols = colNum

            for (i in 0 until numRows) {
                // Each row is checked as it is copied, so a row that is shorter or longer than the
                // first throws.
                if (src[i].size != colNum) throw IllegalArgumentException("All rows must have the same length")
                for (y in 0 until colNum)
                    set(i, y, src[i][y])
            }
        }
    }
}
