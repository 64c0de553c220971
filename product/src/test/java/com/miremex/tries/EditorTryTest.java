package com.miremex.tries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the assembled product with the try's bundle and EditorTry as the application, once, and
 * checks what the try read back from the model after each edit on the graphical editor's canvas.
 */
class EditorTryTest {

	@TempDir
	static Path dir;

	/** step (first word of a report line) to what the try read back */
	private static final Map<String, String> steps = new HashMap<>();
	private static String report;

	@BeforeAll
	static void editInTheProduct() throws Exception {
		List<String> lines = WorkbenchTryTest.runTry(dir, "com.miremex.ui.tries.editor");
		report = String.join("\n", lines);
		for (String line : lines) {
			int space = line.indexOf(' ');
			if (space > 0)
				steps.putIfAbsent(line.substring(0, space), line.substring(space + 1));
		}
	}

	private static String step(String name) {
		assertTrue(steps.containsKey(name), () -> name + " not reached:\n" + report);
		return steps.get(name);
	}

	@Test
	void theToolsDrawShapesAStatechartAndAPathBetweenNodes() {
		assertEquals("true", step("canvas"));
		assertEquals("Rectangle rectangle 100 100 100 60", step("draw.rectangle"));
		assertEquals("Oval oval 330 120 60 40", step("draw.oval"));
		assertEquals("Line line 100 250 100 50", step("draw.line"));
		assertEquals("true", step("draw.line.hit"));
		assertEquals("State state 100 400 80 40; State state1 300 400 80 40", step("draw.states"));
		assertEquals("state -> state1", step("draw.transition"));
		assertEquals("rectangleNode -> rectangleNode1 in Level; RectangleNode rectangleNode 500 100 60 60; "
				+ "RectangleNode rectangleNode1 500 300 60 60", step("draw.path"));
	}

	/** Dragging a connector's end by its handle redraws the connector: its figure follows its points. */
	@Test
	void aConnectorFromADroppedPortIsRedrawnWhenItsEndIsDragged() {
		assertEquals("from port points 2 drawn to the dragged end true", step("draw.connector"));
	}

	/** Two agents dragged together with Ctrl each show their own outline while they are dragged. */
	@Test
	void eachOfTwoCopiedAgentsShowsItsOwnOutlineWhileDragged() {
		assertEquals("truck truck1 apart 200 outlines 2 apart 200", step("copy.agents"));
	}

	@Test
	void anExperimentOpensInTheSameCanvasAndTakesAShape() {
		assertEquals("Rectangle rectangle 40 40 80 40 in Simulation", step("experiment.rectangle"));
	}

	@Test
	void theSelectionToolSelectsMovesResizesAndRotates() {
		assertEquals("rectangle", step("arrange.select"));
		assertEquals("Rectangle rectangle 150 130 100 60", step("arrange.move"));
		assertEquals("Rectangle rectangle 150 130 120 70", step("arrange.resize"));
		assertEquals("90.0", step("arrange.rotate"));
		assertEquals("0.0", step("arrange.rotate-back"));
	}

	@Test
	void theContextMenuAlignsOrdersAndGroups() {
		// left alignment: the oval's left edge (centre 180, radius 30) meets the rectangle's
		assertEquals("Rectangle rectangle 150 130 120 70; Oval oval 180 120 60 40", step("arrange.align"));
		assertEquals("oval,line,rectangleNode,rectangleNode1,path,rectangle", step("arrange.front"));
		assertEquals("rectangle,oval,line,rectangleNode,rectangleNode1,path", step("arrange.back"));
		assertEquals("group holds rectangle,oval; level line,rectangleNode,rectangleNode1,path,group", step("arrange.group"));
		assertEquals("; level line,rectangleNode,rectangleNode1,path,group,rectangle,oval; Rectangle rectangle 150 130 120 70",
				step("arrange.ungroup"));
	}

