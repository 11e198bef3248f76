/*
 * Relays Discord messages into Minecraft chat: a JDA listener takes each received message and
 * broadcasts it to online players in a format taken from the plugin's config.
 */
package crimson.com.discordchatv2;

import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;

import org.bukkit.Bukkit;
import org.jetbrains.annotations.NotNull;

public class DiscordListener extends ListenerAdapter {
    private final Discordchatv2 plugin;
    public DiscordListener(Discordchatv2 plugin) { this.plugin = plugin; }

    @Override
    public void onMessageReceived(@NotNull MessageReceivedEvent e) {
        // Bot authors are skipped, so the plugin's own Discord posts don't echo back into game
        // chat, and only the channel-id channel is relayed.
        if (e.getAuthor().isBot() || !e.getChannel().getId().equals(plugin.getConfig().getString("channel-id"))) return;
        Bukkit.broadcastMessage(plugin.getConfig().getString("to-minecraft-format", "\u00a79[Discord] \u00a7f{user}: {message}")
                .replace("{user}", e.getAuthor().getName()).replace("{message}", e.getMessage().getContentDisplay()));
    }
}
