// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/** The core's settings: "[section]" and "key=value" lines, read from the factory file then the user file, saved to the user file. */
public class Config {
    private final Map<String, Map<String, String>> sections = new LinkedHashMap<>();
    private final String path;

    Config(String path, String factoryPath) {
        this.path = path;
        load(factoryPath);
        load(path);
    }

    private void load(String file) {
        if (file == null || !new File(file).isFile()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            Map<String, String> section = null;
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = section(line.substring(1, line.length() - 1));
                } else if (section != null && line.contains("=") && !line.startsWith("#")) {
                    int eq = line.indexOf('=');
                    section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (IOException ignored) {
            // An unreadable file leaves the defaults in place, as the engine does.
        }
    }

    private Map<String, String> section(String name) {
        Map<String, String> section = sections.get(name);
        if (section == null) {
            section = new LinkedHashMap<>();
            sections.put(name, section);
        }
        return section;
    }

    public synchronized String getString(String section, String key, String defaultValue) {
        Map<String, String> values = sections.get(section);
        String value = values == null ? null : values.get(key);
        return value == null ? defaultValue : value;
    }

    public int getInt(String section, String key, int defaultValue) {
        try {
            return Integer.parseInt(getString(section, key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getBool(String section, String key, boolean defaultValue) {
        return getInt(section, key, defaultValue ? 1 : 0) != 0;
    }

    /** A null value removes the key. */
    public synchronized void setString(String section, String key, String value) {
        if (value == null) {
            section(section).remove(key);
        } else {
            section(section).put(key, value);
        }
        // This stub writes the whole file on every set, whereas Linphone only marks its config as
        // modified and writes it when sync is called.
        sync();
    }

    public void setInt(String section, String key, int value) {
        setString(section, key, String.valueOf(value));
    }

    public void setBool(String section, String key, boolean value) {
        setInt(section, key, value ? 1 : 0);
    }

    public synchronized int sync() {
        if (path == null) {
            return -1;
        }
        try (Writer writer = new FileWriter(path)) {
            for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
                writer.write("[" + section.getKey() + "]\n");
                for (Map.Entry<String, String> entry : section.getValue().entrySet()) {
                    writer.write(entry.getKey() + "=" + entry.getValue() + "\n");
                }
                writer.write("\n");
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
