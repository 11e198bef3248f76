// Stand-in for Bukkit's CommandSender: what it is sent is printed; only the console has permissions.
package org.bukkit.command;

import org.bukkit.entity.Player;

public interface CommandSender {
    String getName();

    default boolean hasPermission(String permission) { return !(this instanceof Player); }
    default void sendMessage(String message) { System.out.println("[to " + getName() + "] " + message); }
}
