package com.miremex.libraries.enterprise;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Port;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Hold is a block that prevents entities from moving along process logic.
 * The entity is not allowed to pass the block until it is unblocked.
 *
 */
public class Hold<T extends Entity> extends Agent {
@MireMexInternalCodegenAPI
private static final long serialVersionUID = 2497819010085399223L;

  /**
   * The mode defines how block's state is changed: manually by calls to the block's blocked/unblocked function,
   * or automatically after entities passed the block.
   */
  public int mode;
  /**
   * Default value for 'mode'
   */
  @MireMexInternalCodegenAPI
  public int _mode_DefaultValue_xjal(){ return MANUAL; }
  /**
   * Sets the value of {@link #mode} to the new one
   * and performs all the necessary changes for this.
   */
  public void set_mode( int v ) {
    // An equal value returns early, so neither change handler runs.
    if ( v == mode ) return;
    final int _old_ = mode;
    mode = v;
    onChange_mode_xjal( _old_ );
    onChange();
  }
  /**
      * Runs the change handler of 'mode' with the current value.
      * See {@link #set_mode(int)} for details
      */
  protected void onChange_mode() {
// Runs the handler with the current value, so it reports the same error as set_mode.
onChange_mode_xjal( mode );
  }
  /**
      * Invoked when 'mode' has been changed by calling set_mode()
      * See {@link #set_mode(int)} for details
      * @param _old_ - previous field value
      */
  @MireMexInternalCodegenAPI
  protected void onChange_mode_xjal(int _old_) {
    // Any change through set_mode reports an error. The new value is already stored in mode when
    // this handler runs.
    error(Messages.format(Messages.ERROR_CANNOT_BE_CHANGED_DYNAMICALLY,"mode"));
  }
  /**
   * Defines how many entities can pass the block in mode {@link #BLOCK_AFTER_N_ENTITIES} before it is automatically blocked.
   */
  public int nEntitiesForSelfBlock;
  /**
   * Default value for 'nEntitiesForSelfBlock'
   */
  @MireMexInternalCodegenAPI
  public int _nEntitiesForSelfBlock_DefaultValue_xjal(){ return 1; }
  /**
   * Sets the value of {@link #nEntitiesForSelfBlock} to the new one
   * and performs all the necessary changes for this.
   */
  public void set_nEntitiesForSelfBlock( int v ) {
    // An equal value returns early, so the counter is left unadjusted.
    if ( v == nEntitiesForSelfBlock ) return;
    final int _old_ = nEntitiesForSelfBlock;
    nEntitiesForSelfBlock = v;
    onChange_nEntitiesForSelfBlock_xjal( _old_ );
    onChange();
  }
  /**
      * Runs the change handler of 'nEntitiesForSelfBlock' with the current value.
      * See {@link #set_nEntitiesForSelfBlock(int)} for details
      */
  protected void onChange_nEntitiesForSelfBlock() {
onChange_nEntitiesForSelfBlock_xjal( nEntitiesForSelfBlock );
  }
  /**
      * Invoked when 'nEntitiesForSelfBlock' has been changed by calling set_nEntitiesForSelfBlock()
      * See {@link #set_nEntitiesForSelfBlock(int)} for details
      * @param _old_ - previous field value
      */
  @MireMexInternalCodegenAPI
  protected void onChange_nEntitiesForSelfBlock_xjal(int _old_) {
    // Shifts the remaining allowance by the change, so entities already passed still count.
    // Example: n = 5 with 2 passed leaves 3. Setting n = 2 gives 3 + (2 - 5) = 0.
    selfBlockAfter += (nEntitiesForSelfBlock - _old_);
    // A zero or negative allowance blocks right away in self-blocking mode. In manual mode the
    // counter is simply refilled. A negative value left by block() stays until the next unblock
    // refills it.
    if (selfBlockAfter <= 0) {
      if (mode == BLOCK_AFTER_N_ENTITIES)
        block();
      else
        selfBlockAfter = nEntitiesForSelfBlock;
    }
  }
  /**
   * Defines whether the block is initially blocked or unblocked.
   */
  public boolean initiallyBlocked;
  /**
   * Default value for 'initiallyBlocked'
   */
  @MireMexInternalCodegenAPI
  public boolean _initiallyBlocked_DefaultValue_xjal(){ return false; }
  /**
   * Sets the value of {@link #initiallyBlocked} to the new one
   * and performs all the necessary changes for this.
   */
  public void set_initiallyBlocked( boolean v ) {
    // An equal value returns early. Even a real change only stores the flag, because the handler
    // is empty.
    if ( v == initiallyBlocked ) return;
    final boolean _old_ = initiallyBlocked;
    initiallyBlocked = v;
    onChange_initiallyBlocked_xjal( _old_ );
    onChange();
  }
  /**
      * Runs the change handler of 'initiallyBlocked' with the current value.
      * See {@link #set_initiallyBlocked(boolean)} for details
      */
  protected void onChange_initiallyBlocked() {
onChange_initiallyBlocked_xjal( initiallyBlocked );
  }
  /**
      * Invoked when 'initiallyBlocked' has been changed by calling set_initiallyBlocked()
      * See {@link #set_initiallyBlocked(boolean)} for details
      * @param _old_ - previous field value
      */
  @MireMexInternalCodegenAPI
  protected void onChange_initiallyBlocked_xjal(boolean _old_) {
  }
  /**
   * This function is called when entity entered the block.
   * @param entity - this entity
   */
  public void onEnter( T entity ) {
  }
/**
  * Sets value of each parameter of the agent to its default value, described in its parameter field.
  * @see Agent#setParametersToDefaultValues()
  */
public @Override void setParametersToDefaultValues()
{
  // Parent defaults are applied first, then this block's own parameters.
  super.setParametersToDefaultValues();
  mode = _mode_DefaultValue_xjal();
  nEntitiesForSelfBlock = _nEntitiesForSelfBlock_DefaultValue_xjal();
  initiallyBlocked = _initiallyBlocked_DefaultValue_xjal();
}
/**
  * Sets the specified parameter to the specified value, triggering the 'onChange' handler if requested.
  * @see Agent#setParameter(String, Object, boolean)
  */
public @Override boolean setParameter(String name, Object value, boolean callOnChange)
{
  // Dispatch is by String.hashCode of the name, with equals guarding against collisions. Renaming
  // a parameter means changing both the case constant and the string.
  switch( name.hashCode() ) {
    case -2110711589:
      if ( !name.equals( "initiallyBlocked" ) ) break;
      // With callOnChange the setter runs, including its early return on an equal value and the
      // change handlers. Otherwise the field is written directly, with no handlers. A null value
      // fails on unboxing.
      if ( callOnChange ) set_initiallyBlocked( (Boolean)value ); 
      else initiallyBlocked = (Boolean)value;
      return true;
    case 3357091:
      if ( !name.equals( "mode" ) ) break;
      // Any Number is accepted and truncated by intValue(), so 1.9 becomes 1.
      if ( callOnChange ) set_mode( ((Number)value).intValue() ); 
      else mode = ((Number)value).intValue();
      return true;
    case 893668807:
      if ( !name.equals( "nEntitiesForSelfBlock" ) ) break;
      // Writing directly with callOnChange false skips the allowance adjustment, so the counter
      // keeps its old value until the next unblock or startup.
      if ( callOnChange ) set_nEntitiesForSelfBlock( ((Number)value).intValue() ); 
      else nEntitiesForSelfBlock = ((Number)value).intValue();
      return true;
  }
  // Names not declared here, and hash hits whose equals check fails, fall through to the parent.
  return super.setParameter(name, value, callOnChange);
}
/**
  * Returns value of the specified parameter.
  * @see Agent#getParameter(String)
  */
@SuppressWarnings( "unchecked" )
public @Override<T> T getParameter(String name)
{
  // Uses the same hash-then-equals dispatch as setParameter, so the two must stay in step.
  switch( name.hashCode() ) {
    case -2110711589:
      if ( !name.equals( "initiallyBlocked" ) ) break;
      return (T)(Boolean)initiallyBlocked;
    case 3357091:
      if ( !name.equals( "mode" ) ) break;
      return (T)(Integer)mode;
    case 893668807:
      if ( !name.equals( "nEntitiesForSelfBlock" ) ) break;
      return (T)(Integer)nEntitiesForSelfBlock;
  }
  return super.getParameter(name);
}
/**
  * Returns array of the declared parameters' names.
  * @see Agent#getParameterNames()
  */
@MireMexInternalCodegenAPI
private static String[] parameterNames;
/**
 * Built once and cached statically, so every Hold instance shares this array. Callers must not
 * modify it.
 */
public @Override String[] getParameterNames()
{  if( parameterNames == null )
  {
    // Parent names come first, then this block's parameters in declaration order.
    List<String> list = new ArrayList<>( Arrays.asList( super.getParameterNames() ) );
    list.add( "mode" );
    list.add( "nEntitiesForSelfBlock" );
    list.add( "initiallyBlocked" );
    parameterNames = list.toArray( new String[list.size()] );
  }
  return parameterNames;
}
/**
 * Whether block is currently blocked.
 */
private boolean blocked;
/**
 * How many entities can still pass the block in mode {@link #BLOCK_AFTER_N_ENTITIES} before it is automatically blocked.
 */
private int selfBlockAfter;
/**
 * Manual mode.
 */
public static final  int MANUAL = 0;
/**
 * Block after n entities mode.
 */
public static final  int BLOCK_AFTER_N_ENTITIES = 1;
/**
 * Returns map name -> element_descriptor.
 */
@MireMexInternalCodegenAPI
private static Map<String, IElementDescriptor> elementDesciptors = null;
public @MireMexInternalCodegenAPI @Override Map<String, IElementDescriptor> getElementDesciptors()
{  if( elementDesciptors == null )
  {
    // Cached statically on first call and shared by all instances.
    elementDesciptors = createElementDescriptors( super.getElementDesciptors(), Hold.class );
  }
  return elementDesciptors;}
/**
 * Next free statechart element id.
 */
@MireMexInternalCodegenAPI
protected static final  short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
/**
 * Sets whether the block is blocked.
 * @param blocked Whether the block should be blocked.
 */
public void setBlocked(boolean blocked) {
  // Blocking only sets the flag. The output port sees it on its next pull and clears its own
  // readiness there.
  if( blocked ) {
    this.blocked = true;
  } else {
    this.blocked = false;
    // Unblocking always refills the self-block counter, in every mode, so each unblocked period
    // lets a full nEntitiesForSelfBlock entities through.
    selfBlockAfter = nEntitiesForSelfBlock;
    // Re-announces an entity that arrived while blocked, because its earlier notification was
    // dropped by the input port.
    if(in.isEntityReady())
      out.entityIsReady();
  }
}
/**
 * Returns whether the block is currently blocked.
 * @return Whether the block is currently blocked.
 */
public boolean isBlocked() {
  return blocked;
}
public @Override String toString() {    String str;
    str = getFullName() + ": Hold\n";
    str += Messages.get(Messages.TOSTR_STD_IN) + in + "\n";
    str += Messages.get(Messages.TOSTR_STD_OUT) + out + "\n";
    str += Messages.get(Messages.TOSTR_STATE) + ( blocked ? Messages.get(Messages.TOSTR_BLOCKED) : Messages.get(Messages.TOSTR_NOT_BLOCKED) );
return (  str );}
/**
 * Blocks the block.
 */
public void block() {
  setBlocked(true);
}
/**
 * Unblocks the block.
 */
public void unblock() {
  setBlocked(false);
}
@MireMexInternalCodegenAPI
protected static final  Font _textOutCount_Font = new Font( "SansSerif", Font.PLAIN, 8 );
@MireMexInternalCodegenAPI
protected static final  Font _textInCount_Font = _textOutCount_Font;
  /**
   * textOutCount
   */
  protected static final int textOutCount = 1;
  /**
   * textInCount
   */
  protected static final int textInCount = 2;
  /**
   * line
   */
  protected static final int line = 3;
  /**
   * poly
   */
  protected static final int poly = 4;
  /**
   * oval
   */
  protected static final int oval = 5;
  /**
   * rect
   */
  protected static final int rect = 6;
  /**
   * clickSensitiveArea
   */
  protected static final int clickSensitiveArea = 7;
@MireMexInternalCodegenAPI
protected static final int _SHAPE_NEXT_ID_xjal = 8;
@MireMexInternalCodegenAPI
protected static final int[] _presentation_content = {

};
  protected static final int presentation = 0;
    public @MireMexInternalCodegenAPI boolean isPublicPresentationDefined() {return false;}
  public @Override @MireMexInternalCodegenAPI boolean isEmbeddedAgentPresentationVisible(Agent a)
  {
    return super.isEmbeddedAgentPresentationVisible( a );
  }
@MireMexInternalCodegenAPI
protected static final int[] _icon_content = {1,2,3,4,5,6,7};

