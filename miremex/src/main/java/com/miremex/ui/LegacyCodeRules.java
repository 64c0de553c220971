package com.miremex.ui;

import com.miremex.engine.Pair;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Rewrite rules for the code of models of version 6 and below, applied when such a model is
 * opened. The engine has no ActiveObject and Entity classes any more: both are Agent now. The
 * environment of an old agent type became the agent type itself, whose methods over the agents
 * inside it carry the "Inside" suffix.
 */
public class LegacyCodeRules {

	private LegacyCodeRules() {
	}

	/** Pattern and replacement. */
	public static final List<Pair<Pattern, String>> patternRules = List.of(
			Pair.of(Pattern.compile("\\bActiveObject\\b"), "Agent"),
			Pair.of(Pattern.compile("\\bEntity\\b"), "Agent"));

	/**
	 * Old and new name of a method called on an environment: the old name is a regular expression
	 * matched right after "environment.", the new name its replacement.
	 */
	public static final List<Pair<String, String>> environmentMethodRules = List.of(
			Pair.of("randomAgent(?=\\s*\\()", "randomAgentInside"),
			Pair.of("deliverToAllAgents(?=\\s*\\()", "deliverToAllAgentsInside"),
			Pair.of("deliverToRandomAgent(?=\\s*\\()", "deliverToRandomAgentInside"));
}
