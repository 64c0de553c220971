/*
 * Keeps registries of line segments, paths, points and text labels with their drawing styles, and
 * draws them through eight replicated shapes. Each add method builds a style record and appends it
 * to a list; segments, paths and points are also keyed in a map, so repeats are ignored and the
 * remove methods can find the record. Each replicated shape takes its count from a list's size and
 * passes an index to its update method, which reads the record at that index, so list order is
 * drawing order. Plain segments and path segments each draw as a shaft plus two arrowhead strokes
 * at the end, points as filled ovals and labels as text. The collections exist only after
 * initCollections, and doCreate calls it again, so geometry registered before doCreate is dropped.
 */
package com.miremex.libraries.road;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ReplicatedShape;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.ViewArea;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
Use this animated element to draw geometry objects such as line segments, paths and points, 
which are added to embedded collection(s). A point is drawn as a circle with defined radius, 
a line segment is drawn as a line with arrow at the end, a path is drawn as a set of consecutive line segments 
with the specified color.
*/
public class GeometryObjectsVisualiser_xjal<T extends Agent> extends Agent {

/**
 * Maps each registered plain segment to its style record, so addLine can reject a repeat and
 * removeLine can find the exact record to take out of lines; addLine, removeLine and clear keep
 * the two in step.
 */
private Map<LineSegment, SegmentStyle> lineMap;
/**
 * Draw order for plain segments: entry i feeds replica i of line, line1 and line2, so removing an
 * entry shifts every later segment down one replica index.
 */
private ArrayList<SegmentStyle> lines;

/**
 * Segment styles of every registered path, flattened in registration order; this list drives
 * line3, line4 and line5. Each entry is also held in its PathStyle's segments list, which
 * removePath uses to find it again.
 */
private ArrayList<SegmentStyle> pathLines;
private ArrayList<PathStyle> paths;
/**
 * Lets addPath skip a path it already holds and lets removePath reach the segment styles that must
 * leave pathLines.
 */
private Map<Path, PathStyle> pathMap;

/**
 * Keyed by point so addPoint ignores repeats and removePoint finds the record to drop from points.
 */
private Map<Point, PointStyle> pointMap;
/**
 * Entry i is drawn by replica i of oval.
 */
private ArrayList<PointStyle> points;

/**
 * Labels have no map, so the same point and text may be added many times, each giving its own text
 * replica; only clear removes them.
 */
private ArrayList<Label> labels;

/**
 * Built once per class from the class object and shared by every instance through
 * getElementDesciptors.
 */
@MireMexInternalCodegenAPI
private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(GeometryObjectsVisualiser_xjal.class);


@MireMexInternalCodegenAPI
public Map<String, IElementDescriptor> getElementDesciptors() {
	return elementDescriptors;
}



/**
 * A segment already present as a key in lineMap is ignored and keeps its earlier style, so
 * changing a style needs removeLine first. Otherwise the record is appended to lines, giving it
 * the next replica index of all three plain-segment shapes.
 */
void addLine(LineSegment segment, Color color, double lineWidth, LineStyle lineStyle, boolean scaleWithViewArea){

	if(lineMap.containsKey(segment)) {
		return;
	}
		SegmentStyle style = new SegmentStyle();
		style.segment = segment;
		style.color = color;
		style.width = lineWidth;
		style.lineStyle = lineStyle;
		style.scaled = scaleWithViewArea;

		lines.add(style);
		lineMap.put(segment, style);
}

/**
 * The shorter overloads fill the missing arguments with black, width 1 and a solid line style; the
 * one-argument form also passes false for scaling.
 */
void addLine(LineSegment segment, boolean scaleWithViewArea){
	addLine(segment, Color.black, 1, LINE_STYLE_SOLID, scaleWithViewArea);
}

void addLine(LineSegment segment, Color color, boolean scaleWithViewArea){
	addLine(segment, color, 1, LINE_STYLE_SOLID, scaleWithViewArea);
}

void addLine(LineSegment segment, Color color, double lineWidth, boolean scaleWithViewArea){
	addLine(segment, color, lineWidth, LINE_STYLE_SOLID, scaleWithViewArea);
}

void addLine(LineSegment segment){
	addLine(segment, Color.black, 1, LINE_STYLE_SOLID, false);
}

/**
 * The record is fetched through the map so the same object is removed from lines; a segment that
 * was never added is ignored. Segments after it move down one replica index.
 */
void removeLine(LineSegment segment){
	SegmentStyle style = lineMap.get(segment);
	if (style != null) {
		lines.remove(style);
		lineMap.remove(segment);
	}
}

/**
 * Each segment goes through addLine with the same style, so ones already registered are skipped
 * individually and only the new ones are added.
 */
void addLines(Collection<LineSegment> segments, Color color, double lineWidth, LineStyle lineStyle, boolean scaleWithViewArea){
	for(LineSegment segment : segments){
		addLine(segment, color, lineWidth, lineStyle, scaleWithViewArea);
	}
}

void addLines(Collection<LineSegment> segments){
	addLines(segments, Color.black, 1, LINE_STYLE_SOLID, false);
}

void addLines(Collection<LineSegment> segments, Color color, boolean scaleWithViewArea){
	addLines(segments, color, 1, LINE_STYLE_SOLID, scaleWithViewArea);
}

void addLines(Collection<LineSegment> segments, boolean scaleWithViewArea){
	addLines(segments, Color.black, 1, LINE_STYLE_SOLID, scaleWithViewArea);
}

void addLines(Collection<LineSegment> segments, Color color, double lineWidth, boolean scaleWithViewArea){
	addLines(segments, color, lineWidth, LINE_STYLE_SOLID, scaleWithViewArea);
}

/**
 * Segments that were never added are skipped one by one.
 */
void removeLines(Collection<LineSegment> segments){
	for(LineSegment segment : segments){
		removeLine(segment);
	}
}

/**
 * A path already in pathMap is ignored. Otherwise one style record is made per entry of
 * path.getSegments(), in that order, and appended both to pathLines and to the PathStyle's own
 * list, so removePath can later remove exactly those entries. dotsColor is stored on the
 * PathStyle, not on the segments. A path of three segments adds three entries to pathLines and so
 * three replicas to each of line3, line4 and line5.
 */
void addPath(Path path, Color color, double lineWidth, LineStyle lineStyle, Color dotsColor, boolean scaleWithViewArea){

	if(pathMap.containsKey(path)){
		return;
	}
	
	PathStyle pathStyle = new PathStyle();
	pathStyle.color = dotsColor;
	pathStyle.path = path;

	for(LineSegment segment : path.getSegments()){
		SegmentStyle style = new SegmentStyle();
		style.segment = segment;
		style.color = color;
		style.width = lineWidth;
		style.lineStyle = lineStyle;
		style.scaled = scaleWithViewArea;

		pathLines.add(style);
		pathStyle.segments.add(style);
	}
	paths.add(pathStyle);
	pathMap.put(path, pathStyle);
}

/**
 * Removes the path's own segment styles from pathLines one at a time and then the path record;
 * segments of later paths shift down to close the gap. An unknown path changes nothing.
 */
void removePath(Path path){
	PathStyle style = pathMap.get(path);
	if(style != null){
		for(SegmentStyle segmentStyle : style.segments){
			pathLines.remove(segmentStyle);
		}
		paths.remove(style);
		pathMap.remove(path);
	}
}

/**
 * The shorter addPath forms pass opaque black as the dots colour and otherwise use the same
 * defaults as addLine.
 */
void addPath(Path path, Color color, double lineWidth, LineStyle lineStyle, boolean scaleWithViewArea){
	addPath(path, color, lineWidth, lineStyle, new Color(0, 0, 0, 255), scaleWithViewArea);
}

void addPath(Path path, Color color, double lineWidth, boolean scaleWithViewArea){
	addPath(path, color, lineWidth, LINE_STYLE_SOLID, new Color(0, 0, 0, 255), scaleWithViewArea);
}

void addPath(Path path, Color color, boolean scaleWithViewArea){
	addPath(path, color, 1, LINE_STYLE_SOLID, new Color(0, 0, 0, 255), scaleWithViewArea);
}

void addPath(Path path, boolean scaleWithViewArea){
	addPath(path, Color.black, 1, LINE_STYLE_SOLID, new Color(0, 0, 0, 255), scaleWithViewArea);
}

void addPath(Path path){
	addPath(path, Color.black, 1, LINE_STYLE_SOLID, new Color(0, 0, 0, 255), false);
}

/**
 * Uses the same defaults as addPath(path): black, width 1, solid, opaque black dots, not scaled.
 */
void addPaths(Collection<Path> paths){
	addPaths(paths, Color.black, 1, LINE_STYLE_SOLID, new Color(0, 0, 0, 255), false);
}

void addPaths(Collection<Path> paths, Color color, double lineWidth, int lineStyle, boolean scaleWithViewArea){
	addPaths(paths, color, lineWidth, LINE_STYLE_SOLID, new Color(0, 0, 0, 255), scaleWithViewArea);
}

void addPaths(Collection<Path> paths, Color color, double lineWidth, boolean scaleWithViewArea){
	addPaths(paths, color, lineWidth, LINE_STYLE_SOLID, new Color(0, 0, 0, 255), scaleWithViewArea);
}

void addPaths(Collection<Path> paths, boolean scaleWithViewArea){
	addPaths(paths, Color.black, 1, LINE_STYLE_SOLID, new Color(0, 0, 0, 255), scaleWithViewArea);
}

/**
 * Each path goes through addPath, so repeats are skipped path by path.
 */
void addPaths(Collection<Path> paths, Color color, double lineWidth, LineStyle lineStyle, Color dotsColor, boolean scaleWithViewArea){
	for(Path path : paths){
		addPath(path, color, lineWidth, lineStyle, dotsColor, scaleWithViewArea);
	}
}

void removePaths(Collection<Path> paths){
	for(Path path : paths){
		removePath(path);
	}
}

void addPaths(Collection<Path> paths, Color color, boolean scaleWithViewArea){
	addPaths(paths, color, 1, LINE_STYLE_SOLID, new Color(0, 0, 0, 255), scaleWithViewArea);
}

/**
 * A point already in pointMap keeps its first colour and radius; a new one is appended to points,
 * and its index there is its oval replica.
 */
void addPoint(Point point, Color color, double radius){
	if(pointMap.containsKey(point)){
		return;
	}
	
	PointStyle style = new PointStyle();
	style.point = point;
	style.color = color;
	style.radius = radius;
	points.add(style);
	pointMap.put(point, style);
}

void removePoint(Point point){
	PointStyle style = pointMap.get(point);
	if(style != null){
		points.remove(style);
		pointMap.remove(point);
	}
}

/**
 * Defaults are radius 2 and, in the one-argument form, black.
 */
void addPoint(Point point, Color color){
	addPoint(point, color, 2);
}

void addPoint(Point point){
	addPoint(point, Color.black, 2);
}

/**
 * Each point goes through addPoint, so repeats are skipped individually.
 */
void addPoints(Collection<Point> points, Color color, double radius){
	for(Point point : points){
		addPoint(point, color, radius);
	}
}

void addPoints(Collection<Point> points, Color color){
	addPoints(points, color, 2);
}

void addPoints(Collection<Point> points){
	addPoints(points, Color.black, 2);
}

void removePoints(Collection<Point> points){
	for(Point point : points){
		removePoint(point);
	}
}

/**
 * Empties every registry, labels included, so every replicated shape then reports a count of zero;
 * the same collection objects are reused rather than recreated.
 */
void clear(){
	lineMap.clear();
	lines.clear();
	
	pathMap.clear();
	paths.clear();
	pathLines.clear();

	pointMap.clear();
	points.clear();
	
	labels.clear();
}

/**
 * Dispatches on the runtime type with default styles; null or any element that is not a Point,
 * LineSegment or Path is ignored.
 */
void addElement(Element element){
	if(element instanceof Point){
		addPoint((Point) element);
	} else if(element instanceof LineSegment){
		addLine((LineSegment) element);
	} else if(element instanceof Path){
		addPath((Path) element);
	}
}

/**
 * Chains down to scale 1, black and left alignment.
 */
void addLabel(Point point, String text){
	addLabel(point, text, ColorConstants.black);
}

/**
 * A null point or text is ignored. There is no duplicate check, so each call adds another text
 * replica; the scale is later applied equally to both axes.
 */
void addLabel(Point point, String text, double scale, Color color, TextAlignment textAlignment){
	if((point == null) || (text == null)){
		return;
	}
	Label label = new Label();
	label.point = point;
	label.text = text;
	label.scale = scale;
	label.color = color;
	label.alignment = textAlignment;
	labels.add(label);
}

void addLabel(Point point, String text, double scale, Color color){
	addLabel(point, text, scale, color, TextAlignment.ALIGNMENT_LEFT);
}

void addLabel(Point point, String text, Color color){
	addLabel(point, text, 1, color);
}

void addLabel(Point point, String text, double scale){
	addLabel(point, text, scale, ColorConstants.black);
}

private double currentTime() {
	return time();
}


/**
 * The only view area this class reports through getViewAreas.
 */
public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0, 0.0, 1000.0, 600.0);
@MireMexInternalCodegenAPI
protected static final Font _text_Font = new Font("SansSerif",0,10);

