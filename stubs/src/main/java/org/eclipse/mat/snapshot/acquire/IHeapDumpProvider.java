package org.eclipse.mat.snapshot.acquire;

import java.io.File;
import java.util.List;

import org.eclipse.mat.util.IProgressListener;

/**
 * Stand-in for the Memory Analyzer's heap dump provider (the Memory Analyzer is not served by a
 * registry): lists the running VMs and writes a heap dump of one of them.
 */
public interface IHeapDumpProvider {

	List<? extends VmInfo> getAvailableVMs(IProgressListener listener) throws Exception;

	/**
	 * @return the file the dump was written to
	 */
	File acquireDump(VmInfo info, File preferredLocation, IProgressListener listener) throws Exception;
}
