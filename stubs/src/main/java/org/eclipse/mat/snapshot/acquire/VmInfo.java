package org.eclipse.mat.snapshot.acquire;

/**
 * Stand-in for the Memory Analyzer's VM description (the Memory Analyzer is not served by a
 * registry): a running VM and the provider that can dump it.
 */
public class VmInfo {

	private final int pid;

	private final String description;

	private final IHeapDumpProvider heapDumpProvider;

	public VmInfo(int pid, String description, IHeapDumpProvider heapDumpProvider) {
		this.pid = pid;
		this.description = description;
		this.heapDumpProvider = heapDumpProvider;
	}

	public int getPid() {
		return pid;
	}

	public String getDescription() {
		return description;
	}

	public IHeapDumpProvider getHeapDumpProvider() {
		return heapDumpProvider;
	}
}
