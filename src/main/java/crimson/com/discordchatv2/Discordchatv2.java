/*
 * Bridges a Minecraft server and a Discord bot: on enable it writes the default config if none
 * exists, loads it, handles the discordchat command, starts the bot and registers the in-game
 * listener. The jda field is the shared state. startBot replaces it, and the two send methods and
 * updateBotStatus do nothing while it is null, so messages sent before a successful start are
 * dropped. Channel IDs are read from config on every send, so a reload takes effect at once.
 */
package crimson.com.discordchatv2;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.entities.Activity;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.requests.GatewayIntent;
import net.dv8tion.jda.api.requests.RestConfig;
import net.dv8tion.jda.api.utils.SessionControllerAdapter;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public final class Discordchatv2 extends JavaPlugin implements CommandExecutor {
    /**
     * Null until the first successful build in startBot; MinecraftListener reads it through
     * getJda.
     */
    private JDA jda;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        reloadConfig();

        // getCommand returns null when the command is not declared in the plugin descriptor, so
        // the check avoids a NullPointerException.
        if (getCommand("discordchat") != null) getCommand("discordchat").setExecutor(this);

        startBot();

        getServer().getPluginManager().registerEvents(new MinecraftListener(this), this);
    }

    public void startBot() {
        // We read directly from the current config object instead of reloading disk
        String token = getConfig().getString("bot-token");

        // An absent, empty or placeholder token returns before shutdownNow, so a bot that is
        // already running keeps running.
        if (token == null || token.isEmpty() || token.equals("YOUR_BOT_TOKEN_HERE")) {
            getLogger().warning("Config loaded, but bot-token is missing or default!");
            return;
        }

        try {
            // Shutdown existing if present
            if (jda != null) jda.shutdownNow();

            // Build JDA
            JDABuilder builder = JDABuilder.createDefault(token)
                    .enableIntents(GatewayIntent.MESSAGE_CONTENT, GatewayIntent.GUILD_MESSAGES)
                    .addEventListeners(new DiscordListener(this));
            // api-url points REST and gateway at another Discord API
            String apiUrl = getConfig().getString("api-url", "");
            // An empty api-url keeps the library defaults. Otherwise the gateway is derived by
            // swapping the leading "http" for "ws", so an https base becomes wss and an http base
            // becomes ws.
            if (!apiUrl.isEmpty()) builder.setRestConfig(new RestConfig().setBaseUrl(apiUrl))
                    .setSessionController(new SessionControllerAdapter() {
                        @Override
                        public String getGateway() { return apiUrl.replaceFirst("^http", "ws"); }
                    });
            // awaitReady blocks the calling thread until the cache is filled, so the channel
            // lookups below can find channels. On enable or reload that thread is the server
            // thread.
            jda = builder.build();

            // .awaitReady() pauses the plugin thread until Discord is ready
            jda.awaitReady();
            updateBotStatus();

            // Announce the server start in the chat channel
            String startMsg = getConfig().getString("server-start", "\u2705 **Server Started**");
            sendToDiscord(startMsg);

            getLogger().info("Discord Bot successfully connected!");
        } catch (Exception e) {
            // Any failure, such as a rejected token or an interrupted wait, is only logged, and
            // the plugin stays enabled without a working bot.
            getLogger().severe("Discord Link Failed: " + e.getMessage());
        }
    }

    public JDA getJda() { return jda; }

    public void updateBotStatus() {
        if (jda != null) {
            int online = Bukkit.getOnlinePlayers().size();
            String status = getConfig().getString("bot-status", "with {online} players")
                    .replace("{online}", String.valueOf(online));
            jda.getPresence().setActivity(Activity.playing(status));
        }
    }

    /**
     * Sends nothing when the message is null or empty, when there is no bot or channel-id, or when
     * the ID matches no text channel the bot can see.
     */
    public void sendToDiscord(String message) {
        if (jda == null || message == null || message.isEmpty()) return;
        String channelId = getConfig().getString("channel-id");
        if (channelId == null || channelId.isEmpty()) return;

        TextChannel channel = jda.getTextChannelById(channelId);
        if (channel != null) {
            channel.sendMessage(message).queue();
        }
    }

    /**
     * Same checks as sendToDiscord but targets admin-log-channel-id; the command log uses it.
     */
    public void logToAdmin(String message) {
        if (jda == null || message == null || message.isEmpty()) return;
        String adminChannelId = getConfig().getString("admin-log-channel-id");
        if (adminChannelId == null || adminChannelId.isEmpty()) return;

        TextChannel channel = jda.getTextChannelById(adminChannelId);
        if (channel != null) {
            channel.sendMessage(message).queue();
        }
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Only "reload" is handled; returning false for anything else makes the server print the
        // command's usage.
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("discordchat.admin")) {
                sender.sendMessage("\u00a7cNo permission!");
                return true;
            }
            // Reloading first matters because startBot reads the in-memory config, not the file.
            reloadConfig();
            startBot();
            sender.sendMessage("\u00a7a[DiscordChat] Config reloaded and Bot restarted!");
            return true;
        }
        return false;
    }

    @Override
    public void onDisable() {
        if (jda != null) {
            // The stop message is queued before shutdown, which lets queued requests finish,
            // unlike the shutdownNow used in startBot.
            sendToDiscord(getConfig().getString("server-stop", "\ud83d\uded1 **Server Stopped**"));
            jda.shutdown();
        }
    }
}
