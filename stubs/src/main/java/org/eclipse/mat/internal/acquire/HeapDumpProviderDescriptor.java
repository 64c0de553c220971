package org.eclipse.mat.internal.acquire;

import org.eclipse.mat.snapshot.acquire.IHeapDumpProvider;

/**
 * Stand-in for the Memory Analyzer's provider descriptor (the Memory Analyzer is not served by a
 * registry): a heap dump provider with its identifier.
 */
public class HeapDumpProviderDescriptor {

	private final String identifier;

	private final IHeapDumpProvider heapDumpProvider;

	HeapDumpProviderDescriptor(String identifier, IHeapDumpProvider heapDumpProvider) {
		this.identifier = identifier;
		this.heapDumpProvider = heapDumpProvider;
	}

	public String getIdentifier() {
		return identifier;
	}

	public IHeapDumpProvider getHeapDumpProvider() {
		return heapDumpProvider;
	}
}
