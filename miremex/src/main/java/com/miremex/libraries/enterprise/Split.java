/*
 * Takes each entity that arrives on port in, makes a number of new entities from it, pushes each
 * copy out through outCopy and then pushes the original out through out. The event condition
 * inMonitor holds while in has an entity ready. Its action in executeActionOf calls the
 * overridable hooks in a fixed order: onEnter and numberOfCopies, then for each copy newEntity,
 * entityShape and onExitCopy, and finally onExit. Three boolean parameters control how copy shapes
 * are shared and how copies rotate. The rest of the class supplies the icon's numbered shapes, the
 * drawing and clicking of ports and parameters, and the lifecycle: ports are registered in
 * onStartup, the monitor is started in doStart, and both are torn down in onDestroy.
 */
package com.miremex.libraries.enterprise;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventCondition;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.Port;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.Shape;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * T is the type of the incoming entity and TCopy the type of each copy; newEntity returns a plain
 * Entity that executeActionOf casts to TCopy without a check at that point.
 */
public class Split<T extends Entity, TCopy extends Entity> extends Agent {
   /**
    * Marks no parameters as set and assigns none of the three flags, so they keep the Java default
    * of false until setParametersToDefaultValues or a setter assigns them.
    */
   public Split() {
   }
   
   public Split(boolean uniqueShape, boolean enableRotation, boolean enableVerticalRotation) {
      // Marks the parameters as set and then writes the fields directly, so none of the setters'
      // change callbacks or onChange run during construction.
      markParametersAreSet();

      this.uniqueShape = uniqueShape;
      this.enableRotation = enableRotation;
      this.enableVerticalRotation = enableVerticalRotation;
   }
   
   /**
    * Hook with no default behaviour; called once for each entity taken from in, before
    * numberOfCopies is asked.
    */
   public void onEnter(T entity) {
   }
   
   /**
    * The result is the loop bound in executeActionOf: 1 by default, and 0 or a negative value
    * produces no copies, so only the original leaves through out.
    */
   public int numberOfCopies(T entity) {
      return 1;
   }
   
   /**
    * Called once for each index from 0 to numberOfCopies minus one; the default builds a new plain
    * Entity on each call.
    */
   public Entity newEntity(T original, int index) {
      return new Entity();
   }
   
   /**
    * Called after the copy's shape and rotation have been set and before the copy is pushed into
    * outCopy, so changes made here travel with the copy.
    */
   public void onExitCopy(TCopy entity, int index, T original) {
   }
   
   /**
    * Called after every copy has been pushed, just before the original is pushed into out.
    */
   public void onExit(T entity) {
   }
   
   /**
    * A null result leaves the copy's shape as newEntity made it, because executeActionOf then
    * skips setShape.
    */
   public Shape entityShape(TCopy entity, T original) {
      return null;
   }
   
   /**
    * When true, each copy gets its own clone of the shape returned by entityShape, after that
    * shape is removed from its group; when false, all copies get the very same shape object.
    */
   public boolean uniqueShape;
   @MireMexInternalCodegenAPI
   public boolean _uniqueShape_DefaultValue_xjal() {
      return false;
   }
   
   /**
    * An equal value returns at once with no callbacks. Otherwise the field is updated, the
    * per-parameter hook receives the old value, and onChange then also notifies inMonitor.
    */
   public void set_uniqueShape(boolean uniqueShape) {
      if (uniqueShape == this.uniqueShape) {
         return;
      }
      boolean _oldValue_xjal = this.uniqueShape;
      this.uniqueShape = uniqueShape;
      onChange_uniqueShape_xjal(_oldValue_xjal);
      onChange();
      
   }      
   
   /**
    * Passes the current value as the old value, so a hook called this way sees no difference
    * between old and new.
    */
   protected void onChange_uniqueShape() {
      onChange_uniqueShape_xjal(this.uniqueShape);
   }
   
   @MireMexInternalCodegenAPI
   protected void onChange_uniqueShape_xjal(boolean oldValue) {
   }
   
   
   
   /**
    * Passed to each copy's enableRotation call together with enableVerticalRotation; default
    * false.
    */
   public boolean enableRotation;
   @MireMexInternalCodegenAPI
   public boolean _enableRotation_DefaultValue_xjal() {
      return false;
   }
   
   /**
    * Same pattern as set_uniqueShape: no-op on an equal value, else store, call the hook with the
    * old value, then onChange.
    */
   public void set_enableRotation(boolean enableRotation) {
      if (enableRotation == this.enableRotation) {
         return;
      }
      boolean _oldValue_xjal = this.enableRotation;
      this.enableRotation = enableRotation;
      onChange_enableRotation_xjal(_oldValue_xjal);
      onChange();
      
   }      
   
   protected void onChange_enableRotation() {
      onChange_enableRotation_xjal(this.enableRotation);
   }
   
