/*
 * Runs the plugin end to end inside the stub server, against a mock Discord on a local port, and
 * checks what reaches standard output. Each test calls start, which sends System.out into a
 * buffer, writes config.yml (unless settings are null, so the plugin's default config is copied),
 * builds the server and joins Steve. Then expect sends one console line and waits for each given
 * text in the buffer. Discord posts show up there as "[Discord #channel]" lines and messages to a
 * player or the console as "[to name]" lines.
 */
package crimson.com.discordchatv2;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;
import java.util.logging.*;

import discord.Discord;
import org.bukkit.Bukkit;
import org.junit.Test;

// Steve is online; given settings, the bot talks to the Discord stand-in.
public class Discordchatv2Test {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Discord discord = new Discord();
    private Bukkit server;

    private void start(String settings) throws Exception {
        System.setOut(new PrintStream(out, true));
        Path root = Files.createTempDirectory("server"), folder = Files.createDirectories(root.resolve("plugins/DiscordChatV2"));
        // The mock Discord starts on a free port (0) only when a config is written, because its
        // API URL goes into api-url; with null no Discord is running and the default config has no
        // token.
        if (settings != null) Files.writeString(folder.resolve("config.yml"), "bot-token: t\nchannel-id: 100\nadmin-log-channel-id: 200\napi-url: " + discord.start(0) + "\n" + settings);
        server = new Bukkit(root, discord);
        server.console("join Steve");
    }

    private void expect(String line, String... texts) throws Exception {
        server.console(line);
        for (String text : texts) {
            // Waits up to 200 × 50 ms = 10 s for each text, since Discord posts are answered late
            // and on other threads.
            for (int i = 0; i < 200 && !out.toString().contains(text); i++) Thread.sleep(50);
            assertTrue(text, out.toString().contains(text));
        }
    }

    @Test
    public void defaultConfigAndCommand() throws Exception {
        start(null);
        System.setErr(System.out);
        Logger.getLogger("").addHandler(new ConsoleHandler());
        expect("discordchat", "] /discordchat reload");
        expect("cmd Steve /discordchat reload", "No permission!");
        expect("discordchat reload", "bot-token is missing", "Config reloaded");
    }

    @Test
    public void botLinksBothWays() throws Exception {
        start("ignored-commands: [/login]");
        discord.post("200", "bob", "elsewhere");
        expect("discord alice hi", "Server Started", "Steve joined", "with 1 players", "alice: hi");
        expect("chat Steve @here *hi*", "#100] Steve: @", "here \\*hi\\*");
        expect("cmd Steve /login secret");
        expect("cmd Steve /Spawn @here", "#200] ", "`/Spawn @");
        expect("death Steve Steve fell", "**Steve fell**");
        // secret was in an ignored command, elsewhere was posted to channel 200 rather than
        // channel-id 100, and @here must never appear whole in any output.
        assertFalse(out.toString().matches("(?s).*(secret|elsewhere|@here).*"));
        out.reset();
        expect("quit Steve", "Steve left", "with 0 players");
        // With no text the death message is null; the next step expects the fallback text Steve
        // died.
        expect("death Steve");
        expect("stop", "Steve died.", "Server Stopped");
    }

    // An empty admin-log-format posts nothing.
    @Test
    public void reloadConnectsAgain() throws Exception {
        start("admin-log-format: ''\nserver-start: again");
        expect("cmd Steve /spawn", "#100] again");
        out.reset();
        // The buffer was reset, so seeing the server-start text again shows that reload posted it
        // a second time.
        expect("discordchat reload", "#100] again");
    }
}
