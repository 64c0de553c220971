package com.miremex.libraries.enterprise;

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
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class Clock extends Agent {

/**
 * Background color of the clock face.
 *
 * @see #set_backgroundColor(Color)
 * @see #getParameter(String)
 * @see #setParameter(String, Object, boolean)
 */

public java.awt.Color backgroundColor;
/**
 * Default value for {@link #backgroundColor}.
 *
 * @see #backgroundColor
 * @see #set_backgroundColor(Color)
 * @see UtilitiesColor#ghostWhite
 */
@MireMexInternalCodegenAPI
public java.awt.Color _backgroundColor_DefaultValue_xjal() 
{
	Clock self = this;
	return UtilitiesColor.ghostWhite;
}

/**
 * Background color of the clock face.
 * 
 * @see #backgroundColor
 * @see #_backgroundColor_DefaultValue_xjal()
 */
public void set_backgroundColor(java.awt.Color backgroundColor)  {
	// Compares references, not equals(), so a different Color instance with the same RGB value
	// still counts as a change and fires the callbacks.
	if( backgroundColor == this.backgroundColor )
		return;

	// The previous value is captured before the field is overwritten so the per-field callback can
	// see it; the generic onChange() runs after the field-specific one.
	java.awt.Color _oldValue_xjal = this.backgroundColor;
	this.backgroundColor = backgroundColor;
	onChange_backgroundColor_xjal(_oldValue_xjal);
	onChange();
}

/**
 * Called when value {@link #backgroundColor} has been changed.
 * @see #set_backgroundColor(Color)
 * @see #backgroundColor
 */
@MireMexInternalCodegenAPI
protected void onChange_backgroundColor_xjal(java.awt.Color oldValue)
{
}

protected void onChange_backgroundColor()
{
	onChange_backgroundColor_xjal(backgroundColor);
}

/**
 * Border line color of the clock face.
 *
 * @see #set_borderColor(Color)
 * @see #getParameter(String)
 * @see #setParameter(String, Object, boolean)
 */

public java.awt.Color borderColor;
/**
 * Default value for {@link #borderColor}.
 *
 * @see #borderColor
 * @see #set_borderColor(Color)
 * @see UtilitiesColor#steelBlue
 */
@MireMexInternalCodegenAPI
public java.awt.Color _borderColor_DefaultValue_xjal() 
{
	Clock self = this;
	return UtilitiesColor.steelBlue;
}

/**
 * Border line color of the clock face.
 * 
 * @see #borderColor
 * @see #_borderColor_DefaultValue_xjal()
 */
public void set_borderColor(java.awt.Color borderColor)  {
	if( borderColor == this.borderColor )
		return;

	java.awt.Color _oldValue_xjal = this.borderColor;
	this.borderColor = borderColor;
	onChange_borderColor_xjal(_oldValue_xjal);
	onChange();
}

/**
 * Called when value {@link #borderColor} has been changed.
 * @see #set_borderColor(Color)
 * @see #borderColor
 */
@MireMexInternalCodegenAPI
protected void onChange_borderColor_xjal(java.awt.Color oldValue)
{
}

protected void onChange_borderColor()
{
	onChange_borderColor_xjal(borderColor);
}

/**
 * Color of the hour marks on the clock face.
 *
 * @see #set_hourMarkColor(Color)
 * @see #getParameter(String)
 * @see #setParameter(String, Object, boolean)
 */

public java.awt.Color hourMarkColor;
/**
 * Default value for {@link #hourMarkColor}.
 *
 * @see #hourMarkColor
 * @see #set_hourMarkColor(Color)
 * @see UtilitiesColor#lightSteelBlue
 */
@MireMexInternalCodegenAPI
public java.awt.Color _hourMarkColor_DefaultValue_xjal() 
{
	Clock self = this;
	return UtilitiesColor.lightSteelBlue;
}

/**
 * Color of the hour marks on the clock face.
 * 
 * @see #hourMarkColor
 * @see #_hourMarkColor_DefaultValue_xjal()
 */
public void set_hourMarkColor(java.awt.Color hourMarkColor)  {
	if( hourMarkColor == this.hourMarkColor )
		return;

	java.awt.Color _oldValue_xjal = this.hourMarkColor;
	this.hourMarkColor = hourMarkColor;
	onChange_hourMarkColor_xjal(_oldValue_xjal);
	onChange();
}

/**
 * Called when value {@link #hourMarkColor} has been changed.
 * @see #set_hourMarkColor(Color)
 * @see #hourMarkColor
 */
@MireMexInternalCodegenAPI
protected void onChange_hourMarkColor_xjal(java.awt.Color oldValue)
{
}

protected void onChange_hourMarkColor()
{
	onChange_hourMarkColor_xjal(hourMarkColor);
}

/**
 * Color for text elements (e.g. day of week, date, time) on the clock face.
 *
 * @see #set_textColor(Color)
 * @see #getParameter(String)
 * @see #setParameter(String, Object, boolean)
 */

public java.awt.Color textColor;
/**
 * Default value for {@link #textColor}.
 *
 * @see #textColor
 * @see #set_textColor(Color)
 * @see UtilitiesColor#steelBlue
 */
@MireMexInternalCodegenAPI
public java.awt.Color _textColor_DefaultValue_xjal() 
{
	Clock self = this;
	return UtilitiesColor.steelBlue;
}

/**
 * Color for text elements (e.g. day of week, date, time) on the clock face.
 * 
 * @see #textColor
 * @see #_textColor_DefaultValue_xjal()
 */
public void set_textColor(java.awt.Color textColor)  {
	if( textColor == this.textColor )
		return;

	java.awt.Color _oldValue_xjal = this.textColor;
	this.textColor = textColor;
	onChange_textColor_xjal(_oldValue_xjal);
	onChange();
}

/**
 * Called when value {@link #textColor} has been changed.
 * @see #set_textColor(Color)
 * @see #textColor
 */
@MireMexInternalCodegenAPI
protected void onChange_textColor_xjal(java.awt.Color oldValue)
{
}

protected void onChange_textColor()
{
	onChange_textColor_xjal(textColor);
}

/**
 * Color of the minute and hour hands.
 *
 * @see #set_handsColor(Color)
 * @see #getParameter(String)
 * @see #setParameter(String, Object, boolean)
 */

public java.awt.Color handsColor;
/**
 * Default value for {@link #handsColor}.
 *
 * @see #handsColor
 * @see #set_handsColor(Color)
 * @see UtilitiesColor#black
 */
@MireMexInternalCodegenAPI
public java.awt.Color _handsColor_DefaultValue_xjal() 
{
	Clock self = this;
	return UtilitiesColor.black;
}

/**
 * Color of the minute and hour hands.
 * 
 * @see #handsColor
 * @see #_handsColor_DefaultValue_xjal()
 */
public void set_handsColor(java.awt.Color handsColor)  {
	if( handsColor == this.handsColor )
		return;

	java.awt.Color _oldValue_xjal = this.handsColor;
	this.handsColor = handsColor;
	onChange_handsColor_xjal(_oldValue_xjal);
	onChange();
}

/**
 * Called when value {@link #handsColor} has been changed.
 * @see #set_handsColor(Color)
 * @see #handsColor
 */
@MireMexInternalCodegenAPI
protected void onChange_handsColor_xjal(java.awt.Color oldValue)
{
}

protected void onChange_handsColor()
{
	onChange_handsColor_xjal(handsColor);
}

/**
 * Color of the second hand.
 *
 * @see #set_secondHandColor(Color)
 * @see #getParameter(String)
 * @see #setParameter(String, Object, boolean)
 */

public java.awt.Color secondHandColor;
/**
 * Default value for {@link #secondHandColor}.
 *
 * @see #secondHandColor
 * @see #set_secondHandColor(Color)
 * @see UtilitiesColor#fireBrick
 */
@MireMexInternalCodegenAPI
public java.awt.Color _secondHandColor_DefaultValue_xjal() 
{
	Clock self = this;
	return UtilitiesColor.fireBrick;
}

/**
 * Color of the second hand.
 * 
 * @see #secondHandColor
 * @see #_secondHandColor_DefaultValue_xjal()
 */
public void set_secondHandColor(java.awt.Color secondHandColor)  {
	if( secondHandColor == this.secondHandColor )
		return;

	java.awt.Color _oldValue_xjal = this.secondHandColor;
	this.secondHandColor = secondHandColor;
	onChange_secondHandColor_xjal(_oldValue_xjal);
	onChange();
}

/**
 * Called when value {@link #secondHandColor} has been changed.
 * @see #set_secondHandColor(Color)
 * @see #secondHandColor
 */
@MireMexInternalCodegenAPI
protected void onChange_secondHandColor_xjal(java.awt.Color oldValue)
{
}

protected void onChange_secondHandColor()
{
	onChange_secondHandColor_xjal(secondHandColor);
}

public void setParametersToDefaultValues() {
	// Superclass defaults are applied first so the assignments below take precedence for these
	// fields.
	super.setParametersToDefaultValues();
	backgroundColor = _backgroundColor_DefaultValue_xjal();
	borderColor = _borderColor_DefaultValue_xjal();
	hourMarkColor = _hourMarkColor_DefaultValue_xjal();
	textColor = _textColor_DefaultValue_xjal();
	handsColor = _handsColor_DefaultValue_xjal();
	secondHandColor = _secondHandColor_DefaultValue_xjal();
}

public boolean setParameter(String name, Object value, boolean callOnChanged) 
{
	switch(name)
	{
		case "backgroundColor":
			// With callOnChanged false the field is assigned directly and neither change callback
			// runs. A value that is not a Color throws ClassCastException; null is accepted.
			if (callOnChanged)
				set_backgroundColor((java.awt.Color) value);
			else
				backgroundColor = (java.awt.Color) value;
			return true;
		case "borderColor":
			if (callOnChanged)
				set_borderColor((java.awt.Color) value);
			else
				borderColor = (java.awt.Color) value;
			return true;
		case "hourMarkColor":
			if (callOnChanged)
				set_hourMarkColor((java.awt.Color) value);
			else
				hourMarkColor = (java.awt.Color) value;
			return true;
		case "textColor":
			if (callOnChanged)
				set_textColor((java.awt.Color) value);
			else
				textColor = (java.awt.Color) value;
			return true;
		case "handsColor":
			if (callOnChanged)
				set_handsColor((java.awt.Color) value);
			else
				handsColor = (java.awt.Color) value;
			return true;
		case "secondHandColor":
			if (callOnChanged)
				set_secondHandColor((java.awt.Color) value);
			else
				secondHandColor = (java.awt.Color) value;
			return true;
	}
	// Names not handled here are passed to the superclass; true is returned only for the six color
	// parameters handled above.
	return super.setParameter(name, value, callOnChanged);
}

public <T> T getParameter(String name) 
{
	switch(name)
	{
		case "backgroundColor":
			// Unchecked cast: if the caller's T is not a Color type, the ClassCastException
			// appears at the caller's assignment, not here.
			@SuppressWarnings("unchecked") T result1 = (T) backgroundColor;
			return result1;
		case "borderColor":
			@SuppressWarnings("unchecked") T result2 = (T) borderColor;
			return result2;
		case "hourMarkColor":
			@SuppressWarnings("unchecked") T result3 = (T) hourMarkColor;
			return result3;
		case "textColor":
			@SuppressWarnings("unchecked") T result4 = (T) textColor;
			return result4;
		case "handsColor":
			@SuppressWarnings("unchecked") T result5 = (T) handsColor;
			return result5;
		case "secondHandColor":
			@SuppressWarnings("unchecked") T result6 = (T) secondHandColor;
			return result6;
	}
	return super.getParameter(name);
}

/**
 * Returns the names of all parameters of this agent class.
 *
 * @return Names of all parameters of this agent class.
 * @see #getParameter(String)
 * @see #setParameter(String, Object, boolean)
 */
public String[] getParameterNames()
{
	// The name array is cached in a static field shared by all Clock instances and returned
	// itself, not as a copy, so callers must not modify it.
	String[] result = _parameterNames_xjal;
	if( result == null )
	{
		// Superclass names come first, then this class's six names in declaration order.
		List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
		list.add("backgroundColor");
		list.add("borderColor");
		list.add("hourMarkColor");
		list.add("textColor");
		list.add("handsColor");
		list.add("secondHandColor");
		result = list.toArray(new String[list.size()]);
		_parameterNames_xjal = result;
	}
	return result;
}

/**
 * Array of all parameter names of this agent class.
 * @see #getParameterNames()
 */
@MireMexInternalCodegenAPI
private static String[] _parameterNames_xjal;

/**
 * Map containing descriptors for all state chart states, transitions, plain variables, persistent variables, etc.
 * @see IElementDescriptor
 */
@MireMexInternalCodegenAPI
private static Map<java.lang.String,IElementDescriptor> elementDesciptors_xjal = null;
@Override
@MireMexInternalCodegenAPI
public Map<String, IElementDescriptor> getElementDesciptors() {
	// Built lazily once per class and shared by all instances; concurrent first calls may each
	// build the map, and the last write wins.
	if (elementDesciptors_xjal == null) {
		elementDesciptors_xjal = createElementDescriptors(super.getElementDesciptors(), Clock.class);
	}
	return elementDesciptors_xjal;
}

/**
 * The ID value for the next statechart element descriptor.
 * @see #getElementDesciptors()
 */
@MireMexInternalCodegenAPI protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

public String toString()
{
	// Order is time, weekday, date, year, separated by single spaces.
	return timeAsString() + " " + weekAsString() + " " + dateAsString() + " " + getYear();
}

private String timeAsString()
{
	int h = getHourOfDay();
	int m = getMinute();
	// Zero-pads hours and minutes to two digits. Example: 9 h 5 min gives "09:05"; hours run
	// 0..23, never 12-hour format.
	return (h < 10 ? "0" : "") + h + ":" + (m < 10 ? "0" : "") + m;
}

private String dateAsString()
{
	int d = getDayOfMonth();
	// Cases are Calendar month constants, where JANUARY is 0. The day number comes before the
	// localized month text, e.g. 7 followed by the March message.
	switch( getMonth() )
	{
		case Calendar.JANUARY:
			return d + Messages.get( Messages.CLOCK_JAN );
		case Calendar.FEBRUARY:
			return d + Messages.get( Messages.CLOCK_FEB );
		case Calendar.MARCH:
			return d + Messages.get( Messages.CLOCK_MAR );
		case Calendar.APRIL:
			return d + Messages.get( Messages.CLOCK_APR );
		case Calendar.MAY:
			return d + Messages.get( Messages.CLOCK_MAY );
		case Calendar.JUNE:
			return d + Messages.get( Messages.CLOCK_JUN );
		case Calendar.JULY:
			return d + Messages.get( Messages.CLOCK_JUL );
		case Calendar.AUGUST:
			return d + Messages.get( Messages.CLOCK_AUG );
		case Calendar.SEPTEMBER:
			return d + Messages.get( Messages.CLOCK_SEP );
		case Calendar.OCTOBER:
			return d + Messages.get( Messages.CLOCK_OCT );
		case Calendar.NOVEMBER:
			return d + Messages.get( Messages.CLOCK_NOV );
		case Calendar.DECEMBER:
			return d + Messages.get( Messages.CLOCK_DEC );
	}
	// Reached only when getMonth() matches no Calendar month; toString() then prints "null" in
	// that place.
	return null;
}

private String weekAsString()
{
	switch( getDayOfWeek() )
	{
		case Calendar.SUNDAY:
			return Messages.get( Messages.CLOCK_SUN );
		case Calendar.MONDAY:
			return Messages.get( Messages.CLOCK_MON );
		case Calendar.TUESDAY:
			return Messages.get( Messages.CLOCK_TUE );
		case Calendar.WEDNESDAY:
			return Messages.get( Messages.CLOCK_WED );
		case Calendar.THURSDAY:
			return Messages.get( Messages.CLOCK_THU );
		case Calendar.FRIDAY:
			return Messages.get( Messages.CLOCK_FRI );
		case Calendar.SATURDAY:
			return Messages.get( Messages.CLOCK_SAT );
	}
	// Reached only when getDayOfWeek() matches no Calendar day constant.
	return null;
}

private boolean showSeconds()
{
	// The second hand is shown only in real-time mode, and there only while fewer than 60
	// simulated seconds pass per unit of real time. Example: sps = 10 shows it; sps = 60 or more
	// hides it.
	if (!getEngine().getRealTimeMode())
		return false;
	double rts = getEngine().getRealTimeScale();
	// Divides the real-time scale by the length of one second in model time units, giving
	// simulated seconds per unit of real time.
	double sps = rts / second();
	if ( sps < 60. )
		return true;
	return false;
}

@MireMexInternalCodegenAPI
protected static final Font _weekdayText_Font  = new Font("SansSerif", Font.PLAIN, 10);

/**
 * Date and time text reuse the weekday font instance.
 */
@MireMexInternalCodegenAPI
protected static final Font _dateText_Font  = _weekdayText_Font;

@MireMexInternalCodegenAPI
protected static final Font _timeText_Font  = _weekdayText_Font;

protected static final int face = 1;

protected static final int weekdayText = 2;

protected static final int dateText = 3;

protected static final int timeText = 4;

protected static final int oval1 = 5;

protected static final int hourMarks = 6;

protected static final int minutes = 7;

protected static final int minuteGroup = 8;

protected static final int hours = 9;

protected static final int hourGroup = 10;

protected static final int seconds = 11;

protected static final int secondGroup = 12;

protected static final int center = 13;

/**
 * Identifier for the next shape; shapes of subclasses start with this value.
 */
@MireMexInternalCodegenAPI protected static final int _SHAPE_NEXT_ID_xjal = 14;

/**
 * Groups content
 */
@MireMexInternalCodegenAPI protected static final int[] _presentation_content = 
{
};

protected static final int presentation = 0;

/**
* Implements UI definition, but should have no functionality. 
 * @see #getShapeType(int)
 * @see #getPersistentShape(int)
 * @see #getShapeHeight(int, int)
 * @see #getShapeWidth(int, int)
 */
@MireMexInternalCodegenAPI
public boolean isPublicPresentationDefined()
{
	return false;
}

/**
 * Returns whether the presentation of the given embedded agent is visible.
 * @see #getShapeType(int)
 * @see #getPersistentShape(int)
 * @see #getShapeHeight(int, int)
 * @see #getShapeWidth(int, int)
 */
@MireMexInternalCodegenAPI
public boolean isEmbeddedAgentPresentationVisible(Agent agent)
{
	return super.isEmbeddedAgentPresentationVisible(agent);
}

/**
 * Groups content
 */
@MireMexInternalCodegenAPI protected static final int[] _icon_content = 
{
	face, 
	weekdayText, 
	dateText, 
	timeText, 
	hourMarks, 
	minuteGroup, 
	hourGroup, 
	secondGroup, 
	center, 
};

/**
 * Group IDs 0 and -1 lie outside the 1..13 range of the shape constants, so they never clash with
 * them.
 */
protected static final int icon = -1;

/**
 * X-coordinates of points of minutes if shape type is Polyline. Coordinates are relative to position in shape descriptor. 
 * <p><b>WARNING:</b> It is illegal to change this array's content!</p>
 * @see #getShapePointsDx(int, int)
 */
@MireMexInternalCodegenAPI protected static final double[] _minutes_pointsDX = 
_minutes_pointsDX_xjal();

/**
 * Minute hand triangle: base 4 wide, tip 42 above the base. With X -2 and Y 7 the base is centered
 * 7 below the pivot and the tip sits 35 above it, pointing to 12 at rotation 0.
 */
@MireMexInternalCodegenAPI protected static final double[] _minutes_pointsDX_xjal()
{
	return new double[]
	{
		0,
		2,
		4,
	};
	
}
/**
 * Y-coordinates of points of minutes if shape type is Polyline. Coordinates are relative to position in shape descriptor. 
 * <p><b>WARNING:</b> It is illegal to change this array's content!</p>
 * @see #getShapePointsDy(int, int) 
 */
@MireMexInternalCodegenAPI protected static final double[] _minutes_pointsDY = 
_minutes_pointsDY_xjal();

@MireMexInternalCodegenAPI protected static final double[] _minutes_pointsDY_xjal()
{
	return new double[]
	{
		0,
		-42,
		0,
	};
	
}

/**
 * X-coordinates of points of hours if shape type is Polyline. Coordinates are relative to position in shape descriptor. 
 * <p><b>WARNING:</b> It is illegal to change this array's content!</p>
 * @see #getShapePointsDx(int, int)
 */
@MireMexInternalCodegenAPI protected static final double[] _hours_pointsDX = 
_hours_pointsDX_xjal();

/**
 * Hour hand outline, 5 points: base 4 wide, shoulders at 25 and tip at 28 above the base, so the
 * tip reaches 21 above the pivot, shorter than the minute hand.
 */
@MireMexInternalCodegenAPI protected static final double[] _hours_pointsDX_xjal()
{
	return new double[]
	{
		0,
		1,
		2,
		3,
		4,
	};
	
}
/**
 * Y-coordinates of points of hours if shape type is Polyline. Coordinates are relative to position in shape descriptor. 
 * <p><b>WARNING:</b> It is illegal to change this array's content!</p>
 * @see #getShapePointsDy(int, int) 
 */
@MireMexInternalCodegenAPI protected static final double[] _hours_pointsDY = 
_hours_pointsDY_xjal();

@MireMexInternalCodegenAPI protected static final double[] _hours_pointsDY_xjal()
{
	return new double[]
	{
		0,
		-25,
		-28,
		-25,
		0,
	};
	
}

/**
 * X-coordinates of points of seconds if shape type is Polyline. Coordinates are relative to position in shape descriptor. 
 * <p><b>WARNING:</b> It is illegal to change this array's content!</p>
 * @see #getShapePointsDx(int, int)
 */
@MireMexInternalCodegenAPI protected static final double[] _seconds_pointsDX = 
_seconds_pointsDX_xjal();

/**
 * Second hand shares the minute hand's geometry and differs only in color and rotation.
 */
@MireMexInternalCodegenAPI protected static final double[] _seconds_pointsDX_xjal()
{
	return new double[]
	{
		0,
		2,
		4,
	};
	
}
/**
 * Y-coordinates of points of seconds if shape type is Polyline. Coordinates are relative to position in shape descriptor. 
 * <p><b>WARNING:</b> It is illegal to change this array's content!</p>
 * @see #getShapePointsDy(int, int) 
 */
@MireMexInternalCodegenAPI protected static final double[] _seconds_pointsDY = 
_seconds_pointsDY_xjal();

@MireMexInternalCodegenAPI protected static final double[] _seconds_pointsDY_xjal()
{
	return new double[]
	{
		0,
		-42,
		0,
	};
	
}

@MireMexInternalCodegenAPI
public boolean onShapeClick(int shape, int cellIndex, double clickx, double clicky)
{
	switch(shape)
	{
		case face: 
			// A click on the face is reported as handled and never reaches the superclass.
			return true;
		default: 
			return super.onShapeClick(shape, cellIndex, clickx, clicky);
	}
}

@MireMexInternalCodegenAPI
public int[] getShapeGroupContent(int shape)
{
	switch(shape)
	{
		case presentation: 
			return _presentation_content;
		case icon: 
			return _icon_content;
		case hourMarks: 
			return _hourMarks_content;
		case minuteGroup: 
			return _minuteGroup_content;
		case hourGroup: 
			return _hourGroup_content;
		case secondGroup: 
			return _secondGroup_content;
		default: 
			return super.getShapeGroupContent(shape);
	}
}

/**
 * Groups content
 */
@MireMexInternalCodegenAPI protected static final int[] _hourMarks_content = 
{
	oval1, 
};

/**
 * Groups content
 */
@MireMexInternalCodegenAPI protected static final int[] _minuteGroup_content = 
{
	minutes, 
};

/**
 * Groups content
 */
@MireMexInternalCodegenAPI protected static final int[] _hourGroup_content = 
{
	hours, 
};

/**
 * Groups content
 */
@MireMexInternalCodegenAPI protected static final int[] _secondGroup_content = 
{
	seconds, 
};

@MireMexInternalCodegenAPI
public String getNameOfShape(int shape)
{
	switch(shape)
	{
		case face: 
			return "face";
		case weekdayText: 
			return "weekdayText";
		case dateText: 
			return "dateText";
		case timeText: 
			return "timeText";
		case hourMarks: 
			return "hourMarks";
		case oval1: 
			return "oval1";
		case minutes: 
			return "minutes";
		case minuteGroup: 
			return "minuteGroup";
		case hours: 
			return "hours";
		case hourGroup: 
			return "hourGroup";
		case seconds: 
			return "seconds";
		case secondGroup: 
			return "secondGroup";
		case center: 
			return "center";
		default: 
			return super.getNameOfShape(shape);
	}
}

@MireMexInternalCodegenAPI
public ShapeType getShapeType(int shape)
{
	switch(shape)
	{
		case presentation: 
			return SHAPE_GROUP;
		case icon: 
			return SHAPE_GROUP;
		case face: 
			return SHAPE_OVAL;
		case weekdayText: 
			return SHAPE_TEXT;
		case dateText: 
			return SHAPE_TEXT;
		case timeText: 
			return SHAPE_TEXT;
		case hourMarks: 
			return SHAPE_GROUP;
		case oval1: 
			return SHAPE_OVAL;
		case minutes: 
			return SHAPE_POLYLINE;
		case minuteGroup: 
			return SHAPE_GROUP;
		case hours: 
			return SHAPE_POLYLINE;
		case hourGroup: 
			return SHAPE_GROUP;
		case seconds: 
			return SHAPE_POLYLINE;
		case secondGroup: 
			return SHAPE_GROUP;
		case center: 
			return SHAPE_OVAL;
		default: 
			return super.getShapeType(shape);
	}
}

@MireMexInternalCodegenAPI
public int getShapeReplication(int shape)
{
	switch(shape)
	{
		case hourMarks: 
			return 12;
	}
	return super.getShapeReplication(shape);
}

@MireMexInternalCodegenAPI
public boolean isShapeVisible(int shape)
{
	switch(shape)
	{
		case secondGroup: 
			// Visibility is re-evaluated per call, so switching real-time mode or scale shows or
			// hides the second hand without rebuilding the shape.
			return showSeconds();
	}
	return super.isShapeVisible(shape);
}

@MireMexInternalCodegenAPI
public double getShapeX(int shape, int cellIndex)
{
	switch(shape)
	{
		case face: 
			return 0;
		case weekdayText: 
			return 0;
		case dateText: 
			return 0;
		case timeText: 
			return 0;
		case hourMarks: 
			return 0;
		case minutes: 
			return -2;
		case minuteGroup: 
			return 0;
		case hours: 
			return -2;
		case hourGroup: 
			return 0;
		case seconds: 
			return -2;
		case secondGroup: 
			return 0;
		case center: 
			return 0;
		case oval1: 
			return 0;
		default: 
			return super.getShapeX(shape, cellIndex);
	}
}

@MireMexInternalCodegenAPI
public double getShapeY(int shape, int cellIndex)
{
	switch(shape)
	{
		case face: 
			return 0;
		case weekdayText: 
			// Weekday and date sit above the pivot, time below it, all centered horizontally on x
			// 0.
			return -25;
		case dateText: 
			return -15;
		case timeText: 
			return 10;
		case hourMarks: 
			return 0;
		case minutes: 
			return 7;
		case minuteGroup: 
			return 0;
		case hours: 
			return 7;
		case hourGroup: 
			return 0;
		case seconds: 
			return 7;
		case secondGroup: 
			return 0;
		case center: 
			return 0;
		case oval1: 
			// Each hour mark is centered 36 above the pivot with radius 2, so it spans 34..38
			// inside the face radius of 40, then is rotated per cell.
			return -36;
		default: 
			return super.getShapeY(shape, cellIndex);
	}
}

@MireMexInternalCodegenAPI
public double getShapeRotation(int shape, int cellIndex)
{
	switch(shape)
	{
		case minuteGroup: 
			// The minute hand ignores seconds, so it jumps once per simulated minute. Example:
			// minute 15 gives 15 / 60 * 2π = π/2, a quarter turn from the 12 o'clock position.
			return getMinute() / 60.0 * 2 * Math.PI;
		case hourGroup: 
			// Hour hand turns by hour plus fraction of the current minute, 12 hours per full turn.
			// Example: 14:30 gives 14.5 / 12 * 2π ≈ 7.59 rad, which is one full turn plus the
			// 2.5-hour angle, so afternoon hours land where morning ones do.
			return (getHourOfDay() + getMinute() / 60.0) / 12.0 * 2 * Math.PI;
		case secondGroup: 
			return getSecond() / 60.0 * 2 * Math.PI;
		case hourMarks: 
			// cellIndex runs 0..11 because hourMarks is replicated 12 times. Example: cell 3 gives
			// 3 / 12 * 2π = π/2, the 3 o'clock mark.
			return cellIndex / 12.0 * 2 * Math.PI;
		default: 
			return super.getShapeRotation(shape, cellIndex);
	}
}

@MireMexInternalCodegenAPI
public java.awt.Color getShapeLineColor(int shape, int cellIndex)
{
	switch(shape)
	{
		case face: 
			return borderColor;
		case oval1: 
			// These shapes get a null line color; only their fill color is set here.
			return null;
		case minutes: 
			return null;
		case hours: 
			return null;
		case seconds: 
			return null;
		case center: 
			return null;
		default: 
			return super.getShapeLineColor(shape, cellIndex);
	}
}

@MireMexInternalCodegenAPI
public java.awt.Color getShapeFillColor(int shape, int cellIndex)
{
	switch(shape)
	{
		case face: 
			return backgroundColor;
		case weekdayText: 
			// weekend days are shown in red
			return (getDayOfWeek() == Calendar.SATURDAY || getDayOfWeek() == Calendar.SUNDAY) && textColor != null? UtilitiesColor.red: textColor;
		case dateText: 
			return textColor;
		case timeText: 
			return textColor;
		case oval1: 
			return hourMarkColor;
		case minutes: 
			return handsColor;
		case hours: 
			return handsColor;
		case seconds: 
			return secondHandColor;
		case center: 
			// The center dot is always white and has no parameter of its own.
			return UtilitiesColor.white;
		default: 
			return super.getShapeFillColor(shape, cellIndex);
	}
}

@MireMexInternalCodegenAPI
public LineStyle getShapeLineStyle(int shape, int cellIndex)
{
	switch(shape)
	{
		case face: 
			return LINE_STYLE_SOLID;
		case minutes: 
			return LINE_STYLE_SOLID;
		case hours: 
			return LINE_STYLE_SOLID;
		case seconds: 
			return LINE_STYLE_SOLID;
		case center: 
			return LINE_STYLE_SOLID;
		case oval1: 
			return LINE_STYLE_SOLID;
		default: 
			return super.getShapeLineStyle(shape, cellIndex);
	}
}

@MireMexInternalCodegenAPI
public double getShapeWidth(int shape, int cellIndex)
{
	switch(shape)
	{
		case face: 
			return 80.0;
		case oval1: 
			return 4;
		case center: 
			return 2;
		default: 
			return super.getShapeWidth(shape, cellIndex);
	}
}

@MireMexInternalCodegenAPI
public double getShapeHeight(int shape, int cellIndex)
{
	switch(shape)
	{
		case face: 
			return 80.0;
		case oval1: 
			return 4;
		case center: 
			return 2;
		default: 
			return super.getShapeHeight(shape, cellIndex);
	}
}

@MireMexInternalCodegenAPI
public double getShapeRadiusX(int shape, int cellIndex)
{
	switch(shape)
	{
		case face: 
			return 80.0 / 2;
		case oval1: 
			// Integer division is exact here: 4 / 2 = 2 and 2 / 2 = 1.
			return 4 / 2;
		case center: 
			return 2 / 2;
		default: 
			return super.getShapeRadiusX(shape, cellIndex);
	}
}

@MireMexInternalCodegenAPI
public double getShapeRadiusY(int shape, int cellIndex)
{
	switch(shape)
	{
		case face: 
			// Y radius mirrors X radius, so face, hour marks and center are always circles.
			return getShapeRadiusX(shape, cellIndex);
		case oval1: 
			return getShapeRadiusX(shape, cellIndex);
		case center: 
			return getShapeRadiusX(shape, cellIndex);
		default: 
			return super.getShapeRadiusY(shape, cellIndex);
	}
}

@MireMexInternalCodegenAPI
public int getShapeNPoints(int shape, int cellIndex)
{
	switch(shape)
	{
		case minutes: 
			// Point counts must equal the lengths of the matching DX/DY arrays: 3, 5 and 3.
			return 3;
		case hours: 
			return 5;
		case seconds: 
			return 3;
		default: 
			return super.getShapeNPoints(shape, cellIndex);
	}
}

@MireMexInternalCodegenAPI
public double[] getShapePointsDx(int shape, int cellIndex)
{
	switch(shape)
	{
		case minutes: 
			// Returns the shared static arrays themselves, which is why their content must not be
			// changed.
			return _minutes_pointsDX;
		case hours: 
			return _hours_pointsDX;
		case seconds: 
			return _seconds_pointsDX;
		default: 
			return super.getShapePointsDx(shape, cellIndex);
	}
}

@MireMexInternalCodegenAPI
public double[] getShapePointsDy(int shape, int cellIndex)
{
	switch(shape)
	{
		case minutes: 
			return _minutes_pointsDY;
		case hours: 
			return _hours_pointsDY;
		case seconds: 
			return _seconds_pointsDY;
		default: 
			return super.getShapePointsDy(shape, cellIndex);
	}
}

@MireMexInternalCodegenAPI
public Object getShapeText(int shape, int cellIndex)
{
	switch(shape)
	{
		case weekdayText: 
			return weekAsString();
		case dateText: 
			return dateAsString();
		case timeText: 
			return timeAsString();
		default: 
			return super.getShapeText(shape, cellIndex);
	}
}

@MireMexInternalCodegenAPI
public Font getShapeFont(int shape, int cellIndex)
{
	switch(shape)
	{
		case weekdayText: 
			return _weekdayText_Font;
		case dateText: 
			return _dateText_Font;
		case timeText: 
			return _timeText_Font;
		default: 
			return super.getShapeFont(shape, cellIndex);
	}
}

@MireMexInternalCodegenAPI
public TextAlignment getShapeTextAlignment(int shape, int cellIndex)
{
	switch(shape)
	{
		case weekdayText: 
			return ALIGNMENT_CENTER;
		case dateText: 
			return ALIGNMENT_CENTER;
		case timeText: 
			return ALIGNMENT_CENTER;
		default: 
			return super.getShapeTextAlignment(shape, cellIndex);
	}
}

@MireMexInternalCodegenAPI
public Object getPersistentShape(int persistentShapeIndex)
{
	switch(persistentShapeIndex)
	{
		case presentation: 
			// The presentation group has no persistent shape object.
			return null;
		default: 
			return super.getPersistentShape(persistentShapeIndex);
	}
}

@MireMexInternalCodegenAPI
private void drawModelElements_Parameters_xjal(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass) 
{
	// Parameter icons are drawn only when not restricted to public elements; their positions (x
	// 250, y 50 to 300 in steps of 50) must match the hit areas in onClickModelAt_Parameters_xjal.
	if( !publicOnly )
		drawParameter( panel, g, 250, 50, 10, 0, "backgroundColor", backgroundColor, 0 );
	if( !publicOnly )
		drawParameter( panel, g, 250, 100, 10, 0, "borderColor", borderColor, 0 );
	if( !publicOnly )
		drawParameter( panel, g, 250, 150, 10, 0, "hourMarkColor", hourMarkColor, 0 );
	if( !publicOnly )
		drawParameter( panel, g, 250, 200, 10, 0, "textColor", textColor, 0 );
	if( !publicOnly )
		drawParameter( panel, g, 250, 250, 10, 0, "handsColor", handsColor, 0 );
	if( !publicOnly )
		drawParameter( panel, g, 250, 300, 10, 0, "secondHandColor", secondHandColor, 0 );
}

@MireMexInternalCodegenAPI
public void drawModelElements(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass)
{
	// The superclass is always told it is drawing as a superclass, whatever this call received.
	super.drawModelElements(panel, g, publicOnly, true);
	drawModelElements_Parameters_xjal(panel, g, publicOnly, isSuperClass);
}

@MireMexInternalCodegenAPI
private boolean onClickModelAt_Parameters_xjal(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass)
{
	// Hit tests use the same coordinates as the drawn parameter icons; the first match opens an
	// inspect window and stops the search.
	if( !publicOnly && modelElementContains( x, y, 250, 50) )
	{
		panel.addInspect(250, 50, this, "backgroundColor" );
		return true;
	}
	if( !publicOnly && modelElementContains( x, y, 250, 100) )
	{
		panel.addInspect(250, 100, this, "borderColor" );
		return true;
	}
	if( !publicOnly && modelElementContains( x, y, 250, 150) )
	{
		panel.addInspect(250, 150, this, "hourMarkColor" );
		return true;
	}
	if( !publicOnly && modelElementContains( x, y, 250, 200) )
	{
		panel.addInspect(250, 200, this, "textColor" );
		return true;
	}
	if( !publicOnly && modelElementContains( x, y, 250, 250) )
	{
		panel.addInspect(250, 250, this, "handsColor" );
		return true;
	}
	if( !publicOnly && modelElementContains( x, y, 250, 300) )
	{
		panel.addInspect(250, 300, this, "secondHandColor" );
		return true;
	}
	return false;
}

@MireMexInternalCodegenAPI
public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass)
{
	// This class's parameters are checked before the superclass elements, so they win on
	// overlapping positions.
	if( onClickModelAt_Parameters_xjal(panel, x, y, clickCount, publicOnly, isSuperClass) )
		return true;
	return super.onClickModelAt(panel, x, y, clickCount, publicOnly, true);
}

