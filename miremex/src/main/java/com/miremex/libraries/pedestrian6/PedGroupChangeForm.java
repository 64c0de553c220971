/*
 * Pass-through block in a pedestrian flow that switches a group to a configured formation when the
 * group's leader passes through it. A pedestrian moves from the in port only when the receiving
 * side asks the out port for one. That same call runs the entry hook, and for a leader it also
 * sets the formation, raises the group counter and runs the change hook. The form and customForm
 * fields are shared state: applyCustomFormShape builds or reshapes a custom formation from the
 * customForm polyline when form is null or already custom. It runs at startup and after each
 * setter change. The rest of the class gives a fixed set of 36 icon shapes, the model-view layout
 * of ports, parameters and functions, and the limits on nested creation.
 */
package com.miremex.libraries.pedestrian6;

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
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.enterprise.Entity;
import com.miremex.libraries.enterprise.InPort;
import com.miremex.libraries.enterprise.OutPort;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PedGroupChangeForm<T extends Ped> extends PedAgentBase {

/**
 * Formation passed to every group whose leader goes through the block. It may be null:
 * applyCustomFormShape then replaces it with a custom formation built from customForm. So after
 * startup or after either setter it is no longer null, but a direct write through setParameter
 * with generateEvent false leaves null in place until the next rebuild.
 */
public GroupFormation form;

/**
 * Value that setParametersToDefaultValues assigns to form.
 */
@MireMexInternalCodegenAPI public GroupFormation _form_DefaultValue_xjal() {
  return GroupFormation.SWARM;
}
/**
 * Compares references, so setting the current object again runs neither the shape rebuild nor
 * onChange. The field is stored before updateFormShape because applyCustomFormShape reads
 * this.form. A null argument is therefore already replaced by a custom formation when onChange
 * runs.
 */
public void set_form(GroupFormation form) {
  if(form == this.form)
    return;
  this.form = form;
  updateFormShape();
  onChange();
}
/**
 * Reruns the custom-shape rebuild for the current values without the equality check or onChange.
 */
private void refreshForm() {
  updateFormShape();
}
/**
 * Delegates to the same rebuild as updateCustomFormShape, so changing either parameter refreshes
 * the custom formation in the same way.
 */
@MireMexInternalCodegenAPI private void updateFormShape() {
  applyCustomFormShape();
}
/**
 * Polyline that gives the outline of a custom formation. It has an effect only while form is null
 * or a GroupFormation.CustomFormation. Its default is null, and null is passed on to setShape
 * unchanged.
 */
public ShapePolyLine customForm;

@MireMexInternalCodegenAPI public ShapePolyLine _customForm_DefaultValue_xjal() {
  return null;
}
/**
 * Same reference check as set_form. A new polyline stored while form is some other formation has
 * no effect until form becomes null or custom and a rebuild runs.
 */
public void set_customForm(ShapePolyLine customForm) {
  if(customForm == this.customForm)
    return;
  this.customForm = customForm;
  updateCustomFormShape();
  onChange();
}
private void refreshCustomForm() {
  updateCustomFormShape();
}
/**
 * Shared with updateFormShape; both end in applyCustomFormShape, which reads both fields.
 */
@MireMexInternalCodegenAPI private void updateCustomFormShape() {
  applyCustomFormShape();
}
/**
 * Runs for every pedestrian that leaves through out, leaders and members alike, before the leader
 * check. Empty here, so it does nothing unless a subclass overrides it.
 */
public void onEnter(T ped) {}

/**
 * Runs only after a leader's group has been given form and groupCount has been raised. Empty here.
 */
public void onChangeForm(Group group) {}

/**
 * The superclass resets its own parameters first. The two fields here are then written directly,
 * so no shape rebuild or onChange runs at this point; a null form is resolved later in
 * onFactStartup.
 */
@Override public void setParametersToDefaultValues() {
  super.setParametersToDefaultValues();
  form = _form_DefaultValue_xjal();
  customForm = _customForm_DefaultValue_xjal();
}

/**
 * With generateEvent true the write goes through the setter, so the reference check, the
 * custom-shape rebuild and onChange all run. With false only the field changes. Any other name is
 * handed to the superclass, and its result is returned. A value of the wrong type fails at the
 * cast with ClassCastException.
 */
@Override public boolean setParameter(String parameterName, Object value, boolean generateEvent) {
  switch(parameterName) {
    case "form": 
      if (generateEvent)
        set_form((GroupFormation)value);
      else {
        this.form = (GroupFormation)value;
      }
      return true;
    case "customForm": 
      if (generateEvent)
        set_customForm((ShapePolyLine)value);
      else {
        this.customForm = (ShapePolyLine)value;
      }
      return true;
  }
  return super.setParameter(parameterName, value, generateEvent);
}

/**
 * The method's own type parameter T hides the class's T. The cast is unchecked, so a wrong target
 * type fails only where the caller uses the result.
 */
@Override public <T> T getParameter(String parameterName) {
  switch(parameterName) {
    case "form": 
      return (T)(form);
    case "customForm": 
      return (T)(customForm);
  }
  return (T)super.getParameter(parameterName);
}

/**
 * Static cache shared by all instances; it is filled on the first call to getParameterNames and
 * never rebuilt.
 */
@MireMexInternalCodegenAPI static private String[] parameterNames;

@Override public String[] getParameterNames() {
  // Built once: the superclass names come first, then form and customForm. For example, if the
  // superclass gives {a, b}, the cached result is {a, b, form, customForm}.
  if (PedGroupChangeForm.parameterNames == null) {
    List<String> parameterNames = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
    parameterNames.add("form");
    parameterNames.add("customForm");
    PedGroupChangeForm.parameterNames = new String[parameterNames.size()];
    // toArray fills the array sized on the line before, because it has exactly the list's length.
    PedGroupChangeForm.parameterNames = parameterNames.toArray(PedGroupChangeForm.parameterNames);
  }
  return PedGroupChangeForm.parameterNames;
}

/**
 * Static cache of element descriptors made from the superclass's descriptors plus this class;
 * filled on the first call to getElementDesciptors.
 */
@MireMexInternalCodegenAPI static private Map<String, IElementDescriptor> elementDescriptors = null;

@MireMexInternalCodegenAPI private static short unusedMarker = 0;

@MireMexInternalCodegenAPI @Override public Map<String, IElementDescriptor> getElementDesciptors() {
  if (PedGroupChangeForm.elementDescriptors == null) {
    PedGroupChangeForm.elementDescriptors = createElementDescriptors(super.getElementDesciptors(), PedGroupChangeForm.class);
  }
  return PedGroupChangeForm.elementDescriptors;
}

/**
 * Output port with no buffer of its own. Each request for an entity goes straight to in, and the
 * pedestrian is processed here on its way through.
 */
public OutPort out = new OutPort(this) {
  @Override protected final Entity getEntity() {
    // Takes the pedestrian currently waiting at in. A null result means none is available.
    @SuppressWarnings("unchecked") T ped = (T)in.getEntity();
    if (ped != null) {
      // Runs before the pedestrian is returned, so onEnter, the formation switch and onChangeForm
      // all happen before the receiving block gets it.
      handlePedEntry(ped);
      count++;
      // ready is refreshed from in after the take, so it reports whether another pedestrian is
      // already waiting upstream.
      ready = in.isEntityReady();
      return ped;
    }
    // Nothing waiting: ready is cleared and null returned. No hooks run and no counter changes.
    ready = false;
    return null;
  }
};

/**
 * Input port that only relays readiness: when a pedestrian becomes available it notifies out, and
 * the receiving side then pulls it through out's getEntity.
 */
public InPort in = new InPort(this) {
  @Override protected final void entityIsReady() {
    out.entityIsReady();
  }
};

/**
 * Called once per pedestrian taken through out. For a group of four with leader L, all four
 * trigger onEnter, but only L's pass sets the formation, raises groupCount and calls onChangeForm.
 * A pedestrian with no group, or a member who is not the leader, stops after onEnter.
 */
private void handlePedEntry(T ped) {
  onEnter(ped);
  Group group = ped.group;
  // only the group leader switches the formation of its group
  if (group == null || group.leader != ped)
    return;
  // The same form object is passed to every group; after startup it is never null because of
  // applyCustomFormShape.
  group.setFormation(form);
  groupCount++;
  onChangeForm(group);
}

/**
 * Three cases. If form is null, a new CustomFormation is shaped from customForm through converter
 * and stored in form, so later calls take the second branch. If form is already a CustomFormation,
 * it is reshaped in place. Any other formation is left alone and customForm is ignored.
 */
private void applyCustomFormShape() {
  if (form == null) {
    GroupFormation.CustomFormation customFormation = new GroupFormation.CustomFormation();
    customFormation.setShape(converter, customForm);
    form = customFormation;
  } else if (form instanceof GroupFormation.CustomFormation) {
    ((GroupFormation.CustomFormation)form).setShape(converter, customForm);
  }
}

/**
 * Resolves form before the ports register, so a null form has been turned into a custom formation
 * before any pedestrian can be pulled through.
 */
@Override void onFactStartup() {
  applyCustomFormShape();
  in.register();
  out.register();
}

/**
 * Always 0, matching the pass-through design: getEntity hands each pedestrian on in the same call
 * that takes it from in.
 */
@Override public int size() {
  return 0;
}

/**
 * Message with the full name, current form, groupCount and the out port's count.
 */
@Override public String toString() {
  return Messages.formatMessage("GROUP_CHANGE_FORM_TOSTRING", getFullName(), form, groupCount, out.count());
}

/**
 * Raised once per leader pass in handlePedEntry, so a leader passing twice counts twice. It is
 * shown by text shape 26 and by toString.
 */
private int groupCount;

public int getGroupCount() {
  return groupCount;
}

/**
 * Delegates to out's count, the same value text shape 25 shows.
 */
public int getPedCount() {
  return out.count();
}

@MireMexInternalCodegenAPI public boolean isPublicPresentationDefined() {
  return false;
}

@MireMexInternalCodegenAPI @Override public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
  return super.isEmbeddedAgentPresentationVisible(agent);
}

