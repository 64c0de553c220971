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
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.enterprise.Entity;
import com.miremex.libraries.enterprise.InPort;
import com.miremex.libraries.enterprise.OutPortPush;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service where Pedestrian agents stand and spend time. Pedestrian agents enter service
 * through port "in", and leave service through ports "out" or "ccl" (canceled).
 * To define the behavior when 
 * Ped agent arrives to or leaves the PedService, use the {@link #onEnter(Ped)} and {@link #onExit(Ped)} actions. The
 * services a Ped stands in is provided by function  {@link #services(Ped)}.
 *
 */
public class PedService<T extends Ped> extends PedAgentBase {
  /**
   * This maps each ped currently in service to the services it was given on entry. size() reports
   * its entry count, and cancel looks up entries here. Entries are added on entry and removed on
   * exit or cancel.
   */
  private Map<T, PedServices> pedServices;
  @MireMexInternalCodegenAPI private static Map<String,IElementDescriptor> elementDescriptors = null;
 
  /**
   * The event is triggered when an entity is ready at the port <b>in</b>.
   */
  public EventCondition inMonitor = new EventCondition(this);

  /// Called when a Ped enters service, right after the Ped is taken from the port 'in'. 
  /// The default implementation does nothing.
  /**
   * <h2>Topic</h2>
   * Automating the model behavior with actions and expressions
   * <h2>Description</h2>
   * <em>Action</em> event fires when a Ped enters service, right after the Ped is taken from the port 'in' 
   * and before its services are evaluated.<br/><br/>
   * @param p The ped that entered service
   */
  public void onEnter(T p) {
    return;
  }

  /// Called when a Ped exits service, before the Ped leaves the port 'out'. 
  /// The default implementation does nothing.
  /**
   * <h2>Topic</h2>
   * Automating the model behavior with actions and expressions
   * <h2>Description</h2>
   * <em>Action</em> event fires right <b>before</b> when a Ped exits service, but before the Ped leaves the port 'out'.<br/><br/>
   * @param p The ped that exits service
   */
  public void onExit(T p) {
    return;
  }

  /// Called when a Ped agent canceled (before the Ped leaves the port 'ccl').
  /**
   * <h2>Topic</h2>
   * Automating the model behavior with actions and expressions
   * <h2>Description</h2>
   * <em>Action</em> event fires right <b>before</b> when a Ped agent is canceled, but before the Ped leaves the port 'ccl'.<br/><br/>
   * @param p The canceled ped
   */
  public void onCancel(T p) {
    return;
  }

  /// Called when a Ped occupies a service.
  /**
   * <h2>Topic</h2>
   * Automating the model behavior with actions and expressions
   * <h2>Description</h2>
   * Action fired when a Ped occupies a service (i.e. standing in it).<br/><br/>
   * @param s The occupied service
   * @param p The Ped
   */
  public void onBeginService(Shape s, T p) {
    return;
  }

  /// Called when a Ped presence in a service is over.
  /**
   * <h2>Topic</h2>
   * Automating the model behavior with actions and expressions
   * <h2>Description</h2>
   * Action fired when a Ped presence in a service (i.e. standing in it) is over.<br/><br/>.
   * @param s The service
   * @param p The Ped
   */
  public void onEndService(Shape s, T p) {
    return;
  }
  
  /**
   * <h2>Topic</h2>
   * Managing the ped flow
   * <h2>Description</h2>
   * Function should return the services the passed Ped is assigned to. Returning <b>null</b>
   * is reported as an error.<br/><br/>
   * @param p The Ped
   * 
   * @return the services that the Ped should use
   */
  public PedServices services(final T p) {
    // The default returns null, which executeActionOf reports as an error, so this must be
    // overridden for peds to enter.
    return null;
  }

  /**
   * Tells whether the passed Ped uses its services reversed; the result is handed
   * to the services when the Ped enters.
   * @param p The Ped
   * @return true when p shall use the services reversed.
   */
  public boolean reverse(final T p) {
    // The default keeps every ped in forward order.
    return false;
  }
  @Override
  public void setParametersToDefaultValues() {
    super.setParametersToDefaultValues();
  }

  @MireMexInternalCodegenAPI
	@Override
  public Map<String, IElementDescriptor> getElementDesciptors() {
    // The descriptors are built lazily on first call and cached in a static field, so all
    // instances share one map.
    if(elementDescriptors == null)elementDescriptors = createElementDescriptors(super.getElementDesciptors(), PedService.class);
    return elementDescriptors;
  }

  @MireMexInternalCodegenAPI
	@Override
  public String getNameOf(EventCondition c) {
    if(c == inMonitor) return "inMonitor";
    return super.getNameOf(c);
  }

  @MireMexInternalCodegenAPI
	@Override
  public boolean testConditionOf(EventCondition c) {
    // The condition holds while an entity is waiting at port in.
    if(c == inMonitor) return in.isEntityReady();
    return super.testConditionOf(c);
  }

  @MireMexInternalCodegenAPI
	@Override
  public void executeActionOf(EventCondition c) {
    if(c == inMonitor) {
      Entity epObj_xjal_1;
      if((epObj_xjal_1 = in.getEntity()) != null) {
        // Entities arriving at in are expected to be Ped. Any other entity fails this cast.
        Ped p = (Ped) epObj_xjal_1;
        // onEnter runs before services and reverse are asked, so it can prepare whatever those
        // functions read for this ped.
        onEnter((T)p);
        PedServices ss;
        // A null result is reported with the ped's display name before anything is stored for it.
        if((ss = services((T)p)) == null)error(String.format("Services is null for ped %s", p.displayName()));
        // The ped is stored before enterPed runs, so that exitPed or cancelPed reached during
        // enterPed still finds the entry and removes it. Storing it afterwards would leave an
        // entry for a ped that has already left. A ped that is already present has its entry
        // overwritten.
        pedServices.put((T)p, ss);
        ss.enterPed(p, this, reverse((T)p));
      }
      // Only one entity is taken per firing. Restarting lets the condition be tested again for the
      // next entity waiting at in.
      inMonitor.restart();
      return;
    }
    super.executeActionOf(c);
  }

  final void cancelPed(Ped p) {
    // ccl.take first calls onCancel and only then hands the ped on. The entry is removed
    // afterwards, so the ped still counts in size() inside onCancel.
    ccl.take(p);
    pedServices.remove(p);
  }

  final void exitPed(Ped p) {
    // out.take calls onExit before passing the ped on. Removal comes last, so size() still
    // includes the ped inside onExit.
    out.take(p);
    pedServices.remove(p);
  }

  /// Returns the number of pedestrians assigned to this service
  ///
  /// * @return current number.
  /**
   * <h2>Topic</h2>
   * Other
   * <h2>Description</h2>
   * Returns the number of pedestrians assigned to this service.<br/><br/>
   * 
   * @return Number of pedestrians 
   */
  @Override
  public int size() {
    // This counts peds present now, not all arrivals. in.count() is shown separately as a running
    // total.
    return pedServices.size();
  }

	@Override
  public void onFactStartup() {
    // Ports are registered at startup and unregistered in onDestroy. The two lists must name the
    // same ports.
    in.register();
    out.register();
    ccl.register();
  }

  /// Cancels the specified Ped. This means the ped will leave the flowchart by the exit "ccl" 
  /// as "canceled agent".
  /**
   * <h2>Topic</h2>
   * Managing the ped flow
   * <h2>Description</h2>
   * Cancels the specified Ped. This means the ped will leave the flowchart by the exit "ccl" 
   * as "canceled agent".<br/><br/>
   * @param p The Ped to cancel, or null to cancel all of them
   */
  public void cancel(final Ped p) {
    // For a persistent group, canceling any one member cancels every member served here. Members
    // that are not in this service are skipped.
    if(p != null && p.isInGroup() && p.group.persistent) {
      cancelGroup(p.group);
      return;
    }
    if(p == null) {
      // The loop works on a copy of the keys, because canceling removes entries from pedServices
      // (cancelPed below does). Walking the live key set while it shrinks would fail.
      Ped[] peds = pedServices.keySet().toArray(new Ped[pedServices.size()]);
      {
        for(Ped ep:peds) {
          pedServices.get(ep).cancelPed(ep);
        }
      }
      return;
    }
    PedServices ss;
    // A ped that is not assigned to this service is ignored. Canceling it twice does nothing the
    // second time.
    if((ss = pedServices.get(p)) != null) {
      ss.cancelPed(p);
      return;
    }
  }

  /// Cancels all the Ped entities presently assigned to this service.
  /**
   * <h2>Topic</h2>
   * Managing the ped flow
   * <h2>Description</h2>
   * Cancels all the Ped entities presently assigned to this service.<br/><br/>.
   */
  public void cancelAll() {
    cancel(null);
  }

  @Override
  public String toString() {
    return Messages.formatMessage("SERVICE_TOSTRING", getFullName(), size());
  }

  private void cancelGroup(Group p) {
    // This copies the group members for the same reason as in cancel: entries may be removed while
    // the loop runs.
    Ped[] gs = p.members.toArray(new Ped[p.size()]);
    {
      for(Ped g:gs) {
        PedServices ss;
        if((ss = pedServices.get(g)) != null) {
          ss.cancelPed(g);
        }
      }
    }
  }

	@MireMexInternalCodegenAPI
  public boolean isPublicPresentationDefined() {
    return false;
  }

	@MireMexInternalCodegenAPI
  @Override
  public boolean isEmbeddedAgentPresentationVisible(final Agent agent) {
        return super.isEmbeddedAgentPresentationVisible( agent );
  }
  
  @MireMexInternalCodegenAPI
  @Override
    public boolean onShapeClick( final int shapeIndex, final int exitIndex, final double x, final double y ) {
        switch ( shapeIndex ) {
            // A click on the click-sensitive area is consumed here and not passed on.
            case 14:
                return true;
            default:
                return super.onShapeClick( shapeIndex, exitIndex, x, y );
        }
    }
  @MireMexInternalCodegenAPI
  @Override
  public int[] getShapeGroupContent(int shapeId) {
	  switch(shapeId) {
	  case -1:
	 	  return allShapeIds;
	  case 0:
	 	  return emptyGroup;
	  default:
        return super.getShapeGroupContent(shapeId);
	  }
  }
  
	@MireMexInternalCodegenAPI     
	@Override
  public String getNameOfShape(int shapeId) {
	  switch(shapeId) {
	  case 1:
	 	  return "line6";
	  case 2:
	 	  return "line";
	  case 3:
	 	  return "oval";
	  case 4:
	 	  return "line3";
	  case 5:
	 	  return "line2";
	  case 6:
	 	  return "oval1";
	  case 7:
	 	  return "line4";
	  case 8:
	 	  return "line1";
	  case 9:
	 	  return "text1";
	  case 10:
	 	  return "text2";
	  case 11:
	 	  return "text3";
	  case 12:
	 	  return "text4";
	  case 13:
	 	  return "line5";
	  case 14:
	 	  return "clickSensitiveArea";
	  }
	  return super.getNameOfShape(shapeId);
  }
  
	@MireMexInternalCodegenAPI	
	@Override
  public ShapeType getShapeType(int shapeIndex) {
	  switch(shapeIndex) {
	  case -1:
		  return SHAPE_GROUP;
	  case 0:
		  return SHAPE_GROUP;
	  case 1:
		  return SHAPE_LINE;
	  case 2:
		  return SHAPE_LINE;
	  case 3:
		  return SHAPE_OVAL;
	  case 4:
		  return SHAPE_LINE;
	  case 5:
		  return SHAPE_LINE;
	  case 6:
		  return SHAPE_OVAL;
	  case 7:
		  return SHAPE_LINE;
	  case 8:
		  return SHAPE_LINE;
	  case 9:
		  return SHAPE_TEXT;
	  case 10:
		  return SHAPE_TEXT;
	  case 11:
		  return SHAPE_TEXT;
	  case 12:
		  return SHAPE_TEXT;
	  case 13:
		  return SHAPE_LINE;
	  case 14:
		  return SHAPE_ROUNDED_RECTANGLE;
	  }
	  return super.getShapeType(shapeIndex);
  }
  
	@MireMexInternalCodegenAPI	
	@Override
  public double getShapeX(int shapeIndex, int pointIndex) {
	  switch(shapeIndex) {
	  case 1:
		  return 169.0;
	  case 2:
		  return 150.0;
	  case 3:
		  return 183.0;
	  case 4:
		  return 160.0;
	  case 5:
		  return 183.0;
	  case 6:
		  return 165.0;
	  case 7:
		  return 160.0;
	  case 8:
		  return 182.0;
	  case 9:
		  return 150.0;
	  case 10:
		  return 200.0;
	  case 11:
		  return 185.0;
	  case 12:
		  return 160.0;
	  case 13:
		  return 194.0;
	  case 14:
		  return 159.0;
	  }
	  return super.getShapeX(shapeIndex, pointIndex);
  }
  
	@MireMexInternalCodegenAPI	
	@Override
  public double getShapeY(int shapeIndex, int pointIndex) {
	  switch(shapeIndex) {
	  case 1:
		  return 100.0;
	  case 2:
		  return 100.0;
	  case 3:
		  return 100.0;
	  case 4:
		  return 93.0;
	  case 5:
		  return 101.0;
	  case 6:
		  return 100.0;
	  case 7:
		  return 107.0;
	  case 8:
		  return 100.0;
	  case 9:
		  return 105.0;
	  case 10:
		  return 105.0;
	  case 11:
		  return 115.0;
	  case 12:
		  return 115.0;
	  case 13:
		  return 100.0;
	  case 14:
		  return 90.0;
	  }
	  return super.getShapeY(shapeIndex, pointIndex);
  }
  
	@MireMexInternalCodegenAPI	
	@Override
  public Color getShapeLineColor(int shapeIndex, int pointIndex) {
	  switch(shapeIndex) {
	  case 1:
		  return UtilitiesColor.black;
	  case 2:
		  return UtilitiesColor.black;
	  case 3:
		  return UtilitiesColor.darkOliveGreen;
	  case 4:
		  return UtilitiesColor.black;
	  case 5:
		  return UtilitiesColor.black;
	  case 6:
		  return null;
	  case 7:
		  return UtilitiesColor.black;
	  case 8:
		  return UtilitiesColor.black;
	  case 13:
		  return UtilitiesColor.black;
	  case 14:
		  // The click area is outlined in red only while highlighted, and has no outline
		  // otherwise.
		  if(highlighted)return UtilitiesColor.red;
		  return null;
	  }
	  return super.getShapeLineColor(shapeIndex, pointIndex);
  }
  
	@MireMexInternalCodegenAPI	
	@Override
  public Color getShapeFillColor(int shapeIndex, int pointIndex) {
	  switch(shapeIndex) {
	  case 3:
		  // The large oval is filled only while at least one ped is in service. It shows empty
		  // otherwise.
		  if(size() == 0)return null;
		  return UtilitiesColor.YELLOW_GREEN;
	  case 6:
		  return UtilitiesColor.darkOliveGreen;
	  case 9:
		  return UtilitiesColor.royalBlue;
	  case 10:
		  return UtilitiesColor.royalBlue;
	  case 11:
		  return UtilitiesColor.royalBlue;
	  case 12:
		  return UtilitiesColor.black;
	  }
	  return super.getShapeFillColor(shapeIndex, pointIndex);
  }
  
	@MireMexInternalCodegenAPI	
	@Override
  public LineStyle getShapeLineStyle(int shapeIndex, int pointIndex) {
	  switch(shapeIndex) {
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
	  case 6:
		  return LINE_STYLE_SOLID;
	  case 7:
		  return LINE_STYLE_SOLID;
	  case 8:
		  return LINE_STYLE_SOLID;
	  case 13:
		  return LINE_STYLE_SOLID;
	  case 14:
		  return LINE_STYLE_SOLID;
	  }
	  return super.getShapeLineStyle(shapeIndex, pointIndex);
  }
  
	@MireMexInternalCodegenAPI	
	@Override
  public double getShapeLineWidth(int shapeIndex, int pointIndex) {
	  switch(shapeIndex) {
	  case 14:
		  return highlightLineWidth();
	  }
	  return super.getShapeLineWidth(shapeIndex, pointIndex);
  }
  
	@MireMexInternalCodegenAPI	
	@Override
  public double getShapeLineDx(int shapeIndex, int pointIndex) {
	  switch(shapeIndex) {
	  case 1:
		  return 4.0;
	  case 2:
		  return 8.0;
	  case 4:
		  return 10.0;
	  case 5:
		  return 1.0;
	  case 7:
		  return 10.0;
	  case 8:
		  return 5.0;
	  case 13:
		  return 6.0;
	  }
	  return super.getShapeLineDx(shapeIndex, pointIndex);
  }
  
	@MireMexInternalCodegenAPI	
	@Override
  public double getShapeLineDy(int shapeIndex, int pointIndex) {
	  switch(shapeIndex) {
	  case 1:
		  return 0.0;
	  case 2:
		  return 0.0;
	  case 4:
		  return 0.0;
	  case 5:
		  return -8.0;
	  case 7:
		  return 0.0;
	  case 8:
		  return 1.0;
	  case 13:
		  return 0.0;
	  }
	  return super.getShapeLineDy(shapeIndex, pointIndex);
  }
  
	@MireMexInternalCodegenAPI	
	@Override
  public double getShapeWidth(int shapeIndex, int pointIndex) {
	  switch(shapeIndex) {
	  case 3:
		  return 20.0;
	  case 6:
		  return 10.0;
	  case 14:
		  return 35.0;
	  }
	  return super.getShapeWidth(shapeIndex, pointIndex);
  }
  
	@MireMexInternalCodegenAPI	
	@Override
  public double getShapeHeight(int shapeIndex, int pointIndex) {
	  switch(shapeIndex) {
	  case 3:
		  return 20.0;
	  case 6:
		  return 10.0;
	  case 14:
		  return 20.0;
	  }
	  return super.getShapeHeight(shapeIndex, pointIndex);
  }
  
	@MireMexInternalCodegenAPI	
	@Override
  public double getShapeRadiusX(int shapeIndex, int pointIndex) {
	  switch(shapeIndex) {
	  case 3:
		  return 10.0;
	  case 6:
		  return 5.0;
	  case 14:
		  return 5.0;
	  }
	  return super.getShapeRadiusX(shapeIndex, pointIndex);
  }
  
	@MireMexInternalCodegenAPI	
	@Override
  public double getShapeRadiusY(int shapeIndex, int pointIndex) {
	  switch(shapeIndex) {
	  case 3:
		  // Both ovals are circles, so the vertical radius follows the horizontal one.
		  return getShapeRadiusX(shapeIndex, pointIndex);
	  case 6:
		  return getShapeRadiusX(shapeIndex, pointIndex);
	  case 14:
		  return 5.0;
	  }
	  return super.getShapeRadiusY(shapeIndex, pointIndex);
  }
  
	@MireMexInternalCodegenAPI	
	@Override
  public Object getShapeText(int shapeIndex, int pointIndex) {
	  switch(shapeIndex) {
	  case 9:
		  // The four texts show the counts at in, out and ccl and the current size, in shape order
		  // 9 to 12.
		  return format(in.count());
	  case 10:
		  return format(out.count());
	  case 11:
		  return format(ccl.count());
	  case 12:
		  return format(size());
	  }
	  return super.getShapeText(shapeIndex, pointIndex);
  }
  
  @MireMexInternalCodegenAPI
  private static Font inCountFont = new Font("SansSerif", Font.PLAIN, 8);
	@MireMexInternalCodegenAPI
  private static Font outCountFont = inCountFont;
	@MireMexInternalCodegenAPI
  private static Font cancelCountFont = inCountFont;
	@MireMexInternalCodegenAPI
  private static Font sizeFont = inCountFont;
	@MireMexInternalCodegenAPI	
	@Override
  public Font getShapeFont(int shapeIndex, int pointIndex) {
	  switch(shapeIndex) {
	  case 9:
		  return inCountFont;
	  case 10:
		  return outCountFont;
	  case 11:
		  return cancelCountFont;
	  case 12:
		  return sizeFont;
	  }
	  return super.getShapeFont(shapeIndex, pointIndex);
  }
  
	@MireMexInternalCodegenAPI	
	@Override
  public TextAlignment getShapeTextAlignment(int shapeIndex, int pointIndex) {
	  switch(shapeIndex) {
	  case 9:
		  return ALIGNMENT_CENTER;
	  case 10:
		  return ALIGNMENT_CENTER;
	  case 11:
		  return ALIGNMENT_RIGHT;
	  case 12:
		  return ALIGNMENT_CENTER;
	  }
	  return super.getShapeTextAlignment(shapeIndex, pointIndex);
  }
  
	@MireMexInternalCodegenAPI
  @Override
  public Object getPersistentShape(int shapeID) {
	  switch(shapeID) {
	  case 0:
		  return null;
	  }
	  return super.getPersistentShape(shapeID);
  }
  
  private static int shapeLine6 = 1;
  private static int shapeLine = 2;
  private static int shapeOval = 3;
  private static int shapeLine3 = 4;
  private static int shapeLine2 = 5;
  private static int shapeOval1 = 6;
  private static int shapeLine4 = 7;
  private static int shapeLine1 = 8;
  private static int shapeText1 = 9;
  private static int shapeText2 = 10;
  private static int shapeText3 = 11;
  private static int shapeText4 = 12;
  private static int shapeLine5 = 13;
  private static int shapeClickArea = 14;
	@MireMexInternalCodegenAPI
  private static int spareShapeId = 15;
  
  
	@MireMexInternalCodegenAPI
  private static int[] allShapeIds = {1,2,3,4,5,6,7,8,9,10,11,12,13,14};
  private static int shapeAllGroup = -1;
  
  
  @MireMexInternalCodegenAPI
  private void drawPorts(final Panel panel, final Graphics2D g2d, final boolean inspect, boolean onClick) {
    // When a click arrives in inspect mode, ports are not drawn.
    if(onClick && inspect)return;
    
    // These coordinates must match the ones tested in inspectAt. Otherwise the drawn port and its
    // clickable spot drift apart.
    drawPort(panel, g2d, 150, 100, 0, -40,  null, in );
    drawPort(panel, g2d, 200, 100, 10, 0,  null, out );
    drawPort(panel, g2d, 190, 110, 10, 0,  null, ccl );
  }
  
  @MireMexInternalCodegenAPI
  private void drawParameters(final Panel panel, final Graphics2D g2d, final boolean inspect) {
    // Parameter and function labels are drawn only outside inspect mode.
    if(!inspect) drawParameter(panel, g2d, 150, 200, 10, 0, "services", null, 4096);
    if(!inspect) drawParameter(panel, g2d, 150, 220, 10, 0, "reverse", null, 4096);
    if(!inspect) drawParameter(panel, g2d, 150, 250, 10, 0, "onEnter", null, 4096);
    if(!inspect) drawParameter(panel, g2d, 150, 270, 10, 0, "onExit", null, 4096);
    if(!inspect) drawParameter(panel, g2d, 150, 290, 10, 0, "onCancel", null, 4096);
    if(!inspect) drawParameter(panel, g2d, 150, 310, 10, 0, "onBeginService", null, 4096);
    if(!inspect) drawParameter(panel, g2d, 150, 330, 10, 0, "onEndService", null, 4096);
  }
  
  @MireMexInternalCodegenAPI
  private void drawFunctions(final Panel panel, final Graphics2D g2d, final boolean inspect) {
    if(!inspect) drawFunction(panel, g2d, 250, 200, 10, 0, "size");
    if(!inspect) drawFunction(panel, g2d, 500, 200, 10, 0, "onFactStartup");
    if(!inspect) drawFunction(panel, g2d, 250, 230, 10, 0, "cancel");
    if(!inspect) drawFunction(panel, g2d, 250, 250, 10, 0, "cancelAll");
  }
  @MireMexInternalCodegenAPI
  private static int[] emptyGroup = new int[0];
  private static int shapeGroup = 0;
 	
  
  
	@MireMexInternalCodegenAPI    
	@Override
  public void drawModelElements(final Panel panel, final Graphics2D g2d, final boolean inspect, final boolean onClick) {
    // The superclass is always called with onClick set to true, whatever this call received.
    super.drawModelElements(panel, g2d, inspect, true);
    
    drawPorts(panel, g2d, inspect, onClick);
    
    
    drawParameters(panel, g2d, inspect);
    
    
    drawFunctions(panel, g2d, inspect);
    
    
  }
  
	
	@MireMexInternalCodegenAPI
  private boolean inspectAt(final Panel panel, final double mx, final double my, final boolean inspect, boolean onClick) {
    // In inspect mode a click never opens a port inspection.
    if(onClick && inspect)return false;
    
    // This uses the same coordinates as drawPort for in, out and ccl in drawPorts.
    if(modelElementContains(mx, my, 150,100))  {
      panel.addInspect(150, 100, this, "in");
      return true;
    }
    
    if(modelElementContains(mx, my, 200,100))  {
      panel.addInspect(200, 100, this, "out");
      return true;
    }
    
    if(modelElementContains(mx, my, 190,110))  {
      panel.addInspect(190, 110, this, "ccl");
      return true;
    }
    
    return false;
  }
  
  
	@MireMexInternalCodegenAPI
  @Override
  public boolean onClickModelAt(final Panel panel, final double mx, final double my, final int mod, final boolean inspect, boolean onClick) {
    
    if(inspectAt(panel, mx, my, inspect, onClick))return true;
    
    
    // As in drawModelElements, the superclass always receives onClick as true.
    return super.onClickModelAt(panel, mx, my, mod, inspect, true);
  }
  
	@MireMexInternalCodegenAPI
  @Override
  public String getNameOf(Port<?, ?> p) {
    
    if(p == in)return "in";
    
    if(p == out)return "out";
    
    if(p == ccl)return "ccl";
    
    return super.getNameOf(p);
  }
    public PedService(Engine _engine_, Agent _owner_, AgentList<? extends PedService> _ownerPopulation_) {
        super(_engine_, _owner_, _ownerPopulation_);
    }
  @MireMexInternalCodegenAPI
	@Override
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
    }
  @MireMexInternalCodegenAPI
	@Override
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
    }
  @MireMexInternalCodegenAPI    
  private void initUnused() {
  }
  @MireMexInternalCodegenAPI    
  private static void initStaticUnused() {
  }
  @MireMexInternalCodegenAPI
  private static short unusedShort =  0;
  public PedService() {
  }
  
  
	@MireMexInternalCodegenAPI
  @Override
  public void doCreate() {
    super.doCreate();
    // The map is created here and also in setupPlainVariables_xjal. Each call replaces it with an
    // empty map, discarding any entries it held.
    initPedServices();
    
    
    
    setupInitialConditions_xjal(PedService.class);
  }
  
	@MireMexInternalCodegenAPI
  public void setupExt_xjal(AgentExtension ext) {
    if(ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType ) {
      // The speed is 10 pixels per minute, converted to meters per second. For example, with 10
      // pixels per meter it is 10 / 10 / 60 ≈ 0.0167 m/s.
      double s = 10d/getScale().pixelsPerUnit(METER)/60d;
      ((ExtAgentWithSpatialMetrics)ext).setSpeed(s, MPS);
    }
  }
  
	@MireMexInternalCodegenAPI
  @Override
  public void doStart() {
    super.doStart();
    // The monitor starts only when the agent starts, so no ped is taken before that.
    inMonitor.start();
  }
  
	@MireMexInternalCodegenAPI
  public void setupPlainVariables_xjal() {
    // pedServices must exist before the first ped arrives, because executeActionOf writes to it
    // without a null check.
    initPedServices();
    
  }
  
	@MireMexInternalCodegenAPI
  private void initPedServices() {
    pedServices = new HashMap<T, PedServices>();
  }
  
  
	@Override
	public AgentList<? extends PedService> getPopulation() {
    return super.getPopulation();
  }
  
	@SuppressWarnings("unchecked")
	@Override
  public List<? extends PedService> agentsInRange(double dist) {
    return (List<? extends PedService>)super.agentsInRange(dist);
  }
  
	@MireMexInternalCodegenAPI
  @Override
  public boolean isLoggingToDB(EventOriginator ev) {
    // Firings of inMonitor are never logged to the database.
    if(ev == inMonitor)return false;
    return super.isLoggingToDB(ev);
  }
  
  @Override
  public void onChange() {
    super.onChange();
    // Forwarding the change makes the monitor re-test its condition, for example after an entity
    // appears at in.
    inMonitor.onChange();
  }
  
	@Override
  @MireMexInternalCodegenAPI
  public void onDestroy() {
    // Teardown order is the monitor first, then the ports, then unregistration, and super last.
    inMonitor.onDestroy();
    in.onDestroy();
    out.onDestroy();
    ccl.onDestroy();
    in.unregister();
    out.unregister();
    ccl.unregister();
    super.onDestroy();
  }
  
  /// The input port for incoming entities.
  /**
   * <h2>Topic</h2>
   * Managing the ped flow
   * <h2>Description</h2>
   * Port from which Ped enters the service.<br/><br/>
   */
  public InPort in = new InPort(this);
  
  /// The output port for outgoing entities.
  /**
   * <h2>Topic</h2>
   * Managing the ped flow
   * <h2>Description</h2>
   * Port from which Ped exits the service.<br/><br/>
   */
  public OutPortPush out = new OutPortPush(this) {
    // onExit runs before super.take, while the ped is still held by this service and still present
    // in pedServices.
    @Override
    public final void take(Entity p) {
      onExit((T)p);
      super.take(p);
    }
  };
  
  /// The output port through which the Ped entities are transferred after they are canceled.
  /**
   * <h2>Topic</h2>
   * Managing the ped flow
   * <h2>Description</h2>
   * Port through which the Ped entities are transferred after they are canceled.<br/><br/>
   */
  public OutPortPush ccl = new OutPortPush(this) {
    // onCancel runs before super.take, while the ped is still held by this service.
    @Override
    public final void take(Entity p) {
      onCancel((T)p);
      super.take(p);
    }
  };
	@Override
  final void checkRecursion(CreationContext ctx) {
    // Each nested creation step adds one to ctx.depth. The 61st level throws.
    if(++ctx.depth > 60)throw wrapException(new RuntimeException(Messages.formatMessage(Messages.quaternaryMessage)));
  }
	@MireMexInternalCodegenAPI    
  private static final long serialVersionUID = 2459143204783582440L;
  
}
