/*
 * Compresses an ARGB_8888 Android bitmap into a byte array of 16-byte blocks, one for each 4x4
 * pixel tile, after padding the image up to a multiple of four in each dimension. The constructor
 * records the dimensions and block counts, checks the pixel format, then runs encode. For each
 * tile, encode averages the tile's left and right 2x4 halves with computeHalfBlockColor. It then
 * chooses base colors, modifier tables and per-pixel indices by an exhaustive error search and
 * writes them into a BitFlags, which is turned into bytes. A separate alpha search over sixteen
 * tables and multipliers up to 15 fills bit positions 0 to 63, and the color data fills 64 to 127.
 * getCompressedSize returns the output length without encoding.
 */
package com.brisavik.knsdk.map.etc2compression

import android.graphics.Bitmap
import android.graphics.Color
import androidx.core.math.MathUtils
import com.brisavik.knsdk.bitflags.BitFlags
import com.brisavik.knsdk.bitflags.IntRect
import com.brisavik.knsdk.bitflags.ModifierTables
import java.io.Serializable

/**
 * Kotlin runs property initializers and init blocks in declaration order, so imgWidth,
 * numChannels, the block counts and blockSize already exist when init calls encode. data is filled
 * once during construction and holds blockWidth * blockHeight * 16 bytes.
 */
class CompressedBitmap(source: Bitmap) : Serializable {

    /**
     * Stateless helpers used by the constructor, and by callers that only need the compressed
     * size.
     */
    companion object CompressionHelper {

        /**
         * Infix and binds more loosely than +, so this is (i + 3) and -4, which clears the two low
         * bits and rounds up to a multiple of four: 5 gives 8, 8 stays 8 and 0 stays 0. Shifting
         * the result right by two gives the count of 4-pixel blocks.
         */
        private fun roundUpToBlock(i: Int): Int {
            return i + 3 and -4
        }

        /**
         * Only ARGB_8888 is recognized, as 4 bytes per pixel; every other config, including a null
         * one, maps to 0, which callers treat as unsupported.
         */
        private fun getBytesPerPixel(bitmap: Bitmap): Int {
            return when (bitmap.config) {
                Bitmap.Config.ARGB_8888 -> 4
                else -> 0
            }
        }

        /**
         * Throws for any config other than ARGB_8888; the message shows the config name, or null
         * when the bitmap reports no config.
         */
        private fun checkPixelFormat(bitmap: Bitmap) {
            when (bitmap.config) {
                Bitmap.Config.ARGB_8888 -> return
                else -> throw RuntimeException("Unsupported bitmap pixel type: " + bitmap.config?.name)
            }
        }

        // Average color of a 2x4 half block, weighted by alpha, plus whether color and alpha are uniform
        private fun computeHalfBlockColor(
            x: Int, y: Int, halfPos: Int, bitmap: Bitmap
        ): Triple<IntRect, Boolean, Boolean> {
            // Color sums are weighted by each pixel's alpha fraction, so fully transparent pixels
            // add nothing to the color average, while alpha itself is a plain mean over
            // sampleCount.
            var sumR = 0f
            var sumG = 0f
            var sumB = 0f
            var totalSampleWeight = 0f
            var totalAlpha = 0f
            var sampleCount = 0f
            var uniformColors = true
            var uniformAlpha = true
            // The first sampled pixel seeds the uniform reference values, and every later pixel is
            // compared with them to clear uniformColors or uniformAlpha.
            var colorInit = false
            var uniformR = 0
            var uniformG = 0
            var uniformB = 0
            var uniformA = 0
            for (cx in 0 until 2) {
                // halfPos 0 samples the tile's columns x and x+1, and halfPos 1 samples x+2 and
                // x+3; for a tile at x = 8, half 1 reads columns 10 and 11. Columns and rows past
                // the bitmap edge are skipped, so edge tiles average only their real pixels.
                val sx = halfPos * 2 + (x + cx)
                if (sx < bitmap.width) {
                    for (cy in 0 until 4) {
                        val sy = y + cy
                        if (sy < bitmap.height) {
                            val pixelColor = bitmap.getPixel(sx, sy)
                            val r = Color.red(pixelColor)
                            val g = Color.green(pixelColor)
                            val b = Color.blue(pixelColor)
                            val a = Color.alpha(pixelColor)
                            if (!colorInit) {
                                colorInit = true
                                uniformA = a
                                uniformB = b
                                uniformG = g
                                uniformR = r
                            }
                            if (uniformColors && (uniformR != r || uniformG != g || uniformB != b)) {
                                uniformColors = false
                            }
                            if (uniformAlpha && uniformA != a) {
                                uniformAlpha = false
                            }
                            val alphaFraction = a / 255.0f
                            totalSampleWeight += alphaFraction
                            totalAlpha += a.toFloat()
                            sampleCount += 1.0f
                            sumR += r * alphaFraction
                            sumG += g * alphaFraction
                            sumB += b * alphaFraction
                        }
                    }
                }
            }
            // No pixel fell inside the bitmap, so the half reports color and alpha 0 and counts as
            // uniform in both.
            if (sampleCount < 0.001f) {
                return Triple(
                    IntRect(
                        0, 0, 0, 0
                    ), true, true
                )
            } else {
                // The color goes into left, top and right, the mean alpha into bottom, and
                // uniformColors and uniformAlpha follow as the second and third values. Example:
                // two opaque pixels with red 100 and 200 plus six pixels with alpha 0 give red 300
                // / 2 = 150, while alpha is 510 / 8 = 63.75, rounded to 64.
                sumR /= totalSampleWeight
                sumR = kotlin.math.round(sumR)
                sumG /= totalSampleWeight
                sumG = kotlin.math.round(sumG)
                sumB /= totalSampleWeight
                sumB = kotlin.math.round(sumB)
                totalAlpha /= sampleCount
                totalAlpha = kotlin.math.round(totalAlpha)
                return Triple(IntRect(sumR.toInt(), sumG.toInt(), sumB.toInt(), totalAlpha.toInt()), uniformColors, uniformAlpha)
            }
        }

        /**
         * Returns the byte length that encode produces: one 16-byte block per 4x4 tile of the
         * rounded-up size. Example: a 10x7 ARGB_8888 bitmap rounds to 12x8, which gives 3 * 2
         * blocks and 96 bytes. Any other pixel format throws before sizes are computed.
         */
        fun getCompressedSize(source: Bitmap): Int {
            val bytesPerPixel = getBytesPerPixel(source)
            if (bytesPerPixel != 4) {
                throw RuntimeException("Unsupported bitmap pixel type: " + source.config?.name)
            } else {
                val rawSourceWidth = source.width
                val sourceHeight = source.height
                val sourceWidth = roundUpToBlock(rawSourceWidth)
                val roundedHeight = roundUpToBlock(sourceHeight)
                // 1 shl bytesPerPixel is 16 here, because only a value of 4 reaches this line.
                return (sourceWidth shr 2) * (roundedHeight shr 2) * (1 shl bytesPerPixel)
            }
        }

    }

