package com.miremex.libraries.rail;

/**
 * Keys of the Rail Library messages in {@link RailResourceBundle} and its locale variants.
 */
public final class MessageKeys {

	private MessageKeys() {
	}

	public enum MessageKey {
		METHOD_CANNOT_ACCEPT_NULL_ARGUMENT,
		CANNOT_RESERVE_TRACK_ALREADY_RESERVED,
		TRAIN_AND_TRAIN_ARE_TRYING_TO_OCCUPY_THE_SWITCH_SIMULTANEOUSLY,
		PLE_BLOCK_COUNT,
		PLE_UNSUPPORTED_BLOCKS,
		PLE_BLOCK_TOTAL_COUNT,
		PLE_SIMULATION_TIME,
		NOT_AVAILABLE;

		/** The bundle key of the message. */
		public String getKey() {
			return name();
		}

		/** The message of the current locale with the arguments filled in. */
		public String format(Object... args) {
			return RailResourceBundle.formatMessage(getKey(), args);
		}
	}
}
