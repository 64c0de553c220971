package org.eclipse.mat.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Stand-in for the Memory Analyzer's extension reader (the Memory Analyzer is not served by a
 * registry): the objects that the extensions of one extension point contribute, read once.
 *
 * @param <D> the kind of object contributed
 */
public abstract class RegistryReader<D> {

	private final List<D> delegates = new ArrayList<>();

	protected RegistryReader(String extensionPointId) {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		if (registry == null) {
			return;
		}
		for (IConfigurationElement element : registry.getConfigurationElementsFor(extensionPointId)) {
			try {
				D delegate = createDelegate(element);
				if (delegate != null) {
					delegates.add(delegate);
				}
			} catch (CoreException e) {
				Platform.getLog(RegistryReader.class).log(e.getStatus());
			}
		}
	}

	protected abstract D createDelegate(IConfigurationElement element) throws CoreException;

	public synchronized Collection<D> delegates() {
		return new ArrayList<>(delegates);
	}

	/**
	 * Drops the given contributed objects.
	 *
	 * @param extension the extension removed, unused when the objects are given
	 */
	public synchronized void removeExtension(IExtension extension, Object[] objects) {
		delegates.removeAll(Arrays.asList(objects));
	}
}
