/*
 * Unbatch is an agent that takes batch entities from its input port `in` and pushes each entity
 * held in a batch's `contents` out through the push port `out`. The condition event `inMonitor`
 * tests `in.isEntityReady()`, and `executeActionOf` then runs the pass: it takes the batch, calls
 * `onEnter`, calls `onExit` and `out.take` for each content, asks the batch to check its disposal,
 * and restarts the monitor. The lifecycle code starts the monitor in `doStart`, registers the
 * ports in `onStartup`, and tears both down in `onDestroy`. The rest is presentation: tables keyed
 * by integer shape ids that draw the block icon, show the in and out counts, and turn on a red
 * indicator while `out.timeViolation()` holds.
 */
package com.miremex.libraries.enterprise;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.EventCondition;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.util.List;

/**
 * TBatch is the type the entity read from `in` is cast to, and T is the type each content element
 * is cast to. The cast to T is unchecked and erased to Entity, so a mismatched element passes
 * through here and fails only where an override of onExit uses it as its concrete type.
 */
public class Unbatch<TBatch extends Entity,T extends Entity> extends Agent {

	/**
	 * Hook with an empty default, called once per non-null batch before any of its contents leave.
	 */
	public void onEnter(TBatch batch){};
	/**
	 * Hook with an empty default, called for each content element just before `out.take`, so
	 * whatever it changes is already in place when the entity is pushed.
	 */
	public void onExit(TBatch batch, T entity){};

	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
	}
    
    /**
     * A static cache shared by every Unbatch instance, filled on the first call to
     * getElementDesciptors and returned unchanged after that.
     */
    @MireMexInternalCodegenAPI
    private static java.util.Map<java.lang.String, IElementDescriptor> elementDesciptors_xjal = null;

	@Override
	@MireMexInternalCodegenAPI
	public java.util.Map<java.lang.String, IElementDescriptor> getElementDesciptors() {
		// Builds the cache only while it is still null, merging the superclass descriptors with
		// those of this class.
		if( elementDesciptors_xjal == null )
		{
			elementDesciptors_xjal = createElementDescriptors( super.getElementDesciptors(), Unbatch.class );
		}
		return elementDesciptors_xjal;
	}
	/**
	 * A condition event whose name, test and action are all looked up by reference identity in the
	 * overrides below.
	 */
	public EventCondition inMonitor = new EventCondition(this);

	@MireMexInternalCodegenAPI
	protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf( EventCondition _e ) {
		if(_e == inMonitor) return "inMonitor";
		return super.getNameOf( _e );
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean testConditionOf( EventCondition _e ) {
		// The condition holds while the input port reports an entity ready, and that is what leads
		// to executeActionOf running the unbatch action.
		if(_e == inMonitor) return in.isEntityReady();
		return super.testConditionOf( _e );
	}
	@Override
	@MireMexInternalCodegenAPI
	public void executeActionOf( EventCondition _e ) {
		// For a batch whose contents are [a, b], the order is onEnter(batch), onExit(batch, a),
		// out.take(a), onExit(batch, b), out.take(b), then batch.checkDisposal(this).
		if(_e == inMonitor) {
    final EventCondition self = _e;
    // getEntity may give null, in which case no hooks run and nothing is pushed, but the monitor
    // is still restarted below.
    TBatch batch = (TBatch) in.getEntity();
if(batch != null){
    onEnter(batch);
    // A batch with null contents still gets onEnter and checkDisposal, just with no exits.
    if(batch.contents != null){
        for(Entity e : batch.contents){
            T entity = (T) e;
        	onExit(batch,entity);
        	out.take(entity);
        }
    }
    // Runs only after every content element has been handed to `out`, passing this block as the
    // argument.
    batch.checkDisposal(this);
}

// Reached on every path through the action, including a null batch, so the monitor keeps watching
// for the next entity.
inMonitor.restart();
		} else super.executeActionOf( _e );
	}
	/**
	 * Builds three lines: the full name with the block kind, then the in port and the out port,
	 * each with a prefix taken from Messages.
	 */
	public String toString() {
		String s = getFullName() + ": Unbatch\n";
		s += Messages.get(Messages.TOSTR_STD_IN) + in + "\n";
		s += Messages.get(Messages.TOSTR_STD_OUT) + out;
		return s;
	}

	/**
	 * One font object serves both counters, since _textInCount_Font refers to the same instance.
	 */
	@MireMexInternalCodegenAPI
	protected static final java.awt.Font _textOutCount_Font = new java.awt.Font( "SansSerif", 0, 8 );
	@MireMexInternalCodegenAPI
	protected static final java.awt.Font _textInCount_Font = _textOutCount_Font;

	/**
	 * `Color(int, true)` reads the int as packed ARGB including its alpha byte; these two fills
	 * are used only by poly1 and poly2.
	 */
	protected static final java.awt.Color _poly1_Fill_Color = new Color( -2967269, true );
	protected static final java.awt.Color _poly2_Fill_Color = new Color( -6319290, true );

	/**
	 * Shape ids 1 to 15 are the switch keys for every getShape method below, and
	 * _SHAPE_NEXT_ID_xjal is one past the last of them.
	 */
	protected static final int poly5 = 1;
	protected static final int poly4 = 2;
	protected static final int textOutCount = 3;
	protected static final int textInCount = 4;
	protected static final int cannotExitIndicator = 5;
	protected static final int poly = 6;
	protected static final int poly1 = 7;
	protected static final int poly2 = 8;
	protected static final int poly3 = 9;
	protected static final int line = 10;
	protected static final int line1 = 11;
	protected static final int oval = 12;
	protected static final int oval1 = 13;
	protected static final int oval2 = 14;
	protected static final int clickSensitiveArea = 15;
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 16;

	/**
	 * The presentation group, id 0, is empty.
	 */
	@MireMexInternalCodegenAPI
	protected static final int[] _presentation_content = new int[0];
	protected static final int presentation = 0;

	/**
	 * Returns false.
	 */
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent _a) {
		return super.isEmbeddedAgentPresentationVisible(_a);
	}

	/**
	 * The icon group, id -1, lists all fifteen shape ids, so every drawable shape of this class
	 * belongs to the icon.
	 */
	@MireMexInternalCodegenAPI
	protected static final int[] _icon_content = new int[]{
		1,
		2,
		3,
		4,
		5,
		6,
		7,
		8,
		9,
		10,
		11,
		12,
		13,
		14,
		15,
	};
	protected static final int icon = -1;

	/**
	 * Point offsets are relative to the shape's X and Y from getShapeX and getShapeY; poly5 has
	 * four points, which matches getShapeNPoints.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _poly5_pointsDX_xjal()
	{
		return new double[]{ 0.0, -3.0, 2.0, 5.0 };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _poly5_pointsDY_xjal()
	{
		return new double[]{ 0.0, 3.0, 6.0, 3.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _poly4_pointsDX_xjal()
	{
		return new double[]{ 0.0, -5.0, -2.0, 3.0 };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _poly4_pointsDY_xjal()
	{
		return new double[]{ 0.0, 3.0, 6.0, 3.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDX_xjal()
	{
		return new double[]{ 0.0, 0.0, 5.0, 5.0 };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDY_xjal()
	{
		return new double[]{ 0.0, 6.0, 9.0, 3.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _poly1_pointsDX_xjal()
	{
		return new double[]{ 0.0, 0.0, 5.0, 5.0 };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _poly1_pointsDY_xjal()
	{
		return new double[]{ 0.0, 6.0, 3.0, -3.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _poly2_pointsDX_xjal()
	{
		return new double[]{ 0.0, -5.0, 0.0, 5.0 };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _poly2_pointsDY_xjal()
	{
		return new double[]{ 0.0, 3.0, 6.0, 3.0 };
	}

	/**
	 * poly3 has ten points, matching its count of 10, and isShapeClosed joins the last point back
	 * to the first.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _poly3_pointsDX_xjal()
	{
		return new double[]{ 0.0, 3.0, 3.0, 8.0, 13.0, 13.0, 16.0, 11.0, 8.0, 5.0 };
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _poly3_pointsDY_xjal()
	{
		return new double[]{ 0.0, 3.0, 9.0, 12.0, 9.0, 3.0, 0.0, -3.0, 0.0, -3.0 };
	}
	/**
	 * A click on clickSensitiveArea is consumed by returning true, while every other shape goes to
	 * the superclass handler.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int _shape, int _shapeindex, double _x, double _y) {
		switch( _shape ) {
			case clickSensitiveArea:
				return true;
		}
		return super.onShapeClick(_shape, _shapeindex, _x, _y );
	}
	/**
	 * Maps the two group ids, icon and presentation, to their member arrays.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int _shape) {
		switch( _shape ) {
			case icon:
				return _icon_content;
			case presentation:
				return _presentation_content;
		}
		return super.getShapeGroupContent(_shape );
	}
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int _shape) {
		switch( _shape ) {
			case poly5:
				return "poly5";
			case poly4:
				return "poly4";
			case textOutCount:
				return "textOutCount";
			case textInCount:
				return "textInCount";
			case cannotExitIndicator:
				return "cannotExitIndicator";
			case poly:
				return "poly";
			case poly1:
				return "poly1";
			case poly2:
				return "poly2";
			case poly3:
				return "poly3";
			case line:
				return "line";
			case line1:
				return "line1";
			case oval:
				return "oval";
			case oval1:
				return "oval1";
			case oval2:
				return "oval2";
			case clickSensitiveArea:
				return "clickSensitiveArea";
		}
		return super.getNameOfShape(_shape );
	}
	/**
	 * Both groups report SHAPE_GROUP, and clickSensitiveArea is a rounded rectangle.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int _shape) {
		switch( _shape ) {
			case icon:
				return SHAPE_GROUP;
			case presentation:
				return SHAPE_GROUP;
			case poly5:
				return SHAPE_POLYLINE;
			case poly4:
				return SHAPE_POLYLINE;
			case textOutCount:
				return SHAPE_TEXT;
			case textInCount:
				return SHAPE_TEXT;
			case cannotExitIndicator:
				return SHAPE_OVAL;
			case poly:
				return SHAPE_POLYLINE;
			case poly1:
				return SHAPE_POLYLINE;
			case poly2:
				return SHAPE_POLYLINE;
			case poly3:
				return SHAPE_POLYLINE;
			case line:
				return SHAPE_LINE;
			case line1:
				return SHAPE_LINE;
			case oval:
				return SHAPE_OVAL;
			case oval1:
				return SHAPE_OVAL;
			case oval2:
				return SHAPE_OVAL;
			case clickSensitiveArea:
				return SHAPE_ROUNDED_RECTANGLE;
		}
		return super.getShapeType(_shape );
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeVisible(int _shape) {
		switch( _shape ) {
			case cannotExitIndicator:{
final Unbatch self = this;
return out.timeViolation();
			}
		}
		return super.isShapeVisible(_shape );
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(int _shape, int _shapeindex) {
		switch( _shape ) {
			case poly5:
				return 71;
			case poly4:
				return 65;
			case textOutCount:
				return 90;
			case textInCount:
				return 60;
			case cannotExitIndicator:
				return 100;
			case poly:
				return 63;
			case poly1:
				return 68;
			case poly2:
				return 68;
			case poly3:
				return 60;
			case line:
				return 55;
			case line1:
				return 90;
			case oval:
				return 87;
			case oval1:
				return 82;
			case oval2:
				return 77;
			case clickSensitiveArea:
				return 55;
		}
		return super.getShapeX(_shape, _shapeindex );
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(int _shape, int _shapeindex) {
		switch( _shape ) {
			case poly5:
				return 41;
			case poly4:
				return 41;
			case textOutCount:
				return 56;
			case textInCount:
				return 56;
			case cannotExitIndicator:
				return 50;
			case poly:
				return 47;
			case poly1:
				return 50;
			case poly2:
				return 44;
			case poly3:
				return 44;
			case line:
				return 50;
			case line1:
				return 50;
			case oval:
				return 50;
			case oval1:
				return 50;
			case oval2:
				return 50;
			case clickSensitiveArea:
				return 40;
		}
		return super.getShapeY(_shape, _shapeindex );
	}
	/**
	 * poly3, line and line1 are outlined in black and cannotExitIndicator in red, while the other
	 * listed shapes return null here.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public java.awt.Color getShapeLineColor(int _shape, int _shapeindex) {
		switch( _shape ) {
			case poly5:
				return null;
			case poly4:
				return null;
			case cannotExitIndicator:
				return UtilitiesColor.red;
			case poly:
				return null;
			case poly1:
				return null;
			case poly2:
				return null;
			case poly3:
				return UtilitiesColor.black;
			case line:
				return UtilitiesColor.black;
			case line1:
				return UtilitiesColor.black;
			case oval:
				return null;
			case oval1:
				return null;
			case oval2:
				return null;
			case clickSensitiveArea:
				return null;
		}
		return super.getShapeLineColor(_shape, _shapeindex );
	}
	/**
	 * The two counter texts take royal blue as their fill colour, and poly1 and poly2 use the ARGB
	 * constants defined above.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public java.awt.Color getShapeFillColor(int _shape, int _shapeindex) {
		switch( _shape ) {
			case poly5:
				return UtilitiesColor.khaki;
			case poly4:
				return UtilitiesColor.khaki;
			case textOutCount:
				return UtilitiesColor.royalBlue;
			case textInCount:
				return UtilitiesColor.royalBlue;
			case poly:
				return UtilitiesColor.khaki;
			case poly1:
				return _poly1_Fill_Color;
			case poly2:
				return _poly2_Fill_Color;
			case oval:
				return UtilitiesColor.black;
			case oval1:
				return UtilitiesColor.black;
			case oval2:
				return UtilitiesColor.black;
		}
		return super.getShapeFillColor(_shape, _shapeindex );
	}
	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int _shape, int _shapeindex) {
		switch( _shape ) {
			case poly5:
				return LINE_STYLE_SOLID;
			case poly4:
				return LINE_STYLE_SOLID;
			case cannotExitIndicator:
				return LINE_STYLE_SOLID;
			case poly:
				return LINE_STYLE_SOLID;
			case poly1:
				return LINE_STYLE_SOLID;
			case poly2:
				return LINE_STYLE_SOLID;
			case poly3:
				return LINE_STYLE_SOLID;
			case line:
				return LINE_STYLE_SOLID;
			case line1:
				return LINE_STYLE_SOLID;
			case oval:
				return LINE_STYLE_SOLID;
			case oval1:
				return LINE_STYLE_SOLID;
			case oval2:
				return LINE_STYLE_SOLID;
			case clickSensitiveArea:
				return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle(_shape, _shapeindex );
	}
	/**
	 * The indicator ring is drawn 3 wide and poly3 is given width 0; any shape not listed uses the
	 * superclass width.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int _shape, int _shapeindex) {
		switch( _shape ) {
			case cannotExitIndicator:
				return 3;
			case poly3:
				return 0;
		}
		return super.getShapeLineWidth(_shape, _shapeindex );
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDx(int _shape, int _shapeindex) {
		switch( _shape ) {
			case line:
				return 6;
			case line1:
				return 5;
		}
		return super.getShapeLineDx(_shape, _shapeindex );
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDy(int _shape, int _shapeindex) {
		switch( _shape ) {
			case line:
				return 0;
			case line1:
				return 0;
		}
		return super.getShapeLineDy(_shape, _shapeindex );
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeWidth(int _shape, int _shapeindex) {
		switch( _shape ) {
			case cannotExitIndicator:
				return 20;
			case oval:
				return 4;
			case oval1:
				return 4;
			case oval2:
				return 4;
			case clickSensitiveArea:
				return 40;
		}
		return super.getShapeWidth(_shape, _shapeindex );
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeHeight(int _shape, int _shapeindex) {
		switch( _shape ) {
			case cannotExitIndicator:
				return 20;
			case oval:
				return 4;
			case oval1:
				return 4;
			case oval2:
				return 4;
			case clickSensitiveArea:
				return 20;
		}
		return super.getShapeHeight(_shape, _shapeindex );
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int _shape, int _shapeindex) {
		switch( _shape ) {
			case cannotExitIndicator:
				return 10;
			case oval:
				return 2;
			case oval1:
				return 2;
			case oval2:
				return 2;
			case clickSensitiveArea:
				return 5;
		}
		return super.getShapeRadiusX(_shape, _shapeindex );
	}
	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int _shape, int _shapeindex) {
		// For the indicator and the ovals, the Y radius is taken from getShapeRadiusX, so changing
		// an X radius also changes the Y radius; the click area uses 5 on both axes.
		switch( _shape ) {
			case cannotExitIndicator:
				return getShapeRadiusX(_shape, _shapeindex );
			case oval:
				return getShapeRadiusX(_shape, _shapeindex );
			case oval1:
				return getShapeRadiusX(_shape, _shapeindex );
			case oval2:
				return getShapeRadiusX(_shape, _shapeindex );
			case clickSensitiveArea:
				return 5;
		}
		return super.getShapeRadiusY(_shape, _shapeindex );
	}
	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int _shape, int _shapeindex) {
		switch( _shape ) {
			case poly5:
				return 4;
			case poly4:
				return 4;
			case poly:
				return 4;
			case poly1:
				return 4;
			case poly2:
				return 4;
			case poly3:
				return 10;
		}
		return super.getShapeNPoints(_shape, _shapeindex );
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeClosed(int _shape, int _shapeindex) {
		switch( _shape ) {
			case poly5:
				return true;
			case poly4:
				return true;
			case poly:
				return true;
			case poly1:
				return true;
			case poly2:
				return true;
			case poly3:
				return true;
		}
		return super.isShapeClosed(_shape, _shapeindex );
	}

	/**
	 * These arrays are built once when the class is initialised, and the getters return the same
	 * array instances on every call, so writing into one changes the drawing for every instance.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _poly5_pointsDX = _poly5_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _poly5_pointsDY = _poly5_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _poly4_pointsDX = _poly4_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _poly4_pointsDY = _poly4_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDX = _poly_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _poly_pointsDY = _poly_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _poly1_pointsDX = _poly1_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _poly1_pointsDY = _poly1_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _poly2_pointsDX = _poly2_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _poly2_pointsDY = _poly2_pointsDY_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _poly3_pointsDX = _poly3_pointsDX_xjal();
	@MireMexInternalCodegenAPI
	protected static final double[] _poly3_pointsDY = _poly3_pointsDY_xjal();

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int _shape, int _shapeindex) {
		switch( _shape ) {
			case poly5:
				return _poly5_pointsDX;
			case poly4:
				return _poly4_pointsDX;
			case poly:
				return _poly_pointsDX;
			case poly1:
				return _poly1_pointsDX;
			case poly2:
				return _poly2_pointsDX;
			case poly3:
				return _poly3_pointsDX;
		}
		return super.getShapePointsDx(_shape, _shapeindex );
	}
	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int _shape, int _shapeindex) {
		switch( _shape ) {
			case poly5:
				return _poly5_pointsDY;
			case poly4:
				return _poly4_pointsDY;
			case poly:
				return _poly_pointsDY;
			case poly1:
				return _poly1_pointsDY;
			case poly2:
				return _poly2_pointsDY;
			case poly3:
				return _poly3_pointsDY;
		}
		return super.getShapePointsDy(_shape, _shapeindex );
	}
	@Override
	@MireMexInternalCodegenAPI
	public Object getShapeText(int _shape, int _shapeindex) {
		switch( _shape ) {
			case textOutCount:
				return format(out.count );
			case textInCount:
				return format(in.count );
		}
		return super.getShapeText(_shape, _shapeindex );
	}
	@Override
	@MireMexInternalCodegenAPI
	public java.awt.Font getShapeFont(int _shape, int _shapeindex) {
		switch( _shape ) {
			case textOutCount:
				return _textOutCount_Font;
			case textInCount:
				return _textInCount_Font;
		}
		return super.getShapeFont(_shape, _shapeindex );
	}
	@Override
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int _shape, int _shapeindex) {
		switch( _shape ) {
			case textOutCount:
				return ALIGNMENT_LEFT;
			case textInCount:
				return ALIGNMENT_RIGHT;
		}
		return super.getShapeTextAlignment(_shape, _shapeindex );
	}
	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int _shape) {
		switch( _shape ) {
			case presentation:
				return null;
		}
		return super.getPersistentShape(_shape );
	}
	@MireMexInternalCodegenAPI
	private void drawModelElements_Ports_xjal(com.miremex.engine.presentation.Panel _panel, java.awt.Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		if( _isSuperClass && _publicOnly ) return;
		drawPort( _panel, _g, 50, 50, -10, -20, null, in);
		drawPort( _panel, _g, 100, 50, -10, -20, null, out);
	}
	@MireMexInternalCodegenAPI
	private void drawModelElements_Parameters_xjal(com.miremex.engine.presentation.Panel _panel, java.awt.Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		if( !_publicOnly ) {
			drawParameter( _panel, _g, 350, 50, 10, 0, "onEnter", null, 0x1000 );
		}
		if( !_publicOnly ) {
			drawParameter( _panel, _g, 350, 100, 10, 0, "onExit", null, 0x1000 );
		}
	}
	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(com.miremex.engine.presentation.Panel _panel, java.awt.Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		super.drawModelElements(_panel, _g, _publicOnly, true );
		drawModelElements_Ports_xjal( _panel, _g, _publicOnly, _isSuperClass );
		drawModelElements_Parameters_xjal( _panel, _g, _publicOnly, _isSuperClass );
	}
	@MireMexInternalCodegenAPI
	private boolean onClickModelAt_Ports_xjal(com.miremex.engine.presentation.Panel _panel, double _x,double _y, int _cnt, boolean _public, boolean _isSuperClass) {
		if( _isSuperClass && _public ) return false;
		if( modelElementContains( _x, _y, 50, 50 ) ) {
			_panel.addInspect( 50, 50, this, "in" );
			return true;
		}
		if( modelElementContains( _x, _y, 100, 50 ) ) {
			_panel.addInspect( 100, 50, this, "out" );
			return true;
		}
		return false;
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(com.miremex.engine.presentation.Panel _panel, double _x,double _y, int _cnt, boolean _public, boolean _isSuperClass) {
		if( onClickModelAt_Ports_xjal( _panel, _x, _y, _cnt, _public, _isSuperClass ) ) {
			return true;
		}
		return super.onClickModelAt(_panel, _x,_y, _cnt, _public, true );
	}

	/**
	 * Both ports are read by the monitor, the action, the counters and the indicator, and they are
	 * registered in onStartup and unregistered in onDestroy.
	 */
	public InPort in = new InPort(this);
	public OutPortPush out = new OutPortPush(this);

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 3028813240784295358L;

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf( com.miremex.engine.Port<?,?> _p ) {
		if( _p == this.in ) return "in";
		if( _p == this.out ) return "out";
		return super.getNameOf( _p );
	}

	/**
	 * Calls instantiateBaseStructureThis_xjal, which currently reaches only the empty
	 * setupReferences_xjal.
	 */
	public Unbatch( com.miremex.engine.Engine engine, com.miremex.engine.Agent owner, com.miremex.engine.AgentList<? extends Unbatch> ownerPopulation) {
		super( engine, owner, ownerPopulation );
		instantiateBaseStructureThis_xjal();
		
	}
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		setupReferences_xjal();
	}

	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		instantiateBaseStructureThis_xjal();
	}
	@MireMexInternalCodegenAPI
	private void instantiateBaseStructureThis_xjal() {
		setupReferences_xjal();
	}
	@MireMexInternalCodegenAPI
	private void setupReferences_xjal() {
	}

    /**
     * Unlike the constructor above, this one does not call instantiateBaseStructureThis_xjal;
     * instantiateBaseStructure_xjal below runs the superclass step first and then this class's
     * step.
     */
    public Unbatch() {
		// defaults
		super();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		// Runs the superclass creation first, then the empty plain-variable setup, then the
		// initial conditions registered for Unbatch.class.
		super.doCreate();
		setupPlainVariables_Unbatch_xjal();
		setupInitialConditions_xjal( Unbatch.class );
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal( AgentExtension _ext ) {
		if (_ext instanceof ExtAgentWithSpatialMetrics) {
			if (_ext instanceof ExtWithSpaceType) {
				double _value = (10.0 / getScale().pixelsPerUnit(METER) / 60);
			//conversion to model speed units:
			((ExtAgentWithSpatialMetrics)_ext).setSpeed(_value, MPS );
		}
	}

	}

    //// conditions!
	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		// Starts the monitor after the superclass has started, so the readiness test begins only
		// once the agent is running.
		super.doStart();
		this.inMonitor.start();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onStartup() {
		// Both ports are registered at startup, after the superclass startup.
		super.onStartup();
		this.in.register();
		this.out.register();
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		setupPlainVariables_Unbatch_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setupPlainVariables_Unbatch_xjal() {
	}

	@Override
	public AgentList<? extends Unbatch> getPopulation() {
		// Narrows the superclass result with an unchecked cast and does not check the element
		// type.
		return (AgentList<? extends Unbatch>) super.getPopulation();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<? extends Unbatch> agentsInRange(double range) {
		return (List<? extends Unbatch>) super.agentsInRange(range);
	}
	@SuppressWarnings("unchecked")
	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB( com.miremex.engine.EventOriginator _e ) {
		// inMonitor is excluded from database logging, and other originators are decided by the
		// superclass.
		if(_e == inMonitor) return false;
		return super.isLoggingToDB(_e);
	}
	public void onChange() {
		// Forwards the change notification to inMonitor after the superclass has handled it.
		super.onChange();
		inMonitor.onChange();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// The monitor and both ports are destroyed and unregistered before super.onDestroy runs.
		inMonitor.onDestroy();
		in.onDestroy();
		out.onDestroy();
		in.unregister();
		out.unregister();
		super.onDestroy();
	}

}