/**
 * Assigned by the chained initializer of groupCountFont.
 */
@MireMexInternalCodegenAPI static private Font pedCountFont;

/**
 * The chained assignment gives pedCountFont the new font first and then gives the same Font
 * instance to groupCountFont. Both text shapes therefore share one plain 8-point SansSerif font.
 */
@MireMexInternalCodegenAPI static private Font groupCountFont = pedCountFont = new Font("SansSerif", java.awt.Font.PLAIN, 8);

/**
 * Point lists for shape 1, a six-point closed outline. Its dx values run from -8 to 34 and its dy
 * values from 0 to 20, so it covers 42 by 20 units.
 */
@MireMexInternalCodegenAPI private static double[] shape1PointsDx = createShape1PointsDx(), shape1PointsDy = createShape1PointsDy();

@MireMexInternalCodegenAPI private static double[] createShape1PointsDx() {
  return new double[] { 0.0, -8.0, 0.0, 27.0, 34.0, 27.0 };
}

@MireMexInternalCodegenAPI private static double[] createShape1PointsDy() {
  return new double[] { 0.0, 10.0, 20.0, 20.0, 10.0, 0.0 };
}

/**
 * Each color is built with hasalpha true, so the top byte of the int is the alpha channel. Almost
 * all of these line and fill colors use one shared value; polyLine32FillColor is the only one with
 * a different value.
 */
private static Color oval2FillColor = new Color(-10985429, true);

private static Color oval2LineColor = new Color(-10985429, true);

private static Color polyLine3LineColor = new Color(-10985429, true);

private static Color oval4FillColor = new Color(-10985429, true);

private static Color oval4LineColor = new Color(-10985429, true);

private static Color polyLine7LineColor = new Color(-10985429, true);

private static Color polyLine27LineColor = new Color(-10985429, true);

private static Color polyLine10LineColor = new Color(-10985429, true);

private static Color polyLine8LineColor = new Color(-10985429, true);

private static Color polyLine11LineColor = new Color(-10985429, true);

private static Color polyLine30LineColor = new Color(-10985429, true);

private static Color polyLine28LineColor = new Color(-10985429, true);

private static Color polyLine32FillColor = new Color(-13421773, true);

private static Color polyLine17LineColor = new Color(-10985429, true);

private static Color polyLine18LineColor = new Color(-10985429, true);

private static Color polyLine19LineColor = new Color(-10985429, true);

private static Color polyLine20LineColor = new Color(-10985429, true);

private static Color polyLine21LineColor = new Color(-10985429, true);

private static Color oval10FillColor = new Color(-10985429, true);

private static Color oval10LineColor = new Color(-10985429, true);

/**
 * Shape ids 1 to 36 are keys in every presentation switch below. An id must mean the same shape in
 * getNameOfShape, getShapeType, the geometry and color methods and allShapeIds. polyline2ShapeId
 * (id 1) and polyLine2ShapeId (id 10) differ only in letter case.
 */
private static int polyline2ShapeId = 1;

private static int oval9ShapeId = 2;

private static Color oval4bFillColor = new Color(-10985429, true);

private static Color oval4bLineColor = new Color(-10985429, true);

private static Color polyLine29LineColor = new Color(-10985429, true);

private static Color polyLine33LineColor = new Color(-10985429, true);

private static Color polyLine34LineColor = new Color(-10985429, true);

private static int polyLine9ShapeId = 3;

private static int oval3ShapeId = 4;

private static int polyLine5ShapeId = 5;

private static int polyLine7ShapeId = 6;

private static int polyLine3ShapeId = 7;

private static int polyLine4ShapeId = 8;

private static int polyLine27ShapeId = 9;

private static int polyLine2ShapeId = 10;

private static int polyLine10ShapeId = 11;

private static int ovalShapeId = 12;

private static int polyLine8ShapeId = 13;

private static int polyLine11ShapeId = 14;

private static int polyLine6ShapeId = 15;

private static int polyLine30ShapeId = 16;

private static int polyLine28ShapeId = 17;

private static int polyLine32ShapeId = 18;

private static int polyLine17ShapeId = 19;

private static int polyLine18ShapeId = 20;

