// Stand-in for Bukkit's PlayerDeathEvent; the death message may be null.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

public record PlayerDeathEvent(Player getEntity, String getDeathMessage) {}
