/*
 * Provides the same two-stage pairing as SpeechPipeA and is chosen by CodecState for GL ES level
 * 30 or 31. It holds a DecodeStage (divisor 2) and a DecodeSecondaryStage (divisor 3), with
 * crossed getters, so CodecState's primaryStage is the DecodeSecondaryStage.
 */
package com.brisavik.knsdk.audio

class SpeechPipeB(
    state: CodecState
) : CodecState.StageProvider {

    private val primaryStage = DecodeSecondaryStage(state)

    private val secondaryStage = DecodeStage(state)

    override val primary: CodecState.Stage
        get() = secondaryStage

    override val secondary: CodecState.Stage
        get() = primaryStage

    class DecodeStage(
        state: CodecState
    ) : CodecState.Stage(state, 1) {

        override val output: ShortArray
            get() = buffer.copyOfRange(0, writePos)

        override fun reset() {
            writePos = 0
        }

        /**
         * Resets position, both codec counts and writePos; unlike SpeechPipeA, it keeps the
         * 4500-element buffer.
         */
        override fun release() {
            clear()
        }

        override fun flush() {
            // no-op
        }

        override fun process(data: ShortArray) {
            try {
                // This is computed before the size check, so an empty array fails here and the
                // exception is swallowed with nothing written.
                val base = (data[0] + position).toShort()

                if (data.size * 3 >= 1500) {
                    return
                }

                var counter = 0
                for (sample in data) {
                    // After every third written value, repeat the first value and the previous one
                    if (counter != 0 && counter % 3 == 0) {
                        buffer[writePos] = base
                        buffer[writePos + 1] = buffer[writePos - 1]
                        writePos += 2
                        counter += 2
                    }

                    // Adding position and narrowing to Short wraps out-of-range sums, e.g. 32767 +
                    // 1 becomes -32768.
                    val result = (sample + position).toShort()
                    buffer[writePos++] = result
                    counter++
                }
            } catch (_: Exception) {
            }
        }
    }

    class DecodeSecondaryStage(
        state: CodecState
    ) : CodecState.Stage(state, 0) {

        override val output: ShortArray
            get() = buffer.copyOfRange(0, writePos)

        override fun reset() {
            writePos = 0
        }

        override fun release() {
            clear()
        }
    }
}
