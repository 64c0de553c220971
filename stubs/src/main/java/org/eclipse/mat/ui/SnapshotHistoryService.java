package org.eclipse.mat.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the Memory Analyzer's history of opened heap dumps (the Memory Analyzer is not
 * served by a registry). The heap editor, which records the dumps it opens, is not part of the
 * stand-in.
 */
public final class SnapshotHistoryService {

	private static final SnapshotHistoryService INSTANCE = new SnapshotHistoryService();

	private final List<Entry> entries = new ArrayList<>();

	private SnapshotHistoryService() {
	}

	public static SnapshotHistoryService getInstance() {
		return INSTANCE;
	}

	public synchronized List<Entry> getVisitedEntries() {
		return new ArrayList<>(entries);
	}

	public synchronized void removePath(IPath path) {
		entries.removeIf(entry -> entry.getFilePath().equals(path.toOSString()));
	}

	/**
	 * One opened heap dump.
	 */
	public static final class Entry {

		private final String filePath;

		Entry(String filePath) {
			this.filePath = filePath;
		}

		public String getFilePath() {
			return filePath;
		}
	}
}