  protected static final int icon = -1;
@MireMexInternalCodegenAPI
protected static final double[] _poly_pointsDX_xjal() {
  // Triangle vertices relative to the shape origin: (0,0), (6,4), (0,8), an arrow pointing right.
  return new double[]{0, 6.0,0};
}
@MireMexInternalCodegenAPI
protected static final double[] _poly_pointsDY_xjal() {
  return new double[]{0,4.0,8};
}
/**
 * Method being called after mouse click inside of the shape.
 * @param shape - shape ID (i.e. {@link #rect} or {@link #oval} etc.)
 * @param index - shape index for the {@link #getShapePointsDx(int, int)}
 * @param clickx - x coord of click
 * @param clicky - y coord of click
 * @return true if event processed successfully, false if it should be passed to parent or other shapes
 * after this group handling
 */
public @Override @MireMexInternalCodegenAPI boolean onShapeClick( int shape, int index, double clickx, double clicky )
{
  switch (shape) {
    case clickSensitiveArea:
    {
      // Clicks inside this area are consumed and not passed to the parent.
      return true;
    }
    default:
      return super.onShapeClick( shape, index, clickx, clicky );
  }
}
/**
 * Return list of child shapes of the shape group
 * @param shape - shape id(i.e. presentation id of group)
 * @return array of inherited child shapes, or null if shape is not group of shapes
 */
public @Override @MireMexInternalCodegenAPI int[] getShapeGroupContent( int shape ) {
  switch( shape ) {
    case presentation:
      return _presentation_content;
    case icon:
      return _icon_content;
    default:
      return super.getShapeGroupContent( shape );
  }
}
/**
 * Registering name of shape. Used for drawing different message(errors) etc.
 * @param shape shape id
 * @return name of shape (should not contain spaces etc, just first capital letter)
 */
public @Override @MireMexInternalCodegenAPI String getNameOfShape( int shape )
{
  switch (shape) {
    case textOutCount:
      return "textOutCount";
    case textInCount:
      return "textInCount";
    case line:
      return "line";
    case poly:
      return "poly";
    case oval:
      return "oval";
    case rect:
      return "rect";
    case clickSensitiveArea:
      return "clickSensitiveArea";
    default:
      return super.getNameOfShape( shape );
  }
}
/**
 * Return shape type id, constants are defined in presentation.ShapeType
 * @return shape id
 */
public @Override @MireMexInternalCodegenAPI ShapeType getShapeType( int shape ) {
  switch( shape ) {
    case presentation:
      return SHAPE_GROUP;
    case icon:
      return SHAPE_GROUP;
    case textOutCount:
      return SHAPE_TEXT;
    case textInCount:
      return SHAPE_TEXT;
    case line:
      return SHAPE_LINE;
    case poly:
      return SHAPE_POLYLINE;
    case oval:
      return SHAPE_OVAL;
    case rect:
      return SHAPE_RECTANGLE;
    case clickSensitiveArea:
      return SHAPE_ROUNDED_RECTANGLE;
      default:
        return super.getShapeType( shape );
  }
}
/**
 * Return flag of shape visibility, can be used for blinking shapes, etc
 * i.e. different appearance depending on agent state if you don't want to
 * write separate shape.
 * @return isVisible
 */
public @Override @MireMexInternalCodegenAPI boolean isShapeVisible( int shape ) {
  switch( shape ) {
    case poly:
      // The triangle shows while unblocked. The red circle and white bar, defined below, replace
      // it while blocked.
      return !blocked;
    case oval:
      return blocked;
    case rect:
      return blocked;
      default:
        return super.isShapeVisible( shape );
  }
}
/**
 * Return left x coord of shape
 * @param shape - type of shape (i.e. rectangle etc)
 * @param index (if several) of simple shape
 * @return x
 */
public @Override @MireMexInternalCodegenAPI double getShapeX( int shape, int index ) {
  switch( shape ) {
    case textOutCount:
      // Every coordinate is offset by 63 in x and 50 in y, the icon's local origin.
      return 7 + 63;
    case textInCount:
      return -3 + 63;
    case line:
      return -8 + 63;
    case poly:
      return 0 + 63;
    case oval:
      return 2 + 63;
    case rect:
      return 0 + 63;
    case clickSensitiveArea:
      return -8 + 63;
      default:
        return super.getShapeX( shape, index );
  }
}
/**
 * Return top y coord of shape
 * @param shape - type of shape (i.e. rectangle etc)
 * @param index (if several) of simple shape
 * @return y
 */
public @Override @MireMexInternalCodegenAPI double getShapeY( int shape, int index ) {
  switch( shape ) {
    case textOutCount:
      return 6 + 50;
    case textInCount:
      return 6 + 50;
    case line:
      return 0 + 50;
    case poly:
      return -4 + 50;
    case oval:
      return 0 + 50;
    case rect:
      return -1 + 50;
    case clickSensitiveArea:
      return -10 + 50;
      default:
        return super.getShapeY( shape, index );
  }
}
/**
 * Return shape line color.
 * null means no line should be drawn
 * @param shape - type of shape (i.e. rectangle etc)
 * @param index (if several) of simple shape
 * @return color
 */
public @Override @MireMexInternalCodegenAPI Color getShapeLineColor( int shape, int index ) {
  switch( shape ) {
    case line:
      return UtilitiesColor.black;
    case poly:
      return null;
    case oval:
      return null;
    case rect:
      return null;
    case clickSensitiveArea:
      return null;
      default:
        return super.getShapeLineColor( shape, index );
  }
}
/**
 * Return shape fill color
 * null means no fill needed
 * @param shape - type of shape (i.e. rectangle etc)
 * @param index (if several) of simple shape
 * @return color
 */
public @Override @MireMexInternalCodegenAPI Color getShapeFillColor( int shape, int index ) {
  switch( shape ) {
    case textOutCount:
      return UtilitiesColor.royalBlue;
    case textInCount:
      return UtilitiesColor.royalBlue;
    case poly:
      return UtilitiesColor.black;
    case oval:
      return UtilitiesColor.red;
    case rect:
      return UtilitiesColor.white;
      default:
        return super.getShapeFillColor( shape, index );
  }
}
/**
 * Return shape line style
 * null means no line
 * @param shape - type of shape (i.e. rectangle etc)
 * @param index (if several) of simple shape
 * @return LineStyle line style
 */
public @Override @MireMexInternalCodegenAPI LineStyle getShapeLineStyle( int shape, int index ) {
  switch( shape ) {
    case line:
      return LINE_STYLE_SOLID;
    case poly:
      return LINE_STYLE_SOLID;
    case oval:
      return LINE_STYLE_SOLID;
    case rect:
      return LINE_STYLE_SOLID;
    case clickSensitiveArea:
      return LINE_STYLE_SOLID;
      default:
        return super.getShapeLineStyle( shape, index );
  }
}
/**
 * Returns shape line relative delta X for drawing shape line
 * @param shape - type of shape (i.e. rectangle etc)
 * @param index (if several) of simple shape
 * @return line dx
 */
public @Override @MireMexInternalCodegenAPI double getShapeLineDx( int shape, int index ) {
  switch( shape ) {
    case line:
      return 20;
      default:
        return super.getShapeLineDx( shape, index );
  }
}
/**
 * Returns shape line relative delta Y for drawing shape line
 * @param shape - type of shape (i.e. rectangle etc)
 * @param index (if several) of simple shape
 * @return line dy
 */
public @Override @MireMexInternalCodegenAPI double getShapeLineDy( int shape, int index ) {
  switch( shape ) {
    case line:
      return 0;
      default:
        return super.getShapeLineDy( shape, index );
  }
}
/**
 * Return shape width for drawing(for shapes which require width(rectangle etc))
 * @param shape - type of shape (i.e. rectangle etc)
 * @param index (if several) of simple shape
 * @return width
 */
public @Override @MireMexInternalCodegenAPI double getShapeWidth( int shape, int index ) {
  switch( shape ) {
    case oval:
      // Width is twice the radius returned below, so the oval is 8 by 8.
      return 4 * 2;
    case rect:
      return 4;
    case clickSensitiveArea:
      // A 20 by 20 area with corner radius 5. Its top-left sits 8 left of and 10 above the icon
      // origin.
      return 10 * 2;
      default:
        return super.getShapeWidth( shape, index );
  }
}
/**
 * Return shape height for drawing(for shapes that require height, (like Rectangle))
 * @param shape - type of shape (i.e. rectangle etc)
 * @param index (if several) of simple shape
 * @return height
 */
public @Override @MireMexInternalCodegenAPI double getShapeHeight( int shape, int index ) {
  switch( shape ) {
    case oval:
      return 4 * 2;
    case rect:
      return 2;
    case clickSensitiveArea:
      return 10 * 2;
      default:
        return super.getShapeHeight( shape, index );
  }
}
/**
 * Return X - radius of shape scaled by X, for example oval
 * @param shape - type of shape (i.e. rectangle etc)
 * @param index (if several) of simple shape
 * @return radius x
 */
public @Override @MireMexInternalCodegenAPI double getShapeRadiusX( int shape, int index ) {
  switch( shape ) {
    case oval:
      return 4;
    case clickSensitiveArea:
      return 5;
      default:
        return super.getShapeRadiusX( shape, index );
  }
}
/**
 * Return Y - radius of shape scaled by Y, for example oval
 * @param shape - type of shape (i.e. rectangle etc)
 * @param index (if several) of simple shape
 * @return radius y
 */
public @Override @MireMexInternalCodegenAPI double getShapeRadiusY( int shape, int index ) {
  switch( shape ) {
    case oval:
      // The Y radius is taken from the X radius, so the oval stays a circle.
      return getShapeRadiusX( shape, index );
    case clickSensitiveArea:
      return 5;
      default:
        return super.getShapeRadiusY( shape, index );
  }
}
/**
 * Return quantity of points in shape, this poly shape has. Used for poly, lines etc
 * @param shape - type of shape (i.e. rectangle etc)
 * @param index (if several) of simple shape
 * @return array of shape points count
 */
public @Override @MireMexInternalCodegenAPI int getShapeNPoints( int shape, int index ) {
  switch( shape ) {
    case poly:
      // Must match the length of both point arrays, which is 3.
      return 3;
      default:
        return super.getShapeNPoints( shape, index );
  }
}
@MireMexInternalCodegenAPI
protected static final double[] _poly_pointsDX = _poly_pointsDX_xjal();
@MireMexInternalCodegenAPI
protected static final double[] _poly_pointsDY = _poly_pointsDY_xjal();
/**
 * Returns points of ordinary shape used for drawing additional points, for example poly line or another
 * shapes that can draw line between points
 * @param shape - type of shape (i.e. PolyLine)
 * @param index (if several) of simple shape
 * @return local shape point dX
 */
public @Override @MireMexInternalCodegenAPI double[] getShapePointsDx( int shape, int index ) {
  switch( shape ) {
    case poly:
      return _poly_pointsDX;
      default:
        return super.getShapePointsDx( shape, index );
  }
}
/**
 * See getShapePointsDx
 * @param shape
 * @param index
 * @return local shape point dY
 */
public @Override @MireMexInternalCodegenAPI double[] getShapePointsDy( int shape, int index ) {
  switch( shape ) {
    case poly:
      return _poly_pointsDY;
      default:
        return super.getShapePointsDy( shape, index );
  }
}
/**
 * return text if shape has assigned text(Label, TextField etc)
 * @param shape - simple or group shape
 * @param index - index of shape when shape is group and contain more then 1 shape from following group
 * @return text
 */
public @Override @MireMexInternalCodegenAPI Object getShapeText( int shape, int index ) {
  switch( shape ) {
    case textOutCount:
      // The output counter sits right of the icon and is left-aligned. The input counter sits left
      // of it and is right-aligned, as set below.
      return format( out.count );
    case textInCount:
      return format( in.count );
      default:
        return super.getShapeText( shape, index );
  }
}
/**
 * Return shape font, must be implemented for TextField, Label, etc
 * for group shapes: simple shapes inside will retrieve parent group font if they don't have own fonts
 * @param shape - simple or group shape
 * @param index - index of shape when shape is group and contain more then 1 shape from following group
 * @return font
 */
public @Override @MireMexInternalCodegenAPI Font getShapeFont( int shape, int index ) {
  switch( shape ) {
    case textOutCount:
      return _textOutCount_Font;
    case textInCount:
      return _textInCount_Font;
      default:
        return super.getShapeFont( shape, index );
  }
}
/**
 * Return text aligning relatively of left x coordinate and font descent base point
 * @param shape - shape id(i.e. presentation id of group)
 * @param index of section
 */
public @Override @MireMexInternalCodegenAPI TextAlignment getShapeTextAlignment( int shape, int index ) {
  switch( shape ) {
    case textOutCount:
      return ALIGNMENT_LEFT;
    case textInCount:
      return ALIGNMENT_RIGHT;
      default:
        return super.getShapeTextAlignment( shape, index );
  }
}
public @Override @MireMexInternalCodegenAPI Object getPersistentShape(int shape) {
  switch( shape ) {
    case presentation:
      // Returns null for this group instead of deferring to the parent.
      return null;
      default:
        return super.getPersistentShape( shape );
  }
}
@MireMexInternalCodegenAPI
private void drawModelElements_Ports(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass){
// Ports are skipped only when drawing as a superclass and limited to public elements.
if( isSuperClass && publicOnly ) return;
 this.drawPort(panel, g,
  50,
  50,
  -10,
  -20,
  null,
  this.in);

 this.drawPort(panel, g,
  80,
  50,
  -10,
  -20,
  null,
  this.out);

}

@MireMexInternalCodegenAPI
private void drawModelElements_Parameters(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass){
if( !publicOnly ) this.drawParameter(panel, g,
  350,
  100,
  10,
  0,
  "mode",this.mode,
  0);
if( !publicOnly ) this.drawParameter(panel, g,
  370,
  160,
  10,
  0,
  "nEntitiesForSelfBlock",this.nEntitiesForSelfBlock,
  0);
if( !publicOnly ) this.drawParameter(panel, g,
  350,
  200,
  10,
  0,
  "initiallyBlocked",this.initiallyBlocked,
  0);
if( !publicOnly ) this.drawParameter(panel, g,
  350,
  50,
  10,
  0,
  "onEnter",null,
  4096);

}

@MireMexInternalCodegenAPI
private void drawModelElements_PlainVariables(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass){
if( !publicOnly ) this.drawPlainVariable(panel, g,
  360,
  120,
  10,
  0,
  "MANUAL", MANUAL,
  true);
if( !publicOnly ) this.drawPlainVariable(panel, g,
  360,
  140,
  10,
  0,
  "BLOCK_AFTER_N_ENTITIES", BLOCK_AFTER_N_ENTITIES,
  true);

}

@MireMexInternalCodegenAPI
private void drawModelElements_Functions(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass){
if( !publicOnly ) this.drawFunction(panel, g,
  550,
  50,
  10,
  0,
  "setBlocked");
if( !publicOnly ) this.drawFunction(panel, g,
  550,
  100,
  10,
  0,
  "isBlocked");
if( !publicOnly ) this.drawFunction(panel, g,
  550,
  200,
  10,
  0,
  "block");
if( !publicOnly ) this.drawFunction(panel, g,
  550,
  250,
  10,
  0,
  "unblock");

}

public @Override @MireMexInternalCodegenAPI void drawModelElements(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass) {
  // The parent draws as a superclass, and this class's elements are drawn after it.
  super.drawModelElements(panel, g, publicOnly, true);
this.drawModelElements_Ports(panel, g, publicOnly, isSuperClass);
this.drawModelElements_Parameters(panel, g, publicOnly, isSuperClass);
this.drawModelElements_PlainVariables(panel, g, publicOnly, isSuperClass);
this.drawModelElements_Functions(panel, g, publicOnly, isSuperClass);
}
@MireMexInternalCodegenAPI
private boolean onClickModelAt_Parameters( Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass){
if( !publicOnly && modelElementContains(x, y, 
  350,
  100)){ 
  panel.addInspect( 
  350,
  100
, this, "mode" );
return true;
 };

if( !publicOnly && modelElementContains(x, y, 
  370,
  160)){ 
  panel.addInspect( 
  370,
  160
, this, "nEntitiesForSelfBlock" );
return true;
 };

if( !publicOnly && modelElementContains(x, y, 
  350,
  200)){ 
  panel.addInspect( 
  350,
  200
, this, "initiallyBlocked" );
return true;
 };

return false;
}

@MireMexInternalCodegenAPI
private boolean onClickModelAt_PlainVariables( Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass){
if( !publicOnly && modelElementContains(x, y, 
  360,
  120)){ 
  panel.addInspect( 
  360,
  120
, this, "MANUAL" );
return true;
 };

if( !publicOnly && modelElementContains(x, y, 
  360,
  140)){ 
  panel.addInspect( 
  360,
  140
, this, "BLOCK_AFTER_N_ENTITIES" );
return true;
 };

return false;
}

@MireMexInternalCodegenAPI
private boolean onClickModelAt_Ports( Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass){
// Port clicks are ignored under the same condition that skips drawing the ports.
if( isSuperClass && publicOnly ) return false;
if( modelElementContains(x, y,
  50,
  50)){
  panel.addInspect(
  50,
  50, this, "in" );
  return true;
}

if( modelElementContains(x, y,
  80,
  50)){
  panel.addInspect(
  80,
  50, this, "out" );
  return true;
}

return false;
}

public @Override @MireMexInternalCodegenAPI boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass) {
// The first handler that claims the click wins: parameters, then constants, then ports.
if( onClickModelAt_Parameters( panel,  x,  y, clickCount,  publicOnly,  isSuperClass)) return true;
if( onClickModelAt_PlainVariables( panel,  x,  y, clickCount,  publicOnly,  isSuperClass)) return true;
if( onClickModelAt_Ports( panel,  x,  y, clickCount,  publicOnly,  isSuperClass)) return true;


  // The parent is consulted as a superclass only when no element of this block was hit.
  return super.onClickModelAt(panel, x, y, clickCount, publicOnly, true);
}
/**
 * Input port of the block.
 */
