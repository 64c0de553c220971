/*
 * Reads a Vensim .mdl text file into an intermediate VensimModel of equations and sketch views,
 * then hands that model to MDLConverter to build the application model. parseVensimModel must run
 * before createMireMexModel, which throws while nothing has been read. The parsed model sits in a
 * field that the isActual queries share, and each of them answers false until a file has been
 * parsed. Each conversion starts a new log, which getLastLog then returns.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.Model;
import com.miremex.serialization.SerializationException;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.serialization.imports.mdl.MDLLoader;
import com.miremex.serialization.imports.mdl.ViewsArrangement;
import com.miremex.util.ProgressMonitor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;


/**
 * Reads a Vensim text model (.mdl): the equations, each "name = expression ~ units ~ comment |",
 * and the sketch after the "\\\---///" line, whose views ("*name") hold variables (type 10),
 * valves (11) and arrows (1) as comma separated fields.
 */
public class MDLLoaderImpl extends MDLLoader {

	/**
	 * The end marker is searched for only after the start marker, and a missing end marker lets
	 * the sketch run to the end of the text.
	 */
	private static final String SKETCH_START = "\\\\\\---///";
	private static final String SKETCH_END = "///---\\\\\\";

	private final MDLConverter converter = new MDLConverter();
	private MDLConverter.VensimModel vensimModel;
	/**
	 * Starts empty, so getLastLog returns a list even before any conversion.
	 */
	private List<ImportLogEntry> lastLog = new ArrayList<>();

	@Override
	public void parseVensimModel(String fileName, ProgressMonitor monitor) {
		String text;
		try {
			// The whole file is decoded as UTF-8, and an I/O failure is wrapped before the monitor
			// task begins.
			text = new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new SerializationException(e);
		}
		monitor.beginTask(fileName, 2);
		vensimModel = parse(text);
		monitor.worked(2);
	}

	/**
	 * @return what the text of a .mdl file holds
	 */
	static MDLConverter.VensimModel parse(String text) {
		MDLConverter.VensimModel model = new MDLConverter.VensimModel();
		// Removing carriage returns lets lines split on a newline alone, and a backslash before a
		// newline joins continued lines, so "a = b +\" followed by "c" on the next line becomes "a
		// = b +c".
		text = text.replace("\r", "").replace("\\\n", "");
		// Dropped so that the marker does not become part of the first equation's name.
		if (text.startsWith("{UTF-8}")) {
			text = text.substring("{UTF-8}".length());
		}
		int sketch = text.indexOf(SKETCH_START);
		String equations = sketch >= 0 ? text.substring(0, sketch) : text;
		boolean inMacro = false;
		// Equations end at "|". Chunks inside a macro are skipped until one holds ":END OF
		// MACRO:", and only the text after that marker is parsed; for example ":END OF MACRO: x =
		// 1 ~ ~" yields x.
		for (String chunk : equations.split("\\|")) {
			if (chunk.trim().startsWith(":MACRO:")) {
				inMacro = true;
			}
			if (inMacro) {
				int endOfMacro = chunk.indexOf(":END OF MACRO:");
				if (endOfMacro < 0) {
					continue;
				}
				inMacro = false;
				chunk = chunk.substring(endOfMacro + ":END OF MACRO:".length());
			}
			parseEquation(chunk, model);
		}
		if (sketch >= 0) {
			int end = text.indexOf(SKETCH_END, sketch);
			String[] lines = text.substring(sketch, end >= 0 ? end : text.length()).split("\n");
			MDLConverter.View view = null;
			for (String line : lines) {
				// A "*" line opens a new view, and lines before it, including the marker line
				// itself, are skipped because view is still null.
				if (line.startsWith("*")) {
					view = new MDLConverter.View(line.substring(1).trim());
					model.views.add(view);
				} else if (view != null) {
					parseSketchLine(line, view);
				}
			}
		}
		return model;
	}