/**
 * Puts this class's view area into the map only when a map is given, but always counts it, so a
 * null map still yields the total with the superclass's areas.
 */
@Override
@MireMexInternalCodegenAPI
public int getViewAreas(Map<String, ViewArea> addTo) {
	if(addTo != null) {
		addTo.put("_origin_VA", _origin_VA);
	}
	return 1 + super.getViewAreas(addTo);
}

@MireMexInternalCodegenAPI
public boolean isPublicPresentationDefined() {
	return true;
}
@Override
@MireMexInternalCodegenAPI
public boolean isEmbeddedAgentPresentationVisible(Agent a) {
	return super.isEmbeddedAgentPresentationVisible(a);
}

/**
 * Places all eight replicated shapes on the level; they must already exist, which createLevels
 * ensures before doCreate calls this.
 */
@MireMexInternalCodegenAPI
private void addLevelElements() {
	level.addAll(new LevelElement[] {
	line, line1, line2, line3, line4, line5, oval, text
	});
}

/**
 * Draws the shaft of plain segment i from its start point with offsets to its end point: a segment
 * from (10, 20) to (40, 60) gives x 10, y 20, dx 30, dy 40. Colour, full width and line style come
 * from the record; the scaled flag is not read here.
 */
@MireMexInternalCodegenAPI
private void updateLine(ShapeLine _shape, int replicationNumber) {
	_shape.setX(lines.get(replicationNumber).segment.getStart().getX());
	_shape.setY(lines.get(replicationNumber).segment.getStart().getY());
	_shape.setDx(lines.get(replicationNumber).segment.getEnd().getX() - lines.get(replicationNumber).segment.getStart().getX());
	_shape.setDy(lines.get(replicationNumber).segment.getEnd().getY() - lines.get(replicationNumber).segment.getStart().getY());
	_shape.setColor(lines.get(replicationNumber).color);
	_shape.setLineWidth(lines.get(replicationNumber).width);
	_shape.setLineStyle(lines.get(replicationNumber).lineStyle);
}
/**
 * Static defaults; updateLine overwrites position, extent, colour, width and line style.
 */
