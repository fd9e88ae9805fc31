package com.brisavik.knsdk.grid

/**
 * One level of a map grid: cells of cellWidth x cellHeight KATEC units, counted in columns and rows
 * from the grid's origin. A cell's index is rows * column + row.
 */
data class GridLevel(val id: Int, val cellWidth: Int, val cellHeight: Int, val columns: Int, val rows: Int)
