/*
 * Runs the static steps of DxfShapeConverter on small hand-made layers and groups and checks the
 * geometry that comes out. The first test calls the steps in the order flattenLayer,
 * mergeNearbyItems, then createShapes, so each step sees the previous step's result. The other
 * tests check removeShortSegments, joinOpenPaths and transformGroup one at a time. Every drawing
 * is built with the item helper, so coordinates are written as flat x, y pairs.
 */
package com.miremex.actions.convert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.miremex.dxf.DrawGroup;
import com.miremex.dxf.DrawItem;
import com.miremex.dxf.DrawLayer;
import com.miremex.dxf.DrawPoint;
import com.miremex.dxf.DrawType;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.graphical.markup.AbstractLevelElement;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;

import java.awt.geom.Rectangle2D;
import java.util.List;

import org.junit.jupiter.api.Test;

class DxfShapeConverterTest {

	/**
	 * Reads xy as pairs (x0, y0, x1, y1, ...), so an odd count reads past the array and throws;
	 * the points keep their given order.
	 */
	private static DrawItem item(DrawType type, double... xy) {
		List<DrawPoint> points = new java.util.ArrayList<>();
		for (int i = 0; i < xy.length; i += 2) {
			points.add(new DrawPoint(xy[i], xy[i + 1]));
		}
		return new DrawItem(type, points);
	}

	@Test
	void aLayersLinesThatMeetAreJoinedAndTurnedIntoMarkup() {
		DrawLayer layer = new DrawLayer();
		layer.add(new DrawGroup(List.of(item(DrawType.POLYLINE, 0, 0, 10, 0))));
		layer.add(new DrawGroup(List.of(item(DrawType.POLYLINE, 10.1, 0, 10, 20),
				item(DrawType.CLOSED_POLYLINE, 50, 50, 60, 50, 60, 60), item(DrawType.POINT, 70, 70))));

		DrawGroup group = DxfShapeConverter.flattenLayer(layer);
		// With a tolerance of 0.5, the gap of 0.1 between 10,0 and 10.1,0 is close enough, so the
		// two lines become one item and the four items become three.
		DxfShapeConverter.mergeNearbyItems(group, 0.5);

		assertEquals(3, group.size());
		// Both meeting points stay in the merged item (10,0 and then 10.1,0), so merging appends
		// points and does not average or drop the near duplicate.
		assertEquals(List.of(new DrawPoint(0, 0), new DrawPoint(10, 0), new DrawPoint(10.1, 0), new DrawPoint(10, 20)),
				group.getItems().get(0).getValue());

		// The shapes come back in item order: the merged open line becomes a Polyline, the closed
		// line a PolygonNode and the point a PointNode.
		List<AbstractLevelElement> shapes = List.copyOf(DxfShapeConverter.createShapes(group, new ActiveObjectClass("Plant"), 1));
		assertEquals(3, shapes.size());
		assertInstanceOf(Polyline.class, shapes.get(0));
		assertEquals(4, ((Polyline) shapes.get(0)).getPointList().size());
		assertInstanceOf(PolygonNode.class, shapes.get(1));
		PointNode point = assertInstanceOf(PointNode.class, shapes.get(2));
		assertEquals(70, point.getX());
	}

	@Test
	void shortSegmentsAndShortLinesAreDroppedButALineKeepsItsEnds() {
		// The 0→0.1 segment is under the limit of 1, so the inner point 0.1,0 is removed and the
		// line runs straight from 0,0 to 5,0.
		DrawItem line = item(DrawType.POLYLINE, 0, 0, 0.1, 0, 5, 0);
		DxfShapeConverter.removeShortSegments(List.of(line), 1);
		assertEquals(List.of(new DrawPoint(0, 0), new DrawPoint(5, 0)), line.getValue());

		// A line whose only segment is short still keeps both its points, because removing either
		// one would cut off an end.
		DrawItem stub = item(DrawType.POLYLINE, 0, 0, 0.2, 0);
		DxfShapeConverter.removeShortSegments(List.of(stub), 1);
		assertEquals(2, stub.getValue().size());
		// Given 1, createShapes makes nothing of this 0.2-long line, while the point in the first
		// test, with no length at all, still became a shape.
		assertEquals(0, DxfShapeConverter.createShapes(new DrawGroup(List.of(stub)), new ActiveObjectClass("Plant"), 1).size());
	}

