/*
 * Answers whether one named class is assignable to another, loading both by name and keeping each
 * answer in a bounded LRU cache keyed by the two names.
 */
package com.miremex.codegen.bindings;

import com.miremex.util.ExceptionUtil;
import com.miremex.engine.LRUCache;

public class CodegenToEngineBinding implements ICodegenToEngineAccess {

	private LRUCache<String,Boolean> classCache;

	public CodegenToEngineBinding() {
		super();
		this.classCache = new LRUCache<>(1000);
	}

	@Override
	public boolean isClassInstanceOf(String className, String classToCheck) {
		// Results are cached under "className:classToCheck", up to 1000 entries. For example,
		// ("java.lang.Integer", "java.lang.Number") yields true.
		return classCache.computeIfAbsent(className + ":" + classToCheck, k -> {
			// Splitting the key on ':' recovers className as s[0] and classToCheck as s[1].
			String[] s = k.split("\\:");
			return loadClass(s[1]).isAssignableFrom(loadClass(s[0]));
		});

	}

	private static <T> Class<T> loadClass(String name) {
		// Class.forName throws a checked exception, so the lookup runs inside
		// ExceptionUtil.uncheck.
		return ExceptionUtil.uncheck(() ->  {
			return (Class<T>) Class.forName(name);
		});
	}
}
