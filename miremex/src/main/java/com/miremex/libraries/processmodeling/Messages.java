/*
 * Maps message keys to English format templates for the errors and reports of the process blocks,
 * and turns a key plus arguments into finished text. The key constants are how callers name a
 * message: a block passes one to format together with values such as its full name and the agent,
 * as Hold and InputBlock do when they raise their errors. The contents table pairs each key with
 * its template and is what the standard bundle lookup reads when this class serves as the base
 * bundle for the family named by the class's own name. Lookups go through ResourceBundle, so a
 * bundle for the default locale with the same base name is tried first, and a key it lacks falls
 * back to the template here; a key found nowhere is returned as is.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.MireMexInternalAPI;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Default (English) message texts of the Process Modeling Library, keyed by the constants below;
 * {@link Messages_zh} and other locale bundles give the same keys in their languages.
 * {@link #format(String, Object...)} fills the arguments into the template of the current locale.
 */
@MireMexInternalAPI
public final class Messages extends ListResourceBundle {

	/**
	 * The template takes one %s, the port; the %s conversion of String.format prints the
	 * argument's toString, so any object works, and a null argument prints as "null".
	 */
	public static final String OUT_PORT_NOT_CONNECTED = "OUT_PORT_NOT_CONNECTED";
	/**
	 * One %s argument, the block; if format is called with no arguments it returns the template
	 * with %s left in place, because only %n is replaced on that path.
	 */
	public static final String BLOCK_HAS_NO_INPUT = "BLOCK_HAS_NO_INPUT";
	/**
	 * Two %s arguments in the order block, agent: Hold.accept passes getFullName() and then the
	 * agent when the hold is blocked or the block behind refuses, giving for example "root.hold
	 * cannot accept <agent text>: the block is full".
	 */
	public static final String BLOCK_FULL = "BLOCK_FULL";
	/**
	 * The %g conversion needs a floating-point argument such as a Double; an Integer here makes
	 * String.format throw IllegalFormatConversionException. %g prints six significant digits by
	 * default, so a delay of -2.5 is shown as -2.50000.
	 */
	public static final String NEGATIVE_DELAY_TIME = "NEGATIVE_DELAY_TIME";
	/**
	 * Same argument rules as the delay key: the block name first, then a floating-point time,
	 * since %g refuses integer types such as Integer or Long.
	 */
	public static final String NEGATIVE_INTERARRIVAL_TIME = "NEGATIVE_INTERARRIVAL_TIME";
	/**
	 * Block name and arrival type, both through %s, so the type may be an enum constant, a number
	 * or any other object and is shown by its toString.
	 */
	public static final String ARRIVAL_TYPE_NOT_SUPPORTED = "ARRIVAL_TYPE_NOT_SUPPORTED";
	/**
	 * Only the block's name is filled in; a second argument would be ignored, because
	 * String.format ignores arguments beyond those the template refers to.
	 */
	public static final String AGENT_NULL = "AGENT_NULL";
	/**
	 * Used by InputBlock.accept when outputBlock returns null, after onCancelEnter has run, with
	 * the block's full name and the agent as the two %s values; the resulting error stops the
	 * entry before onEnter is called.
	 */
	public static final String NO_OUTPUT_CHOSEN = "NO_OUTPUT_CHOSEN";
	/**
	 * One %s, the block; the rest of the template is literal text naming a property, so it reads
	 * the same whatever the format locale is.
	 */
	public static final String SELECT_OUTPUT_IN_NOT_SET = "SELECT_OUTPUT_IN_NOT_SET";
	/**
	 * The %d conversion takes only integral types such as Integer or Long; passing a Double throws
	 * IllegalFormatConversionException, so a capacity held as a double must be converted first.
	 * Example: format(NEGATIVE_CAPACITY, "root.queue", -3) gives "root.queue: capacity cannot be
	 * negative: -3".
	 */
	public static final String NEGATIVE_CAPACITY = "NEGATIVE_CAPACITY";
	/**
	 * Three %s arguments in the order prefix, unit, expected holder; giving only two makes
	 * String.format throw MissingFormatArgumentException instead of returning a message.
	 */
	public static final String UNIT_NOT_HELD = "UNIT_NOT_HELD";
	/**
	 * Two %s values: the block first, then what has no resource set, which the template places
	 * after the word "for".
	 */
	public static final String NO_RESOURCE_SETS = "NO_RESOURCE_SETS";

