/*
 * Gives each pedestrian a target point on an attractor shape and draws the element's editor icon
 * and parameter labels. In SINGLE mode the target is taken from one fixed shape; in any other mode
 * a shape is picked from a group through attractor(). computeAttraction checks that the needed
 * shape field is set and picks the shape. It then gets the shape's radius from ShapeGeometry,
 * draws an offset with attractionPointOffset and asks ShapeGeometry for the final point. The
 * remaining overrides answer the engine's name-based parameter access, shape-table queries,
 * drawing and click handling.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Attractor element: gives pedestrians a target point on a single shape
 * or on a shape chosen from a group of shapes.
 */
public class PedAttractor<T extends Ped> extends PedAgentBase
{
	/**
	 * Selects which of the two shape fields computeAttraction reads; SINGLE uses attractorShape
	 * and every other value uses attractorShapes.
	 */
	public int mode;
	public Shape attractorShape ;
	public ShapeGroup attractorShapes ;

	public static final int SINGLE=0;
	public static final int MULTIPLE=1;
	
	@MireMexInternalCodegenAPI
	public int _mode_DefaultValue_xjal(){
		return 0;
	}

	/**
	 * Returns early when the value is unchanged, so onChange runs only on a real change.
	 */
	public void set_mode(int varValue) {
		if (varValue==mode) return;
				mode = varValue;
		onChange();
	}

	private void resetModeListeners() {
	}

	@MireMexInternalCodegenAPI
	private static void initModeStatics() {
	}

	@MireMexInternalCodegenAPI
	public Shape _attractorShape_DefaultValue_xjal(){
		return null;
	}

	/**
	 * Compares by reference, so setting an equal but distinct Shape object still counts as a
	 * change and calls onChange.
	 */
	public void set_attractorShape(Shape varValue) {
		if (varValue==attractorShape) return;
				attractorShape = varValue;
		onChange();
	}

	private void resetAttractorShapeListeners() {
	}

	@MireMexInternalCodegenAPI
	private static void initAttractorShapeStatics() {
	}

	@MireMexInternalCodegenAPI
	public ShapeGroup _attractorShapes_DefaultValue_xjal(){
		return null;
	}

	public void set_attractorShapes(ShapeGroup varValue) {
		if (varValue==attractorShapes) return;
				attractorShapes = varValue;
		onChange();
	}

	private void resetAttractorShapesListeners() {
	}

	@MireMexInternalCodegenAPI
	private static void initAttractorShapesStatics() {
	}

