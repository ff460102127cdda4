package org.bukkit.command;

/** Stand-in for a registered command with its usage text. */
public class Command {
	private final String usage;

	public Command(String usage) {
		this.usage = usage;
	}

	public String getUsage() {
		return usage;
	}
}
