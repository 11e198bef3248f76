// Stand-in for a Bukkit server with no game, its plugin manager and scheduler. README lists its console lines.
package org.bukkit;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.*;

import discord.Discord;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Bukkit {
    public static Bukkit server;
    public final Map<String, Command> commands = new HashMap<>();
    public final Path dataFolder;
    private final Set<Player> players = ConcurrentHashMap.newKeySet();
    private final List<Listener> listeners = new ArrayList<>();
    private final Discord discord;
    private final JavaPlugin plugin;

    public Bukkit(Path root, Discord discord) throws Exception {
        server = this;
        this.discord = discord;
        Map<String, Object> yml = new Yaml().load(Bukkit.class.getResourceAsStream("/plugin.yml"));
        ((Map<String, Map<String, String>>) yml.get("commands")).forEach((name, c) -> commands.put(name, new Command(c.get("usage"))));
        dataFolder = root.resolve("plugins/" + yml.get("name"));
        plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getConstructor().newInstance();
        plugin.onEnable();
    }

    public static Collection<Player> getOnlinePlayers() { return server.players; }
    /**
     * Returns nothing and reaches only online players, where Bukkit's broadcastMessage returns how
     * many received it.
     */
    public static void broadcastMessage(String message) { getOnlinePlayers().forEach(p -> p.sendMessage(message)); }

    /**
     * Both return the server itself rather than Bukkit's separate PluginManager and
     * BukkitScheduler.
     */
    public Bukkit getPluginManager() { return this; }
    public Bukkit getScheduler() { return this; }
    /**
     * The plugin argument is ignored, and fire later calls handlers without priorities or
     * cancellation checks.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }

    // 20 ticks a second
    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        // The task runs on a pool thread and nothing is returned, where Bukkit runs it on the main
        // server thread and gives back a BukkitTask.
        CompletableFuture.delayedExecutor(delay * 50, TimeUnit.MILLISECONDS).execute(task);
    }

    private void fire(Object event) throws Exception {
        for (Listener listener : listeners) for (Method method : listener.getClass().getMethods())
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) method.invoke(listener, event);
    }

    private void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) sender.sendMessage("Unknown command");
        else if (!command.executor.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length)))
            sender.sendMessage(command.usage.replace("<command>", words[0]));
    }

    public void console(String line) throws Exception {
        String[] words = line.split(" ", 3);
        String name = words.length > 1 ? words[1] : "", text = words.length > 2 ? words[2] : null;
        Player player = new Player(name);
        switch (words[0]) {
            case "join" -> {
                players.add(player);
                fire(new PlayerJoinEvent(player));
            }
            case "chat" -> fire(new AsyncPlayerChatEvent(player, text));
            case "cmd" -> {
                fire(new PlayerCommandPreprocessEvent(player, text));
                dispatch(player, text.substring(1));
            }
            case "death" -> fire(new PlayerDeathEvent(player, text));
            case "quit" -> {
                fire(new PlayerQuitEvent(player));
                players.remove(player);
            }
            case "discord" -> discord.post("100", name, text);
            case "stop" -> plugin.onDisable();
            default -> dispatch(() -> "CONSOLE", line);
        }
    }

    public static void main(String[] args) throws Exception {
        Discord discord = new Discord();
        discord.start(8765);
        Bukkit server = new Bukkit(Path.of("."), discord);
        Scanner in = new Scanner(System.in);
        // A person's pace, so that Discord's answers keep up
        for (String line = ""; !line.equals("stop") && in.hasNextLine(); Thread.sleep(500)) server.console(line = in.nextLine());
        System.exit(0);
    }
}
