/*
 * Turns a parsed Vensim model into a model with one agent type and its simulation experiment.
 * convert maps every equation name to a Java identifier and finds the flows from the stocks' INTEG
 * rates. It then creates one element per convertible equation, connects each flow to its stocks,
 * and lays the sketch views out as view areas with links and optional buttons. The setters take
 * effect only if called before convert, since they shape identifiers, formulas, coordinates and
 * link colours.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.controls.Button;
import com.miremex.objectmodel.elements.graphical.shapes.ViewArea;
import com.miremex.objectmodel.elements.graphical.variables.AbstractFormulaVariable;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.EquationStyleEnum;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.serialization.imports.mdl.ViewsArrangement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a model from a Vensim model read by {@link MDLLoaderImpl}: one agent type "Main" with a
 * stock for each INTEG equation, a flow for each variable that stocks add or subtract, an auxiliary
 * variable for every other equation, links along the sketch arrows, and a view area for each view
 * of the sketch, laid out as the options say.
 */
public class MDLConverter {

	/**
	 * LOOKUP, SUBSCRIPTED and SUBSCRIPT_RANGE equations are logged and skipped by convert; only
	 * STOCK and AUX equations become elements.
	 */
	enum Kind { STOCK, AUX, LOOKUP, SUBSCRIPTED, SUBSCRIPT_RANGE }

	static class Equation {
		String name;
		String expression;
		String units;
		String comment;
		Kind kind;
	}

	/**
	 * Only items of type 10 position an element; an item of type 11 takes the name of the item
	 * right after it.
	 */
	static class SketchItem {
		int type;
		int id;
		String name;
		double x;
		double y;
	}

	/**
	 * from and to are item ids within the same view; pipe arrows never become links.
	 */
	static class Arrow {
		int from;
		int to;
		boolean pipe;
		String color;
	}

	static class View {
		final String name;
		final List<SketchItem> items = new ArrayList<>();
		final List<Arrow> arrows = new ArrayList<>();

		View(String name) {
			this.name = name;
		}
	}

	static class VensimModel {
		final List<Equation> equations = new ArrayList<>();
		final List<View> views = new ArrayList<>();
	}

	/** The simulation settings of a Vensim model: they configure its run, they are no variables. */
	private static final List<String> CONTROL_NAMES = List.of("INITIAL TIME", "FINAL TIME", "TIME STEP", "SAVEPER");

	/**
	 * Added to the largest x and y of a view's items to size every view cell.
	 */
	private static final double VIEW_MARGIN = 50;

	private boolean addViewNavigationButtons;
	private int alignToGrid;
	private boolean camelCaseSpaces;
	private boolean capitalizeFirstLetterOfSubscript;
	private int maxLineLength;
	private boolean resetDefaultArrowColors;
	private ViewsArrangement viewsArrangement = ViewsArrangement.VERTICAL;

	public void setAddViewNavigationButtons(boolean addViewNavigationButtons) {
		this.addViewNavigationButtons = addViewNavigationButtons;
	}

	/**
	 * @param gridStep the step coordinates are rounded to; 0 keeps them as they are
	 */
	public void setAlignToGrid(int gridStep) {
		this.alignToGrid = gridStep;
	}

	public void setCamelCaseSpaces(boolean camelCaseSpaces) {
		this.camelCaseSpaces = camelCaseSpaces;
	}

	public void setCapitalizeFirstLetterOfSubscript(boolean capitalizeFirstLetterOfSubscript) {
		this.capitalizeFirstLetterOfSubscript = capitalizeFirstLetterOfSubscript;
	}

	/**
	 * @param maxLineLength the length formulas are broken at, at a space; 0 keeps them on one line
	 */
	public void setMaxLineLength(int maxLineLength) {
		this.maxLineLength = maxLineLength;
	}

	public void setResetDefaultArrowColors(boolean resetDefaultArrowColors) {
		this.resetDefaultArrowColors = resetDefaultArrowColors;
	}

	public void setViewsArrangement(ViewsArrangement viewsArrangement) {
		this.viewsArrangement = viewsArrangement;
	}

