package org.eclipse.mat.internal.acquire;

import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the Memory Analyzer's provider registry (the Memory Analyzer is not served by a
 * registry): the one provider of the stand-in, which dumps with the JDK's jmap.
 */
public final class HeapDumpProviderRegistry {

	private static final HeapDumpProviderRegistry INSTANCE = new HeapDumpProviderRegistry();

	private final List<HeapDumpProviderDescriptor> providers =
			List.of(new HeapDumpProviderDescriptor("jmapheapdumpprovider", new JMapHeapDumpProvider()));

	private HeapDumpProviderRegistry() {
	}

	public static HeapDumpProviderRegistry instance() {
		return INSTANCE;
	}

	public Collection<HeapDumpProviderDescriptor> getHeapDumpProviders() {
		return providers;
	}
}