@MireMexInternalCodegenAPI
protected ShapeLine _line_createShapeWithStaticProperties_xjal(int replicationNumber) {
return new ShapeLine(SHAPE_DRAW_2D, true, 0, 0, 0, ColorConstants.black, 5, -5, 0, 1, 10, LINE_STYLE_SOLID);
}
@MireMexInternalCodegenAPI
private int lineCount(){return lines.size();}

/**
 * Shape ids run from 1 for line to 8 for text.
 */
@MireMexInternalCodegenAPI
protected static final int _line = 1;

protected ReplicatedShape<ShapeLine> line;

/**
 * First arrowhead stroke of plain segment i: anchored at the end point and rotated by the negated
 * segment angle, while its extent stays as set at creation. Its width is half the shaft's, so
 * width 3 gives 1.5, and its X scale is 1 for a scaled record and 0 otherwise.
 */
@MireMexInternalCodegenAPI
private void updateLine1(ShapeLine _shape, int replicationNumber) {
	_shape.setX(lines.get(replicationNumber).segment.getEnd().getX());
	_shape.setY(lines.get(replicationNumber).segment.getEnd().getY());
	_shape.setScaleX(lines.get(replicationNumber).scaled?1:0);
	_shape.setRotation(-lines.get(replicationNumber).segment.getAngle());
	_shape.setColor(lines.get(replicationNumber).color);
	_shape.setLineWidth(lines.get(replicationNumber).width/2);
	_shape.setLineStyle(lines.get(replicationNumber).lineStyle);
}
/**
 * line1 and line2 differ only in one creation offset, -3 here and 3 there; since their update
 * methods never set the extent, that difference is kept.
 */