   @MireMexInternalCodegenAPI
   protected void onChange_enableRotation_xjal(boolean oldValue) {
   }
   
   
   
   /**
    * Second argument of each copy's enableRotation call; the only one of the three flags whose
    * default is true.
    */
   public boolean enableVerticalRotation;
   @MireMexInternalCodegenAPI
   public boolean _enableVerticalRotation_DefaultValue_xjal() {
      return true;
   }
   
   /**
    * Same pattern as the other setters: no-op on an equal value, else store, call the hook with
    * the old value, then onChange.
    */
   public void set_enableVerticalRotation(boolean enableVerticalRotation) {
      if (enableVerticalRotation == this.enableVerticalRotation) {
         return;
      }
      boolean _oldValue_xjal = this.enableVerticalRotation;
      this.enableVerticalRotation = enableVerticalRotation;
      onChange_enableVerticalRotation_xjal(_oldValue_xjal);
      onChange();
      
   }      
   
   protected void onChange_enableVerticalRotation() {
      onChange_enableVerticalRotation_xjal(this.enableVerticalRotation);
   }
   
   @MireMexInternalCodegenAPI
   protected void onChange_enableVerticalRotation_xjal(boolean oldValue) {
   }
   
   
   
   @Override
   public void setParametersToDefaultValues() {
      // The superclass resets its own parameters first, then the three flags take their values
      // from the default methods, which gives false, false and true.
      super.setParametersToDefaultValues();
      uniqueShape = _uniqueShape_DefaultValue_xjal();
      enableRotation = _enableRotation_DefaultValue_xjal();
      enableVerticalRotation = _enableVerticalRotation_DefaultValue_xjal();
   }

   /**
    * With doOnChanged true the value goes through the setter, which skips equal values and fires
    * the callbacks and onChange. With false the field is written directly and silently. The
    * (boolean) cast unboxes, so a null value throws NullPointerException and a non-Boolean throws
    * ClassCastException. Any other name is passed to the superclass.
    */
   @Override
   public boolean setParameter(String name, Object value, boolean doOnChanged) {
      switch (name) {
         case "uniqueShape": 
            if (doOnChanged) {
               set_uniqueShape((boolean) value);
            } else {
               this.uniqueShape = (boolean) value;
            }
            return true;
         case "enableRotation": 
            if (doOnChanged) {
               set_enableRotation((boolean) value);
            } else {
               this.enableRotation = (boolean) value;
            }
            return true;
         case "enableVerticalRotation": 
            if (doOnChanged) {
               set_enableVerticalRotation((boolean) value);
            } else {
               this.enableVerticalRotation = (boolean) value;
            }
            return true;
      }
      return super.setParameter(name, value, doOnChanged);
   }
   
   /**
    * The method's type variable T shadows the class's T. Each flag is boxed through Object and
    * cast without a check, so a caller that expects anything but Boolean gets a ClassCastException
    * where it uses the result.
    */
   @SuppressWarnings("unchecked")
   @Override
   public <T> T getParameter(String name) {
      switch (name) {
         case "uniqueShape": 
            return (T) (Object) this.uniqueShape;
         case "enableRotation": 
            return (T) (Object) this.enableRotation;
         case "enableVerticalRotation": 
            return (T) (Object) this.enableVerticalRotation;
      }
      return super.getParameter(name);
   }
   
   @MireMexInternalCodegenAPI
   private static String[] _parameterNames_xjal;
   
   @Override    
   public String[] getParameterNames() {
      // Built on the first call from the superclass names plus the three flags, then stored; every
      // later call returns that same array instance.
      String[] result = _parameterNames_xjal;
      if (result == null) {
         List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
         list.add("uniqueShape");
         list.add("enableRotation");
         list.add("enableVerticalRotation");
         result = list.toArray(new String[list.size()]);
         _parameterNames_xjal = result;
      }
      return result;
   }
        

   @MireMexInternalCodegenAPI
   private static java.util.Map<String, com.miremex.engine.elements.IElementDescriptor> elementDesciptors_xjal = null;
   
   @MireMexInternalCodegenAPI 
   public Map<String, IElementDescriptor> getElementDesciptors() {
      if (elementDesciptors_xjal == null) {
          elementDesciptors_xjal = createElementDescriptors(super.getElementDesciptors(), Split.class);
      }
      return elementDesciptors_xjal;
    }
   
   /**
    * Drives the block: testConditionOf decides when it holds and executeActionOf is its action.
    */
   public EventCondition inMonitor = new EventCondition(this);

   @MireMexInternalCodegenAPI
   protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
   
   @MireMexInternalCodegenAPI 
   public String getNameOf(EventCondition _e) {
      // Matched by reference identity, so only this exact field maps to the name.
      if (_e == inMonitor) return "inMonitor";
      return super.getNameOf(_e);
   }
   
