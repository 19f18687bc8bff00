/*
 * Holds an app context and an AudioRecord buffer size, and hands out file paths inside a greetings
 * folder in the app's private data directory, creating that folder on demand.
 */
package app.greeting;

import android.content.Context;
import android.media.AudioRecord;

import java.io.File;

public final class GreetingRecorder {
    public final Context context;
    public int bufferSize;
    public boolean recording;
    public AudioRecord recorder;

    public GreetingRecorder(Context context) {
        super();
        this.recorder = null;
        this.bufferSize = 0;
        this.recording = false;
        this.context = context;
        // This is the minimum buffer for 8000 Hz mono 16-bit PCM input, tripled for headroom; an
        // error code returned by getMinBufferSize stays negative after the multiply.
        this.bufferSize = AudioRecord.getMinBufferSize(8000, 16, 2) * 3;
    }

    public final String getGreetingPath() {
        String dataDir = this.context.getApplicationInfo().dataDir;
        File greetingsDir = new File(dataDir, "greetings");
        // The mkdirs result is not checked, so the path is returned even if the folder could not
        // be made.
        if(!greetingsDir.exists()) {
            greetingsDir.mkdirs();
        }

        return greetingsDir.getAbsolutePath() + "/greeting.wav";
    }

    public final String getTempRecordPath() {
        String dataDir = this.context.getApplicationInfo().dataDir;
        File greetingsDir = new File(dataDir, "greetings");
        if(!greetingsDir.exists()) {
            greetingsDir.mkdirs();
        }

        File tempFile = new File(dataDir, "record_temp.raw");
        if(tempFile.exists()) {
            tempFile.delete();
        }

        return greetingsDir.getAbsolutePath() + "/record_temp.raw";
    }
}
