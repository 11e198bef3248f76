// Stand-in for Bukkit's FileConfiguration: top-level YAML keys; a number is read as its text.
package org.bukkit.configuration.file;

import java.util.*;

public class FileConfiguration extends HashMap<String, Object> {
    public String getString(String path) { return getString(path, null); }
    public String getString(String path, String def) { return Objects.toString(get(path), def); }
    public List<String> getStringList(String path) { return (List<String>) getOrDefault(path, List.of()); }
}