	/** Bring to front and send to back redraw the canvas: the rectangle's figure goes over the oval's, then under it. */
	@Test
	void theOrderActionsRedrawTheShapesInTheirNewOrder() {
		assertEquals("true", step("arrange.front.drawn"));
		assertEquals("false", step("arrange.back.drawn"));
	}

	/** A level made current, by the levels' drop-down or a click on its row in the levels panel, dims the shapes of the others. */
	@Test
	void switchingTheCurrentLevelDimsTheShapesOfTheOthers() {
		assertEquals("level1 50", step("levels.create"));
		assertEquals("level 255", step("levels.row"));
		assertEquals("level1 50", step("levels.menu"));
	}

	@Test
	void zoomMapsTheCanvasAndTheGridSnapsNewShapes() {
		assertEquals("1.25 rectangle", step("view.zoom"));
		assertEquals("true 10 snap true", step("view.grid"));
		assertEquals("Rectangle rectangle1 400 500 60 40", step("view.snapped"));
		assertEquals("Rectangle rectangle2 603 503 55 41 grid false", step("view.free"));
	}

	@Test
	void theConvertActionsReplaceARectangleByANodeAndByAWallInItsPlace() {
		assertEquals("RectangleNode rectangle2 603 503 55 41 rectangle left false", step("convert.network"));
		assertEquals("RectangleWall rectangle1 400 500 60 40 rectangle left false", step("convert.walls"));
	}

	/**
	 * Undo of a conversion puts each converted shape back in its old place among the others: the
	 * rectangle turned into a wall before the node that followed it, and the line and rectangle
	 * of a group turned into a network before the oval that stayed in the group.
	 */
	@Test
	void undoOfAConversionPutsTheShapesBackInTheirOldOrder() {
		assertEquals("line,rectangleNode,rectangleNode1,path,group,rectangle,oval,rectangle1,rectangle2", step("convert.walls.undo"));
		assertEquals("oval1", step("convert.group"));
		assertEquals("line1,rectangle3,oval1", step("convert.group.undo"));
	}

	/**
	 * The group's frame, kept in its proportions in whole pixels, grows a little more in width than
	 * in height: its shapes, turned with it, take the width's scale along their own width (the
	 * rectangle 80 wide becomes 98, not 92 as by the height's scale).
	 */
	@Test
	void aTurnedGroupWidenedByItsHandleScalesItsShapesAlongItsOwnWidth() {
		assertEquals("90.0; Rectangle rectangle4 -98 -12 98 12; Oval oval2 73 -6 49 12", step("group.resize"));
	}

	@Test
	void copyPutsACopyWithANewIdOnTheClipboard() {
		assertEquals("true Rectangle rectangle 150 130 120 70 new id true parent null", step("clipboard.copy"));
	}

	@Test
	void aLockedShapeDoesNotMoveUntilUnlocked() {
		assertEquals("true Rectangle rectangle 150 130 120 70", step("arrange.lock"));
		assertEquals("false", step("arrange.unlock"));
	}

	/**
	 * A vertex of a polygonal node deleted by a double-click on its handle: the ends of the paths
	 * into and out of the node go onto its new outline, their other ends stay.
	 */
	@Test
	void deletingAVertexOfANodeKeepsThePathsOnItsOutline() {
		assertEquals("100 100,300 100,300 300,100 300 in 200 450,200 300 to polygonNode out 300 200,450 200 from polygonNode",
				step("markup.node"));
		assertEquals("100 100,300 100,100 300 in 200 450,150 250", step("markup.vertex"));
		assertEquals("250 150,450 200", step("markup.vertex.out"));
	}

	/** Append Points with a path's first point picked extends the path at its start. */
	@Test
	void pointsAppendedAtAPathsStartExtendItThere() {
		assertEquals("500 100,700 100", step("markup.path"));
		assertEquals("500 250,500 100,700 100", step("markup.prepend"));
	}

	@Test
	void everyStepRanWithoutFailureOrMissingMenuItem() {
		assertTrue(!steps.containsKey("failed") && !steps.containsKey("menu"), report);
	}
}