private static int polyLine19ShapeId = 21;

private static int polyLine20ShapeId = 22;

private static int polyLine21ShapeId = 23;

private static int oval10ShapeId = 24;

private static int text1ShapeId = 25;

private static int textShapeId = 26;

private static int oval4ShapeId = 27;

private static int polyLine29ShapeId = 28;

private static int polyLine33ShapeId = 29;

private static int polyLine34ShapeId = 30;

private static int polyLine12ShapeId = 31;

private static int polyLine13ShapeId = 32;

private static int polyLine14ShapeId = 33;

private static int polyLine15ShapeId = 34;

private static int polyLine16ShapeId = 35;

private static int oval1ShapeId = 36;

/**
 * One past the highest id in use, 36.
 */
@MireMexInternalCodegenAPI private static int nextShapeId = 37;

/**
 * Returned by getShapeGroupContent for group 0.
 */
@MireMexInternalCodegenAPI private static int[] emptyShapeGroup = new int[0];

private static int unusedCounter = 0;

/**
 * Returned for group -1; it lists each id from 1 to 36 once.
 */
@MireMexInternalCodegenAPI private static int[] allShapeIds = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36 };

/**
 * Minus one, the same value getShapeGroupContent and getShapeType use for the group of all shapes.
 */
private static int defaultShapeId = -1;

/**
 * Each createShapeN pair returns two arrays of equal length, and that length must equal
 * getShapeNPoints for the same id. Shape 3, for example, has two points, (0,0) and (-1,4), and
 * getShapeNPoints returns 2 for it.
 */
@MireMexInternalCodegenAPI private static double[] shape3PointsDx = createShape3PointsDx(), shape3PointsDy = createShape3PointsDy();

@MireMexInternalCodegenAPI private static double[] createShape3PointsDx() {
  return new double[] { 0.0, -1.0 };
}

@MireMexInternalCodegenAPI private static double[] createShape3PointsDy() {
  return new double[] { 0.0, 4.0 };
}

@MireMexInternalCodegenAPI private static double[] shape5PointsDx = createShape5PointsDx(), shape5PointsDy = createShape5PointsDy();

@MireMexInternalCodegenAPI private static double[] createShape5PointsDx() {
  return new double[] { 0.0, 1.0, 2.0 };
}

@MireMexInternalCodegenAPI private static double[] createShape5PointsDy() {
  return new double[] { 0.0, 2.0, 4.0 };
}

@MireMexInternalCodegenAPI private static double[] shape6PointsDx = createShape6PointsDx(), shape6PointsDy = createShape6PointsDy();

@MireMexInternalCodegenAPI private static double[] createShape6PointsDx() {
  return new double[] { 0.0, 1.0, 2.0 };
}

@MireMexInternalCodegenAPI private static double[] createShape6PointsDy() {
  return new double[] { 0.0, 2.0, 4.0 };
}

@MireMexInternalCodegenAPI private static double[] shape7PointsDx = createShape7PointsDx(), shape7PointsDy = createShape7PointsDy();

@MireMexInternalCodegenAPI private static double[] createShape7PointsDx() {
  return new double[] { 0.0, -1.0 };
}

@MireMexInternalCodegenAPI private static double[] createShape7PointsDy() {
  return new double[] { 0.0, 4.0 };
}

@MireMexInternalCodegenAPI private static double[] shape8PointsDx = createShape8PointsDx(), shape8PointsDy = createShape8PointsDy();

@MireMexInternalCodegenAPI private static double[] createShape8PointsDx() {
  return new double[] { 0.0, -2.0, -3.0 };
}

@MireMexInternalCodegenAPI private static double[] createShape8PointsDy() {
  return new double[] { 0.0, 2.0, 4.0 };
}

@MireMexInternalCodegenAPI private static double[] shape9PointsDx = createShape9PointsDx(), shape9PointsDy = createShape9PointsDy();

@MireMexInternalCodegenAPI private static double[] createShape9PointsDx() {
  return new double[] { 0.0, 1.0, 2.0 };
}

@MireMexInternalCodegenAPI private static double[] createShape9PointsDy() {
  return new double[] { 0.0, 2.0, 4.0 };
}

/**
 * Shape 10 has three points, (0,0), (-1,3) and (-2,6), on one straight slope.
 */
@MireMexInternalCodegenAPI private static double[] shape10PointsDx = createShape10PointsDx(), shape10PointsDy = createShape10PointsDy();

@MireMexInternalCodegenAPI private static double[] createShape10PointsDx() {
  return new double[] { 0.0, -1.0, -2.0 };
}

@MireMexInternalCodegenAPI private static double[] createShape10PointsDy() {
  return new double[] { 0.0, 3.0, 6.0 };
}

@MireMexInternalCodegenAPI private static double[] shape11PointsDx = createShape11PointsDx(), shape11PointsDy = createShape11PointsDy();

@MireMexInternalCodegenAPI private static double[] createShape11PointsDx() {
  return new double[] { 0.0, -1.0, -2.0 };
}

@MireMexInternalCodegenAPI private static double[] createShape11PointsDy() {
  return new double[] { 0.0, 3.0, 6.0 };
}

@MireMexInternalCodegenAPI private static double[] shape13PointsDx = createShape13PointsDx(), shape13PointsDy = createShape13PointsDy();

@MireMexInternalCodegenAPI private static double[] createShape13PointsDx() {
  return new double[] { 0.0, -2.0, -3.0 };
}

@MireMexInternalCodegenAPI private static double[] createShape13PointsDy() {
  return new double[] { 0.0, 2.0, 4.0 };
}

@MireMexInternalCodegenAPI private static double[] shape14PointsDx = createShape14PointsDx(), shape14PointsDy = createShape14PointsDy();

@MireMexInternalCodegenAPI private static double[] createShape14PointsDx() {
  return new double[] { 0.0, 2.0, 2.0 };
}

@MireMexInternalCodegenAPI private static double[] createShape14PointsDy() {
  return new double[] { 0.0, 3.0, 6.0 };
}

@MireMexInternalCodegenAPI private static double[] shape15PointsDx = createShape15PointsDx(), shape15PointsDy = createShape15PointsDy();

@MireMexInternalCodegenAPI private static double[] createShape15PointsDx() {
  return new double[] { 0.0, 2.0, 2.0 };
}

@MireMexInternalCodegenAPI private static double[] createShape15PointsDy() {
  return new double[] { 0.0, 3.0, 6.0 };
}

@MireMexInternalCodegenAPI private static double[] shape16PointsDx = createShape16PointsDx(), shape16PointsDy = createShape16PointsDy();

@MireMexInternalCodegenAPI private static double[] createShape16PointsDx() {
  return new double[] { 0.0, -1.0, -2.0 };
}

@MireMexInternalCodegenAPI private static double[] createShape16PointsDy() {
  return new double[] { 0.0, 3.0, 6.0 };
}

@MireMexInternalCodegenAPI private static double[] shape17PointsDx = createShape17PointsDx(), shape17PointsDy = createShape17PointsDy();

@MireMexInternalCodegenAPI private static double[] createShape17PointsDx() {
  return new double[] { 0.0, -2.0, -3.0 };
}

