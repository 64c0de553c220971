package com.miremex.objectmodel.elements.graphical.variables;

import java.util.HashMap;
import java.util.Map;

/**
 * Predefined parameters that a mapping of parameters to database columns may name although no
 * agent type declares them: each such parameter object with the name it is written under. A
 * reference to one of them is never reported as unresolved.
 */
public class FakeParameters {

	public static final Map<OMParameter, String> FAKE_PARAMETER_2_NAME = new HashMap<>();

	/** The same parameters by the names they are written under. */
	public static final Map<String, OMParameter> FAKE_NAME_2_PARAMETER = new HashMap<>();

	private FakeParameters() {
	}
}
