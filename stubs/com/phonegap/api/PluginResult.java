// Stands in for PhoneGap 1.x's plug-in API: only what TSMoreGamesPlugin and its example use.
package com.phonegap.api;

public class PluginResult {
	public enum Status { OK, JSON_EXCEPTION }

	private final Status status;
	private String message;

	public PluginResult(Status status) {
		this.status = status;
	}

	public PluginResult(Status status, boolean b) {
		this(status);
		this.message = String.valueOf(b);
	}

	public Status getStatus() {
		return status;
	}

	/** The answer for the page's callback, or null when there is none. */
	public String getMessage() {
		return message;
	}
}