@MireMexInternalCodegenAPI private static double[] createShape17PointsDy() {
  return new double[] { 0.0, 2.0, 4.0 };
}

/**
 * Points (0,0), (0,4) and (4,2). Shape 18 is closed, so they form a filled triangle.
 */
@MireMexInternalCodegenAPI private static double[] shape18PointsDx = createShape18PointsDx(), shape18PointsDy = createShape18PointsDy();

@MireMexInternalCodegenAPI private static double[] createShape18PointsDx() {
  return new double[] { 0.0, 0.0, 4.0 };
}

@MireMexInternalCodegenAPI private static double[] createShape18PointsDy() {
  return new double[] { 0.0, 4.0, 2.0 };
}

@MireMexInternalCodegenAPI private static double[] shape19PointsDx = createShape19PointsDx(), shape19PointsDy = createShape19PointsDy();

@MireMexInternalCodegenAPI private static double[] createShape19PointsDx() {
  return new double[] { 0.0, -1.0, -2.0 };
}

@MireMexInternalCodegenAPI private static double[] createShape19PointsDy() {
  return new double[] { 0.0, 3.0, 6.0 };
}

@MireMexInternalCodegenAPI private static double[] shape20PointsDx = createShape20PointsDx(), shape20PointsDy = createShape20PointsDy();

@MireMexInternalCodegenAPI private static double[] createShape20PointsDx() {
  return new double[] { 0.0, 2.0, 2.0 };
}

@MireMexInternalCodegenAPI private static double[] createShape20PointsDy() {
  return new double[] { 0.0, 3.0, 6.0 };
}

@MireMexInternalCodegenAPI private static double[] shape21PointsDx = createShape21PointsDx(), shape21PointsDy = createShape21PointsDy();

@MireMexInternalCodegenAPI private static double[] createShape21PointsDx() {
  return new double[] { 0.0, 1.0, 2.0 };
}

@MireMexInternalCodegenAPI private static double[] createShape21PointsDy() {
  return new double[] { 0.0, 2.0, 4.0 };
}

@MireMexInternalCodegenAPI private static double[] shape22PointsDx = createShape22PointsDx(), shape22PointsDy = createShape22PointsDy();

@MireMexInternalCodegenAPI private static double[] createShape22PointsDx() {
  return new double[] { 0.0, -2.0, -3.0 };
}

@MireMexInternalCodegenAPI private static double[] createShape22PointsDy() {
  return new double[] { 0.0, 2.0, 4.0 };
}

@MireMexInternalCodegenAPI private static double[] shape23PointsDx = createShape23PointsDx(), shape23PointsDy = createShape23PointsDy();

@MireMexInternalCodegenAPI private static double[] createShape23PointsDx() {
  return new double[] { 0.0, -1.0 };
}

@MireMexInternalCodegenAPI private static double[] createShape23PointsDy() {
  return new double[] { 0.0, 4.0 };
}

@MireMexInternalCodegenAPI private static double[] shape28PointsDx = createShape28PointsDx(), shape28PointsDy = createShape28PointsDy();

@MireMexInternalCodegenAPI private static double[] createShape28PointsDx() {
  return new double[] { 0.0, -1.0, -2.0 };
}

@MireMexInternalCodegenAPI private static double[] createShape28PointsDy() {
  return new double[] { 0.0, 3.0, 6.0 };
}

@MireMexInternalCodegenAPI private static double[] shape29PointsDx = createShape29PointsDx(), shape29PointsDy = createShape29PointsDy();

@MireMexInternalCodegenAPI private static double[] createShape29PointsDx() {
  return new double[] { 0.0, -2.0, -3.0 };
}

@MireMexInternalCodegenAPI private static double[] createShape29PointsDy() {
  return new double[] { 0.0, 2.0, 4.0 };
}

@MireMexInternalCodegenAPI private static double[] shape30PointsDx = createShape30PointsDx(), shape30PointsDy = createShape30PointsDy();

@MireMexInternalCodegenAPI private static double[] createShape30PointsDx() {
  return new double[] { 0.0, 1.0, 2.0 };
}

@MireMexInternalCodegenAPI private static double[] createShape30PointsDy() {
  return new double[] { 0.0, 2.0, 4.0 };
}

@MireMexInternalCodegenAPI private static double[] shape31PointsDx = createShape31PointsDx(), shape31PointsDy = createShape31PointsDy();

@MireMexInternalCodegenAPI private static double[] createShape31PointsDx() {
  return new double[] { 0.0, 1.0, 2.0 };
}

@MireMexInternalCodegenAPI private static double[] createShape31PointsDy() {
  return new double[] { 0.0, 2.0, 4.0 };
}

@MireMexInternalCodegenAPI private static double[] shape32PointsDx = createShape32PointsDx(), shape32PointsDy = createShape32PointsDy();

@MireMexInternalCodegenAPI private static double[] createShape32PointsDx() {
  return new double[] { 0.0, 2.0, 2.0 };
}

@MireMexInternalCodegenAPI private static double[] createShape32PointsDy() {
  return new double[] { 0.0, 3.0, 5.0 };
}

@MireMexInternalCodegenAPI private static double[] shape33PointsDx = createShape33PointsDx(), shape33PointsDy = createShape33PointsDy();

@MireMexInternalCodegenAPI private static double[] createShape33PointsDx() {
  return new double[] { 0.0, -2.0, -3.0 };
}

@MireMexInternalCodegenAPI private static double[] createShape33PointsDy() {
  return new double[] { 0.0, 2.0, 4.0 };
}

@MireMexInternalCodegenAPI private static double[] shape34PointsDx = createShape34PointsDx(), shape34PointsDy = createShape34PointsDy();

@MireMexInternalCodegenAPI private static double[] createShape34PointsDx() {
  return new double[] { 0.0, -1.0 };
}

@MireMexInternalCodegenAPI private static double[] createShape34PointsDy() {
  return new double[] { 0.0, 4.0 };
}

@MireMexInternalCodegenAPI private static double[] shape35PointsDx = createShape35PointsDx(), shape35PointsDy = createShape35PointsDy();

@MireMexInternalCodegenAPI private static double[] createShape35PointsDx() {
  return new double[] { 0.0, -1.0, -2.0 };
}

@MireMexInternalCodegenAPI private static double[] createShape35PointsDy() {
  return new double[] { 0.0, 3.0, 5.0 };
}

/**
 * A click on shape 1 returns true without doing anything, so the superclass never sees that click.
 * Every other id goes to the superclass.
 */
@Override @MireMexInternalCodegenAPI public boolean onShapeClick(int shapeId, int agentId, double x, double y) {
  switch (shapeId) {
    case 1:
      return true;
    default:
      return super.onShapeClick(shapeId, agentId, x, y);
  }
}

/**
 * Group -1 is all 36 shapes and group 0 is the empty array. Other ids go to the superclass.
 */
@Override @MireMexInternalCodegenAPI public int[] getShapeGroupContent(int groupId) {
  switch (groupId) {
    case -1:
      return allShapeIds;
    case 0:
      return emptyShapeGroup;
    default:
      return super.getShapeGroupContent(groupId);
  }
}

