package com.miremex.libraries.rail;

/**
 * The edition check of {@link RailGuard} as the TrainMoveTo block runs it before it handles a
 * train's event.
 */
final class EventUtils {

	static final Dispatcher dispatcher = new Dispatcher();

	private EventUtils() {
	}

	static final class Dispatcher {

		void check(SettingsRegistry registry) throws EventFailure {
			try {
				RailGuard.monitor.check(registry);
			} catch (RailGuard.GuardException ex) {
				throw new EventFailure(ex);
			}
		}
	}

	static RuntimeException wrap(EventFailure ex) {
		return new RuntimeException(ex.getMessage(), ex);
	}

	static class EventFailure extends Exception {

		private static final long serialVersionUID = 1L;

		EventFailure(Throwable cause) {
			super(cause.getMessage(), cause);
		}
	}
}
