/*
 * Joins entities arriving on two input ports into single entities sent out on one output port. Two
 * event conditions watch the inputs, and each holds one entity per side until the other side also
 * has one. Then combine() picks the output entity according to combineMode, applies the shape and
 * rotation settings, calls onExit and pushes the entity to out. Parameter setters, the generic
 * setParameter/getParameter accessors and onChange() keep the fields, change hooks and monitors in
 * step. The remaining methods answer the engine's queries about the fixed icon drawing, the port
 * and parameter markers and click inspection.
 */
package com.miremex.libraries.enterprise;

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

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Generic agent block: T1 and T2 are the entity types accepted on in1 and in2, and T is the type
 * sent on out. The block holds at most one entity per input in entity1 and entity2, and clears
 * both after each combined output.
 */
public class Combine<T1 extends Entity, T2 extends Entity, T extends Entity> extends Agent {

      // Parameters //

   public int combineMode;
   /**
    * When true and entityShape returns a shape, combine() detaches that shape from its group and
    * gives the entity a clone, so entities do not share one shape object.
    */
   public boolean uniqueShape;
   /**
    * Passed with enableVerticalRotation to Entity.enableRotation on every output entity.
    */
   public boolean enableRotation;
   /**
    * Second argument to Entity.enableRotation; its default is true while enableRotation defaults
    * to false.
    */
   public boolean enableVerticalRotation;
   /**
    * Guide for animating the entity held on in1; a non-null value makes setupAnimator create
    * animator1.
    */
   public Shape animationGuide1;
   /**
    * Guide for animating the entity held on in2; a non-null value makes setupAnimator create
    * animator2.
    */
   public Shape animationGuide2;

      // Parameter names //

   @MireMexInternalCodegenAPI
   private static String[] _parameterNames_xjal;

      // Callbacks //

   public void onEnter1(T1 entity) {}

   /**
    * Called in executeActionOf after entity2 is stored and added to animator2, and before the
    * check for a complete pair, so it runs even when no combine follows.
    */
   public void onEnter2(T2 entity) {}

   /**
    * NEW is the default, so combine() builds the output through newEntity unless another mode is
    * set.
    */
   @MireMexInternalCodegenAPI
   public int _combineMode_DefaultValue_xjal() {
      return NEW;
   }

   /**
    * Skips everything when the value is unchanged. Otherwise it stores the value, passes the
    * previous value to the change hook, and then calls onChange(), which also notifies both
    * monitors.
    */
   public void set_combineMode(int combineMode) {
      if(combineMode == this.combineMode) return;
      int oldValue = this.combineMode;
      this.combineMode = combineMode;
      onChange_combineMode_xjal(oldValue);
      onChange();
   }

   /**
    * Passes the current value, not a previous one, to the hook that set_combineMode calls with the
    * old value.
    */
   protected void onChange_combineMode() { onChange_combineMode_xjal(combineMode); }

   @MireMexInternalCodegenAPI
   protected void onChange_combineMode_xjal(int oldValue) {}

   /**
    * Used only in NEW mode. The base version ignores both inputs and returns a fresh Entity, which
    * combine() casts to T.
    */
   public Entity newEntity(T1 entity1 , T2 entity2) { return new Entity(); }

   /**
    * Runs after the output entity has its shape and rotation set and before out.take. entity1 and
    * entity2 are still the inputs at this point, even when one of them is the output itself.
    */
   public void onExit(T entity, T1 entity1 , T2 entity2) {}

   /**
    * Returning null leaves the output entity's shape as it is. A returned shape is assigned, or
    * cloned first when uniqueShape is true.
    */
   public Shape entityShape(T entity) { return null; }

   @MireMexInternalCodegenAPI
   public boolean _uniqueShape_DefaultValue_xjal() {
      return false;
   }

   /**
    * Same pattern as set_combineMode: an equality guard, the hook with the old value, then
    * onChange().
    */
   public void set_uniqueShape(boolean uniqueShape) {
      if(uniqueShape == this.uniqueShape) return;
      boolean oldValue = this.uniqueShape;
      this.uniqueShape = uniqueShape;
      onChange_uniqueShape_xjal(oldValue);
      onChange();
   }

   protected void onChange_uniqueShape() { onChange_uniqueShape_xjal(uniqueShape); }

   @MireMexInternalCodegenAPI
   protected void onChange_uniqueShape_xjal(boolean oldValue) {}



   @MireMexInternalCodegenAPI
   public boolean _enableRotation_DefaultValue_xjal() {
      return false;
   }

   public void set_enableRotation(boolean enableRotation) {
      if(enableRotation == this.enableRotation) return;
      boolean oldValue = this.enableRotation;
      this.enableRotation = enableRotation;
      onChange_enableRotation_xjal(oldValue);
      onChange();
   }

   protected void onChange_enableRotation() { onChange_enableRotation_xjal(enableRotation); }

   @MireMexInternalCodegenAPI
   protected void onChange_enableRotation_xjal(boolean oldValue) {}

   @MireMexInternalCodegenAPI
   public boolean _enableVerticalRotation_DefaultValue_xjal() {
      return true;
   }