public InPort in = new InPort( this ) {
  /** 
   * Passes the readiness of an incoming entity on to the output port unless the block is blocked.
   */
  @Override
@SuppressWarnings( { "unchecked", "rawtypes" } )
  protected void entityIsReady()
  {
    // A readiness notification that arrives while blocked is dropped, not queued.
    // setBlocked(false) must ask the input port again, or a waiting entity would stay stuck.
    if(!blocked) out.entityIsReady();
  }

@MireMexInternalCodegenAPI
private static final long serialVersionUID = 3899672731155574296L;
};

/**
 * Output port of the block.
 */
public OutPort out = new OutPort( this ) {
  /** 
   * Takes the next entity from the input port unless the block is blocked.
   * In mode {@link #BLOCK_AFTER_N_ENTITIES} the block blocks itself once the allowed number of entities has passed.
   * @return the entity passing the block, or null if none can pass now
   */
  @Override
@SuppressWarnings( { "unchecked", "rawtypes" } )
  protected Entity getEntity()
  {
    // While blocked, nothing leaves and readiness is cleared. The input port also stops forwarding
    // readiness at this point, so only setBlocked(false) restarts the flow.
    if( blocked )
    {
      ready = false;
      return null;
    }

     // Pulls the waiting entity through the input port. A null result means nothing was actually
     // available, and readiness is cleared so no further pull is announced.
     T holdEntity = (T)(in.getEntity());

    if(holdEntity != null)
    {
      // onEnter runs before the entity leaves and before the count grows. When it runs, the entity
      // is already taken from the input port.
      onEnter(holdEntity);
      count++;

      if(mode == BLOCK_AFTER_N_ENTITIES)
      {
        selfBlockAfter--;

        // The entity that brings the counter to zero still passes, and the block closes behind it.
        // With nEntitiesForSelfBlock = 3 the third entity leaves, then the block blocks. The check
        // is for exactly zero, so a counter already at or below zero never triggers it here.
        if (selfBlockAfter == 0)
        {
          setBlocked(true);
          // Readiness stays false even if more entities wait. Unblocking calls in.isEntityReady()
          // and re-announces, so nothing is lost.
          ready = false;                     // possibility of transfer will be detected when unblocked
          return holdEntity;
        }
      }

      // Readiness mirrors whether another entity is already waiting at the input, so consecutive
      // entities can be pulled without a new notification.
      ready = in.isEntityReady();
      return holdEntity;
    }
    else
    {
      ready = false;
      return null;
    }
  }
    
  /** 
   * Connects the given port and, if an entity is already ready, announces it again.
   */
  @Override
  protected void addConnectedPort( EnterpriseLibraryPort connectedPort )
  {
    super.addConnectedPort(connectedPort);
    // A newly connected port may have missed the earlier readiness announcement, so it is sent
    // again when an entity is already pending.
    if(ready)
      entityIsReady();
  }

@MireMexInternalCodegenAPI
private static final long serialVersionUID = -5008371165038850606L;
};