/**
 * Names match the shape-id field names.
 */
@Override @MireMexInternalCodegenAPI public String getNameOfShape(int shapeId) {
  switch (shapeId) {
    case 1:
      return "polyline2";
    case 2:
      return "oval9";
    case 3:
      return "polyLine9";
    case 4:
      return "oval3";
    case 5:
      return "polyLine5";
    case 6:
      return "polyLine7";
    case 7:
      return "polyLine3";
    case 8:
      return "polyLine4";
    case 9:
      return "polyLine27";
    case 10:
      return "polyLine2";
    case 11:
      return "polyLine10";
    case 12:
      return "oval";
    case 13:
      return "polyLine8";
    case 14:
      return "polyLine11";
    case 15:
      return "polyLine6";
    case 16:
      return "polyLine30";
    case 17:
      return "polyLine28";
    case 18:
      return "polyLine32";
    case 19:
      return "polyLine17";
    case 20:
      return "polyLine18";
    case 21:
      return "polyLine19";
    case 22:
      return "polyLine20";
    case 23:
      return "polyLine21";
    case 24:
      return "oval10";
    case 25:
      return "text1";
    case 26:
      return "text";
    case 27:
      return "oval4";
    case 28:
      return "polyLine29";
    case 29:
      return "polyLine33";
    case 30:
      return "polyLine34";
    case 31:
      return "polyLine12";
    case 32:
      return "polyLine13";
    case 33:
      return "polyLine14";
    case 34:
      return "polyLine15";
    case 35:
      return "polyLine16";
    case 36:
      return "oval1";
    default:
      return super.getNameOfShape(shapeId);
  }
}

/**
 * Ids -1 and 0 are groups. Ids 2, 4, 12, 24, 27 and 36 are ovals, 25 and 26 are texts, and every
 * other id from 1 to 36 is a polyline.
 */
@Override @MireMexInternalCodegenAPI public ShapeType getShapeType(int shapeId) {
  switch (shapeId) {
    case -1:
      return SHAPE_GROUP;
    case 0:
      return SHAPE_GROUP;
    case 1:
      return SHAPE_POLYLINE;
    case 2:
      return SHAPE_OVAL;
    case 3:
      return SHAPE_POLYLINE;
    case 4:
      return SHAPE_OVAL;
    case 5:
      return SHAPE_POLYLINE;
    case 6:
      return SHAPE_POLYLINE;
    case 7:
      return SHAPE_POLYLINE;
    case 8:
      return SHAPE_POLYLINE;
    case 9:
      return SHAPE_POLYLINE;
    case 10:
      return SHAPE_POLYLINE;
    case 11:
      return SHAPE_POLYLINE;
    case 12:
      return SHAPE_OVAL;
    case 13:
      return SHAPE_POLYLINE;
    case 14:
      return SHAPE_POLYLINE;
    case 15:
      return SHAPE_POLYLINE;
    case 16:
      return SHAPE_POLYLINE;
    case 17:
      return SHAPE_POLYLINE;
    case 18:
      return SHAPE_POLYLINE;
    case 19:
      return SHAPE_POLYLINE;
    case 20:
      return SHAPE_POLYLINE;
    case 21:
      return SHAPE_POLYLINE;
    case 22:
      return SHAPE_POLYLINE;
    case 23:
      return SHAPE_POLYLINE;
    case 24:
      return SHAPE_OVAL;
    case 25:
      return SHAPE_TEXT;
    case 26:
      return SHAPE_TEXT;
    case 27:
      return SHAPE_OVAL;
    case 28:
      return SHAPE_POLYLINE;
    case 29:
      return SHAPE_POLYLINE;
    case 30:
      return SHAPE_POLYLINE;
    case 31:
      return SHAPE_POLYLINE;
    case 32:
      return SHAPE_POLYLINE;
    case 33:
      return SHAPE_POLYLINE;
    case 34:
      return SHAPE_POLYLINE;
    case 35:
      return SHAPE_POLYLINE;
    case 36:
      return SHAPE_OVAL;
    default:
      return super.getShapeType(shapeId);
  }
}

/**
 * Fixed x positions that do not depend on agentId. Both text shapes sit at x 100, and the rest lie
 * between 62 and 89.
 */
@Override @MireMexInternalCodegenAPI public double getShapeX(int shapeId, int agentId) {
  switch (shapeId) {
    case 1:
      return 62;
    case 2:
      return 84;
    case 3:
      return 84;
    case 4:
      return 65;
    case 5:
      return 89;
    case 6:
      return 84;
    case 7:
      return 89;
    case 8:
      return 89;
    case 9:
      return 65;
    case 10:
      return 88;
    case 11:
      return 83;
    case 12:
      return 89;
    case 13:
      return 84;
    case 14:
      return 83;
    case 15:
      return 88;
    case 16:
      return 64;
    case 17:
      return 65;
    case 18:
      return 70;
    case 19:
      return 78;
    case 20:
      return 78;
    case 21:
      return 79;
    case 22:
      return 79;
    case 23:
      return 79;
    case 24:
      return 79;
    case 25:
      return 100;
    case 26:
      return 100;
    case 27:
      return 65;
    case 28:
      return 64;
    case 29:
      return 65;
    case 30:
      return 65;
    case 31:
      return 65;
    case 32:
      return 64;
    case 33:
      return 65;
    case 34:
      return 65;
    case 35:
      return 64;
    case 36:
      return 65;
    default:
      return super.getShapeX(shapeId, agentId);
  }
}

/**
 * The texts are stacked: ped count at y 55, group count at y 62.
 */
@Override @MireMexInternalCodegenAPI public double getShapeY(int shapeId, int agentId) {
  switch (shapeId) {
    case 1:
      return 40;
    case 2:
      return 45;
    case 3:
      return 46;
    case 4:
      return 42;
    case 5:
      return 47;
    case 6:
      return 47;
    case 7:
      return 46;
    case 8:
      return 47;
    case 9:
      return 44;
    case 10:
      return 50;
    case 11:
      return 50;
    case 12:
      return 45;
    case 13:
      return 47;
    case 14:
      return 50;
    case 15:
      return 50;
    case 16:
      return 47;
    case 17:
      return 44;
    case 18:
      return 48;
    case 19:
      return 50;
    case 20:
      return 50;
    case 21:
      return 47;
    case 22:
      return 47;
    case 23:
      return 46;
    case 24:
      return 45;
    case 25:
      return 55;
    case 26:
      return 62;
    case 27:
      return 45;
    case 28:
      return 50;
    case 29:
      return 47;
    case 30:
      return 47;
    case 31:
      return 51;
    case 32:
      return 54;
    case 33:
      return 51;
    case 34:
      return 50;
    case 35:
      return 54;
    case 36:
      return 49;
    default:
      return super.getShapeY(shapeId, agentId);
  }
}

/**
 * Shape 1 takes its outline color from getIconLineColor, so the icon border follows the base class
 * setting. The text ids 25 and 26 have no case here and fall to the superclass.
 */
