package app.recording;

// Where a call's recording goes: a file in the app's recordings folder named after the remote
// party and the time the call was placed.

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.linphone.core.Address;

public final class RecordFileResolver {
    private RecordFileResolver() {
    }

    public static String resolve(Context context, Address address) {
        File dir = new File(context.getFilesDir(), "recordings");
        // Creates the folder on first use and does nothing once it exists.
        dir.mkdirs();
        // An empty display name falls back to the user; a null user becomes "null" below.
        String name = address.getDisplayName() != null && !address.getDisplayName().isEmpty() ? address.getDisplayName() : address.getUsername();
        // Locale.US keeps the digits ASCII. Two recordings of one party within the same second get
        // the same path.
        String stamp = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss", Locale.US).format(new Date());
        // Characters other than letters, digits, "_", ".", "+" and "-" become "_", e.g. "front
        // desk" becomes "front_desk".
        return new File(dir, String.valueOf(name).replaceAll("[^\\w.+-]", "_") + "_" + stamp + ".mkv").getAbsolutePath();
    }
}
