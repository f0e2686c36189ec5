package it.zenviro.loocup.connector.reader;

/**
 * A message of the host: its gravity, its text, and how it is to be shown.
 */
public class TelbeTixMessage {

	public enum Gravity {
		INFO, WARN, ERROR
	}

	public enum Mode {
		TN, PM, PN, HH
	}

	private final Gravity gravity;
	private final String message;
	private final Mode mode;

	public TelbeTixMessage(Gravity gravity, String message, Mode mode) {
		this.gravity = gravity;
		this.message = message;
		this.mode = mode;
	}

	public Gravity getGravity() {
		return gravity;
	}

	public String getMessage() {
		return message;
	}

	public Mode getMode() {
		return mode;
	}
}
