// Part of the NeoForge stand-in's launcher (not a NeoForge class): reads a META-INF/neoforge.mods.toml.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Reads only what the launcher uses: top-level {@code key = "string"} pairs and the string keys
 * of each {@code [[mods]]} table. Other tables and multi-line strings are skipped.
 */
record ModsToml(Map<String, String> properties, List<Map<String, String>> mods) {

    static ModsToml read(URL url) throws IOException {
        Map<String, String> properties = new LinkedHashMap<>();
        List<Map<String, String>> mods = new ArrayList<>();
        @Nullable Map<String, String> table = properties;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
            String line;
            boolean inMultiline = false;
            while ((line = reader.readLine()) != null) {
                line = line.strip();
                if (inMultiline) {
                    inMultiline = !(line.endsWith("'''") || line.endsWith("\"\"\""));
                    continue;
                }
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[")) {
                    if (line.equals("[[mods]]")) {
                        table = new LinkedHashMap<>();
                        mods.add(table);
                    } else {
                        table = null;
                    }
                    continue;
                }
                int equals = line.indexOf('=');
                // A line with no '=' fails the read, so an array or inline table split over
                // several lines, which TOML allows, stops the start here.
                if (equals < 0) {
                    throw new IOException("Not a key = value line in " + url + ": " + line);
                }
                String key = line.substring(0, equals).strip();
                String value = line.substring(equals + 1).strip();
                if (value.startsWith("'''") || value.startsWith("\"\"\"")) {
                    inMultiline = value.length() < 6 || !(value.endsWith("'''") || value.endsWith("\"\"\""));
                    continue;
                }
                if (table != null && value.length() >= 2 && (value.startsWith("\"") || value.startsWith("'"))) {
                    // The string ends at the next quote of its own kind and escapes are not read,
                    // so a \" inside a basic string, which TOML takes as a quote, ends the value
                    // here.
                    int end = value.indexOf(value.charAt(0), 1);
                    if (end < 0) {
                        throw new IOException("Unclosed string in " + url + ": " + line);
                    }
                    table.put(key, value.substring(1, end));
                }
            }
        }
        return new ModsToml(properties, mods);
    }
}