   public void set_enableVerticalRotation(boolean enableVerticalRotation) {
      if(enableVerticalRotation == this.enableVerticalRotation) return;
      boolean oldValue = this.enableVerticalRotation;
      this.enableVerticalRotation = enableVerticalRotation;
      onChange_enableVerticalRotation_xjal(oldValue);
      onChange();
   }

   protected void onChange_enableVerticalRotation() { onChange_enableVerticalRotation_xjal(enableVerticalRotation); }

   @MireMexInternalCodegenAPI
   protected void onChange_enableVerticalRotation_xjal(boolean oldValue) {}



   @MireMexInternalCodegenAPI
   public Shape _animationGuide1_DefaultValue_xjal() {
      return null;
   }

   public void set_animationGuide1(Shape animationGuide1) {
      // Shapes are compared by reference, so passing a different but equal shape still counts as a
      // change and rebuilds the animator.
      if(animationGuide1 == this.animationGuide1) return;
      Shape oldValue = this.animationGuide1;
      this.animationGuide1 = animationGuide1;
      onChange_animationGuide1_xjal(oldValue);
      onChange();
   }

   protected void onChange_animationGuide1() { onChange_animationGuide1_xjal(animationGuide1); }

   /**
    * Destroys the existing animator1 before calling setupAnimator, because setupAnimator only
    * builds an animator whose field is null. If the guide is now null, animator1 stays null, and
    * every later use of it checks for null first.
    */
   @MireMexInternalCodegenAPI
   protected void onChange_animationGuide1_xjal(Shape oldValue) {
      if(animator1 !=null) {
         animator1.onDestroy();
         animator1 =null;
      }
      setupAnimator();
   }



   @MireMexInternalCodegenAPI
   public Shape _animationGuide2_DefaultValue_xjal() {
      return null;
   }

   public void set_animationGuide2(Shape animationGuide2) {
      if(animationGuide2 == this.animationGuide2) return;
      Shape oldValue = this.animationGuide2;
      this.animationGuide2 = animationGuide2;
      onChange_animationGuide2_xjal(oldValue);
      onChange();
   }

   protected void onChange_animationGuide2() { onChange_animationGuide2_xjal(animationGuide2); }

   /**
    * Mirror of the guide-1 hook, rebuilding animator2 only when animationGuide2 is non-null.
    */
   @MireMexInternalCodegenAPI
   protected void onChange_animationGuide2_xjal(Shape oldValue) {
      if(animator2 !=null) {
         animator2.onDestroy();
         animator2 =null;
      }
      setupAnimator();
   }



   /**
    * Assigns the fields directly from the default providers, so no change hooks, onChange() or
    * animator rebuild run here.
    */
   @Override
   public void setParametersToDefaultValues() {
      super.setParametersToDefaultValues();
      combineMode = _combineMode_DefaultValue_xjal();
      uniqueShape = _uniqueShape_DefaultValue_xjal();
      enableRotation = _enableRotation_DefaultValue_xjal();
      enableVerticalRotation = _enableVerticalRotation_DefaultValue_xjal();
      animationGuide1 = _animationGuide1_DefaultValue_xjal();
      animationGuide2 = _animationGuide2_DefaultValue_xjal();
   }

   /**
    * With callOnChange true the value goes through the setter, which applies the equality guard
    * and runs the hooks. Otherwise the field is overwritten silently. Unknown names fall through
    * to the superclass, and any of the six names known here returns true.
    */
   @Override
   public boolean setParameter(String name, Object value, boolean callOnChange) {
      switch(name) {
         case "combineMode":{
            if(callOnChange) {
               set_combineMode(((Number)value).intValue());
            } else {
               // combineMode is read through Number, so an Integer, Long or Double argument is
               // accepted and truncated to int, e.g. 1.9 becomes ENTITY1.
               combineMode = ((Number)value).intValue();
            }
            return true;
         }
         case "uniqueShape":{
            if(callOnChange) {
               // The Boolean cast is unboxed, so a null value for any of the three flags throws
               // NullPointerException.
               set_uniqueShape((Boolean)value);
            } else {
               uniqueShape = (Boolean)value;
            }
            return true;
         }
         case "enableRotation":{
            if(callOnChange) {
               set_enableRotation((Boolean)value);
            } else {
               enableRotation = (Boolean)value;
            }
            return true;
         }
         case "enableVerticalRotation":{
            if(callOnChange) {
               set_enableVerticalRotation((Boolean)value);
            } else {
               enableVerticalRotation = (Boolean)value;
            }
            return true;
         }
         case "animationGuide1":{
            if(callOnChange) {
               set_animationGuide1((Shape)value);
            } else {
               animationGuide1 = (Shape)value;
            }
            return true;
         }
         case "animationGuide2":{
            if(callOnChange) {
               set_animationGuide2((Shape)value);
            } else {
               animationGuide2 = (Shape)value;
            }
            return true;
         }
      }
      return super.setParameter(name, value, callOnChange);
   }

