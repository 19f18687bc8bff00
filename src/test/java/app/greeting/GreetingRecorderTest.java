/*
 * Checks where GreetingRecorder keeps its recording: greeting.wav in a greetings folder under the
 * app's data directory.
 */
package app.greeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GreetingRecorderTest {

    @Test
    public void greetingLivesInTheGreetingsFolderWhichIsCreated() {
        Context context = RuntimeEnvironment.getApplication();
        File greetings = new File(context.getApplicationInfo().dataDir, "greetings");
        // Asking for the path is expected to leave the folder in place, which the directory check
        // below confirms without creating it itself.
        String path = new GreetingRecorder(context).getGreetingPath();
        assertEquals(new File(greetings, "greeting.wav").getAbsolutePath(), path);
        assertTrue(greetings.isDirectory());
    }
}
