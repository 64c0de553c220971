package com.miremex.util.ui;

/**
 * The text that the user interface shows for an enum constant.
 */
public final class HumanReadableEnums {
	private HumanReadableEnums() {
	}

	/**
	 * @return the constant's own text when it is {@link IHumanReadable}, else its
	 *         {@link Enum#toString()}
	 */
	public static String getText(Enum<?> enumValue) {
		if (enumValue instanceof IHumanReadable)
			return ((IHumanReadable) enumValue).getText();
		return enumValue.toString();
	}
}
