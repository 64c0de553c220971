/*
 * Represents a three-part major.minor.patch version, with known versions kept as constants and
 * CURRENT_ALP_VERSION marking the one model files are written in. Instances come from the two get
 * factories: the int form checks ranges and logs, and the string form parses "a.b.c" and returns
 * null on bad input. Versions order by major, then minor, then patch. compareTo returns zero
 * exactly when equals is true, because a difference of two ints is zero only when they are equal.
 */
package com.miremex.serialization;

import com.miremex.util.ErrorHandlingUtils;

public class ALPVersion implements Comparable<ALPVersion> {
	
	//version constants
	public static final ALPVersion ALP_VERSION_700 = get(7,0,0);
	public static final ALPVersion ALP_VERSION_701 = get(7,0,1);
	public static final ALPVersion ALP_VERSION_702 = get(7,0,2);
	public static final ALPVersion ALP_VERSION_710 = get(7,1,0);
	public static final ALPVersion ALP_VERSION_711 = get(7,1,1);
	public static final ALPVersion ALP_VERSION_712 = get(7,1,2);
	public static final ALPVersion ALP_VERSION_713 = get(7,1,3);
	public static final ALPVersion ALP_VERSION_714 = get(7,1,4);
	public static final ALPVersion ALP_VERSION_715 = get(7,1,5);
	public static final ALPVersion ALP_VERSION_716 = get(7,1,6);
	public static final ALPVersion ALP_VERSION_717 = get(7,1,7);
	public static final ALPVersion ALP_VERSION_718 = get(7,1,8);
	public static final ALPVersion ALP_VERSION_719 = get(7,1,9);
	public static final ALPVersion ALP_VERSION_7110 = get(7,1,10);
	public static final ALPVersion ALP_VERSION_720 = get(7,2,0);
	public static final ALPVersion ALP_VERSION_721 = get(7,2,1);
	public static final ALPVersion ALP_VERSION_722 = get(7,2,2);
	public static final ALPVersion ALP_VERSION_723 = get(7,2,3);
	public static final ALPVersion ALP_VERSION_724 = get(7,2,4);
	public static final ALPVersion ALP_VERSION_725 = get(7,2,5);
	public static final ALPVersion ALP_VERSION_730 = get(7,3,0);
	public static final ALPVersion ALP_VERSION_731 = get(7,3,1);
	public static final ALPVersion ALP_VERSION_732 = get(7,3,2);
	public static final ALPVersion ALP_VERSION_733 = get(7,3,3);

	public static final ALPVersion ALP_VERSION_802 = get(8,0,2);
	public static final ALPVersion ALP_VERSION_803 = get(8,0,3);
	public static final ALPVersion ALP_VERSION_804 = get(8,0,4);
	public static final ALPVersion ALP_VERSION_810 = get(8,1,0);

	public static final ALPVersion ALP_VERSION_830 = get(8,3,0);
	public static final ALPVersion ALP_VERSION_831 = get(8,3,1);
	public static final ALPVersion ALP_VERSION_840 = get(8,4,0);
	public static final ALPVersion ALP_VERSION_841 = get(8,4,1);
	public static final ALPVersion ALP_VERSION_842 = get(8,4,2);
	public static final ALPVersion ALP_VERSION_843 = get(8,4,3);
	public static final ALPVersion ALP_VERSION_844 = get(8,4,4);
	public static final ALPVersion ALP_VERSION_845 = get(8,4,5);
	public static final ALPVersion ALP_VERSION_846 = get(8,4,6);
	public static final ALPVersion ALP_VERSION_847 = get(8,4,7);
	public static final ALPVersion ALP_VERSION_848 = get(8,4,8);
	public static final ALPVersion ALP_VERSION_849 = get(8,4,9);
	public static final ALPVersion ALP_VERSION_850 = get(8,5,0);
	public static final ALPVersion ALP_VERSION_851 = get(8,5,1);

