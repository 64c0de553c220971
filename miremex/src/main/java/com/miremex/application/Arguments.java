/*
 * Turns the launcher's command-line tokens, or one '|'-separated string, into one of four launch
 * modes: a runtime user agent, a silent export of models and their experiments, a run of one model
 * experiment, or a plain list of model files to open. Both constructors lead into parseArguments,
 * which uses the shared commons-cli Options and fills only the fields of the mode it picks. The
 * getters expose the result. toPreferenceString writes it back in the same '|'-separated form that
 * the String constructor splits, so the arguments can be stored and parsed again.
 */
package com.miremex.application;

import com.miremex.externalalp.ExternalAlpUtils;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.SneakyThrows;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

//---------------------------------------------------------------------------------------------------------------------
// Arguments parsing
//---------------------------------------------------------------------------------------------------------------------

public class Arguments {

	/**
	 * Set only in -r mode, together with experimentToRun; both stay null otherwise.
	 */
	private String modelToRun;
	private String experimentToRun;
	private boolean silentExport;
	/**
	 * Empty unless -o was given and the folder exists or could be created; it is reset to empty
	 * before either folder failure is thrown.
	 */
	private Optional<String> customExportFolder = Optional.empty();
	private Collection<String> fileNames;
	/**
	 * Initialised through buildOptions while the field is still null, so the set is built here
	 * once and parseArguments gets the same cached instance.
	 */
	private static Options options = buildOptions();
	private static String parseErrorMessage = "Agruments for parsing has error in path to alp file";
	private Optional<String> userAgent = Optional.empty();
	/**
	 * Maps each model file name to the experiment names to export for it, in insertion order;
	 * filled only in -e mode.
	 */
	private Map<String, List<String>> exportData;

	@SneakyThrows
	public Arguments(Object input) {
		fileNames = new LinkedList<>();
		exportData = new LinkedHashMap<>();
		if (input instanceof String[]) {
			String[] arguments = (String[])input;
			// No tokens, or an empty first token, leaves every mode unset: no files, no export and
			// no run.
			if (arguments.length == 0 || StringUtilities.isEmpty(arguments[0])) {
				return;
			} else {
				parseArguments(arguments);
			}
		} else {
			// Anything other than a String[] is rejected; @SneakyThrows lets this checked
			// exception leave the constructor undeclared.
			throw new Exception("Input object not a String");
		}
	}

	public Arguments(String str) {
		// Splits on '|', so a string produced by toPreferenceString, e.g. "-r|m.alp|Sim", becomes
		// the tokens -r, m.alp and Sim.
		this(str.split("\\|"));
	}

	@SneakyThrows
	private void parseArguments(String[] input) {
		Options options = buildOptions();

		CommandLineParser parser = new DefaultParser();
		CommandLine cmd = null;

		try {
			cmd = parser.parse(options, input);
		} catch (ParseException e) {
			throw new ParseException("Can't parse command line arguments: " + e.getMessage());
		}

		// Modes are checked in this order and only the first match is applied, so -rtua wins over
		// -e and -e over -r; without any of them the positional tokens are taken as model files.
		if (cmd.hasOption("rtua")) {
            userAgent = Optional.ofNullable(cmd.getOptionValue("rtua"));
        } else if (cmd.hasOption("e")) {
			silentExport = true;

			if (cmd.hasOption("o")) {
				// Quotes are removed anywhere in the value, and a folder that does not exist is
				// created together with its parents.
				customExportFolder = Optional.ofNullable(stripQuotes(cmd.getOptionValue("o")));

                File customExportFolderFile = new File(customExportFolder.orElseThrow(() -> new Exception(parseErrorMessage)));
                if (!customExportFolderFile.exists() && !customExportFolderFile.mkdirs()) {
                    customExportFolder = Optional.empty();
                    throw new Exception("Can't create custom model folder at " + customExportFolderFile.toString());
                }

                if (!customExportFolderFile.isDirectory()) {
                    customExportFolder = Optional.empty();
                    throw new Exception("Output path " + customExportFolderFile.toString() + " isn't a directory");
                }
			}

			// The positional tokens after the options are the export entries; if none of them
			// names an .alp or .alpx file, the whole parse fails.
			this.exportData = parseExportData(cmd.getArgs());
			if (this.exportData.isEmpty()) { throw new Exception(parseErrorMessage); }
		} else if (cmd.hasOption("r")) {
			final String[] values = cmd.getOptionValues("r");
			// -r takes both of its values (model, experiment) from the option itself, so any extra
			// positional token is an error.
			if (cmd.getArgs().length != 0){
				throw new Exception("Unsupported number of arguments for -r");
			} else {
				// The model path must start with "alp:" or name an existing model file.
				if (isValidModelPath(values[0])) {
					modelToRun = values[0];
				} else {
					throw new Exception(parseErrorMessage);
				}

				if (StringUtilities.isEmpty(values[1])) {
					throw new Exception("Empty experiment name parameter");
				} else {
					experimentToRun = values[1];
				}
			}
		} else {
			// Default mode: the positional tokens are model files to open; collectModelFiles
			// decides which of them are kept.
			this.fileNames = collectModelFiles(cmd.getArgs());
		}
	}