@Override @MireMexInternalCodegenAPI public Color getShapeLineColor(int shapeId, int agentId) {
  switch (shapeId) {
    case 1:
      return getIconLineColor();
    case 2:
      return oval2LineColor;
    case 3:
      return polyLine3LineColor;
    case 4:
      return oval4LineColor;
    case 5:
      return UtilitiesColor.red;
    case 6:
      return polyLine7LineColor;
    case 7:
      return UtilitiesColor.red;
    case 8:
      return UtilitiesColor.red;
    case 9:
      return polyLine27LineColor;
    case 10:
      return UtilitiesColor.red;
    case 11:
      return polyLine10LineColor;
    case 12:
      return UtilitiesColor.red;
    case 13:
      return polyLine8LineColor;
    case 14:
      return polyLine11LineColor;
    case 15:
      return UtilitiesColor.red;
    case 16:
      return polyLine30LineColor;
    case 17:
      return polyLine28LineColor;
    case 18:
      return UtilitiesColor.black;
    case 19:
      return polyLine17LineColor;
    case 20:
      return polyLine18LineColor;
    case 21:
      return polyLine19LineColor;
    case 22:
      return polyLine20LineColor;
    case 23:
      return polyLine21LineColor;
    case 24:
      return oval10LineColor;
    case 27:
      return oval4bLineColor;
    case 28:
      return polyLine29LineColor;
    case 29:
      return polyLine33LineColor;
    case 30:
      return polyLine34LineColor;
    case 31:
      return UtilitiesColor.red;
    case 32:
      return UtilitiesColor.red;
    case 33:
      return UtilitiesColor.red;
    case 34:
      return UtilitiesColor.red;
    case 35:
      return UtilitiesColor.red;
    case 36:
      return UtilitiesColor.red;
    default:
      return super.getShapeLineColor(shapeId, agentId);
  }
}

/**
 * Only the closed shapes (1 and 18), the six ovals listed, and the two texts get a fill here.
 * Shape 1 is yellowGreen, and both texts are royalBlue.
 */
@Override @MireMexInternalCodegenAPI public Color getShapeFillColor(int shapeId, int agentId) {
  switch (shapeId) {
    case 1:
      return UtilitiesColor.yellowGreen;
    case 2:
      return oval2FillColor;
    case 4:
      return oval4FillColor;
    case 12:
      return UtilitiesColor.red;
    case 18:
      return polyLine32FillColor;
    case 24:
      return oval10FillColor;
    case 25:
      return UtilitiesColor.royalBlue;
    case 26:
      return UtilitiesColor.royalBlue;
    case 27:
      return oval4bFillColor;
    case 36:
      return UtilitiesColor.red;
    default:
      return super.getShapeFillColor(shapeId, agentId);
  }
}

/**
 * Solid for every id from 1 to 36 except the texts 25 and 26, which go to the superclass.
 */
@Override @MireMexInternalCodegenAPI public LineStyle getShapeLineStyle(int shapeId, int agentId) {
  switch (shapeId) {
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
    case 9:
      return LINE_STYLE_SOLID;
    case 10:
      return LINE_STYLE_SOLID;
    case 11:
      return LINE_STYLE_SOLID;
    case 12:
      return LINE_STYLE_SOLID;
    case 13:
      return LINE_STYLE_SOLID;
    case 14:
      return LINE_STYLE_SOLID;
    case 15:
      return LINE_STYLE_SOLID;
    case 16:
      return LINE_STYLE_SOLID;
    case 17:
      return LINE_STYLE_SOLID;
    case 18:
      return LINE_STYLE_SOLID;
    case 19:
      return LINE_STYLE_SOLID;
    case 20:
      return LINE_STYLE_SOLID;
    case 21:
      return LINE_STYLE_SOLID;
    case 22:
      return LINE_STYLE_SOLID;
    case 23:
      return LINE_STYLE_SOLID;
    case 24:
      return LINE_STYLE_SOLID;
    case 27:
      return LINE_STYLE_SOLID;
    case 28:
      return LINE_STYLE_SOLID;
    case 29:
      return LINE_STYLE_SOLID;
    case 30:
      return LINE_STYLE_SOLID;
    case 31:
      return LINE_STYLE_SOLID;
    case 32:
      return LINE_STYLE_SOLID;
    case 33:
      return LINE_STYLE_SOLID;
    case 34:
      return LINE_STYLE_SOLID;
    case 35:
      return LINE_STYLE_SOLID;
    case 36:
      return LINE_STYLE_SOLID;
    default:
      return super.getShapeLineStyle(shapeId, agentId);
  }
}

/**
 * Only shape 1 sets a width, taken from getIconLineWidth to match its line color source.
 */
@Override @MireMexInternalCodegenAPI public double getShapeLineWidth(int shapeId, int agentId) {
  switch (shapeId) {
    case 1:
      return getIconLineWidth();
    default:
      return super.getShapeLineWidth(shapeId, agentId);
  }
}

/**
 * Each oval is 2 wide, matching twice the radius of 1 in getShapeRadiusX.
 */
@Override @MireMexInternalCodegenAPI public double getShapeWidth(int shapeId, int agentId) {
  switch (shapeId) {
    case 2:
      return 2;
    case 4:
      return 2;
    case 12:
      return 2;
    case 24:
      return 2;
    case 27:
      return 2;
    case 36:
      return 2;
    default:
      return super.getShapeWidth(shapeId, agentId);
  }
}

/**
 * Each oval is 2 high, the same as its width.
 */
@Override @MireMexInternalCodegenAPI public double getShapeHeight(int shapeId, int agentId) {
  switch (shapeId) {
    case 2:
      return 2;
    case 4:
      return 2;
    case 12:
      return 2;
    case 24:
      return 2;
    case 27:
      return 2;
    case 36:
      return 2;
    default:
      return super.getShapeHeight(shapeId, agentId);
  }
}

@Override @MireMexInternalCodegenAPI public double getShapeRadiusX(int shapeId, int agentId) {
  switch (shapeId) {
    case 2:
      return 1;
    case 4:
      return 1;
    case 12:
      return 1;
    case 24:
      return 1;
    case 27:
      return 1;
    case 36:
      return 1;
    default:
      return super.getShapeRadiusX(shapeId, agentId);
  }
}

/**
 * Delegates to getShapeRadiusX, so every oval is a circle; changing a radius there changes both
 * axes.
 */
@Override @MireMexInternalCodegenAPI public double getShapeRadiusY(int shapeId, int agentId) {
  switch (shapeId) {
    case 2:
      return getShapeRadiusX(shapeId, agentId);
    case 4:
      return getShapeRadiusX(shapeId, agentId);
    case 12:
      return getShapeRadiusX(shapeId, agentId);
    case 24:
      return getShapeRadiusX(shapeId, agentId);
    case 27:
      return getShapeRadiusX(shapeId, agentId);
    case 36:
      return getShapeRadiusX(shapeId, agentId);
    default:
      return super.getShapeRadiusY(shapeId, agentId);
  }
}

/**
 * Must equal the array lengths from getShapePointsDx and getShapePointsDy. Shape 1 gives 6, the
 * length of shape1PointsDx; shapes 3, 7, 23 and 34 give 2, and the other polylines give 3.
 */
