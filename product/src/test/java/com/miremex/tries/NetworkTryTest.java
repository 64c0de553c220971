package com.miremex.tries;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the assembled product with NetworkTry as the application: the values a network and a
 * discrete space need are typed on Main's page ("four" connections per agent marked by Build),
 * and what Build makes links its population of 10, and neighbours its agents, as they imply.
 */
class NetworkTryTest {

	@Test
	void theNetworksAndTheNeighborhoodTypedOnMainsPageLinkItsAgentsAsTheyImply(@TempDir Path dir) throws Exception {
		List<String> lines = WorkbenchTryTest.runTry(dir, "com.miremex.ui.tries.network");
		String report = String.join("\n", lines);
		for (String line : List.of(
				"network ring lattice four links refused, kept 2 marked true",
				// a name is code to the page, as to its other code fields: Build marks it
				"build errors 1 hasErrors true | four cannot be resolved to a variable",
				// a ring lattice of 10 agents, 4 connections each: 2 on either side
				"network ring lattice typed 4: connections [4, 4, 4, 4, 4, 4, 4, 4, 4, 4]",
				// on a ring layout of 10 in 500 x 500 (radius 225) an agent's next are 139, the
				// second 265 and the third 364 away: 4 within 300
				"network distance based range 300 on a RING layout: connections [4, 4, 4, 4, 4, 4, 4, 4, 4, 4], each linked to the others within the range alone true",
				// 3 x 3 cells, each held: the side cells alone, 4 for the centre (Moore's would be 8), 3 an edge's, 2 a corner's
				"network discrete 3 x 3 EUCLIDIAN: 9 agents, neighbours [2, 2, 2, 2, 3, 3, 3, 3, 4], the centre's 4 [0,1, 1,0, 1,2, 2,1]"))
			assertTrue(lines.contains(line), () -> line + " not in:\n" + report);
		// scale free (Barabasi-Albert, M 2): the first 2 linked, each of the 8 others links to 2
		// before it, so 1 + 8 * 2 = 17 links, each agent 2 or more
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("network scale free M 2: connections [") && l.endsWith(" links 17 fewest 2")), report);
		assertTrue(lines.stream().filter(l -> l.startsWith("build errors 0 hasErrors false")).count() == 4, report);
		assertTrue(lines.stream().filter(l -> l.startsWith("network run FINISHED at 1.0")).count() == 4, report);
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("network ring lattice page") && l.contains(" Connections per agent,")), report);
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("network scale free page") && l.contains(" M,")), report);
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("network distance based page") && l.contains(" Connections range,")), report);
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("network discrete page") && l.contains(" Neighborhood type,")), report);
		assertTrue(Files.size(dir.resolve("network.png")) > 0, report);
	}
}
