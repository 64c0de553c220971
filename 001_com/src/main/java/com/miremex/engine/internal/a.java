package com.miremex.engine.internal;

/**
 * Texts of the engine's units, data and distribution classes: unit names, table headings and
 * error messages. A text with <code>%s</code> placeholders is a format.
 */
public final class a {

	private a() {
	}

	// Time units
	public static final String hn = "millisecond";
	public static final String dm = "second";
	public static final String bf = "minute";
	public static final String bn = "hour";
	public static final String fn = "day";
	public static final String kh = "week";
	public static final String la = "month";
	public static final String ea = "year";
	public static final String bd = "Unsupported calendar field";

	// Rate units
	public static final String ee = "per millisecond";
	public static final String ib = "per second";
	public static final String jl = "per minute";
	public static final String gl = "per hour";
	public static final String ba = "per day";
	public static final String ak = "per week";
	public static final String ng = "per month";
	public static final String nm = "per year";

	// Length units: full and short names
	public static final String fm = "millimeter";
	public static final String hb = "mm";
	public static final String aj = "centimeter";
	public static final String cf = "cm";
	public static final String ka = "meter";
	public static final String hf = "m";
	public static final String gf = "kilometer";
	public static final String ia = "km";
	public static final String kb = "inch";
	public static final String ll = "in";
	public static final String ej = "foot";
	public static final String ff = "ft";
	public static final String ge = "yard";
	public static final String le = "yd";
	public static final String kl = "mile";
	public static final String ck = "mi";
	public static final String hc = "nautical mile";
	public static final String mh = "nmi";

	// Area units
	public static final String ce = "square millimeter";
	public static final String da = "square centimeter";
	public static final String lg = "square meter";
	public static final String bl = "square kilometer";
	public static final String fl = "square inch";
	public static final String gg = "square foot";
	public static final String jg = "square yard";
	public static final String ai = "square mile";
	public static final String ml = "square nautical mile";

	// Speed, acceleration and rotation speed units
	public static final String aa = "meters per second";
	public static final String fc = "kilometers per hour";
	public static final String ij = "feet per second";
	public static final String jh = "feet per minute";
	public static final String ek = "miles per hour";
	public static final String em = "knots";
	public static final String fb = "meters per second squared";
	public static final String dl = "feet per second squared";
	public static final String nl = "rotations per minute";
	public static final String ld = "radians per second";
	public static final String fh = "degrees per second";

	// Angle units: full and short names
	public static final String nb = "turn";
	public static final String hm = "radian";
	public static final String id = "rad";
	public static final String nk = "degree";
	public static final String mb = "deg";

	// Amount and flow rate units
	public static final String he = "liter";
	public static final String ke = "oil barrel";
	public static final String bh = "cubic meter";
	public static final String fj = "kilogram";
	public static final String lb = "ton";
	public static final String jk = "liters per second";
	public static final String ga = "oil barrels per second";
	public static final String be = "cubic meters per second";
	public static final String kj = "kilograms per second";
	public static final String ac = "tons per second";

	// Custom distributions
	public static final String jb = "samples";
	public static final String fa = "ranges";
	public static final String fk = "frequency table";
	public static final String kc = "Custom distribution, discrete, mode:";
	public static final String im = "Custom distribution, continuous, mode:";
	public static final String je = "options";
	public static final String fe = "Random number generator is not set";
	public static final String cc = "%s should not be null";
	public static final String dh = "Location is out of the bounds while scale is zero";
	public static final String hg = "Sum of the weights is zero";
	public static final String bm = "Numbers of values and frequencies differ";
	public static final String gc = "At least two values are needed";
	public static final String lh = "Frequency should not be negative: %s";
	public static final String hi = "Values should not repeat: %s";
	public static final String ed = "Numbers of start points, end points and densities differ";
	public static final String ln = "No values given";
	public static final String kn = "Range start %s is greater than its end %s";
	public static final String nf = "Ranges [%s, %s] and [%s, %s] overlap";
	public static final String bg = "This distribution gives no integer values";
	public static final String a = " (discrete)";

	// Table function
	public static final String ig = "Table function has no value for the argument %s";
	public static final String bb = "Argument %s is out of the table function's range";
	public static final String cl = "Unsupported interpolation type: %s";
	public static final String de = "Numbers of arguments and values of the table function differ";
	public static final String am = "Table function arguments should not repeat: %s";
	public static final String eb = "Interpolation type %s is not one of: %s";
	public static final String fg = "Approximation order %s should be from 0 to the number of points (%s) less 1";
	public static final String lj = "Out of range action %s is not one of: %s";
	public static final String mj = "Interpolation %s cannot be turned into a distribution";
	public static final String cd = "Table function";
	public static final String ad = "Interpolation: none";
	public static final String cn = "Interpolation: step";
	public static final String ch = "Interpolation: linear";
	public static final String bk = "Interpolation: spline";
	public static final String ag = "Interpolation: approximation";
	public static final String bi = "";
	public static final String lf = "Out of range: ";
	public static final String md = "error";
	public static final String nd = "nearest";
	public static final String ih = "custom value %s";
	public static final String me = "repeat";
	public static final String hh = "extrapolate";
	public static final String el = " points:";

	// Data sets, statistics and histograms
	public static final String i = "Capacity should be positive: %s";
	public static final String l = "Value is not a number: %s";
	public static final String b = "Index out of range: %s";
	public static final String h = "... and %s more";
	public static final String f = "No default X value: the data set takes X and Y values";
	public static final String hk = "Time %s is less than the time of the previous value %s";
	public static final String ma = "Value %s is too far from the histogram's range";
	public static final String nj = "X range is empty: minimum should be less than maximum";
	public static final String jm = "Y range is empty: minimum should be less than maximum";
	public static final String ne_2 = "Range is empty: minimum should be less than maximum";
	public static final String kf = "No envelopes given";
	public static final String g = "Envelopes should increase from 0 to 1";
	public static final String cm = "Interval";
	public static final String eg = "Count";
	public static final String ae = "PDF";
	public static final String cg = "CDF";
	public static final String gh = "Count";
	public static final String dc = "Mean";
	public static final String dn = "Mean confidence";
	public static final String gj = "Deviation";
	public static final String nh = "Max";
	public static final String ni = "Min";
	public static final String in = "Sum";
	public static final String if__2 = "Integral";

	// Arrays and math
	public static final String j = "Array should not be null or empty";
	public static final String dj = "X values of the data set should increase";
	public static final String jd = "Table function should use linear interpolation";

	// Code wizard validation
	public static final String k = "Invalid value";
	public static final String m = "Shift should be within [min, max] when stretch is zero";
}
