package org.eclipse.mat.util;

/**
 * Stand-in for the Memory Analyzer's progress listener (the Memory Analyzer is not served by a
 * registry): what a long task reports.
 */
public interface IProgressListener {

	void beginTask(String name, int totalWork);

	void subTask(String name);

	void worked(int work);

	boolean isCanceled();

	void done();
}
