// Stand-in for Bukkit's JavaPlugin, with config.yml in its data folder.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.*;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private final Path configFile = Bukkit.server.dataFolder.resolve("config.yml");
    private FileConfiguration config;

    public abstract void onEnable();
    public abstract void onDisable();

    public Bukkit getServer() { return Bukkit.server; }
    public Logger getLogger() { return Logger.getLogger(getClass().getSimpleName()); }
    /**
     * Gives null until reloadConfig has run, and keys get no defaults from the jar's config.yml,
     * where Bukkit's getConfig loads the file on first call.
     */
    public FileConfiguration getConfig() { return config; }
    public Command getCommand(String name) { return Bukkit.server.commands.get(name); }

    public void saveDefaultConfig() {
        try {
            Files.createDirectories(configFile.getParent());
            if (Files.notExists(configFile)) Files.copy(getClass().getResourceAsStream("/config.yml"), configFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void reloadConfig() {
        try {
            config = new Yaml().loadAs(Files.readString(configFile), FileConfiguration.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