@MireMexInternalCodegenAPI
protected ShapeLine _line1_createShapeWithStaticProperties_xjal(int replicationNumber) {
return new ShapeLine(SHAPE_DRAW_2D, true, 0, 0, 0, ColorConstants.black, -3, -5, 0, 1, 10, LINE_STYLE_SOLID);
}
/**
 * All three plain-segment shapes share this count, so index i names the same record in each.
 */
@MireMexInternalCodegenAPI
private int line1Count(){return lines.size();}

@MireMexInternalCodegenAPI
protected static final int _line1 = 2;

protected ReplicatedShape<ShapeLine> line1;

/**
 * Same computation as updateLine1; the stroke differs only through its creation offsets.
 */
@MireMexInternalCodegenAPI
private void updateLine2(ShapeLine _shape, int replicationNumber) {
	_shape.setX(lines.get(replicationNumber).segment.getEnd().getX());
	_shape.setY(lines.get(replicationNumber).segment.getEnd().getY());
	_shape.setScaleX(lines.get(replicationNumber).scaled?1:0);
	_shape.setRotation(-lines.get(replicationNumber).segment.getAngle());
	_shape.setColor(lines.get(replicationNumber).color);
	_shape.setLineWidth(lines.get(replicationNumber).width/2);
	_shape.setLineStyle(lines.get(replicationNumber).lineStyle);
}
@MireMexInternalCodegenAPI
protected ShapeLine _line2_createShapeWithStaticProperties_xjal(int replicationNumber) {
return new ShapeLine(SHAPE_DRAW_2D, true, 0, 0, 0, ColorConstants.black, 3, -5, 0, 1, 10, LINE_STYLE_SOLID);
}
@MireMexInternalCodegenAPI
private int line2Count(){return lines.size();}

@MireMexInternalCodegenAPI
protected static final int _line2 = 3;

protected ReplicatedShape<ShapeLine> line2;

/**
 * Arrowhead stroke for flattened path segment i, computed as in updateLine1 but read from
 * pathLines.
 */