   /**
    * Primitive fields are boxed before the unchecked cast. A caller expecting the wrong type gets
    * a ClassCastException at its assignment site, not here.
    */
   @SuppressWarnings({ "unchecked" })
   @Override
   public <T> T getParameter(String name) {
      switch(name) {
         case "combineMode":  return (T)Integer.valueOf(combineMode);
         case "uniqueShape":  return (T)Boolean.valueOf(uniqueShape);
         case "enableRotation":  return (T)Boolean.valueOf(enableRotation);
         case "enableVerticalRotation":  return (T)Boolean.valueOf(enableVerticalRotation);
         case "animationGuide1":  return (T)animationGuide1;
         case "animationGuide2":  return (T)animationGuide2;
      }
      return super.getParameter(name);
   }

   @Override
   public String[] getParameterNames() {
      // Built once from the superclass names plus the six names of this class, then cached in the
      // static field and shared by all instances.
      String[] result = _parameterNames_xjal;
      if(result == null) {
         List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
         list.add("combineMode");
         list.add("uniqueShape");
         list.add("enableRotation");
         list.add("enableVerticalRotation");
         list.add("animationGuide1");
         list.add("animationGuide2");
         result = list.toArray(new String[list.size()]);
         _parameterNames_xjal = result;
      }
      return result;
   }

   /**
    * Static cache filled lazily on the first getElementDesciptors call and shared by every Combine
    * instance.
    */
   @MireMexInternalCodegenAPI
   private static Map<String, IElementDescriptor> elementDesciptors_xjal = null;
   @Override
   @MireMexInternalCodegenAPI
   public Map<String, IElementDescriptor> getElementDesciptors() {
      if(elementDesciptors_xjal == null) {
         elementDesciptors_xjal = createElementDescriptors(super.getElementDesciptors(), Combine.class);
      }
      return elementDesciptors_xjal;
   }

   /**
    * Each monitor's condition is the readiness of its input port (see testConditionOf), and its
    * action is the matching branch of executeActionOf.
    */
   public EventCondition in1Monitor = new EventCondition(this);
   public EventCondition in2Monitor = new EventCondition(this);

   @MireMexInternalCodegenAPI
   protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

   @Override
   @MireMexInternalCodegenAPI
   public String getNameOf(EventCondition e) {
      if(e==in1Monitor) return "in1Monitor";
      if(e==in2Monitor) return "in2Monitor";
      return super.getNameOf(e);
   }

   @Override
   @MireMexInternalCodegenAPI
   public boolean testConditionOf(EventCondition e) {
      // The monitors fire on in1.isEntityReady() and in2.isEntityReady(). These conditions are
      // re-tested when onChange() forwards to the monitors.
      if(e==in1Monitor) return ((in1).isEntityReady());
      if(e==in2Monitor) return ((in2).isEntityReady());
      return super.testConditionOf(e);
   }

   @SuppressWarnings("unchecked")
   @Override
   @MireMexInternalCodegenAPI
   public void executeActionOf(EventCondition e) {
      // Takes the entity from in1 into the entity1 slot. A pair is combined only when entity2
      // already holds one. In that case both monitors are restarted after combine() has cleared
      // the slots.
      if(e==in1Monitor) {
         EventCondition self = e;
         entity1 = (T1) in1.getEntity();
         // When an entity was taken but entity2 is still empty, in1Monitor is not restarted in
         // this branch. It restarts only later, when the pair is combined from the in2 branch.
         if (entity1!= null){
            if(animator1 != null) animator1.add(entity1);
            onEnter1(entity1);
            // both inputs hold an entity: combine them and wait for the next pair
            if(entity2 != null) {
              combine();
              in2Monitor.restart();
              in1Monitor.restart();
            }
         } else {
            // No entity came back from in1, so the monitor is restarted to wait again without
            // changing the slot.
            in1Monitor.restart();
         }
         return;
      }
      if(e==in2Monitor) {
         EventCondition self = e;
         // Mirror of the in1 branch: stores into entity2, notifies animator2 and onEnter2, and
         // combines only when entity1 is already held.
         entity2 = (T2) in2.getEntity();
         if (entity2!= null){
            if(animator2 != null) animator2.add(entity2);
            onEnter2(entity2);
            // both inputs hold an entity: combine them and wait for the next pair
            if(entity1 != null) {
              combine();
              in1Monitor.restart();
              in2Monitor.restart();
            }
         } else {
            in2Monitor.restart();
         }
         return;
      }
      super.executeActionOf(e);
   }

   /**
    * Caller precondition: entity1 and entity2 are both non-null. In NEW mode the result comes from
    * newEntity. In ENTITY1 or ENTITY2 mode one input is reused as the output. For example, with
    * ENTITY2, entity2 goes to out and entity1 is only passed to onExit.
    */
   @SuppressWarnings("unchecked")
   private void combine() {
      T entity = null;
      switch(combineMode) {
         case NEW:
            entity = (T)newEntity(entity1, entity2);
            break;
         case ENTITY1:
            entity = (T)entity1;
            break;
         case ENTITY2:
            entity = (T)entity2;
            break;
         default:
            // Any value other than 0, 1 or 2 reaches error() with the offending mode in the
            // message.
            error(Messages.format(Messages.ERROR_COMBINE_INVALID_MODE, combineMode));
            break;
      }
      // Both inputs leave the input animators before the output is shaped and sent, including the
      // input that is reused as the output.
      if(animator1 != null) animator1.remove(entity1);
      if(animator2 != null) animator2.remove(entity2);

      Shape shape = entityShape(entity);
      if(shape != null) {
         // The shape is removed from its group before cloning, and the clone, not the original, is
         // assigned to the entity.
         if(uniqueShape) {
            UtilsInternal_xjal.removeFromGroup_xjal(shape);
            shape = shape.clone();
         }
         entity.setShape(shape);
      }
      entity.enableRotation(enableRotation, enableVerticalRotation);

      // The callback sees the final entity together with both original inputs, before it leaves
      // through out.
      onExit(entity, entity1 , entity2);
      out.take(entity);
      // The slots are cleared only after out.take returns. Anything run during onExit or take
      // still sees the pair, and the icon ovals show both inputs as occupied until then.
      entity1 = null;
      entity2 = null;
   }

