// Stand-in for a command that plugin.yml declares.
package org.bukkit.command;

public class Command {
    public final String usage;
    public CommandExecutor executor;
    public Command(String usage) { this.usage = usage; }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
}