@MireMexInternalCodegenAPI
private void updateLine3(ShapeLine _shape, int replicationNumber) {
	_shape.setX(pathLines.get(replicationNumber).segment.getEnd().getX());
	_shape.setY(pathLines.get(replicationNumber).segment.getEnd().getY());
	_shape.setScaleX(pathLines.get(replicationNumber).scaled?1:0);
	_shape.setRotation(-pathLines.get(replicationNumber).segment.getAngle());
	_shape.setColor(pathLines.get(replicationNumber).color);
	_shape.setLineWidth(pathLines.get(replicationNumber).width/2);
	_shape.setLineStyle(pathLines.get(replicationNumber).lineStyle);
}
@MireMexInternalCodegenAPI
protected ShapeLine _line3_createShapeWithStaticProperties_xjal(int replicationNumber) {
return new ShapeLine(SHAPE_DRAW_2D, true, 0, 0, 0, ColorConstants.black, -3, -5, 0, 1, 10, LINE_STYLE_SOLID);
}
@MireMexInternalCodegenAPI
private int line3Count(){return pathLines.size();}

@MireMexInternalCodegenAPI
protected static final int _line3 = 4;

protected ReplicatedShape<ShapeLine> line3;

/**
 * Shaft for flattened path segment i, computed as in updateLine from pathLines, so a path's
 * segments draw as a chain of arrows.
 */
@MireMexInternalCodegenAPI
private void updateLine4(ShapeLine _shape, int replicationNumber) {
	_shape.setX(pathLines.get(replicationNumber).segment.getStart().getX());
	_shape.setY(pathLines.get(replicationNumber).segment.getStart().getY());
	_shape.setDx(pathLines.get(replicationNumber).segment.getEnd().getX() - pathLines.get(replicationNumber).segment.getStart().getX());
	_shape.setDy(pathLines.get(replicationNumber).segment.getEnd().getY() - pathLines.get(replicationNumber).segment.getStart().getY());
	_shape.setColor(pathLines.get(replicationNumber).color);
	_shape.setLineWidth(pathLines.get(replicationNumber).width);
	_shape.setLineStyle(pathLines.get(replicationNumber).lineStyle);
}
@MireMexInternalCodegenAPI
protected ShapeLine _line4_createShapeWithStaticProperties_xjal(int replicationNumber) {
return new ShapeLine(SHAPE_DRAW_2D, true, 0, 0, 0, ColorConstants.black, 5, -5, 0, 1, 10, LINE_STYLE_SOLID);
}
@MireMexInternalCodegenAPI
private int line4Count(){return pathLines.size();}

@MireMexInternalCodegenAPI
protected static final int _line4 = 5;

protected ReplicatedShape<ShapeLine> line4;

/**
 * Second arrowhead stroke for path segment i, matching updateLine3 apart from its creation
 * offsets.
 */
@MireMexInternalCodegenAPI
private void updateLine5(ShapeLine _shape, int replicationNumber) {
	_shape.setX(pathLines.get(replicationNumber).segment.getEnd().getX());
	_shape.setY(pathLines.get(replicationNumber).segment.getEnd().getY());
	_shape.setScaleX(pathLines.get(replicationNumber).scaled?1:0);
	_shape.setRotation(-pathLines.get(replicationNumber).segment.getAngle());
	_shape.setColor(pathLines.get(replicationNumber).color);
	_shape.setLineWidth(pathLines.get(replicationNumber).width/2);
	_shape.setLineStyle(pathLines.get(replicationNumber).lineStyle);
}
@MireMexInternalCodegenAPI
protected ShapeLine _line5_createShapeWithStaticProperties_xjal(int replicationNumber) {
return new ShapeLine(SHAPE_DRAW_2D, true, 0, 0, 0, ColorConstants.black, 3, -5, 0, 1, 10, LINE_STYLE_SOLID);
}
/**
 * line3, line4 and line5 all share this count, so a path segment's shaft and head strokes use the
 * same index.
 */
@MireMexInternalCodegenAPI
private int line5Count(){return pathLines.size();}

@MireMexInternalCodegenAPI
protected static final int _line5 = 6;

protected ReplicatedShape<ShapeLine> line5;

/**
 * Centres oval i on its point and sets the record's fill colour and radius.
 */
@MireMexInternalCodegenAPI
private void updateOval(ShapeOval _shape, int replicationNumber) {
	_shape.setX(points.get(replicationNumber).point.getX());
	_shape.setY(points.get(replicationNumber).point.getY());
	_shape.setFillColor(points.get(replicationNumber).color);
	_shape.setRadius(points.get(replicationNumber).radius);
}
@MireMexInternalCodegenAPI
protected ShapeOval _oval_createShapeWithStaticProperties_xjal(int replicationNumber) {
return new ShapeOval(SHAPE_DRAW_2D,true,6,-1,0,0,null,ColorConstants.black,1,1,0,1,LINE_STYLE_SOLID);
}

@MireMexInternalCodegenAPI
private int ovalCount(){return points.size();}