	Model convert(VensimModel vensim, String modelName, String processDir, List<ImportLogEntry> log) {
		Model model = new Model();
		model.setName(modelName);
		// Package names always get underscores for spaces, whatever camelCaseSpaces says, and are
		// lower-cased: "Bass Diffusion" gives "bass_diffusion".
		model.setJavaPackageName(toIdentifier(modelName, true).toLowerCase(Locale.ROOT));
		model.setModelFolder(processDir);
		ActiveObjectClass main = new ActiveObjectClass();
		main.setName("Main");
		model.addModelElement(main);
		SimulationExperiment simulation = new SimulationExperiment();
		simulation.setName("Simulation");
		simulation.setActiveObjectClass(main);
		model.addModelElement(simulation);

		// Built for every equation, including those skipped below, so references to them are still
		// renamed inside other formulas.
		Map<String, String> identifiers = new LinkedHashMap<>();
		for (Equation equation : vensim.equations) {
			identifiers.put(equation.name, toIdentifier(equation.name, false));
		}
		Map<String, Equation> flows = findFlows(vensim, log, model);
		Map<String, AbstractGraphicalElement> elements = new HashMap<>();
		for (Equation equation : vensim.equations) {
			// Simulation settings are only logged with their value, such as "FINAL TIME = 100",
			// and become no element.
			if (CONTROL_NAMES.contains(equation.name.toUpperCase(Locale.ROOT))) {
				log.add(new ImportLogEntry(model, LogSeverity.INFO, equation.name + " = " + equation.expression));
				continue;
			}
			if (equation.kind == Kind.LOOKUP || equation.kind == Kind.SUBSCRIPTED || equation.kind == Kind.SUBSCRIPT_RANGE) {
				log.add(new ImportLogEntry(model, LogSeverity.WARNING,
						"Not imported (lookups and subscripts are not converted): " + equation.name));
				continue;
			}
			// An AUX equation that some stock's rate adds or subtracts becomes a Flow; any other
			// becomes an auxiliary variable.
			AbstractGraphicalElement element = equation.kind == Kind.STOCK ? createStock(equation, identifiers, flows.keySet())
					: createFormulaVariable(flows.containsKey(equation.name) ? new Flow() : new AuxVariable(), equation, identifiers);
			element.setName(identifiers.get(equation.name));
			element.setDescription(equation.comment);
			element.setLabel(new Label(0, -15));
			main.addModelElement(element);
			elements.put(equation.name, element);
		}
		// Runs after all elements exist, since a flow's ends are stock elements; an end with no
		// stock is set to null.
		for (Map.Entry<String, Equation> flow : flows.entrySet()) {
			Flow element = (Flow) elements.get(flow.getKey());
			if (element != null) {
				String[] ends = flowEnds(vensim, flow.getKey());
				element.setSource((IConnectable) elements.get(ends[0]));
				element.setTarget((IConnectable) elements.get(ends[1]));
			}
		}
		placeViews(vensim, main, elements, identifiers);
		return model;
	}

	/**
	 * The rate is the first INTEG argument and the initial value the second, "0" when absent. The
	 * stock is classic only if every signed term names a flow: "births - deaths" is classic,
	 * "births - 0.1 * stock" custom.
	 */
	private StockVariable createStock(Equation equation, Map<String, String> identifiers, Set<String> flows) {
		StockVariable stock = new StockVariable();
		List<String> arguments = splitArguments(equation.expression.substring(equation.expression.indexOf('(') + 1,
				equation.expression.lastIndexOf(')')));
		String rate = arguments.get(0);
		boolean classic = true;
		for (String term : splitTerms(rate)) {
			classic &= flows.contains(unquote(term.substring(1).trim()));
		}
		stock.setEquationStyle(classic ? EquationStyleEnum.classic : EquationStyleEnum.custom);
		stock.setExpression(convertExpression(rate, identifiers));
		stock.setInitialValue(arguments.size() > 1 ? convertExpression(arguments.get(1), identifiers) : "0");
		return stock;
	}

	private AbstractGraphicalElement createFormulaVariable(AbstractFormulaVariable variable, Equation equation, Map<String, String> identifiers) {
		variable.setFormula(wrap(convertExpression(equation.expression, identifiers)));
		// Only a bare number such as "12", "-3.5" or "2e3" marks the variable constant; the Vensim
		// text is tested, not the converted formula.
		variable.setConstant(equation.expression.matches("[-+]?[0-9.]+([eE][-+]?[0-9]+)?"));
		return variable;
	}

	/**
	 * @return the variables that an INTEG equation adds to its stock or subtracts from it, by name
	 */
	private static Map<String, Equation> findFlows(VensimModel vensim, List<ImportLogEntry> log, Model model) {
		Map<String, Equation> byName = new HashMap<>();
		vensim.equations.forEach(e -> byName.put(e.name, e));
		Map<String, Equation> flows = new LinkedHashMap<>();
		for (Equation stock : vensim.equations) {
			if (stock.kind != Kind.STOCK) {
				continue;
			}
			// The text after the first "(" is passed whole, because splitArguments stops at the
			// unmatched closing parenthesis of INTEG.
			String rate = splitArguments(stock.expression.substring(stock.expression.indexOf('(') + 1)).get(0);
			for (String term : splitTerms(rate)) {
				Equation flow = byName.get(unquote(term.substring(1).trim()));
				// Only AUX equations count, so a stock named in another stock's rate is never made
				// a flow.
				if (flow != null && flow.kind == Kind.AUX) {
					flows.put(flow.name, flow);
				}
			}
		}
		return flows;
	}

