package org.eclipse.mat.ui;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * Stand-in for the Memory Analyzer's UI plug-in (the Memory Analyzer is not served by a
 * registry): holds its preferences in memory.
 */
public final class MemoryAnalyserPlugin {

	private static final MemoryAnalyserPlugin INSTANCE = new MemoryAnalyserPlugin();

	private final IPreferenceStore preferenceStore = new PreferenceStore();

	private MemoryAnalyserPlugin() {
	}

	public static MemoryAnalyserPlugin getDefault() {
		return INSTANCE;
	}

	public IPreferenceStore getPreferenceStore() {
		return preferenceStore;
	}
}
