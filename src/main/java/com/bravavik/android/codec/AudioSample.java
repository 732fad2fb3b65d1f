/*
 * Pairs a short-sample buffer with its index, presentation time and end-of-stream flag.
 */
package com.bravavik.android.codec;

import java.nio.ShortBuffer;

public class AudioSample {
    public int bufferIndex = -1;
    public long presentationTimeUs = 0;
    public ShortBuffer buffer = null;
    public boolean endOfStream = false;
}