	/**
	 * @return the stock a flow leaves (where it is subtracted) and the one it enters (where it is
	 *         added); null where there is none
	 */
	private static String[] flowEnds(VensimModel vensim, String flow) {
		String[] ends = new String[2];
		for (Equation stock : vensim.equations) {
			if (stock.kind == Kind.STOCK) {
				String rate = splitArguments(stock.expression.substring(stock.expression.indexOf('(') + 1)).get(0);
				for (String term : splitTerms(rate)) {
					if (flow.equals(unquote(term.substring(1).trim()))) {
						// A flow subtracted from a stock leaves it (end 0), one added enters it
						// (end 1); when several stocks do so, the last in equation order wins.
						ends[term.charAt(0) == '-' ? 0 : 1] = stock.name;
					}
				}
			}
		}
		return ends;
	}

	private void placeViews(VensimModel vensim, ActiveObjectClass main, Map<String, AbstractGraphicalElement> elements,
			Map<String, String> identifiers) {
		// HORIZONTAL puts all views in one row, VERTICAL in one column, any other value a
		// near-square grid: 5 views give 3 columns, so view 4 (from 0) lands in column 1, row 1.
		int columns = viewsArrangement == ViewsArrangement.HORIZONTAL ? vensim.views.size()
				: viewsArrangement == ViewsArrangement.VERTICAL ? 1 : (int) Math.ceil(Math.sqrt(vensim.views.size()));
		double cellWidth = 0;
		double cellHeight = 0;
		for (View view : vensim.views) {
			// All cells share one size, the largest extent over all views plus the margin; a view
			// without items counts as 0.
			cellWidth = Math.max(cellWidth, view.items.stream().mapToDouble(i -> i.x).max().orElse(0) + VIEW_MARGIN);
			cellHeight = Math.max(cellHeight, view.items.stream().mapToDouble(i -> i.y).max().orElse(0) + VIEW_MARGIN);
		}
		List<ViewArea> areas = new ArrayList<>();
		Set<AbstractGraphicalElement> placed = new HashSet<>();
		for (int v = 0; v < vensim.views.size(); v++) {
			View view = vensim.views.get(v);
			// The cell offset is added to each item's sketch coordinates, so every view keeps its
			// own layout inside its cell.
			double dx = (v % Math.max(columns, 1)) * cellWidth;
			double dy = (v / Math.max(columns, 1)) * cellHeight;
			ViewArea area = new ViewArea();
			area.setName("view" + (v + 1));
			area.setTitle(view.name);
			area.setX(dx);
			area.setY(dy);
			area.setWidth(cellWidth);
			area.setHeight(cellHeight);
			main.addModelElement(area);
			areas.add(area);
			Map<Integer, AbstractGraphicalElement> byId = new HashMap<>();
			for (int i = 0; i < view.items.size(); i++) {
				SketchItem item = view.items.get(i);
				// a valve stands for the flow named by the variable right after it
				String name = item.type == 11 && i + 1 < view.items.size() ? view.items.get(i + 1).name : item.name;
				AbstractGraphicalElement element = elements.get(name);
				if (element == null) {
					continue;
				}
				byId.put(item.id, element);
				// The placed set lets an element's first placement win; later views showing it
				// again only map its id for arrows.
				if (item.type == 10 && placed.add(element)) {
					element.setX(align(item.x + dx));
					element.setY(align(item.y + dy));
				}
			}
			for (Arrow arrow : view.arrows) {
				AbstractGraphicalElement from = byId.get(arrow.from);
				AbstractGraphicalElement to = byId.get(arrow.to);
				// A link is made only where the target's code names the source, so arrows without
				// a matching reference are dropped, as are pipes, self-arrows and arrows to
				// unknown items.
				if (arrow.pipe || from == null || to == null || from == to || !mentions(to, from.getName())) {
					continue;
				}
				Link link = Link.createInstance((IConnectable) from, (IConnectable) to);
				link.setLabel(new Label(link));
				ModelUtilities.setupLinkCoordinates(link);
				Integer color = parseColor(arrow.color);
				// With resetDefaultArrowColors set every link keeps the default colour; otherwise
				// a parsed sketch colour is applied.
				if (color != null && !resetDefaultArrowColors) {
					link.setColor(color);
				}
				main.addModelElement(link);
			}
		}
		// Each area gets a row of buttons to every other area, 110 apart and 10 in from its
		// corner: 3 areas give 6 buttons.
		if (addViewNavigationButtons && areas.size() > 1) {
			for (ViewArea area : areas) {
				double x = area.getX() + 10;
				for (ViewArea target : areas) {
					if (target != area) {
						Button button = new Button();
						button.setName("to_" + target.getName() + "_from_" + area.getName());
						button.setLabelText(target.getTitle());
						button.setActionCode(target.getName() + ".navigateTo();");
						button.setX(x);
						button.setY(area.getY() + 10);
						x += 110;
						main.addModelElement(button);
					}
				}
			}
		}
	}

