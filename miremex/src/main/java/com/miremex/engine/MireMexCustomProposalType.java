/*
 * Annotation naming the unit label for a proposal: a Label constant, plus customText for free
 * text. Each Label holds display text taken from a units constant's name, a fixed string, an
 * error-message label, or null for CUSTOM. With no @Retention it defaults to class-file retention.
 */
package com.miremex.engine;

import com.miremex.engine.internal.ErrorMessages;

@MireMexInternalAPI
public @interface MireMexCustomProposalType {
	
	@MireMexInternalAPI
	enum Label {
		MILLISECOND (TimeUnits.MILLISECOND), 
		SECOND (TimeUnits.SECOND),
		MINUTE (TimeUnits.MINUTE),
		HOUR (TimeUnits.HOUR), 
		DAY (TimeUnits.DAY),
		WEEK (TimeUnits.WEEK), 
		MONTH (TimeUnits.MONTH), 
		YEAR (TimeUnits.YEAR),
		
		PER_MILLISECOND (RateUnits.PER_MILLISECOND),
		PER_SECOND (RateUnits.PER_SECOND), 
		PER_MINUTE (RateUnits.PER_MINUTE), 
		PER_HOUR (RateUnits.PER_HOUR),
		PER_DAY (RateUnits.PER_DAY), 
		PER_WEEK (RateUnits.PER_WEEK), 
		PER_MONTH (RateUnits.PER_MONTH), 
		PER_YEAR (RateUnits.PER_YEAR),
		
		MILLIMETER (LengthUnits.MILLIMETER), 
		CENTIMETER (LengthUnits.CENTIMETER), 
		METER (LengthUnits.METER), 
		KILOMETER (LengthUnits.KILOMETER),
		INCH (LengthUnits.INCH), 
		FOOT (LengthUnits.FOOT), 
		YARD (LengthUnits.YARD), 
		MILE (LengthUnits.MILE), 
		NAUTICAL_MILE (LengthUnits.NAUTICAL_MILE),
		
		SQ_MILLIMETER (AreaUnits.SQ_MILLIMETER), 
		SQ_CENTIMETER (AreaUnits.SQ_CENTIMETER),
		SQ_METER (AreaUnits.SQ_METER), 
		SQ_KILOMETER (AreaUnits.SQ_KILOMETER),
		SQ_INCH (AreaUnits.SQ_INCH), 
		SQ_FOOT (AreaUnits.SQ_FOOT), 
		SQ_YARD (AreaUnits.SQ_YARD), 
		SQ_MILE (AreaUnits.SQ_MILE),  
		SQ_NAUTICAL_MILE (AreaUnits.SQ_NAUTICAL_MILE),
		
		MPS (SpeedUnits.MPS), 
		KPH (SpeedUnits.KPH),
		FPS (SpeedUnits.FPS), 
		FPM (SpeedUnits.FPM),
		MPH (SpeedUnits.MPH), 
		KN (SpeedUnits.KN), 
		
		MPS_SQ (AccelerationUnits.MPS_SQ), 
		FPS_SQ (AccelerationUnits.FPS_SQ),
		
		LITER (AmountUnits.LITER), 
		OIL_BARREL (AmountUnits.OIL_BARREL), 
		CUBIC_METER (AmountUnits.CUBIC_METER),
		KILOGRAM (AmountUnits.KILOGRAM),
		TON (AmountUnits.TON),
		
		LITER_PER_SECOND (FlowRateUnits.LITER_PER_SECOND), 
		OIL_BARREL_PER_SECOND (FlowRateUnits.OIL_BARREL_PER_SECOND), 
		CUBIC_METER_PER_SECOND (FlowRateUnits.CUBIC_METER_PER_SECOND), 
		KILOGRAM_PER_SECOND (FlowRateUnits.KILOGRAM_PER_SECOND), 
		TON_PER_SECOND (FlowRateUnits.TON_PER_SECOND), 
		
		TURN (AngleUnits.TURN), 
		RADIAN (AngleUnits.RADIAN),
		DEGREE (AngleUnits.DEGREE),
		
		RPM (RotationSpeedUnits.RPM),
		RAD_PER_SECOND (RotationSpeedUnits.RAD_PER_SECOND),
		DEG_PER_SECOND (RotationSpeedUnits.DEG_PER_SECOND),
		
		/**
		 * MTU has no units constant, so its text is written directly.
		 */
		MTU ("model time units"),
		
		PIXEL (ErrorMessages.PIXEL_LABEL),
		
		POPULATION (ErrorMessages.POPULATION_LABEL),
		
		/**
		 * The cast picks the String constructor; a bare null would match both constructors and not
		 * compile.
		 */
		CUSTOM ((String)null);
		
		/**
		 * CUSTOM passes null, so getText() returns null for it.
		 */
		private final String text;
		
		public String getText() {
			return this.text;
		}
		
		private Label(String text) {
			this.text = text;
		}
		
		/**
		 * Copies the unit's name at enum setup; getText() then returns that copy with no further
		 * lookup.
		 */
		private Label(IUnits<?> rt) {
			this.text = rt.getName();
		}
	}
	
	/**
	 * Required: value has no default, so every use must name a Label.
	 */
	Label value();
	
	String customText() default "";

}
