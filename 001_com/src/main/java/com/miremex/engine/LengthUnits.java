package com.miremex.engine;

import com.miremex.engine.internal.a;

/*
 * Units of length
 */
public enum LengthUnits implements IUnits<LengthUnits> {

   /** Millimeters */
   MILLIMETER(0.001, a.fm, a.hb),

   /** Centimeters */
   CENTIMETER(0.01, a.aj, a.cf),

   /** Meters */
   METER(1.0,  a.ka, a.hf),

   /** Kilometers */
   KILOMETER(1000.0, a.gf, a.ia),

   /** Inches */
   INCH(0.0254, a.kb, a.ll),

   /** Feet */
   FOOT(0.3048, a.ej, a.ff),

   /** Yard */
   YARD(0.9144, a.ge, a.le),

   /** Miles */
   MILE(1609.344, a.kl, a.ck),

   /** Nautical miles */
   NAUTICAL_MILE(1853.184, a.hc, a.mh);

   /**
    * Metres per unit; METER is 1.0.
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
    * true gives the full name and false the short one. getName always returns the full name.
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
      // KILOMETER.modifier(METER) = 1000 / 1 = 1000, so 2 km converts to 2000 m.
      return factor / unit.factor;
   }

   @Override
   public double convertTo(double length, LengthUnits lengthUnits) {
      return length * modifier(lengthUnits);
   }

}