public @Override @MireMexInternalCodegenAPI String getNameOf( Port<?, ?> port )
{
  // Ports are matched by identity against the two fields.
  if ( port == in ) return "in";
  if ( port == out ) return "out";
  return super.getNameOf( port );
}

/**
* Java constructor of the agent Hold.
 * @param engine - unique engine of the model
 * @param owner - owner of this agent
 * @param ownerPopulation - owner population of this agent
*/
public Hold( Engine engine, Agent owner, AgentList<? extends Hold> ownerPopulation) { 
  super( engine, owner, ownerPopulation);
  instantiateBaseStructureThis();
}
public @Override @MireMexInternalCodegenAPI void onOwnerChanged_xjal() {
  super.onOwnerChanged_xjal();
  setupReferences();
}
public @Override @MireMexInternalCodegenAPI void instantiateBaseStructure_xjal() {
  super.instantiateBaseStructure_xjal();
  instantiateBaseStructureThis(); }
@MireMexInternalCodegenAPI
private void instantiateBaseStructureThis() {

  setupReferences();

}
@MireMexInternalCodegenAPI
private void setupReferences()
{}

public Hold()	{		
}

/**
* Java constructor allowing to create agent, setting all of its parameters
*/
public Hold(int mode, int nEntitiesForSelfBlock, boolean initiallyBlocked) { 
  // The parameters are marked as set before the fields are assigned directly. No change handlers
  // run here.
  markParametersAreSet();
  this.mode = mode;
  this.nEntitiesForSelfBlock = nEntitiesForSelfBlock;
  this.initiallyBlocked = initiallyBlocked;
}
public @Override @MireMexInternalCodegenAPI void doCreate() {
  super.doCreate();
  setupPlainVariables_Hold();
setupInitialConditions_xjal(Hold.class);
}
@MireMexInternalCodegenAPI
public void setupExt_xjal(AgentExtension ext) {
  // Speed is set only when the extension implements both interfaces.
  if (ext instanceof ExtAgentWithSpatialMetrics && (Object)ext instanceof ExtWithSpaceType){
// Set the speed of the agent (expressed here in the default time and space units)
  double value = (10.)/ getScale().pixelsPerUnit(METER)/ (60.);
  ((ExtAgentWithSpatialMetrics)ext).setSpeed(value, MPS);
  }
}
public @Override @MireMexInternalCodegenAPI void doStart() {
  super.doStart();
 }

