package com.miremex.engine;

import com.miremex.engine.internal.EngineTexts;

/**
 * Units of flow rate.
 */
public enum FlowRateUnits implements IUnits<FlowRateUnits> {

   /**
    * Liter per second
    */
   LITER_PER_SECOND(AmountUnits.LITER, TimeUnits.SECOND, EngineTexts.LITERS_PER_SECOND),

   /**
    * US oil barrel per second
    */
   OIL_BARREL_PER_SECOND(AmountUnits.OIL_BARREL, TimeUnits.SECOND, EngineTexts.OIL_BARRELS_PER_SECOND),

   /**
    * Cubic meter per second
    */
   CUBIC_METER_PER_SECOND(AmountUnits.CUBIC_METER, TimeUnits.SECOND, EngineTexts.CUBIC_METERS_PER_SECOND),

   /**
    * Kilogram per second
    */
   KILOGRAM_PER_SECOND(AmountUnits.KILOGRAM, TimeUnits.SECOND, EngineTexts.KILOGRAMS_PER_SECOND),

   /**
    * Metric ton (tonne) per second
    */
   TON_PER_SECOND(AmountUnits.TON, TimeUnits.SECOND, EngineTexts.TONS_PER_SECOND);

   private final AmountUnits amountUnits;
   private final TimeUnits timeUnits;

   private final String displayName;

   FlowRateUnits(AmountUnits amountUnits, TimeUnits timeUnits, String displayName) {
      this.amountUnits = amountUnits;
      this.timeUnits = timeUnits;
      this.displayName = displayName;
   }

   /**
    * Returns corresponding units of amount.
    */
   public AmountUnits getAmountUnits() {
      return amountUnits;
   }

   /**
    * Returns type of corresponding amount units.
    */
   public AmountType getAmountType() {
      return amountUnits.getAmountType();
   }

   /**
    * Returns corresponding units of time.
    */
   public TimeUnits getTimeUnits() {
      return timeUnits;
   }

   @Override
   public String getName() {
      return displayName;
   }

   @Override
   public double modifier(FlowRateUnits unit) {
      // Time sits in the denominator, so its modifier divides. A time modifier twice as large
      // halves the result.
      return amountUnits.modifier(unit.amountUnits) / timeUnits.modifier(unit.timeUnits);
   }

   @Override
   public double convertTo(double amount, FlowRateUnits units) {
      // The amount is multiplied by the factor from this unit to the target unit.
      return amount * modifier(units);
   }

}
