package org.linphone;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Test helper: the device's microphone (Robolectric's audio record source), hearing a 440 Hz tone
 * and delivering it at the rate it is recorded (8 kHz, 16 bit, mono).
 */
final class Microphone implements ShadowAudioRecord.AudioRecordSource {
    private int sample;

    @Override
    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        try {
            // 8000 samples of 2 bytes is 16 bytes per millisecond: 1600 bytes wait 100 ms.
            Thread.sleep(size / 16);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // An odd last byte is left unwritten; sample carries over between reads so the tone runs
        // on without a jump.
        for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
            short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 8000.0));
            // Little-endian: low byte first.
            data[i] = (byte) value;
            data[i + 1] = (byte) (value >> 8);
        }
        return size;
    }
}
