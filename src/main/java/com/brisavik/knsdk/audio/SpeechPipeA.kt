/*
 * Pairs an EncodeStage (samplesPerBlock 1, so advance divides by 2) with a SecondaryStage (0, so
 * advance divides by 3). The getters are crossed, and CodecState's init crosses them again, so
 * CodecState's primaryStage is the SecondaryStage and its secondaryStage the EncodeStage.
 */
package com.brisavik.knsdk.audio

class SpeechPipeA(
    host: CodecState
) : CodecState.StageProvider {

    private val primaryStage = SecondaryStage(host)

    private val secondaryStage = EncodeStage(host)

    override val primary: CodecState.Stage
        get() = secondaryStage

    override val secondary: CodecState.Stage
        get() = primaryStage

    class EncodeStage(
        ctx: CodecState
    ) : CodecState.Stage(ctx, 1) {

        override val output: ShortArray
            get() = buffer.copyOfRange(0, writePos)

        override fun reset() {
            writePos = 0
        }

        override fun release() {
            clear()
            buffer = ShortArray(1)
        }

        override fun flush() {
            // no-op
        }

        override fun process(data: ShortArray) {
            try {
                val firstValue = (data[0] + position).toShort()

                // Inputs of 500 or more values are dropped; for n values with n of at least 3, the
                // loop writes 3*(n-2) values, e.g. 7 values give 15.
                if (data.size * 3 >= 1500) {
                    return
                }

                var counter = 0
                // With position 0, the values a, b, c, d produce a b c a c d: from the fourth
                // value on, each value is preceded by the first value and the one before it, and
                // counter is a multiple of 3 after each insert.
                for (sample in data) {
                    // After every third written value, repeat the first value and the previous one
                    if (counter != 0 && counter % 3 == 0) {
                        buffer[writePos] = firstValue
                        buffer[writePos + 1] = buffer[writePos - 1]
                        writePos += 2
                        counter += 2
                    }

                    val processed = (sample + position).toShort()
                    buffer[writePos++] = processed
                    counter++
                }
            } catch (_: Exception) {
                // Silently ignore processing errors
            }
        }
    }

    class SecondaryStage(
        ctx: CodecState
    ) : CodecState.Stage(ctx, 0) {

        override val output: ShortArray
            get() = buffer.copyOfRange(0, writePos)

        override fun reset() {
            writePos = 0
        }

        override fun release() {
            clear()
            buffer = ShortArray(1)
        }
    }
}