   @MireMexInternalCodegenAPI 
   public boolean testConditionOf(EventCondition _e) {
      // The condition is true exactly while the in port reports an entity ready.
      if (_e == inMonitor) return in.isEntityReady();
      return super.testConditionOf(_e);
   }
   
   @MireMexInternalCodegenAPI 
   public void executeActionOf(EventCondition _e) {
      // Example: if numberOfCopies returns 3, then newEntity is called with indexes 0, 1 and 2.
      // Each copy gets its shape and rotation, passes through onExitCopy, and is pushed into
      // outCopy in index order. Only after that are onExit called and the original pushed into
      // out. If in.getEntity returns null, no hook runs, but the monitor is still restarted.
      if (_e == inMonitor) {{
 {
            T entity = (T) in.getEntity();
            if (entity != null) {
               
               onEnter(entity);
               
               // Asked once per entity; the loop does not re-read it while copies are being made.
               int n = numberOfCopies(entity);
               for (int i = 0; i < n; i++) {
                  // The cast is unchecked, so an override of newEntity that returns a different
                  // Entity subclass is not caught here.
                  TCopy copy = (TCopy) newEntity(entity, i);
                  
                  Shape shape = entityShape(copy, entity);
                  if (shape != null) {
                    // Without uniqueShape, the same shape object is set on every copy that gets
                    // it.
                    if (uniqueShape) {
                       // remove shape from group
                        UtilsInternal_xjal.removeFromGroup_xjal(shape);
    
                        // each copy gets its own clone of the shape
                        shape = shape.clone();
                    }
                        
                    copy.setShape(shape);
                  }
                  // Applied to every copy whether or not a shape was set.
                  copy.enableRotation(enableRotation, enableVerticalRotation);
                  
                  onExitCopy(copy, i, entity);
                  
                  outCopy.take(copy);
               }
               
               onExit(entity);
               out.take(entity);
            }
 }
 }
 // Restarted after each action so the condition is checked again and the next waiting entity can
 // be handled.
 inMonitor.restart();
         return;
      }
   		// Any condition other than inMonitor is passed to the superclass.
   		super.executeActionOf(_e);
	}
       
