package com.miremex.tries;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the assembled product with PaletteTry as the application, once: each of the 89 items of
 * the Presentation, Space Markup, Analysis and Controls pages is made on the canvas by the user's
 * gesture (the carried ones on their conveyor, road, track or map), then selected, moved and undone.
 */
class PaletteTryTest {

	/**
	 * Made on their carrier, or empty, without an exception; the try reports how a click and a drag
	 * treat them (README, "The tries"), which is not checked here.
	 */
	private static final Set<String> MADE_ONLY = Set.of("ConveyorSpur", "PositionOnConveyor", "ConveyorSimpleStation", "OverheadCrane",
			"ServiceWithLine", "ServiceWithArea", "RoadStopline", "BusStop", "ParkingLot", "GISPoint");

	/** Drawn on a GIS map, reported open (README). */
	private static final Set<String> OPEN = Set.of("GISRoute", "GISRegion");

	@TempDir
	static Path dir;

	private static List<String> lines;

	@BeforeAll
	static void makeEachItemInTheProduct() throws Exception {
		lines = WorkbenchTryTest.runTry(dir, "com.miremex.ui.tries.palette");
	}

	/** The lines of the items made with the gesture that did not go as the user expects. */
	private static void check(String gesture, int items) {
		List<String> made = lines.stream().filter(line -> line.startsWith(gesture + " ")).collect(Collectors.toList());
		String report = String.join("\n", lines);
		assertEquals(items, made.size(), report);
		assertEquals(List.of(), made.stream().filter(line -> {
			String item = line.split(" ")[1];
			return !OPEN.contains(item) && !line.matches("\\w+ \\w+ made true selected true moved true undone true")
					&& !(MADE_ONLY.contains(item) && line.matches("\\w+ \\w+ made true (?!.*(failed|logged)).*"));
		}).collect(Collectors.toList()), report);
	}

	/** The items with a creation tool, drawn with it: a drag, or clicks ended by a double-click. */
	@Test
	void eachItemWithACreationToolIsDrawnSelectedMovedAndUndone() {
		check("draw", 28);
	}

	/** The other items, dragged from the palette and dropped, the carried ones on their carrier. */
	@Test
	void eachOtherItemIsDroppedSelectedMovedAndUndone() {
		check("drop", 61);
	}
}
