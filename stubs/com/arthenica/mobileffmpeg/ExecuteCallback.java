// Stand-in for mobile-ffmpeg's ExecuteCallback (mobile-ffmpeg is not served): told the return code of an async command.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