public @Override @MireMexInternalCodegenAPI void onStartup() {
  super.onStartup();
  // The ports are registered here and unregistered in onDestroy, so each call to one has a
  // matching call to the other.
  in.register();
  out.register();
  // The blocked state and counter are set from parameters only at startup. A later
  // set_initiallyBlocked has no effect on blocked, since its handler is empty.
  blocked = initiallyBlocked;
  selfBlockAfter = nEntitiesForSelfBlock;
}

/**
* Sets each plain variable of the agent to its default value (the one, described in the plain variables field).
*/
public @MireMexInternalCodegenAPI void setupPlainVariables_xjal() {
  setupPlainVariables_Hold();
}
@MireMexInternalCodegenAPI
private void setupPlainVariables_Hold() {
  // These are placeholder values only; onStartup overwrites both from the parameters.
  blocked = false;
  selfBlockAfter = 0;
}
public RestrictedAreaStart get_RestrictedAreaStart()
{
  Agent owner = getOwner();
  // Returns null unless the owner is of that type.
  return owner instanceof RestrictedAreaStart ? (RestrictedAreaStart)owner : null;
}
public Assembler get_Assembler()
{
  Agent owner = getOwner();
  // Returns null unless the owner is of that type.
  return owner instanceof Assembler ? (Assembler)owner : null;
}
public @Override AgentList<? extends Hold> getPopulation()
{
  return (AgentList< ? extends Hold >)super.getPopulation();
}
public @Override List<? extends Hold> agentsInRange(double range)
{
  return (List< ? extends Hold >)super.agentsInRange( range );
}
 public @Override @MireMexInternalCodegenAPI void onDestroy() {
  // The ports are destroyed and unregistered before the parent is torn down.
  in.onDestroy();
  out.onDestroy();
  in.unregister();
  out.unregister();
  super.onDestroy();
}



}
