/*
 * Routes pedestrians that arrive at the in port to one of five push ports, out1 to out5, and draws
 * the block with live counts. The inMonitor event condition holds while in has an entity ready.
 * Its action calls onEnter, picks an exit index with chooseExitIndex or reuses the one cached for
 * the pedestrian's group, calls the matching onExit hook, hands the pedestrian to outPorts at that
 * index, and then restarts the monitor. onFactStartup must fill outPorts before the first action
 * runs. Parameter setters call onChange, which also notifies inMonitor. The shape methods map
 * numeric shape ids to fixed geometry, texts and colours.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventCondition;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Port;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.enterprise.InPort;
import com.miremex.libraries.enterprise.OutPort;
import com.miremex.libraries.enterprise.OutPortPush;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
  Sends each incoming pedestrian to one of five output ports, chosen either by chance
  (selectionMode == MODE_CHANCE) or by the first condition that holds (selectionMode == MODE_CONDITION).
  All members of a group leave through the same port.
*/
public class PedSelectOutput<T extends Ped>
  extends PedAgentBase
  implements GroupListener
{
  /**
   * Any value equal to 0.0 selects the chance rule in chooseExitIndex and toString. Every other
   * value, not only MODE_CONDITION, selects the condition rule.
   */
  public double selectionMode;
  /**
     Relative chances of sending a pedestrian to out1..out5 in the chance mode.
  */
  public double chance1;
  public double chance2;
  public double chance3;
  public double chance4;
  public double chance5;
  /**
   * Each _DefaultValue_xjal method supplies what setParametersToDefaultValues assigns. All six
   * return 0.0, so by default the block is in chance mode with every chance zero.
   */
  @MireMexInternalCodegenAPI
  public double _selectionMode_DefaultValue_xjal()
  {
    return 0.0;
  }
  
  /**
   * Skips both the assignment and onChange when the value is unchanged. Because NaN never equals
   * itself, passing NaN always triggers onChange. The other set_ methods follow the same pattern.
   */
  public void set_selectionMode(double selectionMode)
  {
    if (selectionMode == this.selectionMode) {
      return;
    }
    this.selectionMode = selectionMode;
    onChange();
  }
  
  private void selectionModeHook() {}
  
  @MireMexInternalCodegenAPI
  private static void selectionModeStaticHook() {}
  
  @MireMexInternalCodegenAPI
  public double _chance1_DefaultValue_xjal()
  {
    return 0.0;
  }
  
  public void set_chance1(double chance1)
  {
    if (chance1 == this.chance1) {
      return;
    }
    this.chance1 = chance1;
    onChange();
  }
  
  private void chance1Hook() {}
  
  @MireMexInternalCodegenAPI
  private static void chance1StaticHook() {}
  
  @MireMexInternalCodegenAPI
  public double _chance2_DefaultValue_xjal()
  {
    return 0.0;
  }
  
  public void set_chance2(double chance2)
  {
    if (chance2 == this.chance2) {
      return;
    }
    this.chance2 = chance2;
    onChange();
  }
  
  private void chance2Hook() {}
  
  @MireMexInternalCodegenAPI
  private static void chance2StaticHook() {}
  
  @MireMexInternalCodegenAPI
  public double _chance3_DefaultValue_xjal()
  {
    return 0.0;
  }
  
  public void set_chance3(double chance3)
  {
    if (chance3 == this.chance3) {
      return;
    }
    this.chance3 = chance3;
    onChange();
  }
  
  private void chance3Hook() {}
  
  @MireMexInternalCodegenAPI
  private static void chance3StaticHook() {}
  
  @MireMexInternalCodegenAPI
  public double _chance4_DefaultValue_xjal()
  {
    return 0.0;
  }
  
  public void set_chance4(double chance4)
  {
    if (chance4 == this.chance4) {
      return;
    }
    this.chance4 = chance4;
    onChange();
  }
  
  private void chance4Hook() {}
  
  @MireMexInternalCodegenAPI
  private static void chance4StaticHook() {}
  
  @MireMexInternalCodegenAPI
  public double _chance5_DefaultValue_xjal()
  {
    return 0.0;
  }
  
  public void set_chance5(double chance5)
  {
    if (chance5 == this.chance5) {
      return;
    }
    this.chance5 = chance5;
    onChange();
  }
  
  private void chance5Hook() {}
  
  @MireMexInternalCodegenAPI
  private static void chance5StaticHook() {}
  
  /**
   * chooseExitIndex checks these in order in condition mode, and the first that returns true
   * decides the exit. With these bodies condition1 is always true, so every pedestrian gets exit
   * index 0 (out1). There is no fifth condition: index 4 is the fallback when all four are false.
   */
  public boolean condition1(T ped)
  {
    return true;
  }
  
  public boolean condition2(T ped)
  {
    return false;
  }
  
  public boolean condition3(T ped)
  {
    return false;
  }
  
  public boolean condition4(T ped)
  {
    return false;
  }
  
  /**
   * executeActionOf calls this before the exit is chosen. The onExit hooks run after the choice
   * and before the pedestrian is pushed into its port.
   */
  public void onEnter(T ped) {}
  
  public void onExit1(T ped) {}
  
  public void onExit2(T ped) {}
  
  public void onExit3(T ped) {}
  
  public void onExit4(T ped) {}
  
  public void onExit5(T ped) {}
  
  /**
   * Writes the fields directly, so unlike the set_ methods no onChange notification is sent.
   */
  public void setParametersToDefaultValues()
  {
    super.setParametersToDefaultValues();
    this.selectionMode = _selectionMode_DefaultValue_xjal();
    this.chance1 = _chance1_DefaultValue_xjal();
    this.chance2 = _chance2_DefaultValue_xjal();
    this.chance3 = _chance3_DefaultValue_xjal();
    this.chance4 = _chance4_DefaultValue_xjal();
    this.chance5 = _chance5_DefaultValue_xjal();
  }
  
  /**
   * Dispatches on the name's hashCode and confirms with equals, so a different name that shares a
   * hash falls through to the superclass. value must be a Number or the cast throws
   * ClassCastException. useSetter chooses between the change-detecting setter, which calls
   * onChange, and a silent field write. Returns true only when this class handles the name.
   */
  public boolean setParameter(String name, Object value, boolean useSetter)
  {
    switch (name.hashCode()) {
    case 738939773: 
      if (name.equals("chance1"))
      {
        if (useSetter) {
          set_chance1(((Number)value).doubleValue());
        } else {
          this.chance1 = ((Number)value).doubleValue();
        }
        return true;
      }
      break;
    case 738939774: 
      if (name.equals("chance2"))
      {
        if (useSetter) {
          set_chance2(((Number)value).doubleValue());
        } else {
          this.chance2 = ((Number)value).doubleValue();
        }
        return true;
      }
      break;
    case 738939775: 
      if (name.equals("chance3"))
      {
        if (useSetter) {
          set_chance3(((Number)value).doubleValue());
        } else {
          this.chance3 = ((Number)value).doubleValue();
        }
        return true;
      }
      break;
    case 738939776: 
      if (name.equals("chance4"))
      {
        if (useSetter) {
          set_chance4(((Number)value).doubleValue());
        } else {
          this.chance4 = ((Number)value).doubleValue();
        }
        return true;
      }
      break;
    case 738939777: 
      if (name.equals("chance5"))
      {
        if (useSetter) {
          set_chance5(((Number)value).doubleValue());
        } else {
          this.chance5 = ((Number)value).doubleValue();
        }
        return true;
      }
      break;
    case 1039235407: 
      if (name.equals("selectionMode"))
      {
        if (useSetter) {
          set_selectionMode(((Number)value).doubleValue());
        } else {
          this.selectionMode = ((Number)value).doubleValue();
        }
        return true;
      }
      break;
    }
    return super.setParameter(name, value, useSetter);
  }
  
  /**
   * Returns the field boxed as a Double. The method's own type variable is cast unchecked, so a
   * caller expecting a non-Double type gets a ClassCastException at its call site. Unknown names
   * go to the superclass.
   */
  public <T> T getParameter(String name)
  {
    switch (name.hashCode()) {
    case 738939773: 
      if (name.equals("chance1")) {
        return (T)Double.valueOf(this.chance1);
      }
      break;
    case 738939774: 
      if (name.equals("chance2")) {
        return (T)Double.valueOf(this.chance2);
      }
      break;
    case 738939775: 
      if (name.equals("chance3")) {
        return (T)Double.valueOf(this.chance3);
      }
      break;
    case 738939776: 
      if (name.equals("chance4")) {
        return (T)Double.valueOf(this.chance4);
      }
      break;
    case 738939777: 
      if (name.equals("chance5")) {
        return (T)Double.valueOf(this.chance5);
      }
      break;
    case 1039235407: 
      if (name.equals("selectionMode")) {
        return (T)Double.valueOf(this.selectionMode);
      }
      break;
    }
    return (T)super.getParameter(name);
  }
  
  /**
   * Static, so after the first getParameterNames call every instance returns the same cached
   * array.
   */
  @MireMexInternalCodegenAPI
  private static String[] parameterNamesCache = null;
  
  public String[] getParameterNames()
  {
    if (parameterNamesCache != null) {
      return parameterNamesCache;
    }
    // Superclass names come first, then this class's six parameters in declaration order.
    List<String> names = new ArrayList(Arrays.asList(super.getParameterNames()));
    names.add("selectionMode");
    names.add("chance1");
    names.add("chance2");
    names.add("chance3");
    names.add("chance4");
    names.add("chance5");
    parameterNamesCache = (String[])names.toArray(new String[names.size()]);
    return parameterNamesCache;
  }
  
  @MireMexInternalCodegenAPI
  public Map<String, IElementDescriptor> getElementDesciptors()
  {
    // Built lazily on first use and kept in a static field shared by all instances.
    if (elementDescriptors == null) {
      elementDescriptors = createElementDescriptors(super.getElementDesciptors(), PedSelectOutput.class);
    }
    return elementDescriptors;
  }
  
  /**
   * Index i holds the port for exit i, out1 at 0 through out5 at 4. It stays null until
   * onFactStartup runs, which is why onDestroy checks it.
   */
  private OutPortPush[] outPorts;
  // Exit index chosen for each group, so that all its members leave through the same port
  private Map<Group, Integer> exitCountByGroup;
  /**
   * chooseExitIndex and toString compare selectionMode with the literal 0.0 rather than with these
   * constants. drawVariables shows both constants in the drawn model.
   */
  public static final int MODE_CHANCE = 0;
  public static final int MODE_CONDITION = 1;
  /**
   * Shared by all instances; colorForPort indexes it to shade the five exit lines.
   */
  private static final Color[] colorScale = createColorScale();
  @MireMexInternalCodegenAPI
  private static Map<String, IElementDescriptor> elementDescriptors = null;
  
  // Grey shades from light (index 1) to black (last index); index 0 has no colour
  private static Color[] createColorScale()
  {
    Color[] colors = new Color[194];
    colors[0] = null;
    // Example: i = 0 writes black to index 193, and i = 192 writes Color(192,192,192) to index 1.
    // The array has 194 slots, so index 0 keeps its null.
    for (int i = 0; i <= 192; i++) {
      colors[(193 - i)] = new Color(i, i, i);
    }
    return colors;
  }
  
  /**
   * Shades one exit line relative to the busiest of out1..out5. The busiest port gets the darkest
   * shade, and a port with a zero count lands on index 0, a null colour.
   */
  private Color colorForPort(OutPort port)
  {
    int maxNumEntered = out1.count();
    if (out2.count() > maxNumEntered) {
      maxNumEntered = out2.count();
    }
    if (out3.count() > maxNumEntered) {
      maxNumEntered = out3.count();
    }
    if (out4.count() > maxNumEntered) {
      maxNumEntered = out4.count();
    }
    if (out5.count() > maxNumEntered) {
      maxNumEntered = out5.count();
    }
    // The multiplication and division use int arithmetic, and maxNumEntered + 1 keeps the divisor
    // positive when all counts are zero. Example with a maximum of 9: a port count of 3 gives 582
    // / 10 = 58, which is Color(135,135,135). A count of 9 gives 1746 / 10 = 174, which is
    // Color(19,19,19). Math.min caps the index at 193.
    return colorScale[Math.min(colorScale.length - 1, Math.round(port
      .count() * colorScale.length / (maxNumEntered + 1)))];
  }
  
  /**
   * testConditionOf makes this hold whenever in has an entity ready. doStart starts it, and each
   * action restarts it so it watches for the next pedestrian.
   */
  public EventCondition inMonitor = new EventCondition(this);
  public InPort in;
  /**
   * out1..out5 correspond to exit indices 0..4 through outPorts.
   */
  public OutPortPush out1;
  public OutPortPush out2;
  public OutPortPush out3;
  public OutPortPush out4;
  public OutPortPush out5;
  
  @MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined()
  {
    return false;
  }
  
  @MireMexInternalCodegenAPI
  public boolean isEmbeddedAgentPresentationVisible(Agent agent)
  {
    return super.isEmbeddedAgentPresentationVisible(agent);
  }
  
  @MireMexInternalCodegenAPI
  public boolean onShapeClick(int shapeId, int type, double x, double y)
  {
    int localShapeId = shapeId;
    // A click on the click-sensitive area (id 14) is consumed here and not passed to the
    // superclass.
    switch (localShapeId)
    {
    case 14: 
      return true;
    }
    return super.onShapeClick(shapeId, type, x, y);
  }
  
  @MireMexInternalCodegenAPI
  private static short sequenceCounter = 0;
  @MireMexInternalCodegenAPI
  private static Font defaultFont;
  /**
   * The chained assignment sets defaultFont before textFont2..textFont5 are initialised, because
   * static initialisers run in textual order. All five text fonts and defaultFont are therefore
   * the same 8-point Font object. Moving a textFontN declaration above this line would leave it
   * null.
   */
  @MireMexInternalCodegenAPI
  private static Font textFont1 = defaultFont = new Font("SansSerif", 0, 8);
  @MireMexInternalCodegenAPI
  private static Font textFont2 = defaultFont;
  @MireMexInternalCodegenAPI
  private static Font textFont3 = defaultFont;
  @MireMexInternalCodegenAPI
  private static Font textFont4 = defaultFont;
  @MireMexInternalCodegenAPI
  private static Font textFont5 = defaultFont;
  @MireMexInternalCodegenAPI
  public int[] getShapeGroupContent(int shapeGroupId)
  {
    int localShapeGroupId = shapeGroupId;
    // Group -1 holds every shape id 1..14 from shapeGroupIds, and group 0 is empty.
    switch (localShapeGroupId)
    {
    case -1: 
      return shapeGroupIds;
    case 0: 
      return emptyShapeGroup;
    }
    return super.getShapeGroupContent(shapeGroupId);
  }
  
  @MireMexInternalCodegenAPI
  public String getNameOfShape(int localShapeId)
  {
    switch (localShapeId)
    {
    case 7: 
      return "roundRectangle";
    case 1: 
      return "line";
    case 2: 
      return "line1";
    case 3: 
      return "line2";
    case 4: 
      return "line3";
    case 5: 
      return "line4";
    case 13: 
      return "text6";
    case 8: 
      return "text1";
    case 9: 
      return "text2";
    case 10: 
      return "text3";
    case 11: 
      return "text4";
    case 12: 
      return "text5";
    case 14: 
      return "clickSensitiveArea";
    }
    return super.getNameOfShape(localShapeId);
  }
  
  @MireMexInternalCodegenAPI
  public ShapeType getShapeType(int localShapeId)
  {
    switch (localShapeId)
    {
    case -1: 
      return SHAPE_GROUP;
    case 0: 
      return SHAPE_GROUP;
    case 7: 
      return SHAPE_ROUNDED_RECTANGLE;
    case 1: 
      return SHAPE_LINE;
    case 2: 
      return SHAPE_LINE;
    case 3: 
      return SHAPE_LINE;
    case 4: 
      return SHAPE_LINE;
    case 5: 
      return SHAPE_LINE;
    case 13: 
      return SHAPE_TEXT;
    case 8: 
      return SHAPE_TEXT;
    case 9: 
      return SHAPE_TEXT;
    case 10: 
      return SHAPE_TEXT;
    case 11: 
      return SHAPE_TEXT;
    case 12: 
      return SHAPE_TEXT;
    case 14: 
      return SHAPE_ROUNDED_RECTANGLE;
    }
    return super.getShapeType(localShapeId);
  }
  
  @MireMexInternalCodegenAPI
  public boolean isShapeVisible(int localShapeId)
  {
    // Each exit's count text appears only once that port has a count above zero. The in count text
    // (id 8) is not listed and falls to the superclass.
    switch (localShapeId)
    {
    case 13: 
      if (this.out5.count() > 0) {
        return true;
      }
      return false;
    case 9: 
      if (this.out1.count() > 0) {
        return true;
      }
      return false;
    case 10: 
      if (this.out2.count() > 0) {
        return true;
      }
      return false;
    case 11: 
      if (this.out3.count() > 0) {
        return true;
      }
      return false;
    case 12: 
      if (this.out4.count() > 0) {
        return true;
      }
      return false;
    }
    return super.isShapeVisible(localShapeId);
  }
  
  @MireMexInternalCodegenAPI
  public double getShapeX(int localShapeId, int groupIndex)
  {
    // Positions line up with drawPorts: the in port is at (260, 50) and the exits are at x 290, y
    // 30 to 70 in steps of 10. The count texts sit at x 298 beside each exit.
    switch (localShapeId)
    {
    case 7: 
      return 268.0;
    case 1: 
      return 270.0;
    case 2: 
      return 270.0;
    case 3: 
      return 290.0;
    case 4: 
      return 270.0;
    case 5: 
      return 270.0;
    case 13: 
      return 298.0;
    case 8: 
      return 260.0;
    case 9: 
      return 298.0;
    case 10: 
      return 298.0;
    case 11: 
      return 298.0;
    case 12: 
      return 298.0;
    case 14: 
      return 265.0;
    }
    return super.getShapeX(localShapeId, groupIndex);
  }
  
  @MireMexInternalCodegenAPI
  public double getShapeY(int localShapeId, int groupIndex)
  {
    switch (localShapeId)
    {
    case 7: 
      return 47.0;
    case 1: 
      return 50.0;
    case 2: 
      return 50.0;
    case 3: 
      return 50.0;
    case 4: 
      return 50.0;
    case 5: 
      return 50.0;
    case 13: 
      return 70.0;
    case 8: 
      return 55.0;
    case 9: 
      return 30.0;
    case 10: 
      return 40.0;
    case 11: 
      return 50.0;
    case 12: 
      return 60.0;
    case 14: 
      return 30.0;
    }
    return super.getShapeY(localShapeId, groupIndex);
  }
  
  @MireMexInternalCodegenAPI
  public Color getShapeLineColor(int localShapeId, int groupIndex)
  {
    // colorForPort shades the exit lines. The click area (14) is outlined red while hasError is
    // set, for example after checkNestingDepth rejects an extra instance, and has no outline
    // otherwise.
    switch (localShapeId)
    {
    case 7: 
      return UtilitiesColor.darkOliveGreen;
    case 1: 
      return colorForPort(this.out1);
    case 2: 
      return colorForPort(this.out2);
    case 3: 
      return colorForPort(this.out3);
    case 4: 
      return colorForPort(this.out4);
    case 5: 
      return colorForPort(this.out5);
    case 14: 
      if (hasError) {
        return UtilitiesColor.red;
      }
      return null;
    }
    return super.getShapeLineColor(localShapeId, groupIndex);
  }
  
  @MireMexInternalCodegenAPI
  public Color getShapeFillColor(int localShapeId, int groupIndex)
  {
    // The rounded rectangle is yellow-green, and every count text, ids 8 to 13, is royal blue.
    switch (localShapeId)
    {
    case 7: 
      return UtilitiesColor.yellowGreen;
    case 13: 
      return UtilitiesColor.royalBlue;
    case 8: 
      return UtilitiesColor.royalBlue;
    case 9: 
      return UtilitiesColor.royalBlue;
    case 10: 
      return UtilitiesColor.royalBlue;
    case 11: 
      return UtilitiesColor.royalBlue;
    case 12: 
      return UtilitiesColor.royalBlue;
    }
    return super.getShapeFillColor(localShapeId, groupIndex);
  }
  
  @MireMexInternalCodegenAPI
  public LineStyle getShapeLineStyle(int localShapeId, int groupIndex)
  {
    switch (localShapeId)
    {
    case 7: 
      return LINE_STYLE_SOLID;
    case 1: 
      return LINE_STYLE_SOLID;
    case 2: 
      return LINE_STYLE_SOLID;
    case 3: 
      return LINE_STYLE_SOLID;
    case 4: 
      return LINE_STYLE_SOLID;
    case 5: 
      return LINE_STYLE_SOLID;
    case 14: 
      return LINE_STYLE_SOLID;
    }
    return super.getShapeLineStyle(localShapeId, groupIndex);
  }
  
  @MireMexInternalCodegenAPI
  public double getShapeLineWidth(int localShapeId, int groupIndex)
  {
    switch (localShapeId)
    {
    case 14: 
      return highlightLineWidth();
    }
    return super.getShapeLineWidth(localShapeId, groupIndex);
  }
  
  @MireMexInternalCodegenAPI
  public double getShapeLineDx(int localShapeId, int groupIndex)
  {
    // Together with getShapeX, getShapeY and getShapeLineDy, each line runs toward its exit. For
    // example, id 1 starts at (270, 50) and moves by (16, -20) to (286, 30), next to out1 at (290,
    // 30). Id 3 instead starts at (290, 50) and runs back by -20 to (270, 50), beside out3.
    switch (localShapeId)
    {
    case 1: 
      return 16.0;
    case 2: 
      return 16.0;
    case 3: 
      return -20.0;
    case 4: 
      return 16.0;
    case 5: 
      return 16.0;
    }
    return super.getShapeLineDx(localShapeId, groupIndex);
  }
  
  @MireMexInternalCodegenAPI
  public double getShapeLineDy(int localShapeId, int groupIndex)
  {
    switch (localShapeId)
    {
    case 1: 
      return -20.0;
    case 2: 
      return -10.0;
    case 3: 
      return 0.0;
    case 4: 
      return 10.0;
    case 5: 
      return 20.0;
    }
    return super.getShapeLineDy(localShapeId, groupIndex);
  }
  
  @MireMexInternalCodegenAPI
  public double getShapeWidth(int localShapeId, int groupIndex)
  {
    // The click area (14) is 20 wide and 40 high from (265, 30), covering y 30 to 70, the span of
    // the exit ports.
    switch (localShapeId)
    {
    case 7: 
      return 6.0;
    case 14: 
      return 20.0;
    }
    return super.getShapeWidth(localShapeId, groupIndex);
  }
  
  @MireMexInternalCodegenAPI
  public double getShapeHeight(int localShapeId, int groupIndex)
  {
    switch (localShapeId)
    {
    case 7: 
      return 6.0;
    case 14: 
      return 40.0;
    }
    return super.getShapeHeight(localShapeId, groupIndex);
  }
  
  @MireMexInternalCodegenAPI
  public double getShapeRadiusX(int localShapeId, int groupIndex)
  {
    switch (localShapeId)
    {
    case 7: 
      return 10.0;
    case 14: 
      return 5.0;
    }
    return super.getShapeRadiusX(localShapeId, groupIndex);
  }
  
  @MireMexInternalCodegenAPI
  public double getShapeRadiusY(int localShapeId, int groupIndex)
  {
    switch (localShapeId)
    {
    case 7: 
      return 10.0;
    case 14: 
      return 5.0;
    }
    return super.getShapeRadiusY(localShapeId, groupIndex);
  }
  
  @MireMexInternalCodegenAPI
  public Object getShapeText(int localShapeId, int groupIndex)
  {
    // Texts show live counts: id 8 shows in.count(), and ids 9 to 13 show the counts of
    // out1..out5.
    switch (localShapeId)
    {
    case 13: 
      return format(this.out5.count());
    case 8: 
      return format(this.in.count());
    case 9: 
      return format(this.out1.count());
    case 10: 
      return format(this.out2.count());
    case 11: 
      return format(this.out3.count());
    case 12: 
      return format(this.out4.count());
    }
    return super.getShapeText(localShapeId, groupIndex);
  }
  
  @MireMexInternalCodegenAPI
  public Font getShapeFont(int localShapeId, int groupIndex)
  {
    switch (localShapeId)
    {
    case 13: 
      return textFont5;
    case 8: 
      return defaultFont;
    case 9: 
      return textFont1;
    case 10: 
      return textFont2;
    case 11: 
      return textFont3;
    case 12: 
      return textFont4;
    }
    return super.getShapeFont(localShapeId, groupIndex);
  }
  
  @MireMexInternalCodegenAPI
  public TextAlignment getShapeTextAlignment(int localShapeId, int groupIndex)
  {
    switch (localShapeId)
    {
    case 13: 
      return ALIGNMENT_LEFT;
    case 8: 
      return ALIGNMENT_CENTER;
    case 9: 
      return ALIGNMENT_LEFT;
    case 10: 
      return ALIGNMENT_LEFT;
    case 11: 
      return ALIGNMENT_LEFT;
    case 12: 
      return ALIGNMENT_LEFT;
    }
    return super.getShapeTextAlignment(localShapeId, groupIndex);
  }
  
  /**
   * These ids must equal the case labels used throughout the shape methods; changing one here
   * without changing the switches breaks the mapping.
   */
  private static int lineId1 = 1;
  private static int lineId2 = 2;
  private static int lineId3 = 3;
  private static int lineId4 = 4;
  private static int lineId5 = 5;
  @MireMexInternalCodegenAPI
  private static int persistentShapeId = 6;
  private static int roundRectangleId = 7;
  private static int text1Id = 8;
  private static int text2Id = 9;
  private static int text3Id = 10;
  private static int text4Id = 11;
  private static int text5Id = 12;
  private static int text6Id = 13;
  private static int clickAreaId = 14;
  @MireMexInternalCodegenAPI
  private static int groupShapeId = 15;
  @MireMexInternalCodegenAPI
  private static int[] emptyShapeGroup = new int[0];
  private static int defaultShapeId = 0;
  /**
   * Returned for group -1. It lists ids 1 to 14, including persistent shape 6, but not
   * groupShapeId 15.
   */
  @MireMexInternalCodegenAPI
  private static int[] shapeGroupIds = {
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
    14 };
  private static int noShapeId = -1;
  /**
   * A per-instance persistent line. getPersistentShape(6) returns it, and getNameOfShape_xjal
   * names it "line5".
   */
  private ShapeLine line5Shape;
  
  /**
   * Every constructor calls this first, so line5Shape exists before any drawing. Its 260, 50 pair
   * matches where drawPorts draws the in port.
   */
  @MireMexInternalCodegenAPI
  private void initLine()
  {
    this.line5Shape = new ShapeLine(SHAPE_DRAW_2D, 
      true, 
      260.0,
      50.0,
      0.0,
      UtilitiesColor.black, 
      10.0, 
      0.0,
      0.0, 
      1.0, 
      0.0,
      LINE_STYLE_SOLID);
  }
  
  @MireMexInternalCodegenAPI
  private static void textStaticHook() {}
  
  @MireMexInternalCodegenAPI
  public Object getPersistentShape(int id)
  {
    int localId = id;
    // Id 0 yields null and id 6 the instance's line5Shape. Other ids go to the superclass.
    switch (localId)
    {
    case 0: 
      return null;
    case 6: 
      return this.line5Shape;
    }
    return super.getPersistentShape(id);
  }
  
  @MireMexInternalCodegenAPI
  public String getNameOfShape_xjal(Object shape)
  {
    // Returns null for a null shape or when the name check throws. Otherwise it returns "line5"
    // for line5Shape, or the superclass's answer.
    if (shape == null) {
      return null;
    }
    try
    {
      String name = checkNameOfShape_xjal(shape, this.line5Shape, "line5");
      if (name != null) {
        return name;
      }
    }
    catch (Exception localException)
    {
      return null;
    }
    return super.getNameOfShape_xjal(shape);
  }
  
  /**
   * Draws nothing when the view is both reduced and highlighted. The coordinates must match
   * inspectPorts so that clicks hit the drawn ports.
   */
  @MireMexInternalCodegenAPI
  private void drawPorts(Panel _p, Graphics2D _canvas, boolean highlighted, boolean reducedVersion)
  {
    boolean _reducedVersion = reducedVersion;
    boolean _highlighted = highlighted;
    if ((_reducedVersion) && (_highlighted)) {
      return;
    }
    drawPort(_p, _canvas, 260, 50, 10, 0, null, this.in);
    drawPort(_p, _canvas, 290, 30, 10, 0, null, this.out1);
    drawPort(_p, _canvas, 290, 40, 10, 0, null, this.out2);
    drawPort(_p, _canvas, 290, 50, 10, 0, null, this.out3);
    drawPort(_p, _canvas, 290, 60, 10, 0, null, this.out4);
    drawPort(_p, _canvas, 290, 70, 10, 0, null, this.out5);
  }
  
  /**
   * Draws only in the non-highlighted view. Numeric parameters are drawn with their current value.
   * The condition and callback methods are drawn with a null value and flag 4096 instead.
   */
  @MireMexInternalCodegenAPI
  private void drawParameters(Panel _p, Graphics2D _canvas, boolean highlighted)
  {
    boolean _highlighted = highlighted;
    if (!_highlighted) {
      drawParameter(_p, _canvas, 50, 50, 10, 0, "selectionMode", Double.valueOf(this.selectionMode), 0);
    }
    if (!_highlighted) {
      drawParameter(_p, _canvas, 70, 90, 10, 0, "chance1", Double.valueOf(this.chance1), 0);
    }
    if (!_highlighted) {
      drawParameter(_p, _canvas, 70, 110, 10, 0, "chance2", Double.valueOf(this.chance2), 0);
    }
    if (!_highlighted) {
      drawParameter(_p, _canvas, 70, 130, 10, 0, "chance3", Double.valueOf(this.chance3), 0);
    }
    if (!_highlighted) {
      drawParameter(_p, _canvas, 70, 150, 10, 0, "chance4", Double.valueOf(this.chance4), 0);
    }
    if (!_highlighted) {
      drawParameter(_p, _canvas, 70, 170, 10, 0, "chance5", Double.valueOf(this.chance5), 0);
    }
    if (!_highlighted) {
      drawParameter(_p, _canvas, 70, 210, 10, 0, "condition1", null, 4096);
    }
    if (!_highlighted) {
      drawParameter(_p, _canvas, 70, 230, 10, 0, "condition2", null, 4096);
    }
    if (!_highlighted) {
      drawParameter(_p, _canvas, 70, 250, 10, 0, "condition3", null, 4096);
    }
    if (!_highlighted) {
      drawParameter(_p, _canvas, 70, 270, 10, 0, "condition4", null, 4096);
    }
    if (!_highlighted) {
      drawParameter(_p, _canvas, 250, 120, 10, 0, "onEnter", null, 4096);
    }
    if (!_highlighted) {
      drawParameter(_p, _canvas, 250, 150, 10, 0, "onExit1", null, 4096);
    }
    if (!_highlighted) {
      drawParameter(_p, _canvas, 250, 170, 10, 0, "onExit2", null, 4096);
    }
    if (!_highlighted) {
      drawParameter(_p, _canvas, 250, 190, 10, 0, "onExit3", null, 4096);
    }
    if (!_highlighted) {
      drawParameter(_p, _canvas, 250, 210, 10, 0, "onExit4", null, 4096);
    }
    if (!_highlighted) {
      drawParameter(_p, _canvas, 250, 230, 10, 0, "onExit5", null, 4096);
    }
  }
  
  @MireMexInternalCodegenAPI
  private void drawVariables(Panel _p, Graphics2D _canvas, boolean highlighted)
  {
    boolean _highlighted = highlighted;
    if (!_highlighted) {
      drawPlainVariable(_p, _canvas, 60, 70, 10, 0, "MODE_CHANCE", 0, true);
    }
    if (!_highlighted) {
      drawPlainVariable(_p, _canvas, 60, 190, 10, 0, "MODE_CONDITION", 1, true);
    }
  }
  
  /**
   * Draws entries for groupDisassembled and size, again only when not highlighted.
   */
  @MireMexInternalCodegenAPI
  private void drawFunctions(Panel _p, Graphics2D _canvas, boolean highlighted)
  {
    boolean _highlighted = highlighted;
    if (!_highlighted) {
      drawFunction(_p, _canvas, 600, 110, 10, 0, "groupDisassembled");
    }
    if (!_highlighted) {
      drawFunction(_p, _canvas, 600, 250, 10, 0, "size");
    }
  }
  
  /**
   * The superclass is always drawn in its reduced form, while this block's ports follow the
   * caller's reducedVersion.
   */
  @MireMexInternalCodegenAPI
  public void drawModelElements(Panel _p, Graphics2D _canvas, boolean highlighted, boolean reducedVersion)
  {
    boolean _reducedVersion = reducedVersion;
    boolean _highlighted = highlighted;
    super.drawModelElements(_p, _canvas, _highlighted, true);
    drawPorts(_p, _canvas, _highlighted, _reducedVersion);
    drawParameters(_p, _canvas, _highlighted);
    drawVariables(_p, _canvas, _highlighted);
    drawFunctions(_p, _canvas, _highlighted);
  }
  
  /**
   * Only the six numeric parameters can be inspected. Each hit test uses the position
   * drawParameters draws at.
   */
  @MireMexInternalCodegenAPI
  private boolean inspectParameters(Panel _p, double mx, double my, boolean highlighted)
  {
    if ((!highlighted) && (modelElementContains(mx, my, 50.0, 50.0)))
    {
      _p.addInspect(50.0, 50.0, this, "selectionMode");
      return true;
    }
    if ((!highlighted) && (modelElementContains(mx, my, 70.0, 90.0)))
    {
      _p.addInspect(70.0, 90.0, this, "chance1");
      return true;
    }
    if ((!highlighted) && (modelElementContains(mx, my, 70.0, 110.0)))
    {
      _p.addInspect(70.0, 110.0, this, "chance2");
      return true;
    }
    if ((!highlighted) && (modelElementContains(mx, my, 70.0, 130.0)))
    {
      _p.addInspect(70.0, 130.0, this, "chance3");
      return true;
    }
    if ((!highlighted) && (modelElementContains(mx, my, 70.0, 150.0)))
    {
      _p.addInspect(70.0, 150.0, this, "chance4");
      return true;
    }
    if ((!highlighted) && (modelElementContains(mx, my, 70.0, 170.0)))
    {
      _p.addInspect(70.0, 170.0, this, "chance5");
      return true;
    }
    return false;
  }
  
  /**
   * The hit tests match the drawVariables positions (60, 70) and (60, 190).
   */
  @MireMexInternalCodegenAPI
  private boolean inspectVariables(Panel _p, double mx, double my, boolean highlighted)
  {
    if ((!highlighted) && (modelElementContains(mx, my, 60.0, 70.0)))
    {
      _p.addInspect(60.0, 70.0, this, "MODE_CHANCE");
      return true;
    }
    if ((!highlighted) && (modelElementContains(mx, my, 60.0, 190.0)))
    {
      _p.addInspect(60.0, 190.0, this, "MODE_CONDITION");
      return true;
    }
    return false;
  }
  
  @MireMexInternalCodegenAPI
  private boolean inspectPorts(Panel _p, double mx, double my, boolean highlighted, boolean reducedVersion)
  {
    boolean _reducedVersion = reducedVersion;
    boolean _highlighted = highlighted;
    if ((_reducedVersion) && (_highlighted)) {
      return false;
    }
    if (modelElementContains(mx, my, 260.0, 50.0))
    {
      _p.addInspect(260.0, 50.0, this, "in");
      return true;
    }
    if (modelElementContains(mx, my, 290.0, 30.0))
    {
      _p.addInspect(290.0, 30.0, this, "out1");
      return true;
    }
    if (modelElementContains(mx, my, 290.0, 40.0))
    {
      _p.addInspect(290.0, 40.0, this, "out2");
      return true;
    }
    if (modelElementContains(mx, my, 290.0, 50.0))
    {
      _p.addInspect(290.0, 50.0, this, "out3");
      return true;
    }
    if (modelElementContains(mx, my, 290.0, 60.0))
    {
      _p.addInspect(290.0, 60.0, this, "out4");
      return true;
    }
    if (modelElementContains(mx, my, 290.0, 70.0))
    {
      _p.addInspect(290.0, 70.0, this, "out5");
      return true;
    }
    return false;
  }
  
  /**
   * Tries parameters, then variables, then ports, and returns on the first hit. As in
   * drawModelElements, the superclass is called with reducedVersion forced to true.
   */
  @MireMexInternalCodegenAPI
  public boolean onClickModelAt(Panel _p, double mx, double my, int nClicks, boolean highlighted, boolean reducedVersion)
  {
    boolean _reducedVersion = reducedVersion;
    boolean _highlighted = highlighted;
    if (inspectParameters(_p, mx, my, _highlighted)) {
      return true;
    }
    if (inspectVariables(_p, mx, my, _highlighted)) {
      return true;
    }
    if (inspectPorts(_p, mx, my, _highlighted, _reducedVersion)) {
      return true;
    }
    return super.onClickModelAt(_p, mx, my, nClicks, _highlighted, true);
  }
  
  /**
   * Compares by identity, so only these exact port objects get names.
   */
  @MireMexInternalCodegenAPI
  public String getNameOf(Port<?, ?> p)
  {
    if (p == this.in) {
      return "in";
    }
    if (p == this.out1) {
      return "out1";
    }
    if (p == this.out2) {
      return "out2";
    }
    if (p == this.out3) {
      return "out3";
    }
    if (p == this.out4) {
      return "out4";
    }
    if (p == this.out5) {
      return "out5";
    }
    return super.getNameOf(p);
  }
  
  /**
   * Each constructor calls initLine and creates the six ports. outPorts is not filled here but in
   * onFactStartup.
   */
  public PedSelectOutput(Engine __engine, Agent __owner, AgentList<? extends PedSelectOutput> __list)
  {
    super(__engine, __owner, __list);
    initLine();
    this.in = new InPort(this);
    this.out1 = new OutPortPush(this);
    this.out2 = new OutPortPush(this);
    this.out3 = new OutPortPush(this);
    this.out4 = new OutPortPush(this);
    this.out5 = new OutPortPush(this);
  }
  
  @MireMexInternalCodegenAPI
  public void onOwnerChanged_xjal()
  {
    super.onOwnerChanged_xjal();
  }
  
  @MireMexInternalCodegenAPI
  public void instantiateBaseStructure_xjal()
  {
    super.instantiateBaseStructure_xjal();
  }
  
  @MireMexInternalCodegenAPI
  private void drawingHook() {}
  
  @MireMexInternalCodegenAPI
  private static void drawingStaticHook() {}
  
  public PedSelectOutput()
  {
    initLine();
    this.in = new InPort(this);
    this.out1 = new OutPortPush(this);
    this.out2 = new OutPortPush(this);
    this.out3 = new OutPortPush(this);
    this.out4 = new OutPortPush(this);
    this.out5 = new OutPortPush(this);
  }
  
  /**
   * Calls markParametersAreSet and then writes the fields directly, so no onChange is sent for
   * these initial values.
   */
  public PedSelectOutput(double selectionMode, double chance1, double chance2, double chance3, double chance4, double chance5)
  {
    initLine();
    this.in = new InPort(this);
    this.out1 = new OutPortPush(this);
    this.out2 = new OutPortPush(this);
    this.out3 = new OutPortPush(this);
    this.out4 = new OutPortPush(this);
    this.out5 = new OutPortPush(this);
    markParametersAreSet();
    this.selectionMode = selectionMode;
    this.chance1 = chance1;
    this.chance2 = chance2;
    this.chance3 = chance3;
    this.chance4 = chance4;
    this.chance5 = chance5;
  }
  
  /**
   * initGroupMap runs after super.doCreate and before setupInitialConditions_xjal, giving the
   * instance a fresh empty exit cache.
   */
  @MireMexInternalCodegenAPI
  public void doCreate()
  {
    super.doCreate();
    initGroupMap();
    setupInitialConditions_xjal(PedSelectOutput.class);
  }
  
  /**
   * Applies only when the extension is both an ExtAgentWithSpatialMetrics and an ExtWithSpaceType.
   * Example: at 10 pixels per metre the speed is 10 / 10 / 60 ≈ 0.0167, passed in MPS.
   */
  @MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension agentExt_xjal)
  {
    if ((agentExt_xjal instanceof ExtAgentWithSpatialMetrics) && ((Object)agentExt_xjal instanceof ExtWithSpaceType))
    {
      double defaultSpeed = 10.0 / getScale().pixelsPerUnit(METER) / 60.0;
      ((ExtAgentWithSpatialMetrics)agentExt_xjal).setSpeed(defaultSpeed, MPS);
    }
  }
  
  /**
   * inMonitor starts only after the superclass has started, so no pedestrian is taken before then.
   */
  @MireMexInternalCodegenAPI
  public void doStart()
  {
    super.doStart();
    this.inMonitor.start();
  }
  
  /**
   * Replaces exitCountByGroup with a fresh empty map, just as doCreate does.
   */
  @MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal()
  {
    initGroupMap();
  }
  
  @MireMexInternalCodegenAPI
  private void initGroupMap()
  {
    this.exitCountByGroup = new HashMap();
  }
  
  public AgentList<? extends PedSelectOutput> getPopulation()
  {
    return (AgentList)super.getPopulation();
  }
  
  public List<? extends PedSelectOutput> agentsInRange(double distance)
  {
    return (List)super.agentsInRange(distance);
  }
  
  /**
   * Keeps inMonitor's events out of database logging.
   */
  @MireMexInternalCodegenAPI
  public boolean isLoggingToDB(EventOriginator originator)
  {
    if (originator == this.inMonitor) {
      return false;
    }
    return super.isLoggingToDB(originator);
  }
  
  /**
   * Forwards every change, including parameter updates made through the set_ methods, to
   * inMonitor.
   */
  public void onChange()
  {
    super.onChange();
    this.inMonitor.onChange();
  }
  
  /**
   * Order: stop the monitor and the ports, detach from every cached group and clear the map,
   * unregister the ports, and destroy the superclass last. outPorts is null if onFactStartup never
   * ran, hence the check, while in is unregistered unconditionally.
   */
  @MireMexInternalCodegenAPI
  public void onDestroy()
  {
    this.inMonitor.onDestroy();
    this.in.onDestroy();
    this.out1.onDestroy();
    this.out2.onDestroy();
    this.out3.onDestroy();
    this.out4.onDestroy();
    this.out5.onDestroy();
    for (Group group : this.exitCountByGroup.keySet()) {
      group.removeListener(this);
    }
    this.exitCountByGroup.clear();
    
    this.in.unregister();
    if (this.outPorts != null) {
      for (OutPortPush outPort : this.outPorts) {
        outPort.unregister();
      }
    }
    super.onDestroy();
  }
  
  /**
   * Always reports 0.
   */
  public int size()
  {
    return 0;
  }
  
  /**
   * Drops the cached exit and stops listening to the group. executeActionOf registered this
   * listener when it first cached the group's exit.
   */
  public void groupDisassembled(Group group)
  {
    this.exitCountByGroup.remove(group);
    group.removeListener(this);
  }
  
  /**
   * Fills outPorts in exit order and registers all six ports. executeActionOf indexes outPorts, so
   * this must run before the first pedestrian is taken.
   */
  void onFactStartup()
  {
    this.outPorts = new OutPortPush[] { this.out1, this.out2, this.out3, this.out4, this.out5 };
    this.in.register();
    for (OutPortPush outPort : this.outPorts) {
      outPort.register();
    }
  }
  
  @MireMexInternalCodegenAPI
  public String getNameOf(EventCondition eventCondition)
  {
    if (eventCondition == this.inMonitor) {
      return "inMonitor";
    }
    return super.getNameOf(eventCondition);
  }
  
  /**
   * inMonitor holds exactly while in.isEntityReady() is true.
   */
  @MireMexInternalCodegenAPI
  public boolean testConditionOf(EventCondition eventCondition)
  {
    if (eventCondition == this.inMonitor) {
      return this.in.isEntityReady();
    }
    return super.testConditionOf(eventCondition);
  }
  
  /**
   * Moves one pedestrian from in to the chosen exit each time inMonitor fires.
   */
  @MireMexInternalCodegenAPI
  public void executeActionOf(EventCondition eventCondition)
  {
    if (eventCondition == this.inMonitor)
    {
      T agent = (T)this.in.getEntity();
      // A null entity skips the routing, but the monitor is still restarted below.
      if (agent != null)
      {
        onEnter(agent);
        
        int exitId;
        Integer groupExitId;
        // The first member of a group to arrive fixes the exit for the whole group. The listener
        // is added only then, once per group, so that groupDisassembled can later drop the entry.
        if (agent.group != null)
        {
          groupExitId = (Integer)this.exitCountByGroup.get(agent.group);
          if (groupExitId == null)
          {
            groupExitId = Integer.valueOf(chooseExitIndex(agent));
            this.exitCountByGroup.put(agent.group, groupExitId);
            agent.group.addListener(this);
          }
          exitId = groupExitId.intValue();
        }
        else
        {
          exitId = chooseExitIndex(agent);
        }
        // Exit index 0..4 maps to onExit1..onExit5 and to outPorts[0..4]. Any other value throws
        // IllegalStateException before the pedestrian is pushed.
        switch (exitId)
        {
        case 0: 
          onExit1(agent);
          break;
        case 1: 
          onExit2(agent);
          break;
        case 2: 
          onExit3(agent);
          break;
        case 3: 
          onExit4(agent);
          break;
        case 4: 
          onExit5(agent);
          break;
        default: 
          throw new IllegalStateException(String.format("PedSelectOutput: invalid choice: %d", new Object[] { Integer.valueOf(exitId) }));
        }
        // The onExit hook has already run when take pushes the pedestrian into the port for its
        // exit.
        this.outPorts[exitId].take(agent);
      }
      // Rearms the monitor so it can fire for the next pedestrian waiting at in.
      this.inMonitor.restart();
    }
    else
    {
      super.executeActionOf(eventCondition);
    }
  }
  
  // Returns the exit index (0..4), picked by chance or by the first condition that holds
  private int chooseExitIndex(T agent)
  {
    double random;
    if (this.selectionMode == 0.0)
    {
      // Draws from uniform over the sum of all five chances and walks the cumulative thresholds.
      // Example: chances 1, 3, 0, 0, 2 sum to 6, giving thresholds 1, 4, 4, 4. A draw of 0.5 gives
      // 0, a draw of 2.7 gives 1, and a draw of 5.1 passes all four and gives 4. A zero chance at
      // index 1 to 3 never wins, since its threshold equals the one before it.
      random = uniform(this.chance1 + this.chance2 + this.chance3 + this.chance4 + this.chance5);
      if (random < this.chance1) {
        return 0;
      }
      if (random < this.chance1 + this.chance2) {
        return 1;
      }
      if (random < this.chance1 + this.chance2 + this.chance3) {
        return 2;
      }
      if (random < this.chance1 + this.chance2 + this.chance3 + this.chance4) {
        return 3;
      }
      return 4;
    }
    // Condition mode, reached for any selectionMode other than 0.0. The checks run in order and
    // stop at the first true one.
    if (condition1(agent)) {
      return 0;
    }
    if (condition2(agent)) {
      return 1;
    }
    if (condition3(agent)) {
      return 2;
    }
    if (condition4(agent)) {
      return 3;
    }
    return 4;
  }
  
  @MireMexInternalCodegenAPI
  private static final long serialVersionUID = 2459716599535091957L;
  
  /**
   * The header gives the full name and the mode. In chance mode, one line follows for each nonzero
   * chance; for example, chance2 = 3.0 adds four spaces, the looked-up chance label and " 2: 3.0"
   * with a newline. Then come the in count and one line for each exit with a nonzero count,
   * numbered 1 to 5.
   */
  public String toString()
  {
    StringBuilder descriptionBuilder = new StringBuilder();
    
    descriptionBuilder.append(Messages.formatMessage("SELECT_OUTPUT_TOSTRING", new Object[] { getFullName(), this.selectionMode == 0.0 ? Messages.lookupMessage("SELECT_OUTPUT_TOSTRING_MODE_CHANCES") : Messages.lookupMessage("SELECT_OUTPUT_TOSTRING_MODE_CONDITIONS") }));
    if (this.selectionMode == 0.0)
    {
      String chanceString = Messages.lookupMessage("SELECT_OUTPUT_TOSTRING_CHANCE");
      if (this.chance1 != 0.0) {
        descriptionBuilder.append("    ").append(chanceString).append(' ').append(1).append(": ").append(this.chance1).append("\n");
      }
      if (this.chance2 != 0.0) {
        descriptionBuilder.append("    ").append(chanceString).append(' ').append(2).append(": ").append(this.chance2).append("\n");
      }
      if (this.chance3 != 0.0) {
        descriptionBuilder.append("    ").append(chanceString).append(' ').append(3).append(": ").append(this.chance3).append("\n");
      }
      if (this.chance4 != 0.0) {
        descriptionBuilder.append("    ").append(chanceString).append(' ').append(4).append(": ").append(this.chance4).append("\n");
      }
      if (this.chance5 != 0.0) {
        descriptionBuilder.append("    ").append(chanceString).append(' ').append(5).append(": ").append(this.chance5).append("\n");
      }
    }
    descriptionBuilder.append(Messages.formatMessage("SELECT_OUTPUT_TOSTRING_PED_COUNT", new Object[] { Integer.valueOf(this.in.count()) }));
    int countOfPedsAtExit = 0;
    OutPortPush[] exitPorts = { this.out1, this.out2, this.out3, this.out4, this.out5 };
    for (int i = 0; i < exitPorts.length; i++) {
      // The assignment inside the condition stores the count so it is read only once.
      if ((countOfPedsAtExit = exitPorts[i].count()) > 0) {
        descriptionBuilder.append(Messages.formatMessage("SELECT_OUTPUT_TOSTRING_EXIT", new Object[] { Integer.valueOf(i + 1), Integer.valueOf(countOfPedsAtExit) }));
      }
    }
    return descriptionBuilder.toString();
  }
  
  /**
   * Increments context.depth and throws once it exceeds 60. It then counts PedSelectOutput
   * instances in the same context and throws on the sixth, after setting hasError, which turns the
   * click area red. Example: with 5 already recorded, currentCount becomes 6, which is over 5, so
   * it throws and the stored count stays 5. The depth stays incremented even when it throws.
   */
  @Override
  final void checkNestingDepth(PedAgentBase.CreationContext context)
  {
    if (++context.depth > 60) {
      throw prepareException(new RuntimeException(Messages.lookupMessage(Messages.NESTING_DEPTH_EXCEEDED)));
    }
    Integer currentCount = (Integer)context.countsByClass.get(PedSelectOutput.class);
    if (currentCount == null) {
      currentCount = Integer.valueOf(0);
    }
    currentCount = Integer.valueOf(currentCount.intValue() + 1);
    if (currentCount.intValue() > 5)
    {
      hasError = true;
      throw prepareException(new RuntimeException(Messages.formatMessage(Messages.INSTANCE_LIMIT_EXCEEDED, new Object[] { Integer.valueOf(5), PedSelectOutput.class.getSimpleName() })));
    }
    context.countsByClass.put(PedSelectOutput.class, currentCount);
  }
}