	public static final ALPVersion ALP_VERSION_853 = get(8,5,3);
	public static final ALPVersion ALP_VERSION_854 = get(8,5,4);
	public static final ALPVersion ALP_VERSION_855 = get(8,5,5);
	public static final ALPVersion ALP_VERSION_856 = get(8,5,6);
	public static final ALPVersion ALP_VERSION_857 = get(8,5,7);

	public static final ALPVersion ALP_VERSION_861 = get(8,6,1);
	public static final ALPVersion ALP_VERSION_862 = get(8,6,2);

	public static final ALPVersion ALP_VERSION_870 = get(8,7,0);
	public static final ALPVersion ALP_VERSION_871 = get(8,7,1);
	public static final ALPVersion ALP_VERSION_872 = get(8,7,2);
	public static final ALPVersion ALP_VERSION_873 = get(8,7,3);
	public static final ALPVersion ALP_VERSION_874 = get(8,7,4);
	public static final ALPVersion ALP_VERSION_875 = get(8,7,5);

	/** The version model files are written in. */
	public static final ALPVersion CURRENT_ALP_VERSION = ALP_VERSION_875;

	/**
	 * All fields are final, so instances cannot change and can be shared as constants.
	 */
	private final int major;
	private final int minor;
	private final int patch;
	
	/**
	 * Constructor.
	 * See @get methods of getting instance.
	 */
	private ALPVersion(int major, int minor, int patch) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
	}

	/**
	 * Static version getter.
	 * 
	 * @param major
	 * @param minor
	 * @param patch
	 */
	public static ALPVersion get(int major, int minor, int patch) {
		// Out-of-range parts (major of zero or below, or a negative minor or patch) are only
		// logged. The version is still built, so get(0,1,0) returns 0.1.0.
		if(major <= 0 || minor < 0 || patch < 0) {
			ErrorHandlingUtils.log("ALPVersion.get(): Incorrect version");
		}
		return new ALPVersion(major, minor, patch);
	}
	
	public static ALPVersion get(String version) {
		if (version != null) {
			String[] elems = version.split("\\.");
			if (elems.length == 3) {
				try {
					// Parsed parts still go through the int get, so "7.-1.0" yields a version
					// after a log entry rather than null. A non-numeric part makes this string
					// form return null.
					return get(Integer.parseInt(elems[0]), Integer.parseInt(elems[1]), Integer.parseInt(elems[2]));
				}
				catch (NumberFormatException e) {
					//ignore, return null
				}
			}
		}
		// Reached for null, a wrong part count, or a non-numeric part, so callers must handle a
		// null result.
		ErrorHandlingUtils.log("ALPVersion.get(): Incorrect version (" + version + ")");
		return null;
	}

	@Override
	public int compareTo(ALPVersion other) {
		// Compares field by field using subtraction, and only the sign matters. For example, 8.4.9
		// against 8.5.0 gives a minor difference of 4-5 = -1, so 8.4.9 sorts first.
		int result = this.major - other.major;
		if (result != 0)
			return result;
		
		result = this.minor - other.minor;
		if (result != 0)
			return result;
				
		return this.patch - other.patch;
	}
		

	@Override
	public int hashCode() {
		// Mixes patch, major and minor in that order. For 7.1.0 the steps give 31, then 968, then
		// 30009.
		final int prime = 31;
		int result = 1;
		result = prime * result + this.patch;
		result = prime * result + this.major;
		result = prime * result + this.minor;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires exactly the same runtime class rather than an instanceof match.
		if (this.getClass() != obj.getClass())
			return false;
		ALPVersion other = (ALPVersion) obj;
		if (this.patch != other.patch)
			return false;
		if (this.major != other.major)
			return false;
		if (this.minor != other.minor)
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		// Produces the same dotted form that get(String) parses, so 8.7.5 round-trips to an equal
		// version.
		return String.valueOf(major) + "." + minor + "." + patch;
	}

	/**
	 * Major number getter.
	 */
	public int getMajorNumber() {
		return major;
	}
	
}
