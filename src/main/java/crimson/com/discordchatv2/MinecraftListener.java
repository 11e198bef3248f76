/*
 * Turns in-game events into Discord posts through the plugin instance. Chat becomes text in the
 * main channel, while joins, quits and deaths become coloured embeds with the player's avatar, and
 * commands go to the admin log. Each handler reads its format from config when the event fires.
 * Joins and quits also refresh the bot's player-count status.
 */
package crimson.com.discordchatv2;

import java.awt.Color;
import java.util.List;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.utils.MarkdownSanitizer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class MinecraftListener implements Listener {
    private final Discordchatv2 plugin;
    public MinecraftListener(Discordchatv2 plugin) { this.plugin = plugin; }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        String format = plugin.getConfig().getString("to-discord-format", "{player}: {message}");
        // {player} is replaced first, so a player who types "{player}" in chat has it sent
        // literally. A zero-width space after @ stops pings.
        String msg = format.replace("{player}", e.getPlayer().getName()).replace("{message}", MarkdownSanitizer.escape(e.getMessage()).replace("@", "@\u200b"));
        plugin.sendToDiscord(msg);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        plugin.updateBotStatus();
        sendEmbed(e.getPlayer().getName(), "joined the game", Color.GREEN, e.getPlayer().getUniqueId().toString(), true);
    }

    @EventHandler
    public void onLeave(PlayerQuitEvent e) {
        // The quitting player still counts as online while the quit event runs, so the status
        // refresh waits two ticks.
        plugin.getServer().getScheduler().runTaskLater(plugin, plugin::updateBotStatus, 2L);
        sendEmbed(e.getPlayer().getName(), "left the game", Color.RED, e.getPlayer().getUniqueId().toString(), false);
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent e) {
        String deathMsg = e.getDeathMessage();
        // A null death message falls back to "<name> died.".
        if (deathMsg == null) deathMsg = e.getEntity().getName() + " died.";
        String format = plugin.getConfig().getString("death-format", "\u2620\ufe0f **{message}**")
                .replace("{message}", deathMsg);
        // The formatted death text becomes the embed title. The empty action keeps sendEmbed from
        // adding a trailing space.
        sendEmbed(format, "", Color.BLACK, e.getEntity().getUniqueId().toString(), false);
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent e) {
        String msg = e.getMessage();
        // Only the first word is matched, lowercased, so "/TP Steve" gives "/tp". Entries in
        // ignored-commands therefore need the leading slash and lowercase letters, since contains
        // is case-sensitive.
        String cmd = msg.split(" ")[0].toLowerCase();

        // Commands listed in the config are not logged
        List<String> ignored = plugin.getConfig().getStringList("ignored-commands");

        if (!ignored.contains(cmd)) {
            String log = plugin.getConfig().getString("admin-log-format", "\ud83d\udc64 **{player}** executed: `{command}`")
                    .replace("{player}", e.getPlayer().getName())
                    .replace("{command}", msg.replace("@", "@\u200b"));
            plugin.logToAdmin(log);
        }
    }

    /**
     * Repeats the bot and channel checks of sendToDiscord because it posts an embed instead of
     * text. The author icon is a 64-pixel avatar looked up by UUID, and showBody adds a full-body
     * thumbnail, which only joins request.
     */
    private void sendEmbed(String title, String action, Color color, String uuid, boolean showBody) {
        if (plugin.getJda() == null) return;
        String channelId = plugin.getConfig().getString("channel-id");
        if (channelId == null || channelId.isEmpty()) return;
        TextChannel chan = plugin.getJda().getTextChannelById(channelId);
        if (chan == null) return;
        EmbedBuilder eb = new EmbedBuilder().setColor(color)
                .setAuthor(title + (action.isEmpty() ? "" : " " + action), null, "https://minotar.net/avatar/" + uuid + "/64");
        if (showBody) eb.setThumbnail("https://minotar.net/armor/body/" + uuid + "/100.png");
        chan.sendMessageEmbeds(eb.build()).queue();
    }
}