	private static boolean mentions(AbstractGraphicalElement element, String identifier) {
		// A stock is searched in its rate and initial value, a formula variable in its formula,
		// any other element nowhere; word boundaries stop "rate" matching inside "birth_rate".
		String code = element instanceof StockVariable stock ? stock.getExpression() + " " + stock.getInitialValue()
				: element instanceof AbstractFormulaVariable variable ? variable.getFormula() : "";
		return code != null && Pattern.compile("\\b" + Pattern.quote(identifier) + "\\b").matcher(code).find();
	}

	private double align(double coordinate) {
		// Rounds to the nearest multiple of the step, halves up: with step 10, 123 gives 120 and
		// 125 gives 130.
		return alignToGrid > 0 ? Math.round(coordinate / alignToGrid) * (double) alignToGrid : coordinate;
	}

	/**
	 * @return a Java name for a Vensim name: spaces and other characters a name can't hold become
	 *         "_", or with camel case set the letter after a space becomes upper case
	 */
	String toIdentifier(String name, boolean forPackage) {
		StringBuilder b = new StringBuilder();
		boolean upper = false;
		for (char c : name.trim().toCharArray()) {
			// Underscores count as spaces, so with camel case "birth_rate" and "birth rate" both
			// give "birthRate", and without it both give "birth_rate".
			if (c == ' ' || c == '_') {
				if (camelCaseSpaces && !forPackage) {
					upper = true;
				} else {
					b.append('_');
				}
			} else if (Character.isJavaIdentifierPart(c)) {
				b.append(upper ? Character.toUpperCase(c) : c);
				upper = false;
			} else {
				b.append('_');
			}
		}
		// A first character that can't start a Java name gets "_" before it: "3 stocks" gives
		// "_3_stocks", and an empty name gives "_".
		if (b.length() == 0 || !Character.isJavaIdentifierStart(b.charAt(0))) {
			b.insert(0, '_');
		}
		return b.toString();
	}

	/**
	 * Rewrites a Vensim expression in Java: names become the variables' names, IF THEN ELSE a
	 * conditional, :AND:/:OR:/:NOT: and comparisons the Java operators, the functions the Java ones.
	 */
	String convertExpression(String expression, Map<String, String> identifiers) {
		String result = expression.trim();
		List<String> names = new ArrayList<>(identifiers.keySet());
		// Longest names go first, so "birth rate" is rewritten before a shorter name such as
		// "rate" can take part of it.
		names.sort(Comparator.comparingInt(String::length).reversed());
		for (String name : names) {
			// Matches the quoted name, or the bare name not touching word characters, with any
			// whitespace run standing for each space and case ignored.
			String pattern = "\"" + Pattern.quote(name) + "\"|(?<![\\w])" + Pattern.quote(name).replace(" ", "\\E\\s+\\Q") + "(?![\\w])";
			result = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(result).replaceAll(Matcher.quoteReplacement(identifiers.get(name)));
		}
		// "<>" becomes "!=" before the "=" step, whose lookarounds then leave "!=", "<=", ">=" and
		// "==" alone while "a = b" becomes "a == b".
		result = result.replaceAll("(?i):AND:", "&&").replaceAll("(?i):OR:", "||").replaceAll("(?i):NOT:", "!")
				.replace("<>", "!=").replaceAll("(?<![<>=!])=(?!=)", "==")
				.replaceAll("(?i)\\bTime\\b", "time()");
		for (String[] function : new String[][] { { "MIN", "min" }, { "MAX", "max" }, { "ABS", "abs" }, { "EXP", "exp" },
				{ "LN", "log" }, { "SQRT", "sqrt" }, { "SIN", "sin" }, { "COS", "cos" }, { "TAN", "tan" } }) {
			result = result.replaceAll("(?i)\\b" + function[0] + "\\s*\\(", function[1] + "(");
		}
		return convertIfThenElse(result);
	}