	/**
	 * Draws the offset as uniform(0.0, shapeRadius), where computeAttraction passes the radius it
	 * got from ShapeGeometry; myself and attractorShape are accepted but not read here.
	 */
	public double attractionPointOffset(T myself, double shapeRadius, Shape attractorShape) {
		return uniform(0.0, shapeRadius);
	}
	/**
	 * Picks a member of the group with uniform_discr(group.size()-1) and casts it to Shape, so
	 * each member of the group must be a Shape.
	 */
	public Shape attractor(T myself, ShapeGroup group){
		return (Shape) group.get(uniform_discr(group.size()-1));
	}


	
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		this.mode = _mode_DefaultValue_xjal();
		this.attractorShape = _attractorShape_DefaultValue_xjal();
		this.attractorShapes = _attractorShapes_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String name, Object value, boolean setLinkedParameters) {
        // Switches on the hash code of the name and then confirms it with equals. If the hash
        // matches but the name differs, control falls through the later cases' equals checks into
        // default, which hands the name to the superclass.
        switch(name.hashCode()) {
            case 3357091:
                if(name.equals("mode")) {
        		if(setLinkedParameters){
	                    // Any Number is accepted and truncated by intValue, e.g. 1.7 sets mode to
	                    // 1; a value that is not a Number throws ClassCastException.
	                    set_mode(((Number)value).intValue());
                } else {
	        	    // Without linked parameters the field is written directly, bypassing set_mode
	        	    // and its onChange call.
	        	    mode = ((Number)(value)).intValue();
	        	}
                    return true;
                }
            case 573605725:
                if(name.equals("attractorShape")) {
        		if(setLinkedParameters){
	                    set_attractorShape((Shape)value);
                } else {
	        	    attractorShape = (Shape)value;
	        	}
                    return true;
                }
            case 601908406:
                if(name.equals("attractorShapes")) {
        		if(setLinkedParameters){
	                    set_attractorShapes((ShapeGroup)value);
                } else {
	        	    attractorShapes = (ShapeGroup)value;
	        	}
                    return true;
                }
            default:
                return super.setParameter(name, value, setLinkedParameters);
        }
    }

    @Override
    public <T> T getParameter(String name) {
        switch(name.hashCode()) {
            case 3357091:
                if(name.equals("mode")) {
                    return (T)(Object)(mode);
                }
            case 573605725:
                if(name.equals("attractorShape")) {
                    return (T)(Object)(attractorShape);
                }
            case 601908406:
                if(name.equals("attractorShapes")) {
                    return (T)(Object)(attractorShapes);
                }
            default:
                return super.getParameter(name);
        }
    }
    @MireMexInternalCodegenAPI
    private static String[] parameterNames;

    @Override
    public String[] getParameterNames() {
        if(parameterNames == null) {
            // The local list has the same name as the static field, so the following lines use
            // this.parameterNames to reach the field. Superclass names come first, followed by
            // this class's three.
            java.util.List<String> parameterNames = new ArrayList(java.util.Arrays.asList(super.getParameterNames()));
            parameterNames.add("mode");
            parameterNames.add("attractorShape");
            parameterNames.add("attractorShapes");
            this.parameterNames = parameterNames.toArray(new String[(parameterNames.size())]);
        }
        return this.parameterNames;
    }

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = null;

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		// Built once per class from the superclass descriptors, then reused by every instance.
		if(elementDescriptors == null) {
			elementDescriptors = createElementDescriptors(super.getElementDesciptors(), PedAttractor.class);
		}
		return elementDescriptors;
	}

	/**
	 * Returns a point on the chosen attractor shape for the given pedestrian.
	 */
	final Point computeAttraction(Point point, T ped) {
		// Each mode check only looks at the field that mode reads, so the unused field may stay
		// null.
		if(mode == SINGLE && attractorShape == null) {
			error(Messages.lookupMessage("PEDATTRACTOR_P_ATTRACTORNOTSPECIFIED"));
		}
		if(mode == MULTIPLE && attractorShapes == null) {
			error(Messages.lookupMessage("PEDATTRACTOR_P_ATTRACTORSNOTSPECIFIED"));
		}
		// In MULTIPLE mode a fresh shape is chosen from the group on every call, so two calls for
		// the same pedestrian can target different shapes.
		Shape attractorShape = mode == SINGLE ? this.attractorShape : attractor(ped, attractorShapes);
		double shapeRadius = ShapeGeometry.shapeBoundaryDistance(attractorShape, this);
		// The radius is computed first because it is passed both to attractionPointOffset (as the
		// upper bound of the draw) and to offsetPoint.
		Point targetPoint = ShapeGeometry.findShapePoint(point, attractorShape, ShapeGeometry.offsetPoint(this, ped, attractionPointOffset(ped, shapeRadius, attractorShape), shapeRadius), this);
		return targetPoint;

	}

	@Override
	public int size() {
		// Reports zero, as this element holds no agents of its own.
		return 0;
	}

	@Override
	void onFactStartup() {
		// Registers whichever field the current mode uses, either the single shape or the group,
		// with the environment at startup.
		environment.addEnvShape(mode == SINGLE ? attractorShape : attractorShapes);
	}

	@Override
	public String toString() {
		return Messages.formatMessage("ATTRACTOR_TOSTRING", getFullName(), Messages.lookupMessage(mode == SINGLE ? "ATTRACTOR_SINGLE" : "ATTRACTOR_MULTIPLE"));
	}

	
	

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}


	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent emb) {
		return super.isEmbeddedAgentPresentationVisible(emb);
	}

	private static int typeOne = 1;
	private static int typeTwo = 2;
	private static int typeThree = 3;
	private static int typeFour = 4;
	private static int typeFive = 5;
	private static int typeSix = 6;
	@MireMexInternalCodegenAPI private static int typeSeven = 7;

	@MireMexInternalCodegenAPI private static int [] emptyShapeGroupContent = new int[0];
	/**
	 * Lists the member ids of group -1, which are shape ids 1 to 6; group 0 uses the empty array
	 * above.
	 */
	@MireMexInternalCodegenAPI private static int [] shapeGroupContent = new int[]{1,2,3,4,5,6};

	/**
	 * Vertex offsets are relative to each shape's position from getShapeX/getShapeY. For shape 1
	 * at (105, 0), the fourth vertex (30, 20) lands at (135, 20).
	 */
	@MireMexInternalCodegenAPI private static double[] shape1PointsDx =createShape1PointsDx();
	@MireMexInternalCodegenAPI private static double[] shape1PointsDy =createShape1PointsDy();
	@MireMexInternalCodegenAPI private static double[] shape4PointsDx =createShape4PointsDx();
	@MireMexInternalCodegenAPI private static double[] shape4PointsDy =createShape4PointsDy();
	@MireMexInternalCodegenAPI private static double[] shape5PointsDx =createShape5PointsDx();
	@MireMexInternalCodegenAPI private static double[] shape5PointsDy =createShape5PointsDy();

	@MireMexInternalCodegenAPI private static double[] createShape1PointsDx(){
		return new double[]{
				0,
				-5.0,
				0,
				30,
				35,
				30};
	}
	@MireMexInternalCodegenAPI private static double[] createShape1PointsDy(){
		return new double[]{
				0,
				10,
				20,
				20,
				10,
				0};
	}

	@MireMexInternalCodegenAPI private static double[] createShape4PointsDx(){
		return new double[]{
				0,
				5.0,
				0};
	}
	@MireMexInternalCodegenAPI private static double[] createShape4PointsDy(){
		return new double[]{
				0,
				4,
				8};
	}

	@MireMexInternalCodegenAPI private static double[] createShape5PointsDx(){
		return new double[]{
				0,
				-5.0,
				0};
	}
	@MireMexInternalCodegenAPI private static double[] createShape5PointsDy(){
		return new double[]{
				0,
				4,
				8};
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int shapeId, int emb, double x, double y) {
		// Only shape 1 consumes the click by returning true; other ids go to the superclass.
		switch(shapeId){
			case 1:
				return true;
			default:
				return super.onShapeClick(shapeId, emb, x, y);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int shapeId) {
		switch(shapeId){
			case -1:
				return shapeGroupContent ;
			case 0:
				return emptyShapeGroupContent ;
		}
		return super.getShapeGroupContent(shapeId);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int shapeId) {
		switch(shapeId){
			case 1:
				return "polyline2";
			case 2:
				return "oval";
			case 3:
				return "line";
			case 4:
				return "polyline";
			case 5:
				return "polyline1";
			case 6:
				return "line1";
		}
		return super.getNameOfShape(shapeId);
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int shapeId) {
		switch(shapeId){
			case -1:
				// Ids -1 and 0 are groups; their members come from getShapeGroupContent.
				return SHAPE_GROUP;
			case 0:
				return SHAPE_GROUP;
			case 1:
				return SHAPE_POLYLINE;
			case 2:
				return SHAPE_OVAL;
			case 3:
				return SHAPE_LINE;
			case 4:
				return SHAPE_POLYLINE;
			case 5:
				return SHAPE_POLYLINE;
			case 6:
				return SHAPE_LINE;
		}
		return super.getShapeType(shapeId);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(int shapeId, int emb) {
		switch(shapeId){
			case 1:
				return 105;
			case 2:
				return 120;
			case 3:
				return 105;
			case 4:
				return 110;
			case 5:
				return 130;
			case 6:
				return 128;
		}
		return super.getShapeX(shapeId, emb);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(int shapeId, int emb) {
		switch(shapeId){
			case 1:
				return 0;
			case 2:
				return 10;
			case 3:
				return 10;
			case 4:
				return 6;
			case 5:
				return 6;
			case 6:
				return 10;
		}
		return super.getShapeY(shapeId, emb);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int shapeId, int emb) {
		switch(shapeId){
			case 1:
				// Shape 1, the closed six-point polyline, takes its outline color and width from
				// the icon settings and is filled yellow-green; the other shapes use fixed colors.
				return iconLineColor();
			case 2:
				return UtilitiesColor.royalBlue;
			case 3:
				return UtilitiesColor.darkOliveGreen;
			case 4:
				return UtilitiesColor.darkOliveGreen;
			case 5:
				return UtilitiesColor.darkOliveGreen;
			case 6:
				return UtilitiesColor.darkOliveGreen;
		}
		return super.getShapeLineColor(shapeId, emb);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int shapeId, int emb) {
		switch(shapeId){
			case 1:
				return UtilitiesColor.yellowGreen;
		}
		return super.getShapeFillColor(shapeId, emb);
	}

	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int shapeId, int emb) {
		switch(shapeId){
			case 1:
				return LINE_STYLE_SOLID;
			case 2:
				return LINE_STYLE_SOLID;
			case 3:
				// The two lines, ids 3 and 6, are dashed; each runs 7 units in x and 0 in y from
				// its start point, so they are horizontal.
				return LINE_STYLE_DASHED;
			case 4:
				return LINE_STYLE_SOLID;
			case 5:
				return LINE_STYLE_SOLID;
			case 6:
				return LINE_STYLE_DASHED;
		}
		return super.getShapeLineStyle(shapeId, emb);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int shapeId, int emb) {
		switch(shapeId){
			case 1:
				return iconLineWidth();
		}
		return super.getShapeLineWidth(shapeId, emb);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDx(int shapeId, int emb) {
		switch(shapeId){
			case 3:
				return 7;
			case 6:
				return 7;
		}
		return super.getShapeLineDx(shapeId, emb);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDy(int shapeId, int emb) {
		switch(shapeId){
			case 3:
				return 0;
			case 6:
				return 0;
		}
		return super.getShapeLineDy(shapeId, emb);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeWidth(int shapeId, int emb) {
		switch(shapeId){
			case 2:
				// The oval is 6 by 6 with x-radius 3, and getShapeRadiusY returns the same value
				// by calling getShapeRadiusX.
				return 5+1;
		}
		return super.getShapeWidth(shapeId, emb);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeHeight(int shapeId, int emb) {
		switch(shapeId){
			case 2:
				return 5+1;
		}
		return super.getShapeHeight(shapeId, emb);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int shapeId, int emb) {
		switch(shapeId){
			case 2:
				return 3;
		}
		return super.getShapeRadiusX(shapeId, emb);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int shapeId, int emb) {
		switch(shapeId){
			case 2:
				return getShapeRadiusX(shapeId, emb);
		}
		return super.getShapeRadiusY(shapeId, emb);
	}

	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int shapeId, int emb) {
		switch(shapeId){
			case 1:
				// Point counts come from the length of the Dx arrays, so each Dy array must be the
				// same length (6, 3 and 3 here).
				return shape1PointsDx.length;
			case 4:
				return shape4PointsDx.length;
			case 5:
				return shape5PointsDx.length;
		}
		return super.getShapeNPoints(shapeId, emb);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeClosed(int shapeId, int emb) {
		switch(shapeId){
			case 1:
				return true;
		}
		return super.isShapeClosed(shapeId, emb);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int shapeId, int emb) {
		switch(shapeId){
			case 1:
				return shape1PointsDx;
			case 4:
				return shape4PointsDx;
			case 5:
				return shape5PointsDx;
		}
		return super.getShapePointsDx(shapeId, emb);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int shapeId, int emb) {
		switch(shapeId){
			case 1:
				return shape1PointsDy;
			case 4:
				return shape4PointsDy;
			case 5:
				return shape5PointsDy;
		}
		return super.getShapePointsDy(shapeId, emb);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int subShapeId) {
		switch(subShapeId){
			case 0:
				return null;
		}
		return super.getPersistentShape(subShapeId);
	}

	@MireMexInternalCodegenAPI
	private void drawParameters(Panel _p, Graphics2D _gr, boolean _enabled) {

		// Labels are drawn only when _enabled is false; drawModelElements passes
		// highlightImportant as _enabled. The coordinates here must match the ones that
		// clickParameters and clickVariables test.
		if(!_enabled) drawParameter(_p, _gr, 150, 100, 10, 0, "mode", mode, 0);

		if(!_enabled) drawParameter(_p, _gr, 170, 140, 10, 0, "attractorShape", attractorShape, 0);

		if(!_enabled) drawParameter(_p, _gr, 170, 180, 10, 0, "attractorShapes", attractorShapes, 0);

		if(!_enabled) drawParameter(_p, _gr, 150, 220, 10, 0, "attractionPointOffset", null, 4096);

		if(!_enabled) drawParameter(_p, _gr, 170, 200, 10, 0, "attractor", null, 4096);

	}

	@MireMexInternalCodegenAPI
	private void drawVariables(Panel _p, Graphics2D _gr, boolean _enabled) {
		if(!_enabled) drawPlainVariable(_p, _gr, 160, 120, 10, 0, "SINGLE", 0, true);

		if(!_enabled) drawPlainVariable(_p, _gr, 160, 160, 10, 0, "MULTIPLE", 1, true);

	}

	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel _p, Graphics2D _gr, boolean _enabled) {

		if(!_enabled) drawFunction(_p, _gr, 50, 100, 10, 0, "size");

	}

	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel _p, Graphics2D _gr, boolean highlightImportant, boolean dropShadow){
		// The superclass always gets dropShadow true, whatever value the caller passed.
		super.drawModelElements(_p, _gr, highlightImportant, true);

		drawParameters(_p, _gr, highlightImportant);

		drawVariables(_p, _gr, highlightImportant);

		drawFunctions(_p, _gr, highlightImportant);

	}

	@MireMexInternalCodegenAPI
	private boolean clickParameters(Panel _p, double _x, double _y, boolean _enabled) {
		// Each test uses the same coordinates the matching label was drawn at in drawParameters,
		// and the first hit opens an inspector for that field.
		if(!_enabled && modelElementContains(_x, _y, 150, 100)) {
			_p.addInspect(150, 100, this, "mode");
			return true;
		}
		if(!_enabled && modelElementContains(_x, _y, 170, 140)) {
			_p.addInspect(170, 140, this, "attractorShape");
			return true;
		}
		if(!_enabled && modelElementContains(_x, _y, 170, 180)) {
			_p.addInspect(170, 180, this, "attractorShapes");
			return true;
		}

		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean clickVariables(Panel _p, double _x, double _y, boolean _enabled) {
		if(!_enabled && modelElementContains(_x, _y, 160, 120)) {
			_p.addInspect(160, 120, this, "SINGLE");
			return true;
		}
		if(!_enabled && modelElementContains(_x, _y, 160, 160)) {
			_p.addInspect(160, 160, this, "MULTIPLE");
			return true;
		}

		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel _p, double _x, double _y, int mode, boolean instanceWithinParent, boolean dropShadow) {

		// Parameters are tested before variables and both before the superclass, so the first
		// label containing the point wins.
		if(clickParameters(_p, _x, _y, instanceWithinParent)) return true;

		if(clickVariables(_p, _x, _y, instanceWithinParent)) return true;

		return super.onClickModelAt(_p, _x, _y, mode,instanceWithinParent, true);	
	}

	public PedAttractor(Engine engine, Agent owner, AgentList<? extends PedAttractor> list) {
		super(engine, owner, list);
	}

	
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
	}

	private static int unusedInt = 0;
	private static int unusedNegativeOne = -1;
	@MireMexInternalCodegenAPI private static short unusedShort = 0;
	
	@MireMexInternalCodegenAPI
	private void resetPlainVariables(){
	}

	@MireMexInternalCodegenAPI
	private static void initPlainVariablesStatics(){
	}

	
	
	public PedAttractor() { }

	public PedAttractor(int mode, Shape attractorShape, ShapeGroup attractorShapes) {
		// Fields are then assigned directly rather than through the setters, so this constructor
		// does not call onChange.
		markParametersAreSet();
		
		this.mode = mode;
		this.attractorShape = attractorShape;
		this.attractorShapes = attractorShapes;
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		// The superclass creation runs first, then the initial conditions for this class are
		// applied.
		super.doCreate();
		
		setupInitialConditions_xjal(PedAttractor.class);
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension extension) {
		if(extension instanceof ExtAgentWithSpatialMetrics && extension instanceof ExtWithSpaceType) {
			// Converts 10 pixels per minute into meters per second; e.g. at 10 pixels per meter
			// the speed is 10 / 10 / 60, about 0.0167 m/s. It is applied only if the extension
			// implements both interfaces.
			double defaultSpeed = 10.0 / getScale().pixelsPerUnit(METER) / 60.0;  // 10 pixels per minute
			((ExtAgentWithSpatialMetrics)extension).setSpeed(defaultSpeed, MPS);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		

	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		
	}

	@MireMexInternalCodegenAPI
	private static void initSetupStatics(){
	}

	@Override
	public AgentList<? extends PedAttractor> getPopulation(){
		return super.getPopulation();
	}

	@Override
	public List<? extends PedAttractor> agentsInRange(double r){
		return super.agentsInRange(r);
	}

	@Override
	final void checkCreationDepth(CreationContext context) {
		// The shared depth counter is incremented before the test, so the 61st nested creation
		// through the same context throws.
		if (++context.depth > 60) {	
			throw wrapException(new RuntimeException(Messages.lookupMessage(Messages.quaternaryMessage)));
		}
	}

}