@Override @MireMexInternalCodegenAPI public int getShapeNPoints(int shapeId, int agentId) {
  switch (shapeId) {
    case 1:
      return 6;
    case 3:
      return 2;
    case 5:
      return 3;
    case 6:
      return 3;
    case 7:
      return 2;
    case 8:
      return 3;
    case 9:
      return 3;
    case 10:
      return 3;
    case 11:
      return 3;
    case 13:
      return 3;
    case 14:
      return 3;
    case 15:
      return 3;
    case 16:
      return 3;
    case 17:
      return 3;
    case 18:
      return 3;
    case 19:
      return 3;
    case 20:
      return 3;
    case 21:
      return 3;
    case 22:
      return 3;
    case 23:
      return 2;
    case 28:
      return 3;
    case 29:
      return 3;
    case 30:
      return 3;
    case 31:
      return 3;
    case 32:
      return 3;
    case 33:
      return 3;
    case 34:
      return 2;
    case 35:
      return 3;
    default:
      return super.getShapeNPoints(shapeId, agentId);
  }
}

/**
 * Only shapes 1 and 18 are closed, and these are the two polylines that get a fill color.
 */
@Override @MireMexInternalCodegenAPI public boolean isShapeClosed(int shapeId, int agentId) {
  switch (shapeId) {
    case 1:
      return true;
    case 18:
      return true;
    default:
      return super.isShapeClosed(shapeId, agentId);
  }
}

/**
 * Returns the static arrays themselves, so all instances share them and a caller that changes an
 * element changes every drawing.
 */
@Override @MireMexInternalCodegenAPI public double[] getShapePointsDx(int shapeId, int agentId) {
  switch (shapeId) {
    case 1:
      return shape1PointsDx ;
    case 3:
      return shape3PointsDx ;
    case 5:
      return shape5PointsDx ;
    case 6:
      return shape6PointsDx ;
    case 7:
      return shape7PointsDx ;
    case 8:
      return shape8PointsDx ;
    case 9:
      return shape9PointsDx ;
    case 10:
      return shape10PointsDx ;
    case 11:
      return shape11PointsDx ;
    case 13:
      return shape13PointsDx ;
    case 14:
      return shape14PointsDx ;
    case 15:
      return shape15PointsDx ;
    case 16:
      return shape16PointsDx ;
    case 17:
      return shape17PointsDx ;
    case 18:
      return shape18PointsDx ;
    case 19:
      return shape19PointsDx ;
    case 20:
      return shape20PointsDx ;
    case 21:
      return shape21PointsDx ;
    case 22:
      return shape22PointsDx ;
    case 23:
      return shape23PointsDx ;
    case 28:
      return shape28PointsDx ;
    case 29:
      return shape29PointsDx ;
    case 30:
      return shape30PointsDx ;
    case 31:
      return shape31PointsDx ;
    case 32:
      return shape32PointsDx ;
    case 33:
      return shape33PointsDx ;
    case 34:
      return shape34PointsDx ;
    case 35:
      return shape35PointsDx ;
    default:
      return super.getShapePointsDx(shapeId, agentId);
  }
}

@Override @MireMexInternalCodegenAPI public double[] getShapePointsDy(int shapeId, int agentId) {
  switch (shapeId) {
    case 1:
      return shape1PointsDy ;
    case 3:
      return shape3PointsDy ;
    case 5:
      return shape5PointsDy ;
    case 6:
      return shape6PointsDy ;
    case 7:
      return shape7PointsDy ;
    case 8:
      return shape8PointsDy ;
    case 9:
      return shape9PointsDy ;
    case 10:
      return shape10PointsDy ;
    case 11:
      return shape11PointsDy ;
    case 13:
      return shape13PointsDy ;
    case 14:
      return shape14PointsDy ;
    case 15:
      return shape15PointsDy ;
    case 16:
      return shape16PointsDy ;
    case 17:
      return shape17PointsDy ;
    case 18:
      return shape18PointsDy ;
    case 19:
      return shape19PointsDy ;
    case 20:
      return shape20PointsDy ;
    case 21:
      return shape21PointsDy ;
    case 22:
      return shape22PointsDy ;
    case 23:
      return shape23PointsDy ;
    case 28:
      return shape28PointsDy ;
    case 29:
      return shape29PointsDy ;
    case 30:
      return shape30PointsDy ;
    case 31:
      return shape31PointsDy ;
    case 32:
      return shape32PointsDy ;
    case 33:
      return shape33PointsDy ;
    case 34:
      return shape34PointsDy ;
    case 35:
      return shape35PointsDy ;
    default:
      return super.getShapePointsDy(shapeId, agentId);
  }
}

/**
 * Shape 25 shows out's count and shape 26 shows groupCount inside angle brackets. For groupCount 3
 * it is "<" + format(3) + ">". Both texts are computed on each call, so they follow the counters
 * live.
 */
@Override @MireMexInternalCodegenAPI public Object getShapeText(int shapeId, int agentId) {
  switch (shapeId) {
    case 25:
      return format(out.count());
    case 26:
      return "<" + format(groupCount) + ">";
    default:
      return super.getShapeText(shapeId, agentId);
  }
}

/**
 * Both cases return the same Font instance, because of the chained static initializer.
 */
@Override @MireMexInternalCodegenAPI public Font getShapeFont(int shapeId, int agentId) {
  switch (shapeId) {
    case 25:
      return pedCountFont;
    case 26:
      return groupCountFont;
    default:
      return super.getShapeFont(shapeId, agentId);
  }
}

/**
 * Both texts are centered, so they stay centered on x 100 however many digits the counts have.
 */
@Override @MireMexInternalCodegenAPI public TextAlignment getShapeTextAlignment(int shapeId, int agentId) {
  switch (shapeId) {
    case 25:
      return ALIGNMENT_CENTER;
    case 26:
      return ALIGNMENT_CENTER;
    default:
      return super.getShapeTextAlignment(shapeId, agentId);
  }
}

/**
 * Group 0 has no persistent shape.
 */
@Override @MireMexInternalCodegenAPI public Object getPersistentShape(int shapeId) {
  switch (shapeId) {
    case 0:
      return null;
    default:
      return super.getPersistentShape(shapeId);
  }
}

/**
 * Skipped when both inspect flags are set. The coordinates (100,50) for out and (50,50) for in
 * match the hit tests in inspectPortAt.
 */
@MireMexInternalCodegenAPI private void drawPorts(Panel panel, Graphics2D g, boolean inspect, boolean inspectPorts) {
  if(inspectPorts && inspect)
    return;
  drawPort(panel, g, 100, 50, 10, 0, null, (Port)out);
  drawPort(panel, g, 50, 50, -20, 0, null, (Port)in);
}

/**
 * Drawn only when not inspecting. onEnter and onChangeForm are drawn with a null value and flag
 * 4096, and their positions have no hit test; only form at (200,100) and customForm at (210,120)
 * match inspectParameterAt.
 */
