package com.miremex.engine.internal;

/**
 * The runtime license of a model, handed to the engine by the generated code as one number
 * (see {@link com.miremex.engine.Engine#setVMethods(Number)}).
 * <p>
 * Layout of the number: bits 0-31 are the flags (the edition bits 0x4 Professional,
 * 0x20 Personal Learning Edition and 0x8000 University among them), bits 32-39 the edition
 * level, bits 40-47 the license status, bits 48-55 the mode and bits 56-63 the license id.
 * The default license, 0, is no license: level, status and mode are 0.
 */
public final class RuntimeLicense extends Number {

	private static final long serialVersionUID = -2951843201739046178L;

	private static final int EDITION_BITS = 0x4 | 0x20 | 0x8000;

	private final long value;

	public RuntimeLicense(Number value) {
		this.value = value == null ? defaultValue() : value.longValue();
	}

	public static long defaultValue() {
		return 0L;
	}

	public static long defaultFlags() {
		return defaultValue();
	}

	public static long defaultData() {
		return defaultValue();
	}

	public int getFlags() {
		return (int) value;
	}

	public int getFeatures() {
		return getFlags() & 0xffff;
	}

	public int getFeatureFlags() {
		return getFeatures();
	}

	public int getEdition() {
		return getFlags() & EDITION_BITS;
	}

	public int getLevel() {
		return (int) (value >>> 32) & 0xff;
	}

	public int getEditionLevel() {
		return getLevel();
	}

	public int getLicenseStatus() {
		return (int) (value >>> 40) & 0xff;
	}

	public int getStatus() {
		return getLicenseStatus();
	}

	public int getMode() {
		return (int) (value >>> 48) & 0xff;
	}

	public int getId() {
		return (int) (value >>> 56) & 0xff;
	}

	@Override
	public int intValue() {
		return (int) value;
	}

	@Override
	public long longValue() {
		return value;
	}

	@Override
	public float floatValue() {
		return value;
	}

	@Override
	public double doubleValue() {
		return value;
	}
}
