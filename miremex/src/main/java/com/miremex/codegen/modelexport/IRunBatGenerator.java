/*
 * Contract for producing the text of a run script for an export, plus an enum giving each script
 * type's conventions: file extension, charset, path-list separator and line ending.
 */
package com.miremex.codegen.modelexport;

import com.miremex.internal.util.RuntimeEnvironment;
import com.miremex.internal.util.ExportConstants;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.support.ExportType;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public interface IRunBatGenerator {

	public enum FileType {
		/**
		 * The Windows charset is resolved once, when the enum class is initialized.
		 */
		WINDOWS_BAT(".bat", resolveWindowsCharset(), ";", "\r\n"),
		LINUX_SH(".sh", StandardCharsets.UTF_8, ":", "\n"),
		/**
		 * The Mac variant has an empty extension, so its script name gets no suffix, but it shares
		 * the Unix separators and UTF-8.
		 */
		MAC_SH("", StandardCharsets.UTF_8, ":", "\n");

		private final String dotExtension, pathSeparator, lineSeparator;
		private final Charset charset;

		private FileType(String dotExtension, Charset charset, String pathSeparator, String lineSeparator) {
			this.dotExtension = dotExtension;
			this.charset = charset;
			this.pathSeparator = pathSeparator;
			this.lineSeparator = lineSeparator;
		}

		public String getDotExtension() {
			return dotExtension;
		}

		public Charset getCharset() {
			return charset;
		}

		public String getPathSeparator() {
			return pathSeparator;
		}

		public String getLineSeparator() {
			return lineSeparator;
		}

		private static Charset resolveWindowsCharset() {
			// On Windows the platform default is used; on other systems a fixed Windows code page
			// is requested instead.
			if (RuntimeEnvironment.getOS() == RuntimeEnvironment.WINDOWS) {
				return Charset.defaultCharset();
			}
			try {
				return Charset.forName("windows-1252");
			} catch (Exception e) {
				return StandardCharsets.ISO_8859_1;// do not crash with UnsupportedCharsetException
			}
		}
	}

	/**
	 * Returns the complete script text built for the chosen export type, file type, run
	 * configuration and experiment.
	 */
	public String generate(ExportType exportType, FileType fileType, ExportConstants.TargetPlatform runConfigToUse, IExperiment setOfExperiments);

}
