package com.brisavik.knsdk.audio

import com.brisavik.knsdk.animation2.GlEsVersion

/**
 * Holds the shared int tables and float buffers used by the two processing stages.
 */
class CodecState {
    var histAData: IntArray = IntArray(771 * 4)

    var histBData: IntArray = IntArray(257 * 4)

    var tableWData: IntArray = IntArray(128 * 4)

    var tableI: IntArray = IntArray(1285 * 4)

    var tableJ: IntArray = IntArray(128 * 4)

    var tableK: IntArray = IntArray(1)

    var tableM: IntArray = IntArray(4)

    var tableN: IntArray = IntArray(4)

    var tableLData: IntArray = IntArray(128 * 4)

    var histCData: IntArray = IntArray(257 * 4)

    var histDData: IntArray = IntArray(771 * 4)

    var tableO: IntArray = IntArray(640 * 4)

    var tableP: IntArray = IntArray(64)

    var tableQ: IntArray = IntArray(8)

    var tableRData: IntArray = IntArray(128 * 4)

    var tableS: IntArray = IntArray(3)

    var tableT: IntArray = IntArray(1)

    var tableU: IntArray = IntArray(1)

    var tableVData: IntArray = IntArray(128 * 4)

    var tableAData: IntArray = IntArray(128 * 4)

    /**
     * Filled through stage key 4; [sampleCount] is its write offset.
     */
    var outputData: FloatArray = FloatArray(51200)

    /**
     * Filled through stage key 5; [outputCount] is its write offset.
     */
    val inputData: FloatArray = FloatArray(51200)

    var sampleCount: Int = 0

    var outputCount: Int = 0

    var timestamp: Long = 0L

    /**
     * 30 on GL ES level 30/31, 20 otherwise.
     */
    val rateWindow: Int

    /**
     * Both stages become null after reset(), so later calls need safe access.
     */
    var primaryStage: Stage?

    var secondaryStage: Stage?

    init {
        // Pick the stage implementation by GL ES level
        val stageProvider: StageProvider = when (GlEsVersion.glEsLevel) {
            // The GL ES level is read once here; later changes do not swap stages.
            30, 31 -> {
                rateWindow = 30
                SpeechPipeB(this)
            }

            else -> {
                rateWindow = 20
                SpeechPipeA(this)
            }
        }

        // Assigned crosswise: primaryStage takes the provider's secondary (divisor 3),
        // secondaryStage its primary (divisor 2).
        this.primaryStage = stageProvider.secondary
        this.secondaryStage = stageProvider.primary
    }

    fun increment() {
        counter += 1
    }

    /**
     * Stages release first so their clear() zeroes the shared counts before the references drop.
     */
    fun reset() {
        // Release resources in primary and secondary stages
        primaryStage?.release()
        secondaryStage?.release()
        primaryStage = null
        secondaryStage = null

        // Shrink the tables
        histAData = IntArray(1)
        histBData = IntArray(1)
        tableWData = IntArray(1)
        tableI = IntArray(1)
        tableJ = IntArray(1)
        tableK = IntArray(1)
        tableM = IntArray(1)
        tableN = IntArray(1)
        tableLData = IntArray(1)
        histCData = IntArray(1)
        histDData = IntArray(1)
        tableO = IntArray(1)
        tableP = IntArray(1)
        tableQ = IntArray(1)
        tableRData = IntArray(1)
        tableS = IntArray(1)
        tableT = IntArray(1)
        tableU = IntArray(1)
        tableVData = IntArray(1)
        // inputData is a val, so it keeps its 51,200 floats.
        outputData = FloatArray(1)
    }

    /**
     * Changed only by increment() and clearBuffers(); reset() leaves it as is.
     */
    var counter: Int = 0

    /**
     * Resets the counter to zero.
     */
    fun clearBuffers() {
        this.counter = 0
    }

    /**
     * Base class for a processing stage that writes into its own short buffer.
     *
     * @param codecState The shared state whose float buffers this stage fills.
     * @param samplesPerBlock 0 selects a divisor of 3, anything else a divisor of 2.
     */
    abstract class Stage(private val codecState: CodecState, samplesPerBlock: Int) {
        /**
         * 4,500 shorts; one process() call writes at most 3 × 499 - 6 = 1,491 values, and writePos
         * is not reset between calls.
         */
        var buffer: ShortArray = ShortArray(1500 * 3)
            protected set

        /**
         * The index in the buffer where the next value is written.
         */
        var writePos: Int = 0

        /**
         * Offset added to every written value.
         */
        var position: Int = 0

        /**
         * advance(9) adds 3 with divisor 3 and 4 with divisor 2, by integer division.
         */
        val samplesPerBlock: Int = if (samplesPerBlock == 0) 3 else 2

        /**
         * Returns a copy of the written part of the buffer.
         */
        abstract val output: ShortArray

        abstract fun reset()

        open fun flush() {}

        /**
         * Writes the given values into the buffer.
         */
        open fun process(data: ShortArray) {
            // Default no-op; subclasses can override to implement processing.
        }

        /**
         * Appends the given floats to a buffer of the codec state selected by the key:
         * - Key 4: `outputData` at `sampleCount`, which then advances.
         * - Key 5: `inputData` at `outputCount`, which then advances.
         * - Any other key: No operation is performed.
         *
         * @param key An identifier specifying which buffer and counter to use
         * @param data The array of float values to copy
         */
        fun copyInput(key: Int, data: FloatArray) {
            // Offsets live in the shared CodecState, so both stages append to the same buffers.
            val ctx = codecState
            when (key) {
                4 -> {
                    data.copyInto(
                        destination = ctx.outputData,
                        destinationOffset = ctx.sampleCount,
                        startIndex = 0,
                        endIndex = data.size
                    )
                    // copyInto throws if sampleCount plus data.size exceeds 51,200; the count then
                    // stays unchanged.
                    ctx.sampleCount += data.size
                }
                5 -> {
                    data.copyInto(
                        destination = ctx.inputData,
                        destinationOffset = ctx.outputCount,
                        startIndex = 0,
                        endIndex = data.size
                    )
                    ctx.outputCount += data.size
                }
                else -> {}
            }
        }

        /**
         * Advances the position by the given index divided by [samplesPerBlock].
         */
        fun advance(index: Int) {
            // A negative index rounds toward zero: -5 with divisor 2 gives -2.
            position += index / samplesPerBlock
        }

        /**
         * Sets the position, sample count and output count to zero, and calls reset().
         */
        fun clear() {
            position = 0
            // These are shared, so clearing one stage also rewinds the other stage's appends.
            codecState.sampleCount = 0
            codecState.outputCount = 0
            // reset() runs last; the subclass zeroes writePos.
            reset()
        }

        abstract fun release()
    }

    /**
     * Interface for providing primary and secondary stages
     */
    interface StageProvider {
        val primary: Stage
        val secondary: Stage
    }
}
