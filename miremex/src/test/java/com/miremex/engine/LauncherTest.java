package com.miremex.engine;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.models.sample.GrowthSimulation;

import org.junit.jupiter.api.Test;

/**
 * The launcher of an exported model takes the experiment class and looks up its entry method,
 * whose name is a hidden string: the launch stops there.
 */
class LauncherTest {

	@Test
	void launchStopsAtTheHiddenEntryMethodName() {
		NoSuchMethodException e = assertThrows(NoSuchMethodException.class,
				() -> Launcher.main(new String[] { GrowthSimulation.class.getName(), "arg" }));
		assertTrue(e.getMessage().startsWith(GrowthSimulation.class.getName() + "."));
	}
}