   /**
    * Input slots filled by executeActionOf and emptied by combine(). Their null state drives the
    * pairing check, the oval fill colours and toString.
    */
   private T1 entity1;
   private T2 entity2;
   /**
    * Created by setupAnimator only when the matching guide is set. They stay null otherwise, so
    * every use checks for null.
    */
   private AnimatorSingle animator1;
   private AnimatorSingle animator2;

   /**
    * Builds only the animators whose guide is non-null and whose field is still null. It is called
    * from onStartup and from both guide change hooks, and repeat calls never replace an existing
    * animator.
    */
   private void setupAnimator() {
      if(animationGuide1 != null && animator1 == null) {
         animator1 = new AnimatorSingle(animationGuide1) {
            private static final long serialVersionUID = 679263610278337094L;

            // Draws whatever entity1 holds at draw time, so the picture follows the slot as it
            // fills and clears.
            @Override public void draw2D(Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly) {
               drawItem2D(panel, g, xform, publicOnly, Combine.this.entity1);
            }
         };
      }
      if(animationGuide2 != null && animator2 == null) {
         animator2 = new AnimatorSingle(animationGuide2) {
            private static final long serialVersionUID = -4710493203963194603L;

            // Same as animator1's draw2D, but it reads the entity2 slot.
            @Override public void draw2D(Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly) {
               drawItem2D(panel, g, xform, publicOnly, Combine.this.entity2);
            }
         };
      }
   }

   @Override
   public String toString() {
      // Lists the three ports and then the two slots, with an empty string for an empty slot, e.g.
      // "  1: \t" followed by a newline.
      String result = getFullName() + ": " + "Combine" + "\n";
      result += Messages.get(Messages.ASSEMBLER_TOSTR_IN1) + in1 + "\n";
      result += Messages.get(Messages.ASSEMBLER_TOSTR_IN2) + in2 + "\n";
      result += Messages.get(Messages.TOSTR_STD_OUT) + out + "\n";
      result += Messages.get(Messages.TOSTR_CONTAINS);
      result += "  1: \t" + (entity1 != null?entity1.toString():"") + "\n";
      result += "  2: \t" + (entity2 != null?entity2.toString():"") + "\n";
      return result;
   }

   @MireMexInternalCodegenAPI
   protected static final Font _textOutCount_Font = new Font("SansSerif", 0, 8);
   @MireMexInternalCodegenAPI
   protected static final Font _textInCount2_Font = _textOutCount_Font;
   @MireMexInternalCodegenAPI
   protected static final Font _textInCount1_Font = _textOutCount_Font;

   /**
    * Drawing line, from (65, 60) to (80, 60)
    */
   protected static final int line1 = 1;
   /**
    * Drawing line, from (65, 40) to (80, 40)
    */
   protected static final int line = 2;
   /**
    * Drawing text showing the count of the output port
    */
   protected static final int textOutCount = 3;
   /**
    * Drawing text showing the count of input #2
    */
   protected static final int textInCount2 = 4;
   /**
    * Drawing oval, at (80, 60) with radii 3x3
    */
   protected static final int oval2 = 5;
   /**
    * Drawing oval, at (80, 40) with radii 3x3
    */
   protected static final int oval1 = 6;
   /**
    * Drawing line, from (80, 46) to (80, 54)
    */
   protected static final int line2 = 7;
   /**
    * Drawing line, from (76, 50) to (84, 50)
    */
   protected static final int line3 = 8;
   /**
    * Drawing line, from (87, 50) to (95, 50)
    */
   protected static final int line4 = 9;
   /**
    * Drawing text showing the count of input #1
    */
   protected static final int textInCount1 = 10;
   /**
    * Rounded rectangle at (65, 35), 30 by 30 with corner radii 5. It has no line colour, and
    * onShapeClick reports clicks on it as handled.
    */
   protected static final int clickSensitiveArea = 11;
   /**
    * Drawing oval, at (100, 50) with radii 10x10
    */
   protected static final int cannotExitIndicator = 12;

   /**
    * One past the highest shape id used here (12).
    */
   @MireMexInternalCodegenAPI
   protected static final int _SHAPE_NEXT_ID_xjal = 13;

   protected static final int presentation = 0;

   /**
    * The presentation group holds no shapes, and getPersistentShape returns null for it.
    */
   @MireMexInternalCodegenAPI
   protected static final int[] _presentation_content = new int[] {
   };