/**
 * Constructor for Agent owned by other Agent.
 */
public Clock( Engine _engine, Agent _owner, AgentList<? extends Clock> _ownerPopulation )
{
	super( _engine, _owner, (AgentList)_ownerPopulation );
	// Runs only this class's setup; the superclass constructor is responsible for its own.
	instantiateBaseStructureThis_xjal();
}

/**
 * Constructor for agent with parameters.
 *
 * @param backgroundColor Background color of the clock face.
 * @param borderColor Border line color of the clock face.
 * @param hourMarkColor Color of the hour marks on the clock face.
 * @param textColor Color for text elements (e.g. day of week, date, time) on the clock face.
 * @param handsColor Color of the minute and hour hands.
 * @param secondHandColor Color of the second hand.
 */
public Clock(
 java.awt.Color backgroundColor
, java.awt.Color borderColor
, java.awt.Color hourMarkColor
, java.awt.Color textColor
, java.awt.Color handsColor
, java.awt.Color secondHandColor
)
{
super();
// Fields below are assigned directly, so no change callbacks run during construction.
markParametersAreSet();
this.backgroundColor = backgroundColor;
this.borderColor = borderColor;
this.hourMarkColor = hourMarkColor;
this.textColor = textColor;
this.handsColor = handsColor;
this.secondHandColor = secondHandColor;
}