@MireMexInternalCodegenAPI
protected static final int _oval = 7;

protected ReplicatedShape<ShapeOval> oval;

/**
 * Places label i at its point and applies its scale to both axes, so 2 doubles width and height,
 * then sets colour, text and alignment.
 */
@MireMexInternalCodegenAPI
private void updateText(ShapeText _shape, int replicationNumber) {
	_shape.setX(labels.get(replicationNumber).point.getX());
	_shape.setY(labels.get(replicationNumber).point.getY());
	_shape.setScaleX(labels.get(replicationNumber).scale);
	_shape.setScaleY(labels.get(replicationNumber).scale);
	_shape.setColor(labels.get(replicationNumber).color);
	_shape.setText(labels.get(replicationNumber).text);
	_shape.setAlignment(labels.get(replicationNumber).alignment);
}
@MireMexInternalCodegenAPI
protected ShapeText _text_createShapeWithStaticProperties_xjal(int replicationNumber) {
// Starts with a placeholder string in the shared plain 10-point SansSerif font; updateText
// replaces the text.
return new ShapeText(SHAPE_DRAW_2D, true, 0, -5, 0, 0, ColorConstants.black, " ", _text_Font, ALIGNMENT_LEFT);
}
@MireMexInternalCodegenAPI
private int textCount(){return labels.size();}

@MireMexInternalCodegenAPI
protected static final int _text = 8;

protected ReplicatedShape<ShapeText> text;

@MireMexInternalCodegenAPI
protected static final int _STATECHART_COUNT_xjal = 0;

@MireMexInternalCodegenAPI
protected static final int _SHAPE_NEXT_ID_xjal = 9;


protected Level level;

private Level[] levels;

protected ShapeTopLevelPresentationGroup presentation;

protected ShapeModelElementsGroup icon;

public Level[] getLevels() { return levels; }

/**
 * Each anonymous replicated shape binds a count, a factory and an update method of this instance;
 * the two _xjal overrides only route to createShape and updateShape with a cast. The counts read
 * list fields, so initCollections must have run before any replica count is asked for.
 */
