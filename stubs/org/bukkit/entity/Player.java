// Stand-in for a Bukkit player; its id stays the same for a name.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;

public record Player(String getName) implements CommandSender {
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(getName.getBytes()); }
}