/**
 * Restores agent structure on the base level.
 */
@MireMexInternalCodegenAPI
@Override
public void instantiateBaseStructure_xjal()
{
	// Superclass structure is restored first, then this level's references.
	super.instantiateBaseStructure_xjal();
	instantiateBaseStructureThis_xjal();
}
/**
 * Instantiates this agent items, not recursively.
 */
@MireMexInternalCodegenAPI
private void instantiateBaseStructureThis_xjal()
{
	setupReferences_xjal();
}

/**
 * @invisible
 */
public Clock()
{
}

@MireMexInternalCodegenAPI
public void onOwnerChanged_xjal()
{
	super.onOwnerChanged_xjal();
	// References are set up again after the owner changes, after the superclass has handled the
	// change.
	setupReferences_xjal();
}

@MireMexInternalCodegenAPI
private void setupReferences_xjal()
{
}

/**
 * Invoked during creation of the agent.
 */
@MireMexInternalCodegenAPI
public void doCreate()
{
	// Order: superclass creation, then this class's plain variables, then initial conditions for
	// Clock.class.
	super.doCreate();
	setupPlainVariables_Clock_xjal();
	setupInitialConditions_xjal(Clock.class);
}

@MireMexInternalCodegenAPI
public void setupExt_xjal(AgentExtension ext) 
{
	// Speed is set only for extensions that implement both interfaces; any other extension is left
	// untouched.
	if (ext instanceof ExtAgentWithSpatialMetrics && (ext instanceof ExtWithSpaceType)) {
		// Ten pixels per 60 seconds, converted to metres per second. Example: at 10 pixels per
		// metre this is 10 / 10 / 60 ≈ 0.0167 m/s.
		double value = 10 / getScale().pixelsPerUnit(METER) / 60;
		((ExtAgentWithSpatialMetrics) ext).setSpeed(value, MPS);
	}
}

@MireMexInternalCodegenAPI
public void doStart()
{
	super.doStart();
	
}

@MireMexInternalCodegenAPI
public void setupPlainVariables_xjal()
{
	setupPlainVariables_Clock_xjal();
}

@MireMexInternalCodegenAPI
private void setupPlainVariables_Clock_xjal()
{
}

/**
 * Returns population of this agent.
 * Returned population type may be differ from actual population type of Agent.
 *
 * @return This agent population of Clock type.
 */
public AgentList<? extends Clock> getPopulation()
{
	// Unchecked cast from the superclass population type; the element type is not checked.
	return (AgentList<? extends Clock>) super.getPopulation();
}

public List<? extends Clock> agentsInRange(double radius)
{
	return super.agentsInRange( radius );
}


	/**
	 * Changing this value breaks deserialization of previously serialized Clock instances.
	 */
	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 2461959583552910525L;
}
