/*
 * Wraps a code string as the static run method of a generated class and compiles it with the
 * system Java compiler into a new temporary folder. It then loads the class through a child of the
 * caller's class loader and invokes the method by reflection, passing self and the parameter
 * array. Both entry points only wrap the text and pass it to compile, which owns the cache and the
 * class counter.
 */
package com.miremex.engine.internal.settings;

import com.miremex.engine.ModelProperties;
import com.miremex.engine.ModelPropertyName;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Runs Java code given as text in a running model (actions and expressions of
 * {@link com.miremex.engine.Utilities#executeAction(String, Object...)}).
 * <p>
 * The code is compiled with the JDK's compiler into a class of its own, with the imports of the
 * model (properties IMPORTS_MODEL and IMPORTS_AGENT_&lt;class name&gt; of model.properties) and
 * the class path of the model. In the code, <code>self</code> is the object that runs it and
 * <code>params</code> the parameter values. Each text is compiled once.
 */
public class PresentationSettings {

	private final ModelProperties modelProperties;
	/**
	 * Maps a key of caller class, result type and body to the loaded run method; an entry is added
	 * only after a successful compile.
	 */
	private final Map<String, Method> compiled = new HashMap<>();
	/**
	 * Gives each generated class its own name: ExecutedCode_1, ExecutedCode_2 and so on.
	 */
	private int classCount;

	public PresentationSettings(ModelProperties modelProperties) {
		this.modelProperties = modelProperties;
	}

	public void executeAction(Object self, String code, Object... params)
			throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException,
			ClassNotFoundException, URISyntaxException {
		// The appended return makes the body valid for a method declared to return Object; for
		// example, "x++" becomes "x++;\n\t\treturn null;".
		compile(self.getClass(), code + ";\n\t\treturn null;", Object.class).invoke(null, self, params);
	}

	public <T> T executeExpression(Object self, String code, Class<T> expectedResultType, Object... params)
			throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException,
			ClassNotFoundException, URISyntaxException {
		// For a primitive expected type the generated method returns Object, so the value comes
		// back boxed; for example, int yields an Integer.
		Class<?> type = expectedResultType.isPrimitive() ? Object.class : expectedResultType;
		Object result = compile(self.getClass(), "return (" + code + ");", type).invoke(null, self, params);
		@SuppressWarnings("unchecked")
		T t = (T) result;
		return t;
	}

	/**
	 * Synchronized, so only one caller at a time runs the cache lookup, the class counter and the
	 * compile.
	 */
	private synchronized Method compile(Class<?> selfClass, String body, Class<?> resultType)
			throws ClassNotFoundException, NoSuchMethodException, URISyntaxException {
		// Class and type names contain no newline, so this key keeps each combination of class,
		// result type and body apart.
		String key = selfClass.getName() + '\n' + resultType.getName() + '\n' + body;
		Method method = compiled.get(key);
		if (method != null)
			return method;
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		if (compiler == null)
			throw new IllegalStateException("Running code needs a Java compiler (a JDK, not a JRE)");
		String className = "ExecutedCode_" + (++classCount);
		StringBuilder src = new StringBuilder();
		// Model-wide imports come first, then the imports listed for the caller's simple class
		// name; either property may be absent.
		appendImports(src, modelProperties == null ? null : modelProperties.getStringProperty(ModelPropertyName.IMPORTS_MODEL));
		appendImports(src, modelProperties == null ? null
				: modelProperties.getStringProperty(ModelPropertyName.IMPORTS_AGENT_.name() + selfClass.getSimpleName()));
		src.append("public class ").append(className).append(" {\n")
				.append("\t@SuppressWarnings(\"unchecked\")\n")
				.append("\tpublic static ").append(resultType.getCanonicalName()).append(" run(")
				.append(selfClass.getCanonicalName()).append(" self, Object[] params) throws Exception {\n\t\t")
				.append(body).append("\n\t}\n}\n");
		try {
			Path dir = Files.createTempDirectory("code");
			Path file = dir.resolve(className + ".java");
			Files.write(file, src.toString().getBytes(StandardCharsets.UTF_8));
			List<String> args = new ArrayList<>();
			args.add("-cp");
			args.add(classPath(selfClass));
			args.add("-d");
			args.add(dir.toString());
			args.add(file.toString());
			// A non-zero exit code means compile errors; with null streams, the compiler reports
			// them to standard error.
			if (compiler.run(null, null, null, args.toArray(new String[0])) != 0)
				throw new IllegalArgumentException("The code does not compile: " + body);
			// The parent is the caller's class loader, so the generated class sees the same
			// classes as self and accepts it as its parameter type.
			URLClassLoader loader = new URLClassLoader(new URL[] { dir.toUri().toURL() }, selfClass.getClassLoader());
			method = loader.loadClass(className).getMethod("run", selfClass, Object[].class);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		compiled.put(key, method);
		return method;
	}

	private static void appendImports(StringBuilder src, String imports) {
		if (imports == null)
			return;
		// Accepts imports separated by semicolons or newlines, with or without the import keyword;
		// for example, "java.util.*; import java.io.File" gives two import lines.
		for (String line : imports.split("[;\\n]")) {
			line = line.trim();
			if (line.startsWith("import "))
				line = line.substring(7).trim();
			if (!line.isEmpty())
				src.append("import ").append(line).append(";\n");
		}
	}

	/**
	 * The class path of this program, the location of the class that runs the code and the
	 * model's dependency folders
	 */
	private String classPath(Class<?> selfClass) throws URISyntaxException {
		StringBuilder cp = new StringBuilder(System.getProperty("java.class.path", ""));
		if (selfClass.getProtectionDomain().getCodeSource() != null)
			cp.append(File.pathSeparator).append(new File(selfClass.getProtectionDomain().getCodeSource().getLocation().toURI()));
		String folders = modelProperties == null ? null : modelProperties.getStringProperty(ModelPropertyName.DEPENDENCY_FOLDERS);
		// Folders may be separated by semicolons or the platform path separator; blank entries are
		// skipped.
		if (folders != null)
			for (String f : folders.split("[;" + File.pathSeparator + "]"))
				if (!f.trim().isEmpty())
					cp.append(File.pathSeparator).append(f.trim());
		return cp.toString();
	}
}