   @MireMexInternalCodegenAPI
   public boolean isPublicPresentationDefined() {
      return false;
   }

   @Override
   @MireMexInternalCodegenAPI
   public boolean isEmbeddedAgentPresentationVisible(Agent a) {
      return super.isEmbeddedAgentPresentationVisible(a);
   }

   /**
    * Icon group
    */
   protected static final int icon = -1;

   /**
    * The icon group (id -1) contains all twelve drawing shapes, ids 1 to 12. A new icon shape must
    * be added here and to every getShape* switch that applies to it.
    */
   @MireMexInternalCodegenAPI
   protected static final int[] _icon_content = new int[] {
      line1,
      line,
      textOutCount,
      textInCount2,
      oval2,
      oval1,
      line2,
      line3,
      line4,
      textInCount1,
      clickSensitiveArea,
      cannotExitIndicator
   };

   /**
    * Only clickSensitiveArea consumes the click here. All other shapes are left to the superclass.
    */
   @Override
   @MireMexInternalCodegenAPI
   public boolean onShapeClick(int shape, int index, double clickx, double clicky) {
      switch (shape) {
         case clickSensitiveArea:
            return true;
      }
      return super.onShapeClick(shape, index, clickx, clicky);
   }

   @Override
   @MireMexInternalCodegenAPI
   public int[] getShapeGroupContent(int shape) {
      switch (shape) {
         case icon:
            return _icon_content;
         case presentation:
            return _presentation_content;
         default:
            return super.getShapeGroupContent(shape);
      }
   }

   @Override
   @MireMexInternalCodegenAPI
   public String getNameOfShape(int shape) {
      switch (shape) {
         case line1:
            return "line1";
         case line:
            return "line";
         case textOutCount:
            return "textOutCount";
         case textInCount2:
            return "textInCount2";
         case oval2:
            return "oval2";
         case oval1:
            return "oval1";
         case line2:
            return "line2";
         case line3:
            return "line3";
         case line4:
            return "line4";
         case textInCount1:
            return "textInCount1";
         case clickSensitiveArea:
            return "clickSensitiveArea";
         case cannotExitIndicator:
            return "cannotExitIndicator";
         default:
            return super.getNameOfShape(shape);
      }
   }

   @Override
   @MireMexInternalCodegenAPI
   public ShapeType getShapeType(int shape) {
      switch (shape) {
         case icon:
            return SHAPE_GROUP;
         case presentation:
            return SHAPE_GROUP;
         case line1:
            return SHAPE_LINE;
         case line:
            return SHAPE_LINE;
         case textOutCount:
            return SHAPE_TEXT;
         case textInCount2:
            return SHAPE_TEXT;
         case oval2:
            return SHAPE_OVAL;
         case oval1:
            return SHAPE_OVAL;
         case line2:
            return SHAPE_LINE;
         case line3:
            return SHAPE_LINE;
         case line4:
            return SHAPE_LINE;
         case textInCount1:
            return SHAPE_TEXT;
         case clickSensitiveArea:
            return SHAPE_ROUNDED_RECTANGLE;
         case cannotExitIndicator:
            return SHAPE_OVAL;
      }
      return super.getShapeType(shape);
   }

   @Override
   @MireMexInternalCodegenAPI
   public boolean isShapeVisible(int shape) {
      switch (shape) {
         case cannotExitIndicator:
            // The only shape with conditional visibility here. All others take the superclass's
            // visibility.
            return out.timeViolation();
      }
      return super.isShapeVisible(shape);
   }

   @Override
   @MireMexInternalCodegenAPI
   public double getShapeX(int shape, int index) {
      switch (shape) {
         case line1:
            return 65;
         case line:
            return 65;
         case textOutCount:
            return 90;
         case textInCount2:
            return 70;
         case oval2:
            return 80;
         case oval1:
            return 80;
         case line2:
            return 80;
         case line3:
            return 76;
         case line4:
            return 87;
         case textInCount1:
            return 70;
         case clickSensitiveArea:
            return 65;
         case cannotExitIndicator:
            return 100;
      }
      return super.getShapeX(shape, index);
   }

   @Override
   @MireMexInternalCodegenAPI
   public double getShapeY(int shape, int index) {
      switch (shape) {
         case line1:
            return 60;
         case line:
            return 40;
         case textOutCount:
            return 56;
         case textInCount2:
            return 66;
         case oval2:
            return 60;
         case oval1:
            return 40;
         case line2:
            return 46;
         case line3:
            return 50;
         case line4:
            return 50;
         case textInCount1:
            return 27;
         case clickSensitiveArea:
            return 35;
         case cannotExitIndicator:
            return 50;
      }
      return super.getShapeY(shape, index);
   }

   @Override
   @MireMexInternalCodegenAPI
   public Color getShapeLineColor(int shape, int index) {
      switch (shape) {
         case line1:
            return UtilitiesColor.black;
         case line:
            return UtilitiesColor.black;
         case oval2:
            return UtilitiesColor.black;
         case oval1:
            return UtilitiesColor.black;
         case line2:
            return UtilitiesColor.black;
         case line3:
            return UtilitiesColor.black;
         case line4:
            return UtilitiesColor.black;
         case clickSensitiveArea:
            return null;
         case cannotExitIndicator:
            return UtilitiesColor.red;
      }
      return super.getShapeLineColor(shape, index);
   }