@MireMexInternalCodegenAPI
private void initShapes() {
	line = new ReplicatedShape<ShapeLine>() {
		public Class<ShapeLine> getShapeClass() { return ShapeLine.class; }
		public int getReplication() { return GeometryObjectsVisualiser_xjal.this.lineCount(); }

		public ShapeLine createShape(int r) { return GeometryObjectsVisualiser_xjal.this._line_createShapeWithStaticProperties_xjal(r);}

		public void updateShape(ShapeLine _shape, int replicationNumber) { GeometryObjectsVisualiser_xjal.this.updateLine(_shape, replicationNumber); }
		public com.miremex.engine.presentation.Shape createShapeWithStaticProperties_xjal(int replicationNumber) { return (ShapeLine)createShape(replicationNumber);}

		public void setShapeDynamicProperties_xjal(com.miremex.engine.presentation.Shape _shape, int replicationNumber) { updateShape((ShapeLine)_shape, replicationNumber); }
	};
	line1 = new ReplicatedShape<ShapeLine>() {
		public Class<ShapeLine> getShapeClass() { return ShapeLine.class; }
		public int getReplication() { return GeometryObjectsVisualiser_xjal.this.line1Count(); }

		public ShapeLine createShape(int r) { return GeometryObjectsVisualiser_xjal.this._line1_createShapeWithStaticProperties_xjal(r);}

		public void updateShape(ShapeLine _shape, int replicationNumber) { GeometryObjectsVisualiser_xjal.this.updateLine1(_shape, replicationNumber); }
		public com.miremex.engine.presentation.Shape createShapeWithStaticProperties_xjal(int replicationNumber) { return (ShapeLine)createShape(replicationNumber);}

		public void setShapeDynamicProperties_xjal(com.miremex.engine.presentation.Shape _shape, int replicationNumber) { updateShape((ShapeLine)_shape, replicationNumber); }
	};
	line2 = new ReplicatedShape<ShapeLine>() {
		public Class<ShapeLine> getShapeClass() { return ShapeLine.class; }
		public int getReplication() { return GeometryObjectsVisualiser_xjal.this.line2Count(); }

		public ShapeLine createShape(int r) { return GeometryObjectsVisualiser_xjal.this._line2_createShapeWithStaticProperties_xjal(r);}

		public void updateShape(ShapeLine _shape, int replicationNumber) { GeometryObjectsVisualiser_xjal.this.updateLine2(_shape, replicationNumber); }
		public com.miremex.engine.presentation.Shape createShapeWithStaticProperties_xjal(int replicationNumber) { return (ShapeLine)createShape(replicationNumber);}

		public void setShapeDynamicProperties_xjal(com.miremex.engine.presentation.Shape _shape, int replicationNumber) { updateShape((ShapeLine)_shape, replicationNumber); }
	};
	line3 = new ReplicatedShape<ShapeLine>() {
		public Class<ShapeLine> getShapeClass() { return ShapeLine.class; }
		public int getReplication() { return GeometryObjectsVisualiser_xjal.this.line3Count(); }

		public ShapeLine createShape(int r) { return GeometryObjectsVisualiser_xjal.this._line3_createShapeWithStaticProperties_xjal(r);}

		public void updateShape(ShapeLine _shape, int replicationNumber) { GeometryObjectsVisualiser_xjal.this.updateLine3(_shape, replicationNumber); }
		public com.miremex.engine.presentation.Shape createShapeWithStaticProperties_xjal(int replicationNumber) { return (ShapeLine)createShape(replicationNumber);}

		public void setShapeDynamicProperties_xjal(com.miremex.engine.presentation.Shape _shape, int replicationNumber) { updateShape((ShapeLine)_shape, replicationNumber); }
	};
	line4 = new ReplicatedShape<ShapeLine>() {
		public Class<ShapeLine> getShapeClass() { return ShapeLine.class; }
		public int getReplication() { return GeometryObjectsVisualiser_xjal.this.line4Count(); }

		public ShapeLine createShape(int r) { return GeometryObjectsVisualiser_xjal.this._line4_createShapeWithStaticProperties_xjal(r);}

		public void updateShape(ShapeLine _shape, int replicationNumber) { GeometryObjectsVisualiser_xjal.this.updateLine4(_shape, replicationNumber); }
		public com.miremex.engine.presentation.Shape createShapeWithStaticProperties_xjal(int replicationNumber) { return (ShapeLine)createShape(replicationNumber);}

		public void setShapeDynamicProperties_xjal(com.miremex.engine.presentation.Shape _shape, int replicationNumber) { updateShape((ShapeLine)_shape, replicationNumber); }
	};
	line5 = new ReplicatedShape<ShapeLine>() {
		public Class<ShapeLine> getShapeClass() { return ShapeLine.class; }
		public int getReplication() { return GeometryObjectsVisualiser_xjal.this.line5Count(); }

		public ShapeLine createShape(int r) { return GeometryObjectsVisualiser_xjal.this._line5_createShapeWithStaticProperties_xjal(r);}

		public void updateShape(ShapeLine _shape, int replicationNumber) { GeometryObjectsVisualiser_xjal.this.updateLine5(_shape, replicationNumber); }
		public com.miremex.engine.presentation.Shape createShapeWithStaticProperties_xjal(int replicationNumber) { return (ShapeLine)createShape(replicationNumber);}

		public void setShapeDynamicProperties_xjal(com.miremex.engine.presentation.Shape _shape, int replicationNumber) { updateShape((ShapeLine)_shape, replicationNumber); }
	};
	oval = new ReplicatedShape<ShapeOval>() {
		public Class<ShapeOval> getShapeClass() { return ShapeOval.class; }
		public int getReplication() { return GeometryObjectsVisualiser_xjal.this.ovalCount(); }

		public ShapeOval createShape(int r) { return GeometryObjectsVisualiser_xjal.this._oval_createShapeWithStaticProperties_xjal(r);}

		public void updateShape(ShapeOval _shape, int replicationNumber) { GeometryObjectsVisualiser_xjal.this.updateOval(_shape, replicationNumber); }
		public com.miremex.engine.presentation.Shape createShapeWithStaticProperties_xjal(int replicationNumber) { return (ShapeOval)createShape(replicationNumber);}

		public void setShapeDynamicProperties_xjal(com.miremex.engine.presentation.Shape _shape, int replicationNumber) { updateShape((ShapeOval)_shape, replicationNumber); }
	};
	text = new ReplicatedShape<ShapeText>() {
		public Class<ShapeText> getShapeClass() { return ShapeText.class; }
		public int getReplication() { return GeometryObjectsVisualiser_xjal.this.textCount(); }

		public ShapeText createShape(int r) { return GeometryObjectsVisualiser_xjal.this._text_createShapeWithStaticProperties_xjal(r);}

		public void updateShape(ShapeText _shape, int replicationNumber) { GeometryObjectsVisualiser_xjal.this.updateText(_shape, replicationNumber); }
		public com.miremex.engine.presentation.Shape createShapeWithStaticProperties_xjal(int replicationNumber) { return (ShapeText)createShape(replicationNumber);}

		public void setShapeDynamicProperties_xjal(com.miremex.engine.presentation.Shape _shape, int replicationNumber) { updateShape((ShapeText)_shape, replicationNumber); }
	};
}

@MireMexInternalCodegenAPI
private void preCreate() {
}
@MireMexInternalCodegenAPI
private void postCreate() {
}
/**
 * The level is built before the shapes, and both before doCreate, so addLevelElements can place
 * the shapes on it.
 */
