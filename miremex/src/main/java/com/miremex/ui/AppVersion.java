package com.miremex.ui;

import java.util.Arrays;

/**
 * Version of the application that wrote a model file, as stored in its MireMexVersion attribute,
 * e.g. "8.7.4". Versions are ordered numerically per component; a missing component counts as 0,
 * so 7.1 equals 7.1.0. The model converters compare it with the versions at which the file
 * contents changed.
 */
public final class AppVersion implements Comparable<AppVersion>
{
	/**
	 * The first version of the model file format that is read; files up to it name collection
	 * classes with their package.
	 */
	public static final AppVersion BASE_VERSION = new AppVersion(7, 0, 0);
	public static final AppVersion VERSION_71 = new AppVersion(7, 1, 0);
	public static final AppVersion ICON_OFFSETS_VERSION = new AppVersion(7, 0, 0);
	public static final AppVersion RECURRENCE_UNITS_VERSION = new AppVersion(7, 1, 0);
	public static final AppVersion GIS_MODEL_CONVERSION_VERSION = new AppVersion(7, 1, 0);
	public static final AppVersion VERSION_KEY = new AppVersion(7, 1, 0);
	public static final AppVersion PATH_END_TYPE_VERSION = new AppVersion(8, 3, 0);

	private final int[] components;

	private AppVersion(int... components)
	{
		this.components = components;
	}

	/**
	 * Reads the leading numeric components of text such as "8.7.4" or "8.7.4.202305101200";
	 * reading stops at the first component that is not a number. Returns null for null text or
	 * text that does not start with a number.
	 */
	public static AppVersion parse(String text)
	{
		if (text == null)
			return null;
		String[] parts = text.trim().split("\\.");
		int[] values = new int[parts.length];
		int count = 0;
		for (String part : parts)
		{
			if (part.isEmpty() || !part.chars().allMatch(Character::isDigit))
				break;
			try
			{
				values[count] = Integer.parseInt(part);
			}
			catch (NumberFormatException e)
			{
				break;
			}
			count++;
		}
		return count == 0 ? null : new AppVersion(Arrays.copyOf(values, count));
	}

	@Override
	public int compareTo(AppVersion other)
	{
		int n = Math.max(components.length, other.components.length);
		for (int i = 0; i < n; i++)
		{
			int c = Integer.compare(component(i), other.component(i));
			if (c != 0)
				return c;
		}
		return 0;
	}

	private int component(int i)
	{
		return i < components.length ? components[i] : 0;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof AppVersion && compareTo((AppVersion) obj) == 0;
	}

	@Override
	public int hashCode()
	{
		int n = components.length;
		while (n > 0 && components[n - 1] == 0)
			n--;
		return Arrays.hashCode(Arrays.copyOf(components, n));
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (int c : components)
			sb.append(sb.length() == 0 ? "" : ".").append(c);
		return sb.toString();
	}
}