	/**
	 * Each key from here to the end of the list has a value equal to its own name, and it is the
	 * value, not the field name, that the table and any other bundle of the family are keyed by.
	 * Renaming a field is harmless to lookups, but changing a value separates it from every bundle
	 * row keyed by the old string. To see what a key says, read its pair in contents.
	 */
	public static final String es = "es";
	public static final String eb = "eb";
	public static final String ec = "ec";
	public static final String ed = "ed";
	public static final String ee = "ee";
	public static final String ef = "ef";
	public static final String eg = "eg";
	public static final String eh = "eh";
	public static final String ei = "ei";
	public static final String ej = "ej";
	public static final String ek = "ek";
	public static final String em = "em";
	public static final String en = "en";
	public static final String eo = "eo";
	public static final String ep = "ep";
	public static final String eq = "eq";
	public static final String er = "er";
	public static final String dT = "dT";
	public static final String dU = "dU";
	public static final String dV = "dV";
	public static final String dW = "dW";
	public static final String dX = "dX";
	public static final String dY = "dY";
	public static final String dZ = "dZ";
	public static final String ea = "ea";
	public static final String dR = "dR";
	public static final String dS = "dS";
	public static final String dM = "dM";
	public static final String dN = "dN";
	public static final String dO = "dO";
	public static final String dP = "dP";
	public static final String dQ = "dQ";
	public static final String dq = "dq";
	public static final String dr = "dr";
	public static final String ds = "ds";
	public static final String dt = "dt";
	public static final String du = "du";
	public static final String dv = "dv";
	public static final String dw = "dw";
	public static final String dx = "dx";
	public static final String dy = "dy";
	public static final String dz = "dz";
	public static final String dA = "dA";
	public static final String dB = "dB";
	public static final String dC = "dC";
	public static final String dD = "dD";
	public static final String dE = "dE";
	public static final String dF = "dF";
	public static final String dG = "dG";
	public static final String dH = "dH";
	public static final String dI = "dI";
	public static final String dJ = "dJ";
	public static final String dK = "dK";
	public static final String dL = "dL";
	public static final String cI = "cI";
	public static final String cJ = "cJ";
	public static final String cK = "cK";
	public static final String cL = "cL";
	public static final String cM = "cM";
	public static final String cN = "cN";
	public static final String cO = "cO";
	public static final String cP = "cP";
	public static final String cQ = "cQ";
	public static final String cR = "cR";
	public static final String cS = "cS";
	public static final String cT = "cT";
	public static final String cU = "cU";
	public static final String cV = "cV";
	public static final String cW = "cW";
	public static final String cX = "cX";
	public static final String cY = "cY";
	public static final String cZ = "cZ";
	public static final String da = "da";
	public static final String db = "db";
	public static final String dc = "dc";
	public static final String dd = "dd";
	public static final String de = "de";
	public static final String df = "df";
	public static final String dg = "dg";
	public static final String dh = "dh";
	public static final String di = "di";
	public static final String dj = "dj";
	public static final String dk = "dk";
	public static final String dl = "dl";
	public static final String dm = "dm";
	public static final String dn = "dn";
	/**
	 * "do" is a Java keyword and cannot name a field, so this constant ends in an underscore; its
	 * value keeps the same spelling, underscore included, and that string is what the table lookup
	 * matches.
	 */
	public static final String do_ = "do_";
	public static final String dp = "dp";
	public static final String ce = "ce";
	public static final String cf = "cf";
	public static final String cg = "cg";
	public static final String ch = "ch";
	public static final String ci = "ci";
	public static final String cj = "cj";
	public static final String ck = "ck";
	public static final String cl = "cl";
	public static final String cm = "cm";
	public static final String cn = "cn";
	public static final String co = "co";
	public static final String cp = "cp";
	public static final String cq = "cq";
	public static final String cr = "cr";
	public static final String cs = "cs";
	public static final String ct = "ct";
	public static final String cu = "cu";
	public static final String cv = "cv";
	public static final String cw = "cw";
	public static final String cx = "cx";
	public static final String cy = "cy";
	public static final String cz = "cz";
	public static final String cA = "cA";
	public static final String cB = "cB";
	public static final String cC = "cC";
	public static final String cD = "cD";
	public static final String cE = "cE";
	public static final String cF = "cF";
	public static final String cG = "cG";
	public static final String cH = "cH";
	public static final String bL = "bL";
	public static final String bM = "bM";
	public static final String bN = "bN";
	public static final String bO = "bO";
	public static final String bP = "bP";
	public static final String bQ = "bQ";
	public static final String bR = "bR";
	public static final String bS = "bS";
	public static final String bT = "bT";
	public static final String bU = "bU";
	public static final String bV = "bV";
	public static final String bW = "bW";
	public static final String bX = "bX";
	public static final String bY = "bY";
	public static final String bZ = "bZ";
	public static final String ca = "ca";
	public static final String cb = "cb";
	public static final String cc = "cc";
	public static final String cd = "cd";
	public static final String bs = "bs";
	public static final String bt = "bt";
	public static final String bu = "bu";
	public static final String bv = "bv";
	public static final String bw = "bw";
	public static final String bx = "bx";
	public static final String by = "by";
	public static final String bz = "bz";
	public static final String bA = "bA";
	public static final String bB = "bB";
	public static final String bC = "bC";
	public static final String bD = "bD";
	public static final String bE = "bE";
	public static final String bF = "bF";
	public static final String bG = "bG";
	public static final String bH = "bH";
	public static final String bI = "bI";
	public static final String bJ = "bJ";
	public static final String bK = "bK";
	public static final String aS = "aS";
	public static final String aT = "aT";
	public static final String aU = "aU";
	public static final String aV = "aV";
	public static final String aW = "aW";
	public static final String aX = "aX";
	public static final String aY = "aY";
	public static final String aZ = "aZ";
	public static final String ba = "ba";
	public static final String bb = "bb";
	public static final String bc = "bc";
	public static final String bd = "bd";
	public static final String be = "be";
	public static final String bf = "bf";
	public static final String bg = "bg";
	public static final String bh = "bh";
	public static final String bi = "bi";
	public static final String bj = "bj";
	public static final String bk = "bk";
	public static final String bl = "bl";
	public static final String bm = "bm";
	public static final String bn = "bn";
	public static final String bo = "bo";
	public static final String bp = "bp";
	public static final String bq = "bq";
	public static final String br = "br";
	public static final String aB = "aB";
	public static final String aC = "aC";
	public static final String aD = "aD";
	public static final String aE = "aE";
	public static final String aF = "aF";
	public static final String aG = "aG";
	public static final String aH = "aH";
	public static final String aI = "aI";
	public static final String aJ = "aJ";
	public static final String aK = "aK";
	public static final String aL = "aL";
	public static final String aM = "aM";
	public static final String aN = "aN";
	public static final String aO = "aO";
	public static final String aP = "aP";
	public static final String aQ = "aQ";
	public static final String aR = "aR";
	public static final String T = "T";
	public static final String U = "U";
	public static final String V = "V";
	public static final String W = "W";
	public static final String X = "X";
	public static final String Y = "Y";
	public static final String Z = "Z";
	public static final String aa = "aa";
	public static final String ab = "ab";
	public static final String ac = "ac";
	public static final String ad = "ad";
	public static final String ae = "ae";
	public static final String af = "af";
	public static final String ag = "ag";
	public static final String ah = "ah";
	public static final String ai = "ai";
	public static final String aj = "aj";
	public static final String ak = "ak";
	public static final String al = "al";
	public static final String am = "am";
	public static final String an = "an";
	public static final String ao = "ao";
	public static final String ap = "ap";
	public static final String aq = "aq";
	public static final String ar = "ar";
	public static final String as = "as";
	public static final String at = "at";
	public static final String au = "au";
	public static final String av = "av";
	public static final String aw = "aw";
	public static final String ax = "ax";
	public static final String ay = "ay";
	public static final String az = "az";
	public static final String aA = "aA";
	public static final String K = "K";
	public static final String L = "L";
	public static final String M = "M";
	public static final String N = "N";
	public static final String O = "O";
	public static final String P = "P";
	public static final String Q = "Q";
	public static final String R = "R";
	public static final String S = "S";
	public static final String t = "t";
	public static final String u = "u";
	public static final String v = "v";
	public static final String w = "w";
	public static final String x = "x";
	public static final String y = "y";
	public static final String z = "z";
	public static final String A = "A";
	public static final String B = "B";
	public static final String C = "C";
	public static final String D = "D";
	public static final String E = "E";
	public static final String F = "F";
	public static final String G = "G";
	public static final String H = "H";
	public static final String I = "I";
	public static final String J = "J";
	public static final String s = "s";
	public static final String a = "a";
	public static final String b = "b";
	public static final String c = "c";
	public static final String d = "d";
	public static final String e = "e";
	public static final String f = "f";
	public static final String g = "g";
	public static final String h = "h";
	public static final String i = "i";
	public static final String j = "j";
	public static final String k = "k";
	public static final String l = "l";
	public static final String m = "m";
	public static final String n = "n";
	public static final String o = "o";
	public static final String p = "p";
	public static final String q = "q";
	public static final String r = "r";
	public static final String et = "et";
	public static final String eu = "eu";
	public static final String ev = "ev";
	public static final String ew = "ew";
	public static final String ex = "ex";
	public static final String ey = "ey";
	public static final String eM = "eM";
	public static final String eN = "eN";
	public static final String eO = "eO";
	public static final String ez = "ez";
	public static final String eA = "eA";
	public static final String eB = "eB";
	public static final String eC = "eC";
	public static final String eD = "eD";
	public static final String eE = "eE";
	public static final String eF = "eF";
	public static final String eG = "eG";
	public static final String eH = "eH";
	public static final String eI = "eI";
	public static final String eJ = "eJ";
	public static final String eK = "eK";
	public static final String eL = "eL";
	public static final String eP = "eP";
	public static final String eQ = "eQ";
	public static final String eR = "eR";
	public static final String eS = "eS";