private void createLevels() {
	level = new Level(this, "level", SHAPE_DRAW_2D3D, 0, true, true);
	levels = new Level[] {
	 level
	};
	initShapes();
}

@Override
@MireMexInternalCodegenAPI
public ShapeTopLevelPresentationGroup getPresentationShape() {
	return presentation;
}
@MireMexInternalCodegenAPI
public ShapeModelElementsGroup getModelElementsShape() {
	return icon;
}
/**Constructor */
public GeometryObjectsVisualiser_xjal(com.miremex.engine.Engine engine , Agent owner, AgentList<? extends GeometryObjectsVisualiser_xjal> pop ) {
	super(engine , owner, pop);
	initialize();
}

/**
 * Re-runs the owner hook, which is empty here.
 */
@Override
@MireMexInternalCodegenAPI
public void onOwnerChanged_xjal() {
	super.onOwnerChanged_xjal();
	initializeOwner();
}

/**
 * Re-runs initialize, so the level and replicated shapes are rebuilt as new objects.
 */
@Override
@MireMexInternalCodegenAPI
public void instantiateBaseStructure_xjal() {
	super.instantiateBaseStructure_xjal();
	initialize();
}


@MireMexInternalCodegenAPI
private void initialize() {
	createLevels();
	initializeOwner();
}

@MireMexInternalCodegenAPI
private void initializeOwner() {
}

/**
 * Skips initialize, so the level and shapes stay null until instantiateBaseStructure_xjal is
 * called.
 */
public GeometryObjectsVisualiser_xjal()  {
}

/**
 * Recreates every collection first, dropping any geometry registered earlier, then puts the shapes
 * on the level, wraps the level in the top-level presentation with a silver 3D background, and
 * creates replicas from the current list sizes, which are all zero at this point.
 */
@Override
@MireMexInternalCodegenAPI
public void doCreate() {
	super.doCreate();
	initCollections();
	Map customObj = ((ExtRootModelAgent)this.getRootAgent().ext(ExtRootModelAgent.class)).getCustomObject("UsdCollections", () -> { return new LinkedHashMap<>(); });
	preCreate();
	addLevelElements();
	level.initialize();
	presentation = new ShapeTopLevelPresentationGroup(
		this, true, 0,0,0,0
		,new Object [] {
	 level
		});
	presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
	// Replicas are created in reverse of their order on the level, text first and line last.
	text.createShapes();
	oval.createShapes();
	line5.createShapes();
	line4.createShapes();
	line3.createShapes();
	line2.createShapes();
	line1.createShapes();
	line.createShapes();
	icon = new ShapeModelElementsGroup(this, (ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.road.GeometryObjectsVisualiser_xjal.icon", "modelElementDescriptors"));
	icon.setIconOffsets(0, 0);
	this.setupSpace(500, 500, 0);
	disableSteps();
 setNetworkUserDefined();
 setLayoutType(LAYOUT_USER_DEFINED);
	setupInitialConditions_xjal(GeometryObjectsVisualiser_xjal.class);
	postCreate();
}

/**
 * Turns off automatic horizontal rotation only for a spatial-metrics extension that this agent
 * does not already have; any other extension is left unchanged.
 */
@MireMexInternalCodegenAPI
public void setupExt_xjal(AgentExtension ext) {
	if (ext instanceof ExtAgentWithSpatialMetrics && this.tryExt(ExtAgentWithSpatialMetrics.class) == null) {
		((ExtAgentWithSpatialMetrics)ext).setAutomaticHorizontalRotation(false);
}
}

@Override
@MireMexInternalCodegenAPI
public void doStart() {
	super.doStart();
}

@MireMexInternalCodegenAPI
public void setupPlainVariables_xjal() {
	initCollections();
	
}
/**
 * Creates fresh, empty collections, with insertion-ordered maps. Every add, remove and update
 * method dereferences these fields, so none of them may run before this.
 */
@MireMexInternalCodegenAPI
private void initCollections(){
	lineMap = new LinkedHashMap<>();
	lines = new ArrayList<>();
	pathLines = new ArrayList<>();
	paths = new ArrayList<>();
	pathMap = new LinkedHashMap<>();
	pointMap = new LinkedHashMap<>();
	points = new ArrayList<>();
	labels = new ArrayList<>();
	
}


/**
 * Narrows the superclass result by an unchecked cast.
 */
@Override
public AgentList<? extends GeometryObjectsVisualiser_xjal> getPopulation() {
	return (AgentList)super.getPopulation();
}

@Override
public List<? extends GeometryObjectsVisualiser_xjal> agentsInRange(double range) {
	return (List<? extends GeometryObjectsVisualiser_xjal>)super.agentsInRange(range);
}
/**
 * Reports no database logging for any logging type.
 */
@MireMexInternalCodegenAPI
public boolean isLoggingToDB(com.miremex.engine.database.LoggingType type) {
	return false;
}

}
