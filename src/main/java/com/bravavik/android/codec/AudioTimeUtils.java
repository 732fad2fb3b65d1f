/*
 * Converts between microseconds and audio sizes in bytes or shorts, counting two bytes per sample
 * for each channel.
 */
package com.bravavik.android.codec;

public class AudioTimeUtils {
    private static final int BYTES_PER_SAMPLE = 2;
    private static final long US_PER_SECOND = 1000000;

    private static final int CHANNELS = 2;

    public static long bytesToUs(int bytes, int channels, int frequency) {
        // Multiplies before dividing to keep precision, then truncates: 4 bytes at 2 channels and
        // 44100 Hz gives 4000000 / 176400 = 22 us.
        return US_PER_SECOND * bytes / (BYTES_PER_SAMPLE * channels * frequency);
    }

    public static long shortsToUs(int shorts, int channels, int frequency) {
        return bytesToUs(BYTES_PER_SAMPLE * shorts, channels, frequency);
    }

    public static int usToBytes(long us, int channels, int frequency) {

        // Rounds up, so a duration never maps to fewer bytes than it spans.
        return (int) Math.ceil((double) us * (channels * BYTES_PER_SAMPLE * frequency) / US_PER_SECOND);
    }

    public static int usToShorts(long us, int channels, int frequency) {

        return usToBytes(us, channels, frequency) / BYTES_PER_SAMPLE;
    }

}
