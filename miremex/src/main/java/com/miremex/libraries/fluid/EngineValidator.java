package com.miremex.libraries.fluid;

import com.miremex.engine.Engine;
import com.miremex.engine.internal.RuntimeLicense;

/**
 * The Fluid Library's edition check, run by {@link FluidBlock} before each solve. The library works
 * in the Professional and University Researcher editions; every other edition, and a run with no
 * valid licence, is refused. The simulation-time limits of the learning editions are hidden texts
 * of the library, so those editions are refused too rather than given a limit nothing shows.
 */
final class EngineValidator {

	private static final int EDITION_PROFESSIONAL = 4;
	private static final int EDITION_UNIVERSITY_RESEARCHER = 0x8000;

	private static final EngineValidator INSTANCE = new EngineValidator();

	static EngineValidator getInstance() {
		return INSTANCE;
	}

	private EngineValidator() {
	}

	void validate(Engine engine) throws ValidationException {
		int edition = new RuntimeLicense(engine.getVMethods()).getEdition();
		if (edition != EDITION_PROFESSIONAL && edition != EDITION_UNIVERSITY_RESEARCHER)
			throw new ValidationException(FluidResourceBundle.getText(d.a.ERROR_NOT_AVAILABLE.a()));
	}

	static RuntimeException wrap(ValidationException ex) {
		return new RuntimeException(ex.getMessage(), ex);
	}

	static final class ValidationException extends Exception {

		private static final long serialVersionUID = 1L;

		ValidationException(String message) {
			super(message);
		}
	}
}