   @Override
   @MireMexInternalCodegenAPI
   public Color getShapeFillColor(int shape, int index) {
      switch (shape) {
         case textOutCount:
            return UtilitiesColor.royalBlue;
         case textInCount2:
            return UtilitiesColor.royalBlue;
         case oval2:
            // Each oval reflects its slot: khaki when it holds an entity, white when it is empty.
            // This gives a live view of which side is waiting.
            return (entity2 != null ? UtilitiesColor.KHAKI : UtilitiesColor.WHITE);
         case oval1:
            return (entity1 != null ? UtilitiesColor.KHAKI : UtilitiesColor.WHITE);
         case textInCount1:
            return UtilitiesColor.royalBlue;
      }
      return super.getShapeFillColor(shape, index);
   }

   @Override
   @MireMexInternalCodegenAPI
   public LineStyle getShapeLineStyle(int shape, int index) {
      switch (shape) {
         case line1:
            return LINE_STYLE_SOLID;
         case line:
            return LINE_STYLE_SOLID;
         case oval2:
            return LINE_STYLE_SOLID;
         case oval1:
            return LINE_STYLE_SOLID;
         case line2:
            return LINE_STYLE_SOLID;
         case line3:
            return LINE_STYLE_SOLID;
         case line4:
            return LINE_STYLE_SOLID;
         case clickSensitiveArea:
            return LINE_STYLE_SOLID;
         case cannotExitIndicator:
            return LINE_STYLE_SOLID;
      }
      return super.getShapeLineStyle(shape, index);
   }

   @Override
   @MireMexInternalCodegenAPI
   public double getShapeLineWidth(int shape, int index) {
      switch (shape) {
         case line2:
            return 2;
         case line3:
            return 2;
         case cannotExitIndicator:
            return 3;
      }
      return super.getShapeLineWidth(shape, index);
   }

   @Override
   @MireMexInternalCodegenAPI
   public double getShapeLineDx(int shape, int index) {
      switch (shape) {
         case line1:
            return 15;
         case line:
            return 15;
         case line2:
            return 0;
         case line3:
            return 8;
         case line4:
            return 8;
      }
      return super.getShapeLineDx(shape, index);
   }

   @Override
   @MireMexInternalCodegenAPI
   public double getShapeLineDy(int shape, int index) {
      switch (shape) {
         case line1:
            return 0;
         case line:
            return 0;
         case line2:
            return 8;
         case line3:
            return 0;
         case line4:
            return 0;
      }
      return super.getShapeLineDy(shape, index);
   }

   @Override
   @MireMexInternalCodegenAPI
   public double getShapeWidth(int shape, int index) {
      switch (shape) {
         case oval2:
            return 6;
         case oval1:
            return 6;
         case clickSensitiveArea:
            return 30;
         case cannotExitIndicator:
            return 20;
      }
      return super.getShapeWidth(shape, index);
   }

   @Override
   @MireMexInternalCodegenAPI
   public double getShapeHeight(int shape, int index) {
      switch (shape) {
         case oval2:
            return 6;
         case oval1:
            return 6;
         case clickSensitiveArea:
            return 30;
         case cannotExitIndicator:
            return 20;
      }
      return super.getShapeHeight(shape, index);
   }

   @Override
   @MireMexInternalCodegenAPI
   public double getShapeRadiusX(int shape, int index) {
      switch (shape) {
         case oval2:
            return 3;
         case oval1:
            return 3;
         case clickSensitiveArea:
            return 5;
         case cannotExitIndicator:
            return 10;
      }
      return super.getShapeRadiusX(shape, index);
   }

   @Override
   @MireMexInternalCodegenAPI
   public double getShapeRadiusY(int shape, int index) {
      switch (shape) {
         case oval2:
            // The ovals use equal radii and are therefore circles: 3 for the input ovals and 10
            // for the indicator. The click area keeps its own fixed 5.
            return getShapeRadiusX(shape, index);
         case oval1:
            return getShapeRadiusX(shape, index);
         case clickSensitiveArea:
            return 5;
         case cannotExitIndicator:
            return getShapeRadiusX(shape, index);
      }
      return super.getShapeRadiusY(shape, index);
   }

   @Override
   @MireMexInternalCodegenAPI
   public Object getShapeText(int shape, int index) {
      switch (shape) {
         case textOutCount:
            // The three count labels show out.count, in2.count and in1.count. The input labels are
            // right aligned to sit left of the x position, the output label left aligned.
            return format(out.count);
         case textInCount2:
            return format(in2.count);
         case textInCount1:
            return format(in1.count);
      }
      return super.getShapeText(shape, index);
   }

   @Override
   @MireMexInternalCodegenAPI
   public Font getShapeFont(int shape, int index) {
      switch (shape) {
         case textOutCount:
            return _textOutCount_Font;
         case textInCount2:
            return _textInCount2_Font;
         case textInCount1:
            return _textInCount1_Font;
      }
      return super.getShapeFont(shape, index);
   }