	@Test
	void openPathsMeetingAtAPointAreChainedIntoOnePath() {
		DrawLayer layer = new DrawLayer();
		layer.add(new DrawGroup(List.of(item(DrawType.POLYLINE, 0, 0, 10, 0))));
		layer.add(new DrawGroup(List.of(item(DrawType.POLYLINE, 20, 0, 10, 0))));
		// The closed triangle starts and ends at 5,5 and touches neither open line, so it stays a
		// group of its own.
		layer.add(new DrawGroup(List.of(item(DrawType.CLOSED_POLYLINE, 5, 5, 6, 5, 5, 5))));

		// Both open lines end at 10,0, so they chain into one group of two items whose free ends
		// are 0,0 and 20,0.
		DrawLayer joined = DxfShapeConverter.joinOpenPaths(layer);

		assertEquals(2, joined.getGroups().size());
		DrawGroup path = joined.getGroups().get(0);
		assertEquals(2, path.size());
		// The chain may run in either direction, so its two ends are sorted by x before they are
		// compared.
		assertEquals(List.of(new DrawPoint(0, 0), new DrawPoint(20, 0)), List.of(path.getFirstPoint(), path.getLastPoint()).stream()
				.sorted((a, b) -> Double.compare(a.x, b.x)).toList());
	}

	@Test
	void aPathOfSeveralLinesEnteredAtItsEndIsChainedEndToEnd() {
		DrawLayer layer = new DrawLayer();
		// The first path runs 10→5→0 and the second runs 10→15→20, so they meet where the first
		// path starts. A chain that holds end to end needs the first path's items reversed, for
		// example 0→5→10→15→20.
		layer.add(new DrawGroup(List.of(item(DrawType.POLYLINE, 10, 0, 5, 0), item(DrawType.POLYLINE, 5, 0, 0, 0))));
		layer.add(new DrawGroup(List.of(item(DrawType.POLYLINE, 10, 0, 15, 0), item(DrawType.POLYLINE, 15, 0, 20, 0))));

		List<DrawItem> items = DxfShapeConverter.joinOpenPaths(layer).getGroups().get(0).getItems();

		assertEquals(4, items.size());
		// Each item must begin exactly where the item before it ends, which holds only if every
		// reversed item also had its points turned around.
		for (int i = 1; i < items.size(); i++) {
			List<DrawPoint> previous = items.get(i - 1).getValue();
			assertEquals(previous.get(previous.size() - 1), items.get(i).getValue().get(0), "item " + i);
		}
	}

	@Test
	void aRotatedDrawingsLinesAreRotated() {
		DrawGroup group = new DrawGroup(List.of(item(DrawType.POLYLINE, 10, 0, 20, 0)));

		// The source and target rectangles are the same 100 by 100 box at scale 1, so only the 90
		// turn acts: 10,0 goes to 0,10 and 20,0 goes to 0,20.
		DxfShapeConverter.transformGroup(group, new Rectangle2D.Double(0, 0, 100, 100), 1,
				new GPrecisionRectangle(0, 0, 100, 100), 90);

		List<DrawPoint> points = group.getItems().get(0).getValue();
		// A tolerance of 1e-9 absorbs the rounding of sine and cosine at a right angle in doubles.
		assertEquals(0, points.get(0).x, 1e-9);
		assertEquals(10, points.get(0).y, 1e-9);
		assertEquals(0, points.get(1).x, 1e-9);
		assertEquals(20, points.get(1).y, 1e-9);
	}
}
