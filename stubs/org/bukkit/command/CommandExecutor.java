// Stand-in for Bukkit's CommandExecutor; false asks for the usage.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
