// Stand-in for mobile-ffmpeg's FFmpeg (mobile-ffmpeg is not served, and no served ffmpeg loads here): every command fails.
package com.arthenica.mobileffmpeg;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * There is no ffmpeg program to run, so executeAsync reports each command as failed (return code
 * 1, as ffmpeg gives for an error) on a background thread, as the real library calls back.
 */
public class FFmpeg {
    private static final int RETURN_CODE_FAILURE = 1;
    private static final AtomicLong nextExecutionId = new AtomicLong(3000);
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * arguments is never read; mobile-ffmpeg runs it as ffmpeg's command line.
     */
    public static long executeAsync(String[] arguments, ExecuteCallback executeCallback) {
        long executionId = nextExecutionId.getAndIncrement();
        executor.execute(() -> executeCallback.apply(executionId, RETURN_CODE_FAILURE));
        return executionId;
    }
}
