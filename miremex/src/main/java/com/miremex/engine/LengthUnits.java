/*
 * Length units, each storing its size in meters as a factor; conversion between any two units
 * multiplies by the ratio of their factors, and names come in a full and a short form.
 */
package com.miremex.engine;

import com.miremex.engine.internal.EngineTexts;

/*
 * Units of length
 */
public enum LengthUnits implements IUnits<LengthUnits> {

   /** Millimeters */
   MILLIMETER(0.001, EngineTexts.MILLIMETER, EngineTexts.MILLIMETER_SHORT),

   /** Centimeters */
   CENTIMETER(0.01, EngineTexts.CENTIMETER, EngineTexts.CENTIMETER_SHORT),

   /** Meters */
   METER(1.0,  EngineTexts.METER, EngineTexts.METER_SHORT),

   /** Kilometers */
   KILOMETER(1000.0, EngineTexts.KILOMETER, EngineTexts.KILOMETER_SHORT),

   /** Inches */
   INCH(0.0254, EngineTexts.INCH, EngineTexts.INCH_SHORT),

   /** Feet */
   FOOT(0.3048, EngineTexts.FOOT, EngineTexts.FOOT_SHORT),

   /** Yard */
   YARD(0.9144, EngineTexts.YARD, EngineTexts.YARD_SHORT),

   /** Miles */
   MILE(1609.344, EngineTexts.MILE, EngineTexts.MILE_SHORT),

   /** Nautical miles */
   NAUTICAL_MILE(1853.184, EngineTexts.NAUTICAL_MILE, EngineTexts.NAUTICAL_MILE_SHORT);

   /**
    * Meters per one unit, so METER is 1.0 and every conversion passes through meters.
    */
   private final double factor;
   private final String fullName;
   private final String shortName;

   private LengthUnits(double factor, String fullName, String shortName) {
      this.factor = factor;
      this.fullName = fullName;
      this.shortName = shortName;
   }

   /**
    * getName always returns the full form; this lets callers pick the short one.
    */
   public String formatName(boolean useFullName) {
      return useFullName ? fullName : shortName;
   }

   @Override
   public String getName() {
      return fullName;
   }

   /**
    * Returns 'a' such that this length in 'unit' == this length * a
    */
   @Override
   public double modifier(LengthUnits unit) {
      // MILE to KILOMETER gives 1609.344 / 1000 = 1.609344, so MILE.convertTo(2, KILOMETER)
      // returns 3.218688.
      return factor / unit.factor;
   }

   @Override
   public double convertTo(double length, LengthUnits lengthUnits) {
      return length * modifier(lengthUnits);
   }

}