	/**
	 * Each row is a key/value pair; ListResourceBundle requires the key to be a String and throws
	 * NullPointerException when it builds its lookup table from a row with a null key or value.
	 * Templates use java.util.Formatter syntax: %s, %d, %f and %g take the arguments in order, %n
	 * is a line separator, and %2$s reuses the second argument, so one row can print a value twice
	 * while it is passed once. Rows with no specifiers are labels returned as they stand. A
	 * template meant to show a literal percent sign must write it as %% when arguments are passed,
	 * because String.format reads a lone % as the start of a specifier.
	 */
	private final Object[][] contents = {
		{ OUT_PORT_NOT_CONNECTED, "%s is not connected" },
		{ BLOCK_HAS_NO_INPUT, "%s takes no agents in" },
		{ BLOCK_FULL, "%s cannot accept %s: the block is full" },
		{ NEGATIVE_DELAY_TIME, "%s: delay time cannot be negative: %g" },
		{ NEGATIVE_INTERARRIVAL_TIME, "%s: interarrival time cannot be negative: %g" },
		{ ARRIVAL_TYPE_NOT_SUPPORTED, "%s: arrival type %s is not supported" },
		{ AGENT_NULL, "%s: the agent cannot be null" },
		{ NO_OUTPUT_CHOSEN, "%s: no output was chosen for %s" },
		{ SELECT_OUTPUT_IN_NOT_SET, "%s: selectOutputIn is not set" },
		{ NEGATIVE_CAPACITY, "%s: capacity cannot be negative: %d" },
		{ UNIT_NOT_HELD, "%s: unit %s is not held by %s" },
		{ NO_RESOURCE_SETS, "%s: no resource set is given for %s" },
		{ es, "%s: invalid number of queues: %d" },
		{ eb, "Quantity 1:\t" },
		{ ec, "Quantity 2:\t" },
		{ ed, "Quantity 3:\t" },
		{ ee, "Quantity 4:\t" },
		{ ef, "Quantity 5:\t" },
		{ eg, "In 1:\t\t" },
		{ eh, "In 2:\t\t" },
		{ ei, "In 3:\t\t" },
		{ ej, "In 4:\t\t" },
		{ ek, "In 5:\t\t" },
		{ em, "Queue 1 contains:\t" },
		{ en, "Queue 2 contains:\t" },
		{ eo, "Queue 3 contains:\t" },
		{ ep, "Queue 4 contains:\t" },
		{ eq, "Queue 5 contains:\t" },
		{ er, "Delay contains:\t" },
		{ dT, "Wrong arrival type: %d" },
		{ dU, "Arrival type:\t" },
		{ dV, "Rate = " },
		{ dW, "Interarrival time\n" },
		{ dX, "Rate schedule\n" },
		{ dY, "Arrival schedule\n" },
		{ dZ, "Manually, by calls of inject()\n" },
		{ ea, "Maximum arrivals:\t" },
		{ dR, "In:\t\t" },
		{ dS, "Out:\t\t" },
		{ dM, "Out 1:\t\t" },
		{ dN, "Out 2:\t\t" },
		{ dO, "Out 3:\t\t" },
		{ dP, "Out 4:\t\t" },
		{ dQ, "Out 5:\t\t" },
		{ dq, "State:\t\t" },
		{ dr, "blocked" },
		{ ds, "not blocked" },
		{ dt, "The choice for agent %s changed before the agent was passed on: it was %s but became %s. See the block documentation for details." },
		{ du, "The capacity parameter must be greater than 0" },
		{ dv, "animationGuide of type path must be a ShapePolyLine" },
		{ dw, "Curves are not supported as animation guide shapes. Use a polyline instead" },
		{ dx, "animationGuide of type bag must be a ShapeRectangle" },
		{ dy, "animationGuide of type arranged must be a ShapeRectangle" },
		{ dz, "animationGuide of type set must be a ShapePolyLine" },
		{ dA, "Unsupported animation type: %d" },
		{ dB, "Task type %s does not support the stopTask(...) method" },
		{ dC, "Unit %s cannot complete manual maintenance because it is not currently under maintenance of block %s." },
		{ dD, "The stopTask() call of Downtime block [%s] for unit %s is ignored: this block does not define maintenance of this unit, or the unit has not reached the maintenance location yet." },
		{ dE, "Internal error: task type %s does not support the getTaskDelayTimeout(...) method" },
		{ dF, "Capacity:\t" },
		{ dG, "maximum" },
		{ dH, "Utilization:\t" },
		{ dI, "Contains:\t" },
		{ dJ, "When the delay time is defined as path length / speed, the animation type must be path and an animation guide shape must be given" },
		{ dK, "Delay time evaluated to a negative value: %f" },
		{ dL, "Parameter %s cannot be changed dynamically" },
		{ cI, "Timeout:\t" },
		{ cJ, "enabled" },
		{ cK, "disabled" },
		{ cL, "Out on timeout:\t" },
		{ cM, "Out on preemption:\t" },
		{ cN, "Length (mean):\t" },
		{ cO, "with timeout)" },
		{ cP, "Internal error: agent timed out in a queue that does not contain it" },
		{ cQ, "Capacity 1:\t" },
		{ cR, "Capacity 2:\t" },
		{ cS, "Timeout 1:\t" },
		{ cT, "Timeout 2:\t" },
		{ cU, "Preemption 1:\t" },
		{ cV, "Preemption 2:\t" },
		{ cW, "Out on timeout 1:\t" },
		{ cX, "Out on timeout 2:\t" },
		{ cY, "Out on preemption 1:" },
		{ cZ, "Out on preemption 2:" },
		{ da, "Contains 1:\t" },
		{ db, "Contains 2:\t" },
		{ dc, "Preemption:\t" },
		{ dd, "Out true:\t\t" },
		{ de, "Out false:\t\t" },
		{ df, "Out copy:\t" },
		{ dg, "Invalid combine mode: %d" },
		{ dh, "Agents should not arrive at in 1 when quantity 1 is 0" },
		{ di, "Agents should not arrive at in 2 when quantity 2 is 0" },
		{ dj, "Agents should not arrive at in 3 when quantity 3 is 0" },
		{ dk, "Agents should not arrive at in 4 when quantity 4 is 0" },
		{ dl, "Agents should not arrive at in 5 when quantity 5 is 0" },
		{ dm, "Capacity cannot be negative" },
		{ dn, "getUnit() can only be called when units are individual objects" },
		{ do_, "An agent that holds no resource units cannot release them" },
		{ dp, "The agent does not hold %d units to release" },
		{ ce, "Units are " },
		{ cf, "individual objects\n" },
		{ cg, "identical, modeled as a quantity\n" },
		{ ch, "Priorities:\t" },
		{ ci, "Idle:\t" },
		{ cj, "Busy:\t" },
		{ ck, "The batch size parameter must be greater than 0" },
		{ cl, "Batch size:\t" },
		{ cm, "Permanent:\t" },
		{ cn, "yes" },
		{ co, "no" },
		{ cp, "January" },
		{ cq, "February" },
		{ cr, "March" },
		{ cs, "April" },
		{ ct, "May" },
		{ cu, "June" },
		{ cv, "July" },
		{ cw, "August" },
		{ cx, "September" },
		{ cy, "October" },
		{ cz, "November" },
		{ cA, "December" },
		{ cB, "Sunday" },
		{ cC, "Monday" },
		{ cD, "Tuesday" },
		{ cE, "Wednesday" },
		{ cF, "Thursday" },
		{ cG, "Friday" },
		{ cH, "Saturday" },
		{ bL, "An animation path must be given when the length is defined by the path" },
		{ bM, "The length parameter must be greater than 0" },
		{ bN, "The space parameter must be greater than 0" },
		{ bO, "Speed cannot be negative: %s" },
		{ bP, "[Internal error] agent moves while the speed is 0" },
		{ bQ, "[Internal error] agent leaves while speed == 0" },
		{ bR, "[Internal error] the leaving agent is still moving" },
		{ bS, "[Internal error] the leaving agent is not at the exit" },
		{ bT, "animationGuide must be a ShapePolyLine" },
		{ bU, "Length:\t" },
		{ bV, "Space:\t" },
		{ bW, "Speed:\t" },
		{ bX, "Accumulating:\t" },
		{ bY, "[Internal error] agent moves while speed == 0" },
		{ bZ, "[Internal error] some agents move and some do not on a non-accumulating conveyor" },
		{ ca, "[Internal error] agent enters while speed == 0" },
		{ cb, "[Internal error] agent enters while the space ahead (%f) is less than the minimum: %f" },
		{ cc, "Out dropoff:\t" },
		{ cd, "\nOpen the network presentation and look for the highlighted shapes" },
		{ bs, "Node \"%s\" is not in the network; the distance cannot be calculated" },
		{ bt, "Node rectangles intersect: \"%s\" and \"%s\"" },
		{ bu, "Curves are not supported as network segment shapes. Use polylines instead" },
		{ bv, "The start point of polyline \"%s\" is not inside a node" },
		{ bw, "Polyline \"%s\" has two points inside one node \"%s\"" },
		{ bx, "The end point of polyline \"%s\" is not inside a node" },
		{ by, "The start point of line \"%s\" is not inside a node" },
		{ bz, "Line \"%s\" cannot start and end in the same node \"%s\"" },
		{ bA, "The end point of line \"%s\" is not inside a node" },
		{ bB, "Warning: removed duplicate segment between nodes \"%s\" and \"%s\"" },
		{ bC, "The origin node of the moving item is no longer in the network" },
		{ bD, "The destination node of the moving item is no longer in the network" },
		{ bE, "Because of %s%nthe origin node \"%s\" is not in the network" },
		{ bF, " Because of %s%nthe destination node \"%s\" is not in the network" },
		{ bG, "Because of %s%nthe destination node \"%s\" cannot be reached from the origin node \"%s\"" },
		{ bH, "Because of %s%nthe requested resource pool does not belong to this network: %s" },
		{ bI, "Because of %s%na static resource unit cannot be sent to a new location" },
		{ bJ, "Because of %s%na portable resource unit cannot be sent without a moving resource" },
		{ bK, "Attempt to show item \"%s\" as static while it is already shown.%nThis may happen when, for example, the same item is moved twice at the same time" },
		{ aS, "Cannot transfer resources: the source agent is not in the network" },
		{ aT, "Cannot transfer resources: the target agent is not in the network" },
		{ aU, "The source agent does not hold the resources you want to transfer" },
		{ aV, "Nodes:\t" },
		{ aW, "Segments:\t" },
		{ aX, "Items:\n" },
		{ aY, "Moving:\t" },
		{ aZ, "Shown static:\t" },
		{ ba, "The agent is not in the network" },
		{ bb, "Static resources cannot be attached" },
		{ bc, "Static resources cannot be sent" },
		{ bd, "The agent does not hold the resources it wants to attach, or they are at different locations" },
		{ be, "The agent has no attached resources it wants to detach" },
		{ bf, "The network must be defined" },
		{ bg, "A network must be defined for pallet rack \"%s\"" },
		{ bh, "%s: the network shape group is not specified" },
		{ bi, "The entry node is not specified" },
		{ bj, "Entry node \"%s\" must belong to network shape group \"%s\"" },
		{ bk, "An agent that has not left a network cannot enter a network" },
		{ bl, "The agent leaving the network is not in the network" },
		{ bm, "The agent is not registered in a network and cannot move" },
		{ bn, "The destination is not specified" },
		{ bo, "Destination location %s was not found on the map" },
		{ bp, "The agent does not hold the resources it wants to release" },
		{ bq, "Each point of resource home path \"%s\" must be inside a network node" },
		{ br, "The home node must be specified" },
		{ aB, "Home node \"%s\" must belong to network shape group \"%s\"" },
		{ aC, "Home path \"%s\" cannot belong to network shape group \"%s\"" },
		{ aD, "Send seized:\t" },
		{ aE, "Attach seized:\t" },
		{ aF, "to " },
		{ aG, "Queue contains:\t" },
		{ aH, "node" },
		{ aI, "attractor" },
		{ aJ, "agent location" },
		{ aK, "seized resource unit" },
		{ aL, "home of seized resource unit" },
		{ aM, "Invalid destination type %d" },
		{ aN, "Internal error: arrival notification of an unknown agent" },
		{ aO, "Destination:\t" },
		{ aP, "The agent is not registered in a network and cannot send resource units" },
		{ aQ, "The destination node is not specified or cannot be obtained" },
		{ aR, "The agent does not hold the resources it wants to send" },
		{ T, "The aisle shape must be defined" },
		{ U, "Entry 1 shape \"%s\" must be in the network group" },
		{ V, "Entry 2 shape \"%s\" must be in the network group" },
		{ W, "aisleShape \"%s\" must be in the same group as the network group" },
		{ X, "The number of positions cannot be < 1" },
		{ Y, "Cannot put: [%d][%d][%d] is occupied" },
		{ Z, "Cannot release: [%d][%d][%d] is %s" },
		{ aa, "Cannot remove: [%d][%d][%d] is %s" },
		{ ab, "Cannot reserve: [%d][%d][%d] is %s" },
		{ ac, "Rows:\t" },
		{ ad, "Positions/row:\t" },
		{ ae, "Levels:\t" },
		{ af, "Reserved cells:\t" },
		{ ag, "Agents:\n" },
		{ ah, "The storage evaluated to null" },
		{ ai, "Storage %s does not contain the agent" },
		{ aj, "Cannot find information about agent %s%nPossibly two instances were added to this object at the same time" },
		{ ak, "Resources:\t" },
		{ al, "Delay:\t" },
		{ am, "Seize queue contains:\t" },
		{ an, "Moving agents:\t" },
		{ ao, "Delay contains:\t" },
		{ ap, "Cell to put in:\t" },
		{ aq, "choose the nearest" },
		{ ar, "front" },
		{ as, "back" },
		{ at, "specified explicitly" },
		{ au, "used" },
		{ av, "not used" },
		{ aw, "on" },
		{ ax, "off" },
		{ ay, "There are no empty cells in storage %s" },
		{ az, "Composition:\t" },
		{ aA, "Storage\n" },
		{ K, "In pickup:\t" },
		{ L, "No Queue object is connected and the queue parameter is empty.%nThe agent cannot be picked up" },
		{ M, "Only objects of type Queue can be connected to Pickup" },
		{ N, "Resource pool (default):\t" },
		{ O, "No ResourcePool object is connected and the resource pool parameter is empty.%nThe resource units cannot be released" },
		{ P, "Invalid release mode: %d" },
		{ Q, "Agents inside:\t" },
		{ R, "The restricted area start object is not specified" },
		{ S, "No ResourcePool object is connected and the resource pool parameter is empty.%nThe resource units cannot be seized" },
		{ t, "Queue capacity:\t" },
		{ u, "The TimeMeasureStart object must be specified" },
		{ v, "The agent did not pass the corresponding TimeMeasureStart object" },
		{ w, "Time distribution:\n" },
		{ x, "The agent already passed this object; it must pass TimeMeasureEnd first" },
		{ y, "The map contains %d elements\n" },
		{ z, "The item being destroyed is not unregistered from the network: %s" },
		{ A, "The item entering network %s has not left %s" },
		{ B, "The group containing the animation guide shape must be persistent" },
		{ C, "Animator: %s" },
		{ D, "Animation guide polyline %s has no point with index %d where the item must be placed" },
		{ E, "This port can only be connected to another EnterpriseLibraryPort" },
		{ F, " [has %d resource units]" },
		{ G, " [contains %d agents]" },
		{ H, "The agent being destroyed holds %d unreleased resource units%nPool: %s..." },
		{ I, "The agent being destroyed holds %d unreleased network resource units%nPool: %s..." },
		{ J, " [ready]" },
		{ s, "NetworkResourceAccessPort can only be connected to NetworkResourcePoolPort" },
		{ a, ": NetworkResourcePoolPort can only be connected to NetworkResourceAccessPort" },
		{ b, "NetworkResourcePool can only be connected to one network object" },
		{ c, "OutPort can only be connected to InPort" },
		{ d, "InPort can only be connected to OutPort" },
		{ e, " [%d ready]" },
		{ f, "!!! Error: time spent in the port > 0" },
		{ g, "An agent cannot leave port %s at time %s / date %s (the current model time is %s).%nConsider increasing the capacity and/or throughput of the following objects, or use the pull protocol" },
		{ h, "ResourceAccessPort can only belong to a Seize or Release object" },
		{ i, "ResourceAccessPort can only be connected to ResourcePoolPort" },
		{ j, "This object can only be connected to one ResourcePool object" },
		{ k, "%s: ResourcePoolPort can only be connected to ResourceAccessPort" },
		{ l, "Resource unit of %s: %s, utilization: %s" },
		{ m, "busy" },
		{ n, "idle" },
		{ o, "Resource units of %s, aggregated: %d" },
		{ p, "Length" },
		{ q, "[Standard library] error: 3D libraries/jars are required but were not found!" },
		{ r, "The network storage aisle shape should not intersect the front/back entry nodes" },
		{ et, "This collection does not support modification through the iterator" },
		{ eu, "Preemption enabled" },
		{ ev, "Leave on timeout enabled" },
		{ ew, "Error: the Queue has option \"%s\" but its \"%s\" port is disconnected." },
		{ ex, "Error: port \"%s\" is connected but the Queue does not have option \"%s\" enabled. Please enable \"%2$s\" for this Queue in the editor." },
		{ ey, "Please see the help for more information" },
		{ eM, "Failed to locate the Resource Task Start block for the resource preparation task automatically. Specify such a block in the \"Define preparation tasks\" property of the Seize block. See the Seize article of the documentation for more information." },
		{ eN, "Block \"%s\" cannot be used in a resource preparation flowchart." },
		{ eO, "Make sure you use a Resource Task Start block at the start of the resource preparation flowchart. See the Resource Task Start article of the documentation for more information." },
		{ ez, "Parameter %s is not specified (null/blank)" },
		{ eA, "Parameter %s is null" },
		{ eB, "Parameter %s has an invalid value: %s" },
		{ eC, "The custom start time cannot be changed because some arrivals have already happened" },
		{ eD, "The restricted area object seems to produce agents: more agents left the area than entered it." },
		{ eE, "In port %s should be connected to at least one out port." },
		{ eF, "An agent cannot leave port %s: it is not connected." },
		{ eG, "Out port %s cannot be connected to more than one in port.%nCurrently it has at least two connections: %s and %s." },
		{ eH, "The agent cannot be reached (it is deep in the cell, behind other items): %s" },
		{ eI, "Agent %s does not hold the given resource %s" },
		{ eJ, "Agent %s is not currently located in any network node" },
		{ eK, "Agent %s cannot be in several flowcharts at this time. At least two flowchart blocks are in conflict: %s and %s" },
		{ eL, "Agent %s passed the block at once because an empty resource set is defined." },
		{ eP, "You cannot call remove() in the actions on seizing units." },
		{ eQ, "The movement distance cannot be obtained because agent [%s] is not in MoveTo block [%s]." },
		{ eR, " The movement distance of the agent cannot be obtained because block [%s] uses the \"Agent is: put (jump) to\" option." },
		{ eS, "Mean time to repair and mean time between failures cannot be calculated based on block %s for resource %s: only Downtime blocks of the \"Failure/repair\" type are used for these metrics." },
	};

