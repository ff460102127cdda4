package org.bukkit.command;

/** Stand-in for a registered command with its usage text. */
public class Command {
	private final String name;
	private final String usage;

	public Command(String name, String usage) {
		this.name = name;
		this.usage = usage;
	}

	public String getUsage() {
		return usage;
	}
}
