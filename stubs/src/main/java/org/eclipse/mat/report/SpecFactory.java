package org.eclipse.mat.report;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.mat.util.RegistryReader;

/**
 * Stand-in for the Memory Analyzer's report registry (the Memory Analyzer is not served by a
 * registry): the reports contributed to "org.eclipse.mat.report.report".
 */
public final class SpecFactory extends RegistryReader<SpecFactory.Report> {

	private static final SpecFactory INSTANCE = new SpecFactory();

	private SpecFactory() {
		super("org.eclipse.mat.report.report");
	}

	public static SpecFactory instance() {
		return INSTANCE;
	}

	@Override
	protected Report createDelegate(IConfigurationElement element) {
		return new Report(element.getDeclaringExtension().getNamespaceIdentifier() + ":" + element.getAttribute("id"));
	}

	/**
	 * One contributed report, named "plug-in id:report id".
	 */
	public static final class Report {

		private final String extensionIdentifier;

		Report(String extensionIdentifier) {
			this.extensionIdentifier = extensionIdentifier;
		}

		public String getExtensionIdentifier() {
			return extensionIdentifier;
		}
	}
}
