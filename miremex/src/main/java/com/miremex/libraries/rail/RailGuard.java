package com.miremex.libraries.rail;

import com.miremex.engine.internal.RuntimeLicense;

/**
 * The Rail Library's edition check, run by the rail yard before it handles a car's event (and by
 * TrainMoveTo through {@link EventUtils}). The library works in the Professional and University
 * Researcher editions; every other edition, and a run with no valid licence, is refused with the
 * library's NOT_AVAILABLE message. The Personal Learning Edition limits of the library are partly
 * hidden texts or numbers not in the library, so that edition is refused too rather than given
 * limits nothing shows.
 */
final class RailGuard {

	private static final int EDITION_PROFESSIONAL = 4;
	private static final int EDITION_UNIVERSITY_RESEARCHER = 0x8000;

	static final Monitor monitor = new Monitor();

	private RailGuard() {
	}

	static final class Monitor {

		void check(SettingsRegistry registry) throws GuardException {
			RailSettings settings = registry.getSettings();
			int edition = settings == null ? 0 : new RuntimeLicense(settings.getEngine().getVMethods()).getEdition();
			if (edition != EDITION_PROFESSIONAL && edition != EDITION_UNIVERSITY_RESEARCHER)
				throw new GuardException(MessageKeys.MessageKey.NOT_AVAILABLE.format());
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
