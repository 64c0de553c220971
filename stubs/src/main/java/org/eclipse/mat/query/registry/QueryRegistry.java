package org.eclipse.mat.query.registry;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.util.RegistryReader;

/**
 * Stand-in for the Memory Analyzer's query registry (the Memory Analyzer is not served by a
 * registry): the queries contributed to "org.eclipse.mat.api.query".
 */
public final class QueryRegistry extends RegistryReader<IQuery> {

	private static final QueryRegistry INSTANCE = new QueryRegistry();

	private QueryRegistry() {
		super("org.eclipse.mat.api.query");
	}

	public static QueryRegistry instance() {
		return INSTANCE;
	}

	@Override
	protected IQuery createDelegate(IConfigurationElement element) throws CoreException {
		return (IQuery) element.createExecutableExtension("impl");
	}
}
