package com.mitebex.foundation.log;

/**
 * A named value handed to a {@link FormattedLogging} call beside the message. Where the message
 * has no placeholder for it, it is appended to the message as <code>key=value</code>.
 */
public final class StructuredArgument {
	private final String key;
	/**
	 * May be null, and is then shown as "null".
	 */
	private final Object value;
	private final boolean showKey;

	private StructuredArgument(String key, Object value, boolean showKey) {
		this.key = key;
		this.value = value;
		this.showKey = showKey;
	}

	/**
	 * @return an argument shown as <code>key=value</code> where a placeholder takes it
	 */
	public static StructuredArgument keyValue(String key, Object value) {
		return new StructuredArgument(key, value, true);
	}

	/**
	 * @return an argument shown as its value alone where a placeholder takes it
	 */
	public static StructuredArgument v(String key, Object value) {
		return new StructuredArgument(key, value, false);
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Always shows the key, whatever showKey says; used where no placeholder takes the argument.
	 */
	String toKeyValue() {
		return key + "=" + value;
	}

	@Override
	public String toString() {
		// A placeholder gets "duration=12" from keyValue("duration", 12) and "12" from
		// v("duration", 12).
		return showKey ? toKeyValue() : String.valueOf(value);
	}
}
