package com.miremex.libraries.rail;

import com.miremex.engine.internal.RuntimeLicense;

/**
 * The Rail Library's licence check, run by the rail yard before it handles a car's event: a model
 * runs the library only with a licensed edition. Without a valid licence the check fails.
 */
final class RailGuard {

	static final Monitor monitor = new Monitor();

	private RailGuard() {
	}

	static final class Monitor {

		void check(SettingsRegistry registry) throws GuardException {
			RailSettings settings = registry.getSettings();
			if (settings == null || new RuntimeLicense(settings.getEngine().getVMethods()).getEdition() == 0)
				throw new GuardException("The Rail Library needs a licensed edition");
		}
	}

	static RuntimeException wrap(GuardException ex) {
		return new RuntimeException(ex.getMessage(), ex);
	}

	static class GuardException extends Exception {

		private static final long serialVersionUID = 1L;

		GuardException(String message) {
			super(message);
		}
	}
}