@MireMexInternalCodegenAPI private void drawParameters(Panel panel, Graphics2D g, boolean inspect) {
  if(!inspect)
    drawParameter(panel, g, 200, 100, 10, 0, "form", form, 0);
  if(!inspect)
    drawParameter(panel, g, 210, 120, 10, 0, "customForm", customForm, 0);
  if(!inspect)
    drawParameter(panel, g, 200, 140, 10, 0, "onEnter", null, 4096);
  if(!inspect)
    drawParameter(panel, g, 200, 160, 10, 0, "onChangeForm", null, 4096);
}

/**
 * The three function labels share x 50 and are spaced 20 apart in y.
 */
@MireMexInternalCodegenAPI private void drawFunctions(Panel panel, Graphics2D g, boolean inspect) {
  if(!inspect)
    drawFunction(panel, g, 50, 100, 10, 0, "size");
  if(!inspect)
    drawFunction(panel, g, 50, 120, 10, 0, "getGroupCount");
  if(!inspect)
    drawFunction(panel, g, 50, 140, 10, 0, "getPedCount");
}

/**
 * Passes true for inspectPorts to the superclass, and this class then draws its own ports,
 * parameters and functions.
 */
@Override @MireMexInternalCodegenAPI public void drawModelElements(Panel panel, Graphics2D g, boolean inspect, boolean inspectPorts) {
  super.drawModelElements(panel, g, inspect, true);
  drawPorts(panel, g, inspect, inspectPorts);
  drawParameters(panel, g, inspect);
  drawFunctions(panel, g, inspect);
}

/**
 * Only form and customForm can be opened for inspection, at the same coordinates drawParameters
 * uses. The check fails when inspect is true.
 */
@MireMexInternalCodegenAPI private boolean inspectParameterAt(Panel panel, double x, double y, boolean inspect) {
  if (!inspect && modelElementContains(x, y, 200, 100)) {
    panel.addInspect(200, 100, this, "form");
    return true;
  }
  if (!inspect && modelElementContains(x, y, 210, 120)) {
    panel.addInspect(210, 120, this, "customForm");
    return true;
  }
  return false;
}

/**
 * Returns false under the same condition that makes drawPorts draw nothing. out is checked before
 * in.
 */
@MireMexInternalCodegenAPI private boolean inspectPortAt(Panel panel, double x, double y, boolean inspect, boolean inspectPorts) {
  if(inspectPorts && inspect)
    return false;
  if(modelElementContains(x, y, 100, 50)) {
    panel.addInspect(100, 50, this, "out");
    return true;
  }
  if(modelElementContains(x, y, 50, 50)) {
    panel.addInspect(50, 50, this, "in");
    return true;
  }
  return false;
}

/**
 * Parameters are tried first, then ports, and only then the superclass, which gets inspectPorts
 * true as in drawModelElements.
 */
@Override @MireMexInternalCodegenAPI public boolean onClickModelAt(Panel panel, double x, double y, int button, boolean inspect, boolean inspectPorts) {
  if(inspectParameterAt(panel, x, y, inspect))
    return true;
  if(inspectPortAt(panel, x, y, inspect, inspectPorts))
    return true;
  return super.onClickModelAt(panel, x, y, button, inspect, true);
}

/**
 * Compares by identity against the two port fields; any other port goes to the superclass.
 */
@Override @MireMexInternalCodegenAPI public String getNameOf(Port<?, ?> port) {
  if(port == out)
    return "out";
  if(port == in)
    return "in";
  return super.getNameOf(port);
}

public PedGroupChangeForm(Engine engine, Agent owner, AgentList<? extends PedGroupChangeForm> population) {
  super(engine, owner, population);
}

@Override @MireMexInternalCodegenAPI public void onOwnerChanged_xjal() {
  super.onOwnerChanged_xjal();
}

@Override @MireMexInternalCodegenAPI public void instantiateBaseStructure_xjal() {
  super.instantiateBaseStructure_xjal();
}

@MireMexInternalCodegenAPI private void initPlaceholder() {}

@MireMexInternalCodegenAPI private static void initStaticPlaceholder() {}

public PedGroupChangeForm() {}

/**
 * Marks the parameters as set before assigning them, and writes the fields directly. A null form
 * is not resolved here; onFactStartup does that.
 */
public PedGroupChangeForm(GroupFormation form, ShapePolyLine customForm) {
  markParametersAreSet();
  this.form = form;
  this.customForm = customForm;
}

/**
 * The superclass is created first, then this class's initial conditions are set up.
 */
@Override @MireMexInternalCodegenAPI public void doCreate() {
  super.doCreate();
  setupInitialConditions_xjal(PedGroupChangeForm.class);
}

@MireMexInternalCodegenAPI public void setupExt_xjal(AgentExtension extension) {
  // Only an extension that implements both interfaces gets a speed; any other extension is left
  // unchanged.
  if(extension instanceof ExtAgentWithSpatialMetrics && extension instanceof ExtWithSpaceType) {
    // Ten units per minute converted to meters per second through the scale. For example, with 10
    // pixels per meter: 10 / 10 / 60 is about 0.0167 MPS.
    double speed = 10.0 / (getScale()).pixelsPerUnit(METER) / 60.0;
    ((ExtAgentWithSpatialMetrics)extension).setSpeed(speed, MPS);
  }
}

@Override @MireMexInternalCodegenAPI public void doStart() {
  super.doStart();
}

@MireMexInternalCodegenAPI public void setupPlainVariables_xjal() {
}

@MireMexInternalCodegenAPI private static void setupStaticPlaceholder() {}

/**
 * Narrows the superclass result with an unchecked cast.
 */
@Override public AgentList<? extends PedGroupChangeForm> getPopulation() {
  return(AgentList<? extends PedGroupChangeForm>)super.getPopulation();
}

@Override public List<? extends PedGroupChangeForm> agentsInRange(double range) {
  return(List<? extends PedGroupChangeForm>)super.agentsInRange(range);
}

/** {@inheritDoc} */
@Override final void checkCreationDepth(PedAgentBase.CreationContext context) {
  // Each call raises the shared depth, and depth 61 or more throws. Separately, a third
  // PedGroupChangeForm in the same context makes newCount 3, which is more than 2, so the method
  // flags creationErrorOccurred and throws. The new count is stored only when the check passes,
  // and the depth failure does not set the flag.
  if(++context.depth > 60)
    throw prepareCreationError(new RuntimeException(Messages.formatMessage(Messages.maxCreationDepthExceeded)));
  Integer existingCount = context.countsByClass.get(PedGroupChangeForm.class);
  Integer newCount = (existingCount != null ? existingCount : 0) + 1;
  if(newCount > 2) {
    creationErrorOccurred = true;
    throw prepareCreationError(new RuntimeException(Messages.formatMessage(Messages.maxNestedInstancesExceeded, 2, PedGroupChangeForm.class.getSimpleName())));
  }
  context.countsByClass.put(PedGroupChangeForm.class, newCount);
}

/**
 * Both ports are destroyed and unregistered before the superclass cleanup runs.
 */
@Override @MireMexInternalCodegenAPI public void onDestroy() {
  out.onDestroy();
  in.onDestroy();
  in.unregister();
  out.unregister();
  super.onDestroy();
}

@MireMexInternalCodegenAPI private static final long serialVersionUID = 3072019082640598904L;

}