   @Override
   @MireMexInternalCodegenAPI
   public TextAlignment getShapeTextAlignment(int shape, int index) {
      switch (shape) {
         case textOutCount:
            return ALIGNMENT_LEFT;
         case textInCount2:
            return ALIGNMENT_RIGHT;
         case textInCount1:
            return ALIGNMENT_RIGHT;
      }
      return super.getShapeTextAlignment(shape, index);
   }

   @Override
   @MireMexInternalCodegenAPI
   public Object getPersistentShape(int shape) {
      switch (shape) {
         case presentation: return null;
      }
      return super.getPersistentShape(shape);
   }

   @MireMexInternalCodegenAPI
   private void drawModelElements_Ports_xjal(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass) {
      // Ports are skipped only when drawing public-only content on behalf of a subclass.
      if(isSuperClass && publicOnly) return;
      // Markers are drawn at the port positions (60, 60), (100, 50) and (60, 40), matching the hit
      // tests in onClickModelAt_Ports_xjal.
      drawPort(panel, g, 60, 60, -10, 20, null, in2);
      drawPort(panel, g, 100, 50, -10, -20, null, out);
      drawPort(panel, g, 60, 40, -10, -20, null, in1);
   }

   @MireMexInternalCodegenAPI
   private void drawModelElements_Parameters_xjal(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass) {
      // All eleven entries are drawn only when not public-only, in a column at x 350 every 50
      // units from y 50 to 550. Callbacks carry no value, while value parameters show their
      // current field.
      if(!publicOnly) drawParameter(panel, g, 350, 50, 10, 0, "onEnter1", null, 4096);
      if(!publicOnly) drawParameter(panel, g, 350, 100, 10, 0, "onEnter2", null, 4096);
      if(!publicOnly) drawParameter(panel, g, 350, 150, 10, 0, "combineMode", combineMode, 0);
      if(!publicOnly) drawParameter(panel, g, 350, 200, 10, 0, "newEntity", null, 4096);
      if(!publicOnly) drawParameter(panel, g, 350, 250, 10, 0, "onExit", null, 4096);
      if(!publicOnly) drawParameter(panel, g, 350, 300, 10, 0, "entityShape", null, 4096);
      if(!publicOnly) drawParameter(panel, g, 350, 350, 10, 0, "uniqueShape", uniqueShape, 0);
      if(!publicOnly) drawParameter(panel, g, 350, 400, 10, 0, "enableRotation", enableRotation, 0);
      if(!publicOnly) drawParameter(panel, g, 350, 450, 10, 0, "enableVerticalRotation", enableVerticalRotation, 0);
      if(!publicOnly) drawParameter(panel, g, 350, 500, 10, 0, "animationGuide1", animationGuide1, 0);
      if(!publicOnly) drawParameter(panel, g, 350, 550, 10, 0, "animationGuide2", animationGuide2, 0);
   }

   @Override
   @MireMexInternalCodegenAPI
   public void drawModelElements(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass) {
      // The superclass always draws with isSuperClass true, while this class's own ports and
      // parameters receive the caller's flag.
      super.drawModelElements(panel, g, publicOnly, true);
      drawModelElements_Ports_xjal(panel, g, publicOnly, isSuperClass);
      drawModelElements_Parameters_xjal(panel, g, publicOnly, isSuperClass);
   }

   @MireMexInternalCodegenAPI
   private boolean onClickModelAt_Parameters_xjal(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass) {
      // Only the six value parameters are inspectable. The callback positions at y 50, 100, 200,
      // 250 and 300 have no hit test and fall through.
      if(!publicOnly && modelElementContains(x, y, 350, 150)) { panel.addInspect(350, 150, this, "combineMode"); return true; }
      if(!publicOnly && modelElementContains(x, y, 350, 350)) { panel.addInspect(350, 350, this, "uniqueShape"); return true; }
      if(!publicOnly && modelElementContains(x, y, 350, 400)) { panel.addInspect(350, 400, this, "enableRotation"); return true; }
      if(!publicOnly && modelElementContains(x, y, 350, 450)) { panel.addInspect(350, 450, this, "enableVerticalRotation"); return true; }
      if(!publicOnly && modelElementContains(x, y, 350, 500)) { panel.addInspect(350, 500, this, "animationGuide1"); return true; }
      if(!publicOnly && modelElementContains(x, y, 350, 550)) { panel.addInspect(350, 550, this, "animationGuide2"); return true; }
      return false;
   }

   @MireMexInternalCodegenAPI
   private boolean onClickModelAt_Ports_xjal(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass) {
      if(isSuperClass && publicOnly) return false;
      if(modelElementContains(x, y, 60, 60)) { panel.addInspect(60, 60, this, "in2"); return true; }
      if(modelElementContains(x, y, 100, 50)) { panel.addInspect(100, 50, this, "out"); return true; }
      if(modelElementContains(x, y, 60, 40)) { panel.addInspect(60, 40, this, "in1"); return true; }
      return false;
   }