	private static String convertIfThenElse(String expression) {
		Matcher m = Pattern.compile("(?i)IF\\s+THEN\\s+ELSE\\s*\\(").matcher(expression);
		if (!m.find()) {
			return expression;
		}
		int close = matchingParenthesis(expression, m.end() - 1);
		List<String> arguments = splitArguments(expression.substring(m.end(), close));
		// Only a call with exactly 3 arguments becomes a conditional, each argument converted
		// again for nesting: "IF THEN ELSE(a > 0, 1, 0)" gives "(a > 0 ? 1 : 0)"; other calls stay
		// as written.
		String conditional = arguments.size() == 3 ? "(" + convertIfThenElse(arguments.get(0).trim()) + " ? "
				+ convertIfThenElse(arguments.get(1).trim()) + " : " + convertIfThenElse(arguments.get(2).trim()) + ")"
				: expression.substring(m.start(), close + 1);
		// The text after the call is converted too, so every call in the expression is handled.
		return expression.substring(0, m.start()) + conditional + convertIfThenElse(expression.substring(close + 1));
	}

	private static int matchingParenthesis(String text, int open) {
		int depth = 0;
		for (int i = open; i < text.length(); i++) {
			if (text.charAt(i) == '(') {
				depth++;
			} else if (text.charAt(i) == ')' && --depth == 0) {
				return i;
			}
		}
		// Unbalanced text yields the last index, so the call is taken to run to the end.
		return text.length() - 1;
	}

	/**
	 * @return the arguments of a call at the top level of the text, up to its closing parenthesis
	 */
	static List<String> splitArguments(String text) {
		List<String> arguments = new ArrayList<>();
		int depth = 0;
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				// The first closing parenthesis at depth 0 ends the list: "a - b, 10) + c" gives
				// "a - b" and "10"; empty text gives one empty argument.
				if (depth-- == 0) {
					text = text.substring(0, i);
					break;
				}
			} else if (c == ',' && depth == 0) {
				arguments.add(text.substring(start, i).trim());
				start = i + 1;
			}
		}
		arguments.add(text.substring(start).trim());
		return arguments;
	}

	/**
	 * @return the terms added and subtracted at the top level of the expression, each with its sign
	 */
	static List<String> splitTerms(String expression) {
		List<String> terms = new ArrayList<>();
		int depth = 0;
		// The first term starts with an implied "+", so every term carries its sign as its first
		// character, which callers strip: "births - deaths" gives "+births " and "- deaths".
		StringBuilder term = new StringBuilder("+");
		for (char c : expression.trim().toCharArray()) {
			if ((c == '+' || c == '-') && depth == 0) {
				// A sign at the very start, as in "-x", replaces the implied "+" instead of adding
				// an empty term.
				if (term.length() > 1) {
					terms.add(term.toString());
				}
				term = new StringBuilder().append(c);
			} else {
				depth += c == '(' ? 1 : c == ')' ? -1 : 0;
				term.append(c);
			}
		}
		if (term.length() > 1) {
			terms.add(term.toString());
		}
		return terms;
	}

	private String wrap(String formula) {
		if (maxLineLength <= 0 || formula.length() <= maxLineLength) {
			return formula;
		}
		StringBuilder b = new StringBuilder();
		int lineStart = 0;
		for (String word : formula.split(" ")) {
			// Greedy breaking: the trailing space becomes a newline when the next word would pass
			// the limit on a non-empty line, so an overlong word still gets its own line.
			if (b.length() - lineStart + word.length() > maxLineLength && b.length() > lineStart) {
				b.setLength(b.length() - 1);
				b.append('\n');
				lineStart = b.length();
			}
			b.append(word).append(' ');
		}
		return b.toString().trim();
	}

	static String unquote(String name) {
		// Removes one pair of enclosing double quotes; a lone quote is kept.
		return name.length() > 1 && name.startsWith("\"") && name.endsWith("\"") ? name.substring(1, name.length() - 1) : name;
	}

	/**
	 * @return the ARGB colour of a sketch colour "r-g-b", null for the default colour "-1--1--1"
	 */
	static Integer parseColor(String color) {
		Matcher m = Pattern.compile("(\\d+)-(\\d+)-(\\d+)").matcher(color == null ? "" : color);
		// Opaque alpha is added to the three parts: "255-0-0" gives 0xFFFF0000, while "-1--1--1"
		// and null don't match and give null.
		return m.matches() ? 0xFF000000 | Integer.parseInt(m.group(1)) << 16 | Integer.parseInt(m.group(2)) << 8
				| Integer.parseInt(m.group(3)) : null;
	}
}
