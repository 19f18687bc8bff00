/*
 * Checks that AddGreetingFragment.writeWav puts a 44-byte WAV header in front of a raw recording
 * and copies the samples after it unchanged. The header is read little-endian, the byte order RIFF
 * uses for its numbers.
 */
package app.answering;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AddGreetingFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void recordingIsSavedAsEightKilohertzMonoWav() throws Exception {
        byte[] samples = {1, 2, 3, 4, 5, 6};
        File raw = folder.newFile("record_temp.raw");
        try (FileOutputStream out = new FileOutputStream(raw)) {
            out.write(samples);
        }
        File wav = new File(folder.getRoot(), "greeting.wav");

        AddGreetingFragment.writeWav(raw, wav);

        byte[] bytes = Files.readAllBytes(wav.toPath());
        // The 44 header bytes plus 6 sample bytes give 50.
        assertEquals(44 + samples.length, bytes.length);
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
        // The RIFF size counts everything after the first 8 bytes: 36 + 6 = 42.
        assertEquals(36 + samples.length, header.getInt(4));
        assertEquals("WAVEfmt ", new String(bytes, 8, 8, "US-ASCII"));
        assertEquals(1, header.getShort(20));       // PCM
        assertEquals(1, header.getShort(22));       // mono
        assertEquals(8000, header.getInt(24));
        // 8000 samples a second, each 2 bytes in 16-bit mono, gives 16000.
        assertEquals(16000, header.getInt(28));     // bytes per second
        // This field holds the bits per sample.
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(bytes, 36, 4, "US-ASCII"));
        // The data chunk size equals the raw length, 6.
        assertEquals(samples.length, header.getInt(40));
        assertArrayEquals(samples, Arrays.copyOfRange(bytes, 44, bytes.length));
    }
}
