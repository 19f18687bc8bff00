/*
 * Shortens stack-trace arrays for the StackTraceTrimmer contract in one of two ways chosen by
 * mode, both bounded by the limit set in the constructors. Mode 2 keeps frames from the two ends;
 * every other mode collapses back-to-back repeats of a frame sequence. Each returns the input
 * array itself when nothing is cut.
 */
package app.call.listeners;

import java.util.HashMap;
import java.util.Map;

import stacktrace.StackTraceTrimmer;

public final class StackTraceCompressor implements StackTraceTrimmer {
    public static StackTraceCompressor instance;
    public int mode;
    public int limit;


    @Override
    public StackTraceElement[] compress(StackTraceElement[] trace) {
        switch (mode) {
            case 2: {
                // Keeps frames from both ends of the trace up to the limit
                StackTraceElement[] result = trace;
                if (trace.length > limit) {
                    // Example with limit 5 and 8 frames: keepHead is 2 and keepTail is 3, so
                    // frames 0 to 2 (keepTail of them) and frames 6 to 7 (keepHead of them) are
                    // kept; limit 0 gives an empty array.
                    int keepHead = limit / 2;
                    int keepTail = limit - keepHead;
                    result = new StackTraceElement[limit];
                    System.arraycopy(trace, 0, result, 0, keepTail);
                    System.arraycopy(trace, trace.length - keepHead, result, keepTail, keepHead);
                }
                return result;
            }
            default: {
                // Drops repeated frame sequences once they occur limit times in a row
                StackTraceElement[] arr = trace;
                int limit = this.limit;
                int out = 0;
                Map<StackTraceElement, Integer> lastIndexOf = new HashMap<>();
                StackTraceElement[] tmp = new StackTraceElement[arr.length];
                boolean lastWasSeq = false;
                int repeatCount = 1;
                for (int i = 0; i < arr.length; i++) {
                    int index = i;
                    boolean isSeq = false;
                    StackTraceElement e = arr[i];
                    int seqLen = 0;
                    Integer previousStart = lastIndexOf.get(e);
                    // A frame seen before at previousStart opens a candidate sequence of length i
                    // - previousStart; it counts only if it fits in the array and the next seqLen
                    // frames equal those starting at previousStart.
                    if (previousStart != null && (i + (seqLen = i - previousStart)) <= arr.length) {
                        isSeq = true;
                        for (int j = 0; j < seqLen; j++) {
                            if (!arr[previousStart + j].equals(arr[i + j])) {
                                isSeq = false;
                                break;
                            }
                        }
                    }
                    if (isSeq) {
                        // Example with limit 2: a,b,a,b,a,b,c becomes a,b,a,b,c, since the second
                        // run is copied and the third skipped; a limit of 1 or less drops every
                        // repeat.
                        if (repeatCount < limit) {
                            System.arraycopy(arr, i, tmp, out, seqLen);
                            out += seqLen;
                            repeatCount++;
                        }
                        // Jumps past the whole matched run whether it was copied or not, and
                        // frames inside it don't update lastIndexOf.
                        i += seqLen - 1;
                        lastWasSeq = true;
                    } else {
                        if (lastWasSeq) {
                            // A non-repeating frame after a run resets the count, so a later
                            // repetition starts fresh.
                            repeatCount = 1;
                        }
                        tmp[out] = arr[i];
                        out++;
                        lastWasSeq = false;
                    }
                    lastIndexOf.put(e, index);
                }
                StackTraceElement[] compressed = new StackTraceElement[out];
                System.arraycopy(tmp, 0, compressed, 0, out);
                return out < arr.length ? compressed : arr;
            }
        }
    }

    // Constructor with limit and mode
    public StackTraceCompressor(int limit, int mode) {
        this.mode = mode;
        this.limit = limit;
    }

    // Constructor with only mode (default limit)
    public StackTraceCompressor(int mode) {
        this.mode = mode;
        // With the default limit of 4, mode 2 keeps 4 frames, and the other mode lets a sequence
        // appear up to 4 times in a row.
        this.limit = 4;
    }

    // Default constructor
    public StackTraceCompressor() {
        // Mode 0 picks the repetition filter, and limit 0 makes it drop every repeated run.
        this.mode = 0;
        this.limit = 0;
    }

    // Leaves mode and limit at their defaults
    public StackTraceCompressor(int first, int second, int third) {
    }
}