	/**
	 * Splits each entry at its last ".alp:" or ".alpx:" into a file name and a comma list of
	 * experiments. For example, "C:/m/Model.alp: Exp1, ,Exp2" gives the file "C:/m/Model.alp" with
	 * [Exp1, Exp2], and the blank item is dropped. For "m.alpx:A" the ".alp:" search fails and the
	 * token does not end in .alp, so the second pass finds ".alpx:" and yields "m.alpx" with [A].
	 * A token with neither extension is skipped, a name without ':' maps to an empty list, and
	 * repeated names merge their lists in order.
	 */
	private Map<String, List<String>> parseExportData(String[] allInput) throws ParseException {
		final Map<String, List<String>> exportData = new LinkedHashMap<>();
		for (String input: allInput) {

			int endIndex;
			// Length of ".alp", so the cut keeps the extension; it becomes 5 for ".alpx".
			int extensionLength = 4;
			String fileName;
			endIndex = input.trim().toLowerCase().lastIndexOf(".alp:");
			if (endIndex == -1) {
				fileName = input;
			} else {
				fileName = input.substring(0, endIndex + extensionLength);
			}

			if (!StringUtilities.endsWithIgnoreCase(fileName, ".alp")) {
				extensionLength = 5;
				endIndex = input.trim().toLowerCase().lastIndexOf(".alpx:");
				if (endIndex == -1) {
					fileName = input;
				} else {
					fileName = input.substring(0, endIndex + extensionLength);
				}

				if (!StringUtilities.endsWithIgnoreCase(fileName, ".alpx")) {
					continue;
				}
			}

			final List<String> experiments;

			if (endIndex == -1) {
				experiments = Collections.emptyList();
			} else {
				// skip the extension and the ':' separator
				experiments = Stream.of(input.substring(endIndex + extensionLength + 1).split(","))
							.map(String::trim)
							.filter(s -> !s.isEmpty())
							.collect(Collectors.toList());
				// A ':' followed only by commas or blanks is an error rather than an empty list.
				if (experiments.isEmpty()) {
					throw new ParseException("No experiments name in command: " + input);
				}
			}

			exportData
					.computeIfAbsent(fileName, s -> new ArrayList<>())
					.addAll(experiments);
		}
		return exportData;
	}

	/**
	 * Builds the option set once and caches it in the static field: -e is a flag, -o and -rtua
	 * take one value, and -r takes exactly two; the descriptions are left empty.
	 */
	private static Options buildOptions() {
		if (options == null) {
			options = new Options();

			Option exportOption = new Option("e", "export", false, "");
			options.addOption(exportOption);

			Option outputFolderOpt = new Option("o", "output", true, "");
			options.addOption(outputFolderOpt);

			Option option = new Option("r", "run", true, "");
			option.setArgs(2);
			options.addOption(option);

			Option runtimeUserAgentOpt = new Option("rtua", "runtimeuseragent", true, "");
			runtimeUserAgentOpt.setArgs(1);
			options.addOption(runtimeUserAgentOpt);
		}

		return options;
	}

	public Collection<String> getFileNames() {
		// In export mode the file names are the export map's keys, returned as a new list;
		// otherwise they are the list from the plain mode.
		return silentExport ? new ArrayList<>(this.exportData.keySet()) : fileNames;
	}

	/**
	 * Serialises the parsed state in the format the String constructor splits. Export gives
	 * "-e|-o|out|a.alp:E1,E2|b.alp", where a file with no experiments gets no ':' part. Plain mode
	 * joins the files with '|'. Otherwise the result is "-r|model|experiment" when both are set,
	 * or an empty string.
	 */
	public String toPreferenceString() {
		if (getFileNames().size() > 0) {
			if (silentExport) {
				StringBuilder sb = new StringBuilder();
				sb.append("-e");
				if (customExportFolder.isPresent()) {
					sb.append("|-o|");
					sb.append(customExportFolder.get());
				}
				for (Map.Entry<String, List<String>> entry: exportData.entrySet()) {
					sb.append("|").append(entry.getKey());
					if (entry.getValue().isEmpty()) { continue; }

					sb.append(":");
					sb.append(entry.getValue().stream().collect(Collectors.joining(",")));
				}

				return sb.toString();
			} else {
				return getFileNames().stream().collect(Collectors.joining("|"));
			}
		} else {
			return modelToRun != null && experimentToRun != null ? String.format("%s|%s|%s","-r", modelToRun, experimentToRun) : "";
		}
	}

	public String getModelToRun() {
		return modelToRun;
	}

	public String getExperimentToRun() {
		return experimentToRun;
	}

	public boolean isSilentExport() {
		return silentExport;
	}

	public Optional<String> getCustomExportFolder() {
		return customExportFolder;
	}

	/**
	 * True only when -rtua was the chosen mode and its value was non-null.
	 */
	public boolean isUserAgent() {
		return userAgent.isPresent();
	}

	public String getUserAgent() {
		return userAgent.orElse("");
	}

	public Map<String, List<String>> getExportData() {
		return exportData;
	}

	/**
	 * Removes every double quote, not only surrounding ones.
	 */
	private String stripQuotes(String input) {
		return input.replace("\"", "");
	}

	private boolean isValidModelPath(String path) {
    	// Paths with the "alp:" prefix are accepted without any file check.
    	if (path.startsWith("alp:")) {
    		return true;
		}
    	if (ExternalAlpUtils.isModelAlpFile(path)) {
			File f = new File(path);
			try {
				// The file must exist after canonicalisation; a failure to canonicalise is logged
				// and counts as invalid.
				final File canonical = new File(f.getCanonicalPath());
				return canonical.exists();
			} catch (IOException e) {
				ErrorHandlingUtils.log("Opening model: can't convert model path to canonical path", e);
			}
		}
		return false;
	}

	/**
	 * Fails only when no tokens are given; tokens that are not valid model paths are dropped
	 * silently, so the result can be empty.
	 */
	private Collection<String> collectModelFiles(String[] fileNames) throws Exception {
		if (fileNames.length == 0) {
            throw new Exception(parseErrorMessage);
        }
        return Stream.of(fileNames)
					 .map(this::stripQuotes)
					 .filter(this::isValidModelPath)
					 .collect(Collectors.toList());
	}

}
