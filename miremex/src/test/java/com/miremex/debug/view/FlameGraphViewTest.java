package com.miremex.debug.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The flame graph's samples: a thread dump of a running Java machine (this one, taken by jcmd as
 * the view takes the model's) becomes stacks from the outermost frame in, merged by their shared
 * frames.
 */
class FlameGraphViewTest {

	@Test
	void aThreadDumpBecomesStacksFromTheCallerInThatMergeOnTheirSharedFrames() throws Exception {
		Process jcmd = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "jcmd").toString(),
				String.valueOf(ProcessHandle.current().pid()), "Thread.print").redirectErrorStream(true).start();
		String dump = new String(jcmd.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		List<List<String>> stacks = FlameGraphView.parseStacks(dump);
		List<String> test = stacks.stream()
				.filter(stack -> stack.stream().anyMatch(frame -> frame.startsWith(getClass().getName() + ".")))
				.findFirst().orElseThrow(() -> new AssertionError(dump));
		int caller = test.indexOf(test.stream().filter(frame -> frame.startsWith("org.junit.")).findFirst().orElseThrow());
		int method = test.indexOf(test.stream().filter(frame -> frame.startsWith(getClass().getName() + ".")).findFirst().orElseThrow());
		assertTrue(caller < method, "JUnit calls the test, so it stands before it: " + test);

		FlameGraphView.Frame root = new FlameGraphView.Frame("");
		root.add(test);
		root.add(test.subList(0, method + 1));
		assertEquals(2, root.samples);
		assertEquals(1, root.callees.size());
		FlameGraphView.Frame frame = root;
		for (String name : test.subList(0, method + 1))
			frame = frame.callees.get(name);
		assertEquals(2, frame.samples, "both samples pass through the test method");
		assertEquals(1, frame.callees.values().iterator().next().samples);
	}
}