	private static void parseEquation(String chunk, MDLConverter.VensimModel model) {
		// The -1 limit keeps empty trailing fields, so units stay in field 1 and the comment in
		// field 2 even when they are blank.
		String[] parts = chunk.split("~", -1);
		String definition = parts[0].trim();
		if (definition.isEmpty() || definition.startsWith("***") || definition.startsWith(":MACRO:")) {
			return;
		}
		MDLConverter.Equation equation = new MDLConverter.Equation();
		equation.units = parts.length > 1 ? parts[1].trim() : "";
		equation.comment = parts.length > 2 ? parts[2].trim() : "";
		int eq = definition.indexOf('=');
		int colon = definition.indexOf(':');
		// Without "=", "tbl( (0,0),(1,2) )" gives the lookup tbl with expression "( (0,0),(1,2)
		// )", and "Region: north, south" gives the range Region with expression ": north, south".
		if (eq < 0) {
			// a lookup table "name( [(x0,y0)-(x1,y1)], (x,y), ... )" or a subscript range "name: a, b"
			int paren = definition.indexOf('(');
			equation.name = (paren > 0 ? definition.substring(0, paren) : colon > 0 ? definition.substring(0, colon) : definition).trim();
			equation.kind = paren > 0 ? MDLConverter.Kind.LOOKUP : MDLConverter.Kind.SUBSCRIPT_RANGE;
			equation.expression = definition.substring(equation.name.length()).trim();
		} else {
			equation.name = definition.substring(0, eq).trim();
			equation.expression = definition.substring(eq + 1).trim().replaceAll("\\s+", " ");
			// Checked before INTEG, so "Stock[r] = INTEG(in, 0)" counts as SUBSCRIPTED, not STOCK.
			if (equation.name.contains("[")) {
				equation.kind = MDLConverter.Kind.SUBSCRIPTED;
			} else if (equation.expression.regionMatches(true, 0, "INTEG", 0, 5)
					&& equation.expression.substring(5).trim().startsWith("(")) {
				// The prefix is matched in any case and may be followed by spaces, so "integ (in -
				// out, 0)" is a stock while "INTEGER(x)" stays AUX because "ER(x)" does not start
				// with "(".
				equation.kind = MDLConverter.Kind.STOCK;
			} else {
				equation.kind = MDLConverter.Kind.AUX;
			}
		}
		equation.name = MDLConverter.unquote(equation.name.replaceAll("\\s+", " "));
		model.equations.add(equation);
	}

	private static void parseSketchLine(String line, MDLConverter.View view) {
		// A line of exactly four fields passes this check but fails at f[4] for types 10 to 12,
		// and the catch below drops it.
		String[] f = line.split(",", -1);
		if (f.length < 4) {
			return;
		}
		try {
			switch (f[0].trim()) {
			case "10":
			case "11":
			case "12": {
				MDLConverter.SketchItem item = new MDLConverter.SketchItem();
				item.type = Integer.parseInt(f[0].trim());
				item.id = Integer.parseInt(f[1].trim());
				item.name = MDLConverter.unquote(f[2].trim().replaceAll("\\s+", " "));
				item.x = Double.parseDouble(f[3].trim());
				item.y = Double.parseDouble(f[4].trim());
				view.items.add(item);
				break;
			}
			case "1": {
				MDLConverter.Arrow arrow = new MDLConverter.Arrow();
				arrow.from = Integer.parseInt(f[2].trim());
				arrow.to = Integer.parseInt(f[3].trim());
				// An arrow counts as a pipe only when field 7 is 22. Its colour comes from field
				// 11, or is empty on a shorter line.
				arrow.pipe = f.length > 7 && "22".equals(f[7].trim());
				arrow.color = f.length > 11 ? f[11].trim() : "";
				view.arrows.add(arrow);
				break;
			}
			default:
				break;
			}
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			// a line of another kind of sketch object: nothing to import
		}
	}

	@Override
	public Model createMireMexModel(String modelName, String processDir, ProgressMonitor monitor) {
		if (vensimModel == null) {
			throw new SerializationException("No Vensim model has been read");
		}
		// A new list replaces the old one, so a list taken earlier from getLastLog keeps the
		// earlier run's entries.
		lastLog = new ArrayList<>();
		monitor.beginTask(modelName, 1);
		Model model = converter.convert(vensimModel, modelName, processDir, lastLog);
		monitor.worked(1);
		return model;
	}

	@Override
	public List<ImportLogEntry> getLastLog() {
		return lastLog;
	}

	@Override
	public boolean isActualAddViewNavigationButtons() {
		// Answers true only when the file has more than one view.
		return vensimModel != null && vensimModel.views.size() > 1;
	}

	@Override
	public boolean isActualCapitalizeFirstLetterOfSubscript() {
		return vensimModel != null && vensimModel.equations.stream().anyMatch(e -> e.kind == MDLConverter.Kind.SUBSCRIPT_RANGE);
	}

	@Override
	public boolean isActualViewsArrangement(ViewsArrangement viewsArrangement) {
		// Ignores the arrangement it is given and, like the navigation check, needs more than one
		// view.
		return vensimModel != null && vensimModel.views.size() > 1;
	}

	@Override
	public boolean isActualResetDefaultArrowColors() {
		// Answers true when at least one arrow in any view has a colour that parseColor accepts.
		return vensimModel != null && vensimModel.views.stream()
				.flatMap(v -> v.arrows.stream()).anyMatch(a -> MDLConverter.parseColor(a.color) != null);
	}

	@Override
	protected MDLConverter getConverter() {
		return converter;
	}
}
