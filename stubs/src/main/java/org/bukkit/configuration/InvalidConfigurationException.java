package org.bukkit.configuration;

/** Stand-in for the error thrown when a configuration text cannot be read. */
public class InvalidConfigurationException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidConfigurationException(Throwable cause) {
		super(cause);
	}

	public InvalidConfigurationException(String message) {
		super(message);
	}
}
