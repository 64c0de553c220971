/*
 * Checks the parameters that a random distribution entity carries, one named rule per constant,
 * each wrapping an IFieldValidator. Some rules test only the field value passed in. Others ignore
 * field and compare parameters that getValue looks up by name, such as min, max, mode, left,
 * right, stretch, shift, dn and ps. For those rules, every named descriptor must exist on the
 * entity and hold a non-null value of the expected type before validate runs. The Integer and
 * Double values are unboxed for comparison, so values are compared, not references.
 */
package com.miremex.engine.internal.annotation.code_wizard;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.EngineTexts;

/**
 * A failed check returns a new Status with code 4, and a passing check returns the shared
 * Status.OK_STATUS.
 */
@MireMexInternalAPI
public enum ValidatorEnum {
	
	/**
	 * Reads neither argument, so it passes even when entity and field are null.
	 */
	NO_VALIDATE(new IFieldValidator<Object, Object>() {
		@Override
		public Status validate(Object entity, Object field) {
			return Status.OK_STATUS;
		}
	}), 
	/**
	 * Example: min 2.0 and max 2.0 pass, while min 3.0 and max 2.0 fail.
	 */
	MIN_LESS_THAN_OR_EQUAL_TO_MAX_DOUBLE(new IFieldValidator<RandomDistributionEntity, Double>() {
		@Override
		public Status validate(RandomDistributionEntity entity, Double field) {
			// Reads the "min" and "max" descriptors and ignores field; equal bounds pass.
			Double min = getValue("min", entity);
			Double max = getValue("max", entity);
			if (min > max) {
				return new Status(4, EngineTexts.INVALID_VALUE);
			}
			return Status.OK_STATUS;
		}
	}),
	MIN_LESS_THAN_OR_EQUAL_TO_MAX_INT(new IFieldValidator<RandomDistributionEntity, Integer>() {
		@Override
		public Status validate(RandomDistributionEntity entity, Integer field) {
			Integer min = getValue("min", entity);
			Integer max = getValue("max", entity);
			if (min > max) {
				return new Status(4, EngineTexts.INVALID_VALUE);
			}
			return Status.OK_STATUS;
		}
	}),
	/**
	 * A NaN field fails, because both comparisons are false for NaN.
	 */
	BEETWEEN_ZERO_AND_ONE(new IFieldValidator<RandomDistributionEntity, Double>() {
		@Override
		public Status validate(RandomDistributionEntity entity, Double field) {
			// Both bounds are inclusive, so 0 and 1 pass.
			if ( (field >= 0) && (field <= 1) ) {
				return Status.OK_STATUS;
			}
			return new Status(4, EngineTexts.INVALID_VALUE);
		}
	}),
	BEETWEEN_ZERO_AND_ONE_EXCLUDING(new IFieldValidator<RandomDistributionEntity, Double>() {
		@Override
		public Status validate(RandomDistributionEntity entity, Double field) {
			// Both bounds are excluded, so 0 and 1 fail.
			if ( (field > 0) && (field < 1) ) {
				return Status.OK_STATUS;
			}
			return new Status(4, EngineTexts.INVALID_VALUE);
		}
	}),
	GREATER_THAN_ZERO_DOUBLE(new IFieldValidator<RandomDistributionEntity, Double>() {
		@Override
		public Status validate(RandomDistributionEntity entity, Double field) {
			if ( field <= 0 ) {
				return new Status(4, EngineTexts.INVALID_VALUE);
			}
			return Status.OK_STATUS;
		}
	}),
	/**
	 * Example: stretch 0, min 1, max 5 and shift 7 fail, shift 3 passes, and stretch 0.5 passes
	 * with any shift.
	 */
	STRETCH_IS_NOT_ZERO(new IFieldValidator<RandomDistributionEntity, Double>() {
		@Override
		public Status validate(RandomDistributionEntity entity, Double field) {
			// Comparing the Double with the int literal 0 unboxes it, so both 0.0 and -0.0 count
			// as zero.
			Double stretch = getValue("stretch", entity);
			Double left = getValue("min", entity);
			Double right = getValue("max", entity);
			Double shift = getValue("shift", entity);
			// Fails only when stretch is 0 and shift lies outside [min, max]; any nonzero stretch
			// passes.
			if ( (stretch == 0) && ((shift < left) || (shift > right)) ) {
				return new Status(4, EngineTexts.SHIFT_OUT_OF_RANGE);
			}
			return Status.OK_STATUS;
		}
	}),
	GREATER_THAN_ZERO_INT(new IFieldValidator<RandomDistributionEntity, Integer>() {
		@Override
		public Status validate(RandomDistributionEntity entity, Integer field) {
			if ( field <= 0 ) {
				return new Status(4, EngineTexts.INVALID_VALUE);
			}
			return Status.OK_STATUS;
		}
	}), 
	GREATER_THAN_OR_EQUALS_TO_ZERO_INT(new IFieldValidator<RandomDistributionEntity, Integer>() {
		@Override
		public Status validate(RandomDistributionEntity entity, Integer field) {
			if (field < 0) {
				return new Status(4,EngineTexts.INVALID_VALUE);
			}
			return Status.OK_STATUS;
		}
	}), 
	NOT_EQUALS_TO_ZERO_DOUBLE(new IFieldValidator<RandomDistributionEntity, Double>() {
		@Override
		public Status validate(RandomDistributionEntity entity, Double field) {
			// -0.0 also counts as zero here.
			if (field == 0) {
				return new Status(4, EngineTexts.INVALID_VALUE);
			}
			return Status.OK_STATUS;
		}
	}),
	/**
	 * Example: dn 3 and ps 5 pass, while dn 6 and ps 5 fail.
	 */
	DN_LESS_THAN_OR_EQUALS_TO_PS(new IFieldValidator<RandomDistributionEntity, Integer>() {
		@Override
		public Status validate(RandomDistributionEntity entity, Integer field) {
			// dn equal to ps passes.
			Integer dn =  getValue("dn", entity);
			Integer ps =  getValue("ps", entity);
			if (dn > ps) {
				return new Status(4, EngineTexts.INVALID_VALUE);
			}
			return Status.OK_STATUS;
		}
	}),
	GREATER_THAN_OR_EQUALS_TO_ZERO_DOUBLE(new IFieldValidator<RandomDistributionEntity, Double>() {
		@Override
		public Status validate(RandomDistributionEntity entity, Double field) {
			if (field < 0) {
				return new Status(4,EngineTexts.INVALID_VALUE);
			}
			return Status.OK_STATUS;
		}
	}),
	MODE_BETWEEN_MIN_AND_MAX(new IFieldValidator<RandomDistributionEntity, Double>() {
		@Override
		public Status validate(RandomDistributionEntity entity, Double field) {
			// The explicit type witnesses act the same as the inferred ones in the other
			// constants.
			Double min = ValidatorEnum.<Double>getValue("min", entity);
			Double max = ValidatorEnum.<Double>getValue("max", entity);
			Double mode = ValidatorEnum.<Double>getValue("mode", entity);
			// Inclusive, so a mode equal to min or max passes.
			if ((min > mode) || (max < mode)) {
				return new Status(4, EngineTexts.INVALID_VALUE);
			}
			return Status.OK_STATUS;
		}
	}),
	/**
	 * Equal left and right pass.
	 */
	LEFT_LESS_THAN_OR_EQUAL_TO_RIGHT_DOUBLE(new IFieldValidator<RandomDistributionEntity, Double>() {
		@Override
		public Status validate(RandomDistributionEntity entity, Double field) {
			Double left = getValue("left", entity);
			Double right = getValue("right", entity);
			if (left > right) {
				return new Status(4, EngineTexts.INVALID_VALUE);
			}
			return Status.OK_STATUS;
		}
	}),
	MODE_BETWEEN_LEFT_AND_RIGHT(new IFieldValidator<RandomDistributionEntity, Double>() {
		@Override
		public Status validate(RandomDistributionEntity entity, Double field) {
			Double left = getValue("left", entity);
			Double right = getValue("right", entity);
			Double mode = getValue("mode", entity);
			// Same inclusive rule as MODE_BETWEEN_MIN_AND_MAX, but on left and right.
			if ((left > mode) || (right < mode)) {
				return new Status(4, EngineTexts.INVALID_VALUE);
			}
			return Status.OK_STATUS;
		}
	});
	
	/**
	 * Because of the wildcard types, a caller must cast the validator before passing typed
	 * arguments to validate.
	 */
	private IFieldValidator<?,?> validator;
	
	ValidatorEnum(IFieldValidator<?,?> validator) {
		this.validator = validator;
	}
	
	public IFieldValidator<?,?> getValidator() {
		return validator;
	}
	
	/**
	 * If no descriptor has that name, getParameterDescriptor returns null and this line throws
	 * NullPointerException. The cast to T is erased, so a value of another type fails with
	 * ClassCastException where the caller assigns the result, not here.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T getValue(String paramName, RandomDistributionEntity entity) {
		return (T) entity.getParameterDescriptor(paramName).getValue();
	}

}