    val imgWidth: Int = source.width
    val imgHeight: Int = source.height
    /**
     * Computed before init runs the format check, so for other formats it is 0 only until the
     * constructor throws.
     */
    val numChannels: Int = CompressionHelper.getBytesPerPixel(source)
    /**
     * Number of 4x4 tiles across and down after rounding up, so a 5-pixel width gives 2 tiles; a
     * dimension of 0 gives 0 tiles and an empty data array.
     */
    val blockWidth: Int = CompressionHelper.roundUpToBlock(imgWidth) shr 2
    val blockHeight: Int = CompressionHelper.roundUpToBlock(imgHeight) shr 2
    /**
     * Bytes per encoded tile, 1 shl 4 = 16 for ARGB_8888, which matches the 16-byte step that
     * encode uses per tile.
     */
    private val blockSize: Int = 1 shl this.numChannels
    val internalFormat: Int = 37496
    /**
     * Tiles are stored one row of blocks after another, left to right, 16 bytes each.
     */
    val data: ByteArray

    init {
        // The format check must come before encode, which supports only four channels per pixel.
        CompressionHelper.checkPixelFormat(source)
        this.data = this.encode(source)
    }

    /**
     * Encodes the bitmap block by block, 16 bytes per 4x4 block.
     */
    private fun encode(bitmap: Bitmap): ByteArray {
        // Encoding needs four channels per pixel; any other count stops here before anything is
        // allocated.
        when (this.numChannels) { 4 -> {} else -> {throw NotImplementedError() } }
        // The array starts zero-filled, and pos advances by 16 per tile, so tile (x, y) starts at
        // byte (y * blockWidth + x) * 16.
        val encodedData = ByteArray(this.blockWidth * this.blockHeight * this.blockSize)
        var pos = 0
        // Tiles are visited in the same row-by-row order in which their bytes are laid out.
        for (y in 0 until this.blockHeight) {
            for (x in 0 until this.blockWidth) {
                // A fresh BitFlags collects the bit positions of this one tile: 0 to 63 for alpha,
                // written at the end, and 64 to 127 for color.
                val flag = BitFlags()
                // Block coordinates times four give the tile's top-left pixel; tile (2, 1) starts
                // at pixel (8, 4).
                val blockPosX = x shl 2
                val blockPosY = y shl 2
                val leftHalf = CompressionHelper.computeHalfBlockColor(
                    blockPosX, blockPosY,
                    0, bitmap
                )
                val rightHalf = CompressionHelper.computeHalfBlockColor(
                    blockPosX, blockPosY,
                    1, bitmap
                )
                val halfColors = arrayOf(leftHalf.first, rightHalf.first)
                // A half whose sampled pixels share one RGB value is marked flat; the color search
                // then scores only its first pixel and reuses that pixel's index for the whole
                // half.
                val halfFlatFlags = arrayOf(leftHalf.second, rightHalf.second)
                // This is 1 only when each half has a single alpha value and both halves share the
                // same mean, so every sampled pixel in the tile has one alpha. In that case the
                // alpha search scores just the first pixel, and the writer reuses its index for
                // all sixteen.
                val uniformColorFlag = if (leftHalf.third && rightHalf.third && halfColors[0].bottom == halfColors[1].bottom) 1 else 0
                // The base alpha is the floor of the mean of the two half means: 255 and 128 give
                // 383 shr 1 = 191, while 0 and 1 give 0, so such a tile also takes the all-zero
                // path.
                var uniformAlpha = (halfColors[0].bottom + halfColors[1].bottom) shr 1
                // a fully transparent block is left all zero
                if (uniformAlpha != 0) {
                    // Both halves average pure white. Passing 15, whose four low bits match every
                    // mask, fills all 24 base-color positions 64 to 87. No table index, pixel
                    // index or differential bit is written for this tile.
                    if (halfColors[0].left == 255
                        && halfColors[0].top == 255
                        && halfColors[0].right == 255
                        && halfColors[1].left == 255
                        && halfColors[1].top == 255
                        && halfColors[1].right == 255
                    ) {
                        // Same position layout as the individual-mode branch below: first-half red
                        // at 68 to 71 and second-half red at 64 to 67, green at 76 to 79 and 72 to
                        // 75, blue at 84 to 87 and 80 to 83.
                        flag.setBitIfMasked(68, 15, 1)
                        flag.setBitIfMasked(69, 15, 2)
                        flag.setBitIfMasked(70, 15, 4)
                        flag.setBitIfMasked(71, 15, 8)
                        flag.setBitIfMasked(64, 15, 1)
                        flag.setBitIfMasked(65, 15, 2)
                        flag.setBitIfMasked(66, 15, 4)
                        flag.setBitIfMasked(67, 15, 8)
                        flag.setBitIfMasked(76, 15, 1)
                        flag.setBitIfMasked(77, 15, 2)
                        flag.setBitIfMasked(78, 15, 4)
                        flag.setBitIfMasked(79, 15, 8)
                        flag.setBitIfMasked(72, 15, 1)
                        flag.setBitIfMasked(73, 15, 2)
                        flag.setBitIfMasked(74, 15, 4)
                        flag.setBitIfMasked(75, 15, 8)
                        flag.setBitIfMasked(84, 15, 1)
                        flag.setBitIfMasked(85, 15, 2)
                        flag.setBitIfMasked(86, 15, 4)
                        flag.setBitIfMasked(87, 15, 8)
                        flag.setBitIfMasked(80, 15, 1)
                        flag.setBitIfMasked(81, 15, 2)
                        flag.setBitIfMasked(82, 15, 4)
                        flag.setBitIfMasked(83, 15, 8)
                    } else if (halfColors[0].left == 0
                        && halfColors[0].top == 0
                        && halfColors[0].right == 0
                        && halfColors[1].left == 0
                        && halfColors[1].top == 0
                        && halfColors[1].right == 0
                    ) {
                        // Black tile: no base colors are written, and each of the 16 pixels gets
                        // index value 2, whose mask-1 bit is clear and mask-2 bit set. Pixel i
                        // keeps its mask-2 bit at 104 - 8 * (i / 8) + i % 8 and its mask-1 bit 16
                        // higher, so pixel 0 uses 104 and 120 and pixel 9 uses 97 and 113.
                        for (i in 0 until 16) {
                            val flag_pos = 104 - (i shr 3 shl 3) + (i and 7)
                            flag.setBitIfMasked(flag_pos + 16, 2, 1)
                            flag.setBitIfMasked(flag_pos, 2, 2)
                        }
                    } else {
                        // Each half's red, green and blue are quantized to 5 bits by shifting
                        // right by 3 for the differential test; 200 becomes 25.
                        val factor = IntArray(2)
                        run {
                            var i = 0
                            while (i < 2) {
                                factor[i] = halfColors[i].left shr 3
                                i++
                            }
                        }
                        val truncated1 = IntArray(2)
                        var j = 0
                        while (j < 2) {
                            truncated1[j] = halfColors[j].top shr 3
                            j++
                        }
                        val truncated2 = IntArray(2)
                        var i = 0
                        while (i < 2) {
                            truncated2[i] = halfColors[i].right shr 3
                            i++
                        }
                        // differential mode when every channel difference fits in 3 bits
                        var finalFactor = factor[1] - factor[0]
                        var finalTruncated1 = truncated1[1] - truncated1[0]
                        var finalTruncated2 = truncated2[1] - truncated2[0]
                        var differential = true
                        val baseRed = IntArray(2)
                        val baseGreen = IntArray(2)
                        val baseBlue = IntArray(2)
                        // Each difference is second half minus first and must lie in -4..3. One
                        // channel out of range is enough to switch modes: a first-half red of 20
                        // against a second-half red of 25 gives 5 and forces individual mode.
                        if (finalFactor < -4 || finalFactor >= 4) differential = false
                        if (finalTruncated1 < -4 || finalTruncated1 >= 4) differential = false
                        if (finalTruncated2 < -4 || finalTruncated2 >= 4) differential = false
                        i = 0
                        if (differential) {
                            while (i < 2) {
                                // Expands 5 bits back to 8 by copying the top three bits into the
                                // low bits: 25 gives 200 or 6 = 206. Each half uses its own 5-bit
                                // value, which equals the first value plus the difference because
                                // the difference fit.
                                baseRed[i] = (factor[i] shl 3) or (factor[i] shr 2)
                                baseGreen[i] = (truncated1[i] shl 3) or (truncated1[i] shr 2)
                                baseBlue[i] = (truncated2[i] shl 3) or (truncated2[i] shr 2)
                                i++
                            }
                            // Bit 89 marks differential mode, and the individual branch leaves it
                            // unwritten. The first half's 5-bit colors go to 67 to 71, 75 to 79
                            // and 83 to 87, and the 3-bit differences go to 64 to 66, 72 to 74 and
                            // 80 to 82.
                            flag.bits.set(89)
                            flag.setBitIfMasked(67, factor[0], 1)
                            flag.setBitIfMasked(68, factor[0], 2)
                            flag.setBitIfMasked(69, factor[0], 4)
                            flag.setBitIfMasked(70, factor[0], 8)
                            flag.setBitIfMasked(71, factor[0], 16)
                            // A negative difference is written as its low three two's-complement
                            // bits: -3 is ...11101, so masks 1, 2 and 4 see 1, 0 and 1, and the
                            // field holds 101.
                            flag.setBitIfMasked(64, finalFactor, 1)
                            flag.setBitIfMasked(65, finalFactor, 2)
                            flag.setBitIfMasked(66, finalFactor, 4)
                            flag.setBitIfMasked(75, truncated1[0], 1)
                            flag.setBitIfMasked(76, truncated1[0], 2)
                            flag.setBitIfMasked(77, truncated1[0], 4)
                            flag.setBitIfMasked(78, truncated1[0], 8)
                            flag.setBitIfMasked(79, truncated1[0], 16)
                            flag.setBitIfMasked(72, finalTruncated1, 1)
                            flag.setBitIfMasked(73, finalTruncated1, 2)
                            flag.setBitIfMasked(74, finalTruncated1, 4)
                            flag.setBitIfMasked(83, truncated2[0], 1)
                            flag.setBitIfMasked(84, truncated2[0], 2)
                            flag.setBitIfMasked(85, truncated2[0], 4)
                            flag.setBitIfMasked(86, truncated2[0], 8)
                            flag.setBitIfMasked(87, truncated2[0], 16)
                            flag.setBitIfMasked(80, finalTruncated2, 1)
                            flag.setBitIfMasked(81, finalTruncated2, 2)
                            flag.setBitIfMasked(82, finalTruncated2, 4)
                        } else {
                            // Individual mode: each half keeps its own 4-bit color (shift right by
                            // 4); these arrays shadow the 5-bit arrays above.
                            val factor = IntArray(2)
                            run {
                                var i = 0
                                while (i < 2) {
                                    factor[i] = halfColors[i].left shr 4
                                    i++
                                }
                            }
                            val truncated1 = IntArray(2)
                            var j = 0
                            while (j < 2) {
                                truncated1[j] =
                                    halfColors[j].top shr 4
                                j++
                            }
                            val truncated2 = IntArray(2)
                            var i = 0
                            while (i < 2) {
                                truncated2[i] =
                                    halfColors[i].right shr 4
                                i++
                            }
                            i = 0
                            while (i < 2) {
                                // Expands 4 bits to 8 by repeating the nibble: 200 shr 4 = 12
                                // becomes 12 or 192 = 204.
                                baseRed[i] = factor[i] or (factor[i] shl 4)
                                baseGreen[i] = truncated1[i] or (truncated1[i] shl 4)
                                baseBlue[i] = truncated2[i] or (truncated2[i] shl 4)
                                i++
                            }
                            // The first half's nibbles go to the upper four positions of each
                            // group (68 to 71, 76 to 79, 84 to 87) and the second half's go to the
                            // lower four (64 to 67, 72 to 75, 80 to 83).
                            flag.setBitIfMasked(68, factor[0], 1)
                            flag.setBitIfMasked(69, factor[0], 2)
                            flag.setBitIfMasked(70, factor[0], 4)
                            flag.setBitIfMasked(71, factor[0], 8)
                            flag.setBitIfMasked(64, factor[1], 1)
                            flag.setBitIfMasked(65, factor[1], 2)
                            flag.setBitIfMasked(66, factor[1], 4)
                            flag.setBitIfMasked(67, factor[1], 8)
                            flag.setBitIfMasked(76, truncated1[0], 1)
                            flag.setBitIfMasked(77, truncated1[0], 2)
                            flag.setBitIfMasked(78, truncated1[0], 4)
                            flag.setBitIfMasked(79, truncated1[0], 8)
                            flag.setBitIfMasked(72, truncated1[1], 1)
                            flag.setBitIfMasked(73, truncated1[1], 2)
                            flag.setBitIfMasked(74, truncated1[1], 4)
                            flag.setBitIfMasked(75, truncated1[1], 8)
                            flag.setBitIfMasked(84, truncated2[0], 1)
                            flag.setBitIfMasked(85, truncated2[0], 2)
                            flag.setBitIfMasked(86, truncated2[0], 4)
                            flag.setBitIfMasked(87, truncated2[0], 8)
                            flag.setBitIfMasked(80, truncated2[1], 1)
                            flag.setBitIfMasked(81, truncated2[1], 2)
                            flag.setBitIfMasked(82, truncated2[1], 4)
                            flag.setBitIfMasked(83, truncated2[1], 8)
                        }

                        // info1 byte 입력
                        val closestColorTableIndex = intArrayOf(-1, -1)
                        // These arrays hold the best table index per half, its total error and its
                        // chosen modifier indices. The first table tried always beats the initial
                        // Int.MAX_VALUE error, so subBlockColorModifierTable is non-null for both
                        // halves after the loop, which the !! further down relies on.
                        val minError = intArrayOf(2147483647, 2147483647)
                        val subBlockColorModifierTable = arrayOfNulls<IntArray>(2)
                        // All eight tables of ModifierTables.cellOffsets are tried for each half
                        // independently; only entries 0 to 3 of a table are read.
                        for (modifierTableIndex in 0 until 8) {
                            val colorModifierTable = ModifierTables.cellOffsets[modifierTableIndex]
                            for (subBlockPos in 0 until 2) {
                                val subBlockSize = 2
                                var cumulativeError = 0
                                var selectedModifiers = IntArray(8)
                                // The half covers two columns and four rows of the tile. A column
                                // or row past the bitmap edge ends the scan early, so those pixels
                                // add no error and keep modifier index 0.
                                var x = blockPosX + subBlockPos * subBlockSize
                                colorPixelLoop@ while (x < blockPosX + subBlockPos * subBlockSize + subBlockSize) {
                                    if (x >= bitmap.width) {
                                        break
                                    }
                                    var y = blockPosY
                                    while (y < blockPosY + 4) {
                                        if (y >= bitmap.height) {
                                            break
                                        }
                                        val pixelColor = bitmap.getPixel(x, y)
                                        // Column-major index within the tile: column 1, row 2
                                        // gives 1 * 4 + 2 = 6. The first half uses 0 to 7 and the
                                        // second 8 to 15.
                                        val pixelIndex = (x - blockPosX) * 4 + (y - blockPosY)
                                        val pixelByteR = Color.red(pixelColor)
                                        val pixelByteG = Color.green(pixelColor)
                                        val pixelByteB = Color.blue(pixelColor)
                                        var modifierValueIndex = -1
                                        // The error is the sum of the absolute per-channel
                                        // differences from the clamped base-plus-modifier color.
                                        // Entries 0 and 1 are tried with strength 1 and entries 2
                                        // and 3 with strength -1; strength flips only the sign
                                        // checked by the overshoot break, not the size of the
                                        // error.
                                        var currentTableErrorR = 2147483647
                                        run {
                                            var i = 0
                                            while (i < 2) {
                                                val strength = if (i == 0) 1 else -1
                                                var j = 0
                                                while (j < 2) {
                                                    val tableModifier = colorModifierTable[j + i * subBlockSize]
                                                    val invLumRComp =
                                                        (pixelByteR - MathUtils.clamp(baseRed[subBlockPos] + tableModifier, 0, 255)) * strength
                                                    val invLumGComp =
                                                        (pixelByteG - MathUtils.clamp(baseGreen[subBlockPos] + tableModifier, 0, 255)) * strength
                                                    val invLumBComp =
                                                        (pixelByteB - MathUtils.clamp(baseBlue[subBlockPos] + tableModifier, 0, 255)) * strength
                                                    val invLumErrorR = Math.abs(invLumRComp) + Math.abs(invLumGComp) + Math.abs(
                                                        invLumBComp
                                                    )
                                                    if (invLumErrorR < currentTableErrorR) {
                                                        currentTableErrorR = invLumErrorR
                                                        modifierValueIndex = j + i * subBlockSize
                                                    }
                                                    // An exact match ends both loops at once.
                                                    if (currentTableErrorR == 0) {
                                                        break
                                                    }
                                                    // every channel overshoots: try the other sign
                                                    if (invLumRComp < 0 && invLumGComp < 0 && invLumBComp < 0) {
                                                        break
                                                    }
                                                    j++
                                                }
                                                if (currentTableErrorR == 0) {
                                                    break
                                                }
                                                i++
                                            }
                                        }
                                        cumulativeError += currentTableErrorR
                                        // % 8 folds the second half's indices 8 to 15 onto slots 0
                                        // to 7 of its own array.
                                        selectedModifiers[pixelIndex % 8] = modifierValueIndex
                                        // Once this table's running error reaches the best so far
                                        // it cannot win, so the scan stops. A flat half stops
                                        // after its first pixel, so every table is compared on
                                        // that same single pixel.
                                        if (halfFlatFlags[subBlockPos] || cumulativeError >= minError[subBlockPos]) {
                                            break@colorPixelLoop
                                        }
                                        y++
                                    }
                                    x++
                                }
                                // Only a strictly smaller error replaces the best, so on a tie the
                                // lower table index is kept.
                                if (cumulativeError < minError[subBlockPos]) {
                                    minError[subBlockPos] = cumulativeError
                                    closestColorTableIndex[subBlockPos] = modifierTableIndex
                                    subBlockColorModifierTable[subBlockPos] = selectedModifiers
                                }
                            }
                        }
                        // The first half's table index goes to 93 to 95 and the second half's to
                        // 90 to 92, three bits each for indices 0 to 7.
                        flag.setBitIfMasked(93, closestColorTableIndex[0], 1)
                        flag.setBitIfMasked(94, closestColorTableIndex[0], 2)
                        flag.setBitIfMasked(95, closestColorTableIndex[0], 4)
                        flag.setBitIfMasked(90, closestColorTableIndex[1], 1)
                        flag.setBitIfMasked(91, closestColorTableIndex[1], 2)
                        flag.setBitIfMasked(92, closestColorTableIndex[1], 4)

                        // info2 byte 입력
                        var currSubB = 0
                        // Writes a 2-bit modifier index for every tile pixel, including any past
                        // the bitmap edge, which take the chosen array's value for them (0 if they
                        // were never scanned). A flat half writes its entry 0 for all eight of its
                        // pixels.
                        while (currSubB < 2) {
                            val modifierIndex = subBlockColorModifierTable[currSubB]
                            var currX = blockPosX + currSubB * 2
                            while (currX < blockPosX + currSubB * 2 + 2) {
                                var currY = blockPosY
                                while (currY < blockPosY + 4) {
                                    val realIndex = (currX - blockPosX) * 4 + (currY - blockPosY)
                                    val pos = modifierIndex!![if (halfFlatFlags[currSubB]) 0 else realIndex % 8]
                                    // Same position formula as the black tile: realIndex 10 gives
                                    // 104 - 8 + 2 = 98 for the mask-2 bit and 114 for the mask-1
                                    // bit.
                                    val flagField = 104 - (realIndex shr 3 shl 3) + (realIndex and 7)
                                    flag.setBitIfMasked(flagField + 16, pos, 1)
                                    flag.setBitIfMasked(flagField, pos, 2)
                                    currY++
                                }
                                currX++
                            }
                            currSubB++
                        }
                    }

                    // finalize alpha base
                    flag.setBitIfMasked(0, uniformAlpha, 1)
                    flag.setBitIfMasked(1, uniformAlpha, 2)
                    flag.setBitIfMasked(2, uniformAlpha, 4)
                    flag.setBitIfMasked(3, uniformAlpha, 8)
                    flag.setBitIfMasked(4, uniformAlpha, 16)
                    flag.setBitIfMasked(5, uniformAlpha, 32)
                    flag.setBitIfMasked(6, uniformAlpha, 64)
                    flag.setBitIfMasked(7, uniformAlpha, 128)
                    // Positions 0 to 7 above receive all eight bits of the base alpha, a value
                    // from 1 to 255 on this path. alphaPixelIndices is assigned on the first pass,
                    // because any error beats Int.MAX_VALUE, so the reads after the search always
                    // find it set.
                    val closestColorTableIndex = intArrayOf(0, 0)
                    val minError = intArrayOf(2147483647, 2147483647)
                    val minModifierIndex = IntArray(2)
                    lateinit var alphaPixelIndices: IntArray
                    var modifierTableIndex = 0
                    // Up to 16 tables times up to 15 multipliers are scored, and the whole search
                    // stops as soon as one combination reproduces every scored pixel exactly.
                    outloop@ while (modifierTableIndex < 16) {
                        val currentModifierTable = ModifierTables.alphaModifiers[modifierTableIndex]
                        // minA and maxA cover only pixels inside the bitmap; they do not depend on
                        // the table, so each pass gets the same values.
                        var minA = 2147483647
                        var maxA = 0
                        // 블록 내의 최소최대 알파값을 구함
                        for (x in blockPosX until blockPosX + 4) {
                            if (x >= bitmap.width) {
                                break
                            }
                            for (y in blockPosY until blockPosY + 4) {
                                if (y >= bitmap.height) {
                                    break
                                }
                                val pixelColor = bitmap.getPixel(x, y)
                                val alpha = Color.alpha(pixelColor)
                                if (minA > alpha) {
                                    minA = alpha
                                }
                                if (maxA < alpha) {
                                    maxA = alpha
                                }
                            }
                        }

                        // modifier scale 조절하며 절삭오차 가장 적은걸 고름
                        var currMul = MathUtils.clamp(
                            Math.max(
                                (uniformAlpha - maxA) / currentModifierTable[3],
                                (uniformAlpha - minA) / currentModifierTable[7]
                            ), 1, 15
                        )
                        // The starting multiplier comes from integer division of the distances
                        // between the base alpha and the tile's extremes by table entries 3 and 7,
                        // clamped to 1..15. The loop then tries each multiplier from there up to
                        // 15, so smaller multipliers are never scored for this table.
                        while (currMul < 16) {
                            val pixelIndices = IntArray(16)
                            var cumulativeError = 0
                            var x = blockPosX
                            alphaPixelLoop@ while (x < blockPosX + 4) {
                                if (x >= bitmap.width) {
                                    break
                                }
                                var y = blockPosY
                                while (y < blockPosY + 4) {
                                    if (y >= bitmap.height) {
                                        break
                                    }
                                    // Same column-major index as the color pass, here covering all
                                    // sixteen pixels 0 to 15.
                                    val pixelIndex = (x - blockPosX) * 4 + (y - blockPosY)
                                    val pixelColor = bitmap.getPixel(x, y)
                                    val pixelByteA = Color.alpha(pixelColor)
                                    var modifierValueIndex = -1
                                    // Each candidate alpha is the base plus the multiplier times a
                                    // table entry, clamped to 0..255; with base 191 and multiplier
                                    // 3, entry e gives 191 + 3e. Entries 0 to 3 are tried with
                                    // strength -1 and entries 4 to 7 with strength 1.
                                    var currentTableErrorA = 2147483647
                                    run {
                                        var i = 0
                                        while (i < 2) {
                                            val strength = if (i == 0) -1 else 1
                                            var j = 0
                                            while (j < 4) {
                                                val tableModifier = currentModifierTable[i * 4 + j]
                                                val modifiedAlpha = uniformAlpha + currMul * tableModifier
                                                val clampedAlpha = MathUtils.clamp(modifiedAlpha, 0, 255)
                                                val invAlphaError = (pixelByteA - clampedAlpha) * strength
                                                val invAlphaErrorA = Math.abs(invAlphaError)
                                                if (invAlphaErrorA < currentTableErrorA) {
                                                    currentTableErrorA = invAlphaErrorA
                                                    modifierValueIndex = i * 4 + j
                                                }
                                                if (invAlphaError == 0) {
                                                    break
                                                }
                                                // overshoot: try the other sign
                                                if (invAlphaError < 0) {
                                                    break
                                                }
                                                j++
                                            }
                                            if (currentTableErrorA == 0) {
                                                break
                                            }
                                            i++
                                        }
                                    }
                                    cumulativeError += currentTableErrorA
                                    // The winning entry, 0 to 7, is kept per pixel for the
                                    // three-bit fields written after the search.
                                    pixelIndices[pixelIndex] = modifierValueIndex
                                    // A tile with one alpha value is scored on its first pixel
                                    // only. Otherwise scoring stops once this combination can no
                                    // longer beat the best.
                                    if (uniformColorFlag != 0 || cumulativeError >= minError[0]) {
                                        break@alphaPixelLoop
                                    }
                                    y++
                                }
                                x++
                            }
                            // Only a strictly smaller error replaces the best, so ties keep the
                            // earlier table and the smaller multiplier.
                            if (cumulativeError < minError[0]) {
                                minError[0] = cumulativeError
                                closestColorTableIndex[0] = modifierTableIndex
                                minModifierIndex[0] = currMul
                                alphaPixelIndices = pixelIndices
                            }
                            if (0 == minError[0]) {
                                break@outloop
                            }
                            currMul++
                        }
                        modifierTableIndex++
                    }

                    // info1 byte (alpha) 입력
                    flag.setBitIfMasked(8, closestColorTableIndex[0], 1)
                    // The table index takes positions 8 to 11 and the multiplier takes 12 to 15,
                    // four bits each; the multiplier is never below 1.
                    flag.setBitIfMasked(9, closestColorTableIndex[0], 2)
                    flag.setBitIfMasked(10, closestColorTableIndex[0], 4)
                    flag.setBitIfMasked(11, closestColorTableIndex[0], 8)

                    // info2 byte (alpha) 입력
                    flag.setBitIfMasked(12, minModifierIndex[0], 1)
                    flag.setBitIfMasked(13, minModifierIndex[0], 2)
                    flag.setBitIfMasked(14, minModifierIndex[0], 4)
                    flag.setBitIfMasked(15, minModifierIndex[0], 8)

                    // info 3 byte (alpha) 입력
                    var jPrime = 0
                    // Each pixel's 3-bit index goes to a fixed trio of positions within 16 to 63,
                    // and the sixteen trios together cover all 48. Pixels 2, 5, 10 and 13 split
                    // theirs: pixel 2 puts its mask-1 bit at 31 and the other two at 16 and 17.
                    while (jPrime < 16) {
                        // When the whole tile has one alpha value, only index 0 was scored, so
                        // every pixel reuses it.
                        val realIndex = if (uniformColorFlag != 0) 0 else jPrime
                        val pos = alphaPixelIndices[realIndex]
                        when (jPrime) {
                            0 -> {
                                flag.setBitIfMasked(21, pos, 1)
                                flag.setBitIfMasked(22, pos, 2)
                                flag.setBitIfMasked(23, pos, 4)
                            }
                            1 -> {
                                flag.setBitIfMasked(18, pos, 1)
                                flag.setBitIfMasked(19, pos, 2)
                                flag.setBitIfMasked(20, pos, 4)
                            }
                            2 -> {
                                flag.setBitIfMasked(31, pos, 1)
                                flag.setBitIfMasked(16, pos, 2)
                                flag.setBitIfMasked(17, pos, 4)
                            }
                            3 -> {
                                flag.setBitIfMasked(28, pos, 1)
                                flag.setBitIfMasked(29, pos, 2)
                                flag.setBitIfMasked(30, pos, 4)
                            }
                            4 -> {
                                flag.setBitIfMasked(25, pos, 1)
                                flag.setBitIfMasked(26, pos, 2)
                                flag.setBitIfMasked(27, pos, 4)
                            }
                            5 -> {
                                flag.setBitIfMasked(38, pos, 1)
                                flag.setBitIfMasked(39, pos, 2)
                                flag.setBitIfMasked(24, pos, 4)
                            }
                            6 -> {
                                flag.setBitIfMasked(35, pos, 1)
                                flag.setBitIfMasked(36, pos, 2)
                                flag.setBitIfMasked(37, pos, 4)
                            }
                            7 -> {
                                flag.setBitIfMasked(32, pos, 1)
                                flag.setBitIfMasked(33, pos, 2)
                                flag.setBitIfMasked(34, pos, 4)
                            }
                            8 -> {
                                flag.setBitIfMasked(45, pos, 1)
                                flag.setBitIfMasked(46, pos, 2)
                                flag.setBitIfMasked(47, pos, 4)
                            }
                            9 -> {
                                flag.setBitIfMasked(42, pos, 1)
                                flag.setBitIfMasked(43, pos, 2)
                                flag.setBitIfMasked(44, pos, 4)
                            }
                            10 -> {
                                flag.setBitIfMasked(55, pos, 1)
                                flag.setBitIfMasked(40, pos, 2)
                                flag.setBitIfMasked(41, pos, 4)
                            }
                            11 -> {
                                flag.setBitIfMasked(52, pos, 1)
                                flag.setBitIfMasked(53, pos, 2)
                                flag.setBitIfMasked(54, pos, 4)
                            }
                            12 -> {
                                flag.setBitIfMasked(49, pos, 1)
                                flag.setBitIfMasked(50, pos, 2)
                                flag.setBitIfMasked(51, pos, 4)
                            }
                            13 -> {
                                flag.setBitIfMasked(62, pos, 1)
                                flag.setBitIfMasked(63, pos, 2)
                                flag.setBitIfMasked(48, pos, 4)
                            }
                            14 -> {
                                flag.setBitIfMasked(59, pos, 1)
                                flag.setBitIfMasked(60, pos, 2)
                                flag.setBitIfMasked(61, pos, 4)
                            }
                            15 -> {
                                flag.setBitIfMasked(56, pos, 1)
                                flag.setBitIfMasked(57, pos, 2)
                                flag.setBitIfMasked(58, pos, 4)
                            }
                        }
                        jPrime++
                    }
                }
                // Copies whatever bytes BitFlags produces for this tile, but the offset always
                // advances by 16. toBytes must therefore return exactly 16 bytes to keep tiles
                // aligned and within encodedData.
                val blockBytes = flag.toBytes()
                System.arraycopy(blockBytes, 0, encodedData, pos, blockBytes.size)
                pos += 16
            }
        }
        return encodedData
    }

}