   @Override
   @MireMexInternalCodegenAPI
   public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass) {
      // Parameters are tested before ports, and the first hit wins. Unhandled clicks go to the
      // superclass with isSuperClass true.
      if(onClickModelAt_Parameters_xjal(panel, x, y, clickCount, publicOnly, isSuperClass)) return true;
      if(onClickModelAt_Ports_xjal(panel, x, y, clickCount, publicOnly, isSuperClass)) return true;
      return super.onClickModelAt(panel, x, y, clickCount, publicOnly, true);
   }

   public InPort in2 = new InPort(this);
   public OutPortPush out = new OutPortPush(this);
   public InPort in1 = new InPort(this);

   /**
    * Values for combineMode that select the branches of combine(). Any other value triggers the
    * error path.
    */
   public static final int NEW = 0;
   public static final int ENTITY1 = 1;
   public static final int ENTITY2 = 2;

   @MireMexInternalCodegenAPI
   private static final long serialVersionUID = 765659788519867762L;

   @Override
   @MireMexInternalCodegenAPI
   public String getNameOf(Port<?,?> p) {
      if(p == in2) return "in2";
      if(p == out) return "out";
      if(p == in1) return "in1";
      return super.getNameOf(p);
   }

   /** Creates an instance of agent Combine */
   public Combine(final Engine engine, final Agent owner, final AgentList<? extends Combine> ownerPopulation) {
      // Builds the engine-bound agent and then sets up its structure. The no-argument and
      // parameter constructors skip both steps.
      super(engine, owner, ownerPopulation);
      instantiateBaseStructureThis_xjal();
   }

   @Override
   @MireMexInternalCodegenAPI
   public void onOwnerChanged_xjal() {
      super.onOwnerChanged_xjal();
      setupReferences_xjal();
   }

   @Override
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
   private void setupReferences_xjal() {}

   /** Creates an instance of agent Combine */
   public Combine() {}

   @SuppressWarnings("deprecation")
   public Combine(
      int combineMode,
      boolean uniqueShape,
      boolean enableRotation,
      boolean enableVerticalRotation,
      Shape animationGuide1,
      Shape animationGuide2) {
      // Marks the parameters as set and then assigns the fields directly, bypassing the setters
      // and their hooks.
      markParametersAreSet();

      this.combineMode = combineMode;
      this.uniqueShape = uniqueShape;
      this.enableRotation = enableRotation;
      this.enableVerticalRotation = enableVerticalRotation;
      this.animationGuide1 = animationGuide1;
      this.animationGuide2 = animationGuide2;
   }

   @Override
   @MireMexInternalCodegenAPI
   public void doCreate() {
      super.doCreate();
      setupPlainVariables_Combine_xjal();
      setupInitialConditions_xjal(Combine.class);
   }

   @MireMexInternalCodegenAPI
   public void setupExt_xjal(AgentExtension ext) {
      if(ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
         // Speed is 10 pixels per unit time converted to meters and divided by 60. For example,
         // with 10 pixels per meter the value is 10 / 10 / 60 ≈ 0.0167 m/s.
         double value = 10 / getScale().pixelsPerUnit(METER) / 60;
         ((ExtAgentWithSpatialMetrics)ext).setSpeed(value, MPS);
      }
   }

   @Override
   @MireMexInternalCodegenAPI
   public void doStart() {
      super.doStart();
      // The monitors start only at doStart, so no entity is pulled from in1 or in2 before the
      // agent starts.
      in1Monitor.start();
      in2Monitor.start();
   }

   @Override
   @MireMexInternalCodegenAPI
   public void onStartup() {
      super.onStartup();
      // Ports are registered at startup, and the animators are built after that from the current
      // guide values.
      in1.register();
      in2.register();
      out.register();
      setupAnimator();
   }

   @MireMexInternalCodegenAPI
   public void setupPlainVariables_xjal() {
      setupPlainVariables_Combine_xjal();
   }

   @MireMexInternalCodegenAPI
   private void setupPlainVariables_Combine_xjal() { }

   /**
    * Returns population to which this agent belongs.
    */
   @Override
   public AgentList<? extends Combine> getPopulation() {
      return super.getPopulation();
   }

   /**
    * Returns the list of agents within given distance from this agent.
    */
   @Override
   public List<? extends Combine> agentsInRange(double distance) {
      return super.agentsInRange(distance);
   }

   @Override
   @MireMexInternalCodegenAPI
   public boolean isLoggingToDB(EventOriginator e) {
      // Both monitor events are excluded from database logging. Other originators defer to the
      // superclass.
      if( e == in1Monitor) return false;
      if( e == in2Monitor) return false;
      return super.isLoggingToDB(e);
   }

   @Override
   public void onChange() {
      super.onChange();
      // Forwards the change to both monitors so their readiness conditions are checked again after
      // any parameter change.
      in1Monitor.onChange();
      in2Monitor.onChange();
   }

   @Override
   @MireMexInternalCodegenAPI
   public void onDestroy() {

      // The monitors are destroyed first, so no further pull or combine runs while the ports are
      // being destroyed and unregistered.
      in1Monitor.onDestroy();
      in2Monitor.onDestroy();

      in2.onDestroy();
      out.onDestroy();
      in1.onDestroy();
      in1.unregister();
      in2.unregister();
      out.unregister();

      // Animators exist only when a guide was set, hence the null checks before the superclass
      // cleanup.
      if(animator1 != null) animator1.onDestroy();
      if(animator2 != null) animator2.onDestroy();

      super.onDestroy();
   }

}