	/**
	 * ListResourceBundle calls this when it first needs its lookup table and builds the table from
	 * the rows returned, so the rows must be complete by then; the contents field is set by its
	 * initialiser during construction, before any lookup can call this.
	 */
	@Override
	protected Object[][] getContents() {
		// Returns the field itself rather than a copy; nothing in this class changes the array
		// after construction.
		return contents;
	}

	/**
	 * The text of the key for the default locale with the arguments filled in; the key itself when
	 * no bundle has it.
	 */
	public static String format(String key, Object... args) {
		// Lookup order: the bundle family named by this class's full name, resolved for the
		// default locale, then its parent bundles down to this class; a key found nowhere leaves
		// the key string itself as the template.
		String template;
		// Both getBundle and getString throw MissingResourceException, so one catch covers a
		// missing bundle and a missing key alike. A null key is not covered: getString throws
		// NullPointerException, which passes through to the caller.
		try {
			// ResourceBundle.getBundle caches the bundles it loads, so repeated calls do not
			// reload this class; the default locale is read on each call, so a change of
			// Locale.getDefault takes effect for later messages.
			template = ResourceBundle.getBundle(Messages.class.getName()).getString(key);
		} catch (MissingResourceException e) {
			// Falling back to the key keeps error paths producing text even without a template:
			// format("UNKNOWN", x) returns "UNKNOWN", because that key contains no specifiers and
			// String.format ignores the unused argument.
			template = key;
		}
		// With no arguments the template is returned with each %n replaced and every other
		// specifier left raw, so format(OUT_PORT_NOT_CONNECTED) yields "%s is not connected";
		// String.format is skipped there because it would throw MissingFormatArgumentException on
		// the %s. With arguments, String.format handles %n itself and formats numbers in the
		// default format locale, so %g may print a comma as the decimal separator. Too few
		// arguments throw MissingFormatArgumentException, extra ones are ignored, and a null args
		// array throws NullPointerException at args.length.
		return args.length == 0 ? template.replace("%n", System.lineSeparator()) : String.format(template, args);
	}
}
