package com.miremex.objectmodel.support.unitchecking;

public abstract class Unit {
	/**
	 * implicit unit
	 */
	public static final Unit IMPLICIT_UNIT = new BaseUnit("<<IMPLICIT>>");

	/**
	 * indefinite unit; once appended to a unit builder, the built unit is indefinite as well
	 */
	public static final Unit INDEFINITE_UNIT = new BaseUnit("<<INDEFINITE>>");

	/**
	 * dimensionless unit
	 */
	public static final Unit DIMENSIONLESS_UNIT = new BaseUnit("1");

	/**
	 * base unit for model's time
	 */
	public static final Unit MODEL_TIME_UNIT = new BaseUnit("time");

	public abstract boolean isBase();

	@Override
	public abstract String toString();

	/**
	 * Besides the shared constant itself, any unit that equals it also counts as dimensionless.
	 */
	public boolean isDimensionless() {
		if (this == DIMENSIONLESS_UNIT || this.equals(DIMENSIONLESS_UNIT)) return true;
		return false;
	}

	public boolean isIndefinite() {
		if (this == INDEFINITE_UNIT || this.equals(INDEFINITE_UNIT)) return true;
		return false;
	}

	public boolean isImplicit() {
		if (this == IMPLICIT_UNIT || this.equals(IMPLICIT_UNIT)) return true;
		return false;
	}

	/**
	 * The hash is taken from the text form, so units that are equal must also give identical
	 * toString output.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