   public String toString() {
      // Lists the full name and then the in, out and outCopy ports, each on its own line; the last
      // line has no trailing newline.
      String s = this.getFullName() + ": Split\n"; //$NON-NLS-1$
      s += Messages.get(Messages.TOSTR_STD_IN) + in + "\n"; //$NON-NLS-1$
      s += Messages.get(Messages.TOSTR_STD_OUT) + out + "\n"; //$NON-NLS-1$
      s += Messages.get(Messages.SPLIT_TOSTR_OUTCOPY) + outCopy; //$NON-NLS-1$
      return s;
   }
   
   
   @MireMexInternalCodegenAPI
   protected static final java.awt.Font _textOutCopyCount_Font = new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 8);
   @MireMexInternalCodegenAPI
   protected static final java.awt.Font _textInCount_Font = _textOutCopyCount_Font;
   @MireMexInternalCodegenAPI
   protected static final java.awt.Font _textOutCount_Font = _textOutCopyCount_Font;
   
   /**
    * Shape ids 1 to 10 name the icon's elements; the icon group is -1, the presentation group is
    * 0, and each shape getter below switches on these ids.
    */
   protected static final int textOutCopyCount = 1;
   protected static final int textInCount = 2;
   protected static final int textOutCount = 3;
   protected static final int line = 4;
   protected static final int poly = 5;
   protected static final int poly1 = 6;
   protected static final int oval = 7;
   protected static final int clickSensitiveArea = 8;
   protected static final int cannotExitIndicator = 9;
   protected static final int cannotExitCopyIndicator = 10;
   @MireMexInternalCodegenAPI
   protected static final int _SHAPE_NEXT_ID_xjal = 11;
   
   
   /**
    * Empty, so the presentation group holds no shapes; this matches isPublicPresentationDefined
    * returning false.
    */
   @MireMexInternalCodegenAPI protected static final int[] _presentation_content = {
   };
   protected static final int presentation = 0;
   
   @MireMexInternalCodegenAPI
   public boolean isPublicPresentationDefined() { return false; }
   
   @Override
   @MireMexInternalCodegenAPI
   public boolean isEmbeddedAgentPresentationVisible(Agent _a) {
       return super.isEmbeddedAgentPresentationVisible(_a);
   }

   /**
    * The icon group holds all ten numbered shapes, and getShapeGroupContent returns this array for
    * the id icon.
    */
   @MireMexInternalCodegenAPI protected static final int[] _icon_content = {
           textOutCopyCount,
           textInCount,
           textOutCount,
           line,
           poly,
           poly1,
           oval,
           clickSensitiveArea,
           cannotExitIndicator,
           cannotExitCopyIndicator,
   };
   
   protected static final int icon = -1;

   @MireMexInternalCodegenAPI
   protected static final double _poly_pointsDX[] = _poly_pointsDX_xjal();
   @MireMexInternalCodegenAPI
   protected static final double[] _poly_pointsDX_xjal() {
       return new double[] {
               0,
               0,
               6,
       };
   }
   
   @MireMexInternalCodegenAPI
   protected static final double _poly_pointsDY[] = _poly_pointsDY_xjal();
   @MireMexInternalCodegenAPI
   protected static final double[] _poly_pointsDY_xjal() {
       return new double[] {
               0,
               10,
               5,
       };
   }
   
   @MireMexInternalCodegenAPI
   protected static final double _poly1_pointsDX[] = _poly1_pointsDX_xjal();
   @MireMexInternalCodegenAPI
   protected static final double[] _poly1_pointsDX_xjal() {
       return new double[] {
               0,
               0,
               5,
       };
   }
   
   @MireMexInternalCodegenAPI
   protected static final double _poly1_pointsDY[] = _poly1_pointsDY_xjal();
   @MireMexInternalCodegenAPI
   protected static final double[] _poly1_pointsDY_xjal() {
       return new double[] {
               0,
               15,
               15,
       };
   }

   
   @MireMexInternalCodegenAPI
   public boolean onShapeClick(int _shape, int index, double clickx, double clicky) {
       // A click on clickSensitiveArea is consumed by returning true with no other action; any
       // other shape falls through to the superclass.
       switch (_shape) {
           case clickSensitiveArea:
               return true; 
           default:
               return super.onShapeClick(_shape, index, clickx, clicky);
       }
   }

   @MireMexInternalCodegenAPI
   public int[] getShapeGroupContent(int _shape) {
       // Only the two group ids have their own content; other ids go to the superclass.
       switch (_shape) {
           case presentation: 
               return _presentation_content;
           case icon: 
               return _icon_content;
               
           default:
               return super.getShapeGroupContent(_shape);
       }
   }
   
   @MireMexInternalCodegenAPI
   public String getNameOfShape(int _shape) {
       // Maps each numbered shape id back to its field name; unknown ids go to the superclass.
       switch (_shape) {
           case cannotExitCopyIndicator: 
               return "cannotExitCopyIndicator";
           case cannotExitIndicator: 
               return "cannotExitIndicator";
           case clickSensitiveArea: 
               return "clickSensitiveArea";
           case line: 
               return "line";
           case oval: 
               return "oval";
           case poly: 
               return "poly";
           case poly1: 
               return "poly1";
           case textInCount: 
               return "textInCount";
           case textOutCopyCount: 
               return "textOutCopyCount";
           case textOutCount: 
               return "textOutCount";
           default:
               return super.getNameOfShape(_shape);
       }
   }
   
   @MireMexInternalCodegenAPI
   public com.miremex.engine.presentation.ShapeType getShapeType(int _shape) {
       // Both indicators and oval are ovals, the two polys are polylines, and presentation and
       // icon are groups.
       switch (_shape) {
           case cannotExitCopyIndicator: 
               return SHAPE_OVAL;
           case cannotExitIndicator: 
               return SHAPE_OVAL;
           case clickSensitiveArea: 
               return SHAPE_ROUNDED_RECTANGLE;
           case line: 
               return SHAPE_LINE;
           case oval: 
               return SHAPE_OVAL;
           case poly: 
               return SHAPE_POLYLINE;
           case poly1: 
               return SHAPE_POLYLINE;
           case presentation: 
               return SHAPE_GROUP;
           case textInCount: 
               return SHAPE_TEXT;
           case textOutCopyCount: 
               return SHAPE_TEXT;
           case textOutCount: 
               return SHAPE_TEXT;
           case icon: 
               return SHAPE_GROUP;
               
           default:
               return super.getShapeType(_shape);
       }
   }
   
   @MireMexInternalCodegenAPI
   public boolean isShapeVisible(int _shape) {
       // Each red indicator is shown only while its port's timeViolation() reports true; all other
       // shapes use the superclass rule.
       switch (_shape) {
           case cannotExitCopyIndicator: 
               return outCopy.timeViolation();
           case cannotExitIndicator: 
               return out.timeViolation();
            default:
               return super.isShapeVisible(_shape);
       }
   }
   
   @MireMexInternalCodegenAPI
   public double getShapeX(int _shape, int index) {
       // Both indicators sit at x 80, at y 50 for out and y 70 for outCopy, the same points where
       // drawModelElements_Ports_xjal draws those two ports.
       switch (_shape) {
           case cannotExitCopyIndicator: 
               return 80;
           case cannotExitIndicator: 
               return 80;
           case clickSensitiveArea: 
               return 55;
           case line: 
               return 55;
           case oval: 
               return 65;
           case poly: 
               return 70;
           case poly1: 
               return 65;
           case textInCount: 
               return 60;
           case textOutCopyCount: 
               return 70;
           case textOutCount: 
               return 70;
           default:
               return super.getShapeX(_shape, index);
       }
   }
   
   @MireMexInternalCodegenAPI
   public double getShapeY(int _shape, int index) {
       // Y positions of the icon shapes; the indicators' values 50 and 70 pair with their x of 80
       // from getShapeX.
       switch (_shape) {
           case cannotExitCopyIndicator: 
               return 70;
           case cannotExitIndicator: 
               return 50;
           case clickSensitiveArea: 
               return 45;
           case line: 
               return 50;
           case oval: 
               return 55;
           case poly: 
               return 65;
           case poly1: 
               return 55;
           case textInCount: 
               return 56;
           case textOutCopyCount: 
               return 76;
           case textOutCount: 
               return 37;
           default:
               return super.getShapeY(_shape, index);
       }
   }
   
   @MireMexInternalCodegenAPI
   public java.awt.Color getShapeLineColor(int _shape, int index) {
       // clickSensitiveArea and poly return null for the line colour, so only their fill, if any,
       // applies.
       switch (_shape) {
           case cannotExitCopyIndicator: 
               return com.miremex.engine.presentation.UtilitiesColor.red;
           case cannotExitIndicator: 
               return com.miremex.engine.presentation.UtilitiesColor.red;
           case clickSensitiveArea: 
               return null;
           case line: 
               return com.miremex.engine.presentation.UtilitiesColor.black;
           case oval: 
               return com.miremex.engine.presentation.UtilitiesColor.black;
           case poly: 
               return null;
           case poly1: 
               return com.miremex.engine.presentation.UtilitiesColor.black;
           default:
               return super.getShapeLineColor(_shape, index);
       }
   }
   
   @MireMexInternalCodegenAPI
   public java.awt.Color getShapeFillColor(int _shape, int index) {
       // The three counter texts share royal blue; poly is filled black and oval white.
       switch (_shape) {
           case poly: 
               return com.miremex.engine.presentation.UtilitiesColor.black;
           case oval: 
               return com.miremex.engine.presentation.UtilitiesColor.white;
           case textInCount: 
               return com.miremex.engine.presentation.UtilitiesColor.royalBlue;
           case textOutCopyCount: 
               return com.miremex.engine.presentation.UtilitiesColor.royalBlue;
           case textOutCount: 
               return com.miremex.engine.presentation.UtilitiesColor.royalBlue;
           default:
               return super.getShapeFillColor(_shape, index);
       }
   }
   
   @MireMexInternalCodegenAPI
   public com.miremex.engine.presentation.LineStyle getShapeLineStyle(int _shape, int index) {
       // Every shape handled here uses a solid line.
       switch (_shape) {
           case cannotExitCopyIndicator: 
               return LINE_STYLE_SOLID;
           case cannotExitIndicator: 
               return LINE_STYLE_SOLID;
           case clickSensitiveArea: 
               return LINE_STYLE_SOLID;
           case line: 
               return LINE_STYLE_SOLID;
           case oval: 
               return LINE_STYLE_SOLID;
           case poly: 
               return LINE_STYLE_SOLID;
           case poly1: 
               return LINE_STYLE_SOLID;
           default:
               return super.getShapeLineStyle(_shape, index);
       }
   }
   
   @MireMexInternalCodegenAPI
   public double getShapeLineWidth(int _shape, int index) {
       // Only the two indicators get a width of 3; every other shape uses the superclass value.
       switch (_shape) {
           case cannotExitCopyIndicator: 
               return 3;
           case cannotExitIndicator: 
               return 3;
           default:
               return super.getShapeLineWidth(_shape, index);
       }
   }
   
   @MireMexInternalCodegenAPI
   public double getShapeLineDx(int _shape, int index) {
       // Together with getShapeLineDy returning 0, line runs 20 units to the right of its start at
       // (55, 50).
       switch (_shape) {
           case line: 
               return 20;
           default:
               return super.getShapeLineDx(_shape, index);
       }
   }
   
   @MireMexInternalCodegenAPI
   public double getShapeLineDy(int _shape, int index) {
       // A dy of 0 keeps line horizontal.
       switch (_shape) {
           case line: 
               return 0;
           default:
               return super.getShapeLineDy(_shape, index);
       }
   }
   
   @MireMexInternalCodegenAPI
   public double getShapeWidth(int _shape, int index) {
       // oval is 6 by 6, the indicators 20 by 20, and clickSensitiveArea 20 wide by 30 high.
       switch (_shape) {
           case clickSensitiveArea: 
               return 20;
           case oval: 
               return 6;
           case cannotExitCopyIndicator: 
               return 20;
           case cannotExitIndicator: 
               return 20;
           default:
               return super.getShapeWidth(_shape, index);
       }
   }
   
   @MireMexInternalCodegenAPI
   public double getShapeHeight(int _shape, int index) {
       switch (_shape) {
           case clickSensitiveArea: 
               return 30;
           case oval: 
               return 6;
           case cannotExitCopyIndicator: 
               return 20;
           case cannotExitIndicator: 
               return 20;
           default:
               return super.getShapeHeight(_shape, index);
       }
   }
   
   @MireMexInternalCodegenAPI
   public double getShapeRadiusX(int _shape, int index) {
       // oval and indicator radii are half their widths (3 of 6, 10 of 20); for the rounded
       // rectangle the value 5 is its corner radius.
       switch (_shape) {
           case clickSensitiveArea: 
               return 5;
           case oval: 
               return 3;
           case cannotExitCopyIndicator: 
               return 10;
           case cannotExitIndicator: 
               return 10;
           default:
               return super.getShapeRadiusX(_shape, index);
       }
   }
   
   @MireMexInternalCodegenAPI
   public double getShapeRadiusY(int _shape, int index) {
       // The circular shapes reuse getShapeRadiusX, so changing the X radius keeps them round.
       switch (_shape) {
           case clickSensitiveArea: 
               return 5;
           case oval: 
               return getShapeRadiusX(_shape, index);
           case cannotExitCopyIndicator: 
               return getShapeRadiusX(_shape, index);
           case cannotExitIndicator: 
               return getShapeRadiusX(_shape, index);
           default:
               return super.getShapeRadiusY(_shape, index);
       }
   }
   
   @MireMexInternalCodegenAPI
   public int getShapeNPoints(int _shape, int index) {
       // Must match the length of the point arrays returned by getShapePointsDx and
       // getShapePointsDy.
       switch (_shape) {
           case poly: 
               return 3;
           case poly1: 
               return 3;
           default:
               return super.getShapeNPoints(_shape, index);
       }
   }
   
   @MireMexInternalCodegenAPI
   public double[] getShapePointsDx(int _shape, int index) {
       // Returns the shared static arrays, so changes made by a caller would affect every
       // instance.
       switch (_shape) {
           case poly: 
               return _poly_pointsDX;
           case poly1: 
               return _poly1_pointsDX;
           default:
               return super.getShapePointsDx(_shape, index);
       }
   }
   
   @MireMexInternalCodegenAPI
   public double[] getShapePointsDy(int _shape, int index) {
       switch (_shape) {
           case poly: 
               return _poly_pointsDY;
           case poly1: 
               return _poly1_pointsDY;
           default:
               return super.getShapePointsDy(_shape, index);
       }
   }
   
   @MireMexInternalCodegenAPI
   public Object getShapeText(int _shape, int index) {
       // The counters show the current count of in, outCopy and out, formatted through format.
       switch (_shape) {
           case textInCount: 
               return format(in.count);
           case textOutCopyCount: 
               return format(outCopy.count);
           case textOutCount: 
               return format(out.count);
           default:
               return super.getShapeText(_shape, index);
       }
   }
   
   @MireMexInternalCodegenAPI
   public java.awt.Font getShapeFont(int _shape, int index) {
       // All three texts resolve to the same shared Font.
       switch (_shape) {
           case textInCount: 
               return _textInCount_Font;
           case textOutCopyCount: 
               return _textOutCopyCount_Font;
           case textOutCount: 
               return _textOutCount_Font;
           default:
               return super.getShapeFont(_shape, index);
       }
   }
   
   @MireMexInternalCodegenAPI
   public com.miremex.engine.presentation.TextAlignment getShapeTextAlignment(int _shape, int index) {
       // The in count is right-aligned and the two output counts are left-aligned.
       switch (_shape) {
           case textInCount: 
               return ALIGNMENT_RIGHT;
           case textOutCopyCount: 
               return ALIGNMENT_LEFT;
           case textOutCount: 
               return ALIGNMENT_LEFT;
           default:
               return super.getShapeTextAlignment(_shape, index);
       }
   }
   
   @MireMexInternalCodegenAPI
   public Object getPersistentShape(int _shape) {
      // presentation has no persistent shape object; any other id goes to the superclass.
      switch (_shape) {
          case presentation:
              return null;
          default:
              return super.getPersistentShape(_shape);
      }
   }

    @MireMexInternalCodegenAPI
   private void drawModelElements_Ports_xjal(final com.miremex.engine.presentation.Panel _panel, final Graphics2D _g, final boolean _publicOnly, final boolean _isSuperClass) {
      // When drawn as a superclass in public-only mode, the ports are skipped; otherwise in, out
      // and outCopy are drawn at the same points that onClickModelAt_Ports_xjal tests.
      if (_isSuperClass && _publicOnly) {
         return;
      }

      
        drawPort(_panel, _g, 50, 50, -20, -20, null, in);
        drawPort(_panel, _g, 80, 50, 0, -20, null, out);
        drawPort(_panel, _g, 80, 70, 0, 20, null, outCopy);
      

    }

    @MireMexInternalCodegenAPI
    private void drawModelElements_Parameters_xjal(final com.miremex.engine.presentation.Panel _panel, final Graphics2D _g, final boolean _publicOnly, final boolean _isSuperClass) {

      
           if (!_publicOnly) {
            		drawParameter(_panel, _g, 350, 50, 10,  0, "onEnter", null, 4096);
           }
           if (!_publicOnly) {
            		drawParameter(_panel, _g, 350, 100, 10,  0, "numberOfCopies", null, 4096);
           }
           if (!_publicOnly) {
            		drawParameter(_panel, _g, 350, 150, 10,  0, "newEntity", null, 4096);
           }
           if (!_publicOnly) {
            		drawParameter(_panel, _g, 350, 200, 10,  0, "onExitCopy", null, 4096);
           }
           if (!_publicOnly) {
            		drawParameter(_panel, _g, 350, 250, 10,  0, "onExit", null, 4096);
           }
           if (!_publicOnly) {
            		drawParameter(_panel, _g, 350, 300, 10,  0, "entityShape", null, 4096);
           }
           if (!_publicOnly) {
            		drawParameter(_panel, _g, 350, 350, 10,  0, "uniqueShape", uniqueShape, 0);
           }
           if (!_publicOnly) {
            		drawParameter(_panel, _g, 350, 400, 10,  0, "enableRotation", enableRotation, 0);
           }
           if (!_publicOnly) {
            		drawParameter(_panel, _g, 350, 450, 10,  0, "enableVerticalRotation", enableVerticalRotation, 0);
           }
   }
    
    @MireMexInternalCodegenAPI
    public void drawModelElements(final com.miremex.engine.presentation.Panel _panel, final Graphics2D _g, final boolean _publicOnly, final boolean _isSuperClass) {
        // The superclass draws first with its superclass flag forced to true; then this class's
        // ports and parameters are drawn with the caller's flag.
        super.drawModelElements(_panel, _g, _publicOnly, true);
        
        drawModelElements_Ports_xjal(_panel, _g, _publicOnly, _isSuperClass);
        drawModelElements_Parameters_xjal(_panel, _g, _publicOnly, _isSuperClass);
         
    }

   @MireMexInternalCodegenAPI
    private boolean onClickModelAt_Parameters_xjal(final com.miremex.engine.presentation.Panel _panel, final double _x, final double _y, final int _clickCount, final boolean _publicOnly, final boolean _isSuperClass) {

      
           if (!_publicOnly && modelElementContains(_x, _y, 350D, 350D)) {
               _panel.addInspect(350D, 350D, this, "uniqueShape");
    	       return true;
           }
           if (!_publicOnly && modelElementContains(_x, _y, 350D, 400D)) {
               _panel.addInspect(350D, 400D, this, "enableRotation");
    	       return true;
           }
           if (!_publicOnly && modelElementContains(_x, _y, 350D, 450D)) {
               _panel.addInspect(350D, 450D, this, "enableVerticalRotation");
    	       return true;
           }
       return false;
    }
   
    @MireMexInternalCodegenAPI
    private boolean onClickModelAt_Ports_xjal(final com.miremex.engine.presentation.Panel _panel, final double _x, final double _y, final int _clickCount, final boolean _publicOnly, final boolean _isSuperClass) {
       // Mirrors the drawing rule: in public-only superclass mode the ports take no clicks.
       if (_isSuperClass && _publicOnly) {
            return false;
       }

      
           // Tested in the order in, out, outCopy, and the first hit wins.
           if (modelElementContains(_x, _y, 50, 50)) {
              _panel.addInspect(50, 50, this, "in");
              return true;
           }
           if (modelElementContains(_x, _y, 80, 50)) {
              _panel.addInspect(80, 50, this, "out");
              return true;
           }
           if (modelElementContains(_x, _y, 80, 70)) {
              _panel.addInspect(80, 70, this, "outCopy");
              return true;
           }
       return false;
    }

    
    @MireMexInternalCodegenAPI
    public boolean onClickModelAt(final com.miremex.engine.presentation.Panel _panel, final double _x, final double _y, final int _clickCount, final boolean _publicOnly, final boolean _isSuperClass) {
        boolean _shape;
        // Parameters are hit-tested before ports, and the superclass gets the click only when
        // neither handled it, with its superclass flag forced to true.
        if ((_shape = onClickModelAt_Parameters_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass))) return _shape;
        if ((_shape = onClickModelAt_Ports_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass))) return _shape;
        return super.onClickModelAt(_panel, _x, _y, _clickCount, _publicOnly, true);
    }
    
   /**
    * in feeds inMonitor; out carries originals and outCopy carries copies, and each is registered
    * in onStartup and unregistered in onDestroy.
    */
   public InPort in = new InPort(this); 
   public OutPortPush out = new OutPortPush(this);
   public OutPortPush outCopy = new OutPortPush(this);

   @MireMexInternalCodegenAPI private static final long serialVersionUID = -6917387123382746311L;
   
   @MireMexInternalCodegenAPI
   public String getNameOf(Port<?, ?> _p) {
      // Matched by reference identity against the three port fields; other ports go to the
      // superclass.
      if (_p == in) return "in";
      if (_p == out) return "out";
      if (_p == outCopy) return "outCopy";
      return super.getNameOf(_p);
   }
          


   
   public Split(Engine engine, Agent owner, AgentList<? extends Split> ownerPopulation) {
      // The population is passed on through a raw AgentList cast; then this class's own structure
      // is set up.
      super(engine, owner, (AgentList)ownerPopulation);
      
      instantiateBaseStructureThis_xjal();    
   }
   
   @MireMexInternalCodegenAPI
   @Override
   public void onOwnerChanged_xjal() {
       // References are set up again after the superclass has handled the owner change.
       super.onOwnerChanged_xjal();
       setupReferences_xjal();
   }   

   @Override
   @MireMexInternalCodegenAPI
   public void instantiateBaseStructure_xjal() {
      // The superclass structure is built first, then this class's part.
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


   
   @Override
   @MireMexInternalCodegenAPI
   public void doCreate() {
      // The superclass is created first, then plain variables, then initial conditions keyed by
      // Split.class.
      super.doCreate();
      setupPlainVariables_Split_xjal();
      
      setupInitialConditions_xjal(Split.class);
   }

   
   @MireMexInternalCodegenAPI
   public void setupExt_xjal(AgentExtension _ext) {
      // The speed is set only when the extension implements both interfaces.
      if (_ext instanceof com.miremex.engine.ExtAgentWithSpatialMetrics && _ext instanceof com.miremex.engine.ExtWithSpaceType) {
           // Example: with 10 pixels per metre, 10 / 10 / 60 gives about 0.0167 metres per second.
           double _value = 10D / getScale().pixelsPerUnit(METER) / 60D;
           ((com.miremex.engine.ExtAgentWithSpatialMetrics)_ext).setSpeed(_value, MPS);
      }
   }
    
   @Override
   @MireMexInternalCodegenAPI
   public void doStart() {
      // The monitor starts only after the superclass has started, so entities are not taken before
      // that.
      super.doStart();
      inMonitor.start();
   }
    
   @Override
   @MireMexInternalCodegenAPI
   public void onStartup() {
      super.onStartup();
      // Each of the three ports is registered once at startup; onDestroy unregisters all three.
      in.register();
      out.register();
      outCopy.register();
   }
   


   
   @MireMexInternalCodegenAPI
   public void setupPlainVariables_xjal() {
      // Delegates to the Split-specific set-up, which doCreate also calls.
      setupPlainVariables_Split_xjal();
   }
   
   @MireMexInternalCodegenAPI
   private void setupPlainVariables_Split_xjal() {
   }
   
   @Override
   @SuppressWarnings("unchecked")
   public AgentList<? extends Split> getPopulation() {
      // The cast is unchecked; the superclass's population is assumed to hold Split agents.
      return (AgentList<? extends Split>)super.getPopulation();
   }
   
   @Override
   public List<? extends Split> agentsInRange(double distance) {
      // Unchecked cast of the superclass result to a list of Split agents.
      return (List<? extends Split>) super.agentsInRange(distance);
   }
   

   @Override
   @MireMexInternalCodegenAPI
   public boolean isLoggingToDB(EventOriginator _e) {
      // inMonitor's events are never logged to the database; other originators use the superclass
      // rule.
      if (_e == inMonitor) return false;
      return super.isLoggingToDB(_e);
   }

   @Override
   public void onChange() {
      // Every parameter setter ends here, so after the superclass is notified, inMonitor is
      // notified of the change too.
      super.onChange();
      inMonitor.onChange();
   }


    @Override
    @MireMexInternalCodegenAPI 
    public void onDestroy() {
        	// The monitor is torn down first, then each port is destroyed and unregistered, and
        	// the superclass is destroyed last.
        	inMonitor.onDestroy();
		in.onDestroy();
		out.onDestroy();
		outCopy.onDestroy();
	in.unregister();
	out.unregister();
	outCopy.unregister();
	super.onDestroy();
    }    
  
}
