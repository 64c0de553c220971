package com.miremex.completionstub;

import com.miremex.codefield.CodeFieldInfo;
import com.miremex.codefield.CodeProcessingUtils;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.codegen.markup.SourceMarker;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;
import com.miremex.objectmodel.elements.util.VariableLinkUtils;
import com.miremex.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Generates the completion stubs of a model: for each agent type a Java class that declares its
 * variables and embedded objects and holds the code of each code field of the type and of the
 * elements in it, each in a block whose place is recorded, so that the Java editor can complete
 * code there; each Java class as it is written. Stubs are cached per code container until a change
 * invalidates them.
 */
public class CompletionStub {

	public static final CompletionStub GENERATOR = new CompletionStub();

	private static final String AGENT_CLASS = "com.miremex.engine.Agent";

	private final Map<OMAbstractModelElement, CompletionStubFile> cache = new ConcurrentHashMap<>();

	/**
	 * @return the stubs of the model's agent types and Java classes that are not excluded from the
	 *         build
	 */
	public List<CompletionStubFile> generateFiles(OMModel model) {
		List<CompletionStubFile> files = new ArrayList<>();
		for (OMActiveObjectClass aoc : model.getActiveObjectClasses()) {
			if (!aoc.isExcludeFromBuild()) {
				files.add(cache.computeIfAbsent(aoc, e -> generateAgentType(model, aoc)));
			}
		}
		for (OMJavaClass javaClass : model.getJavaClasses()) {
			if (!javaClass.isExcludeFromBuild()) {
				files.add(cache.computeIfAbsent(javaClass, e -> generateJavaClass(model, javaClass)));
			}
		}
		return files;
	}

	public void invalidateWholeCache() {
		cache.clear();
	}

	/**
	 * Drops the stub of the element's code container (the element itself or one of its parents).
	 */
	public void invalidateElementCache(OMAbstractModelElement element) {
		for (OMAbstractModelElement e = element; e != null; e = e.getParent()) {
			cache.remove(e);
		}
	}

	private static CompletionStubFile generateAgentType(OMModel model, OMActiveObjectClass aoc) {
		StringBuilder code = new StringBuilder();
		List<ICodePlace> codePlaces = new ArrayList<>();
		code.append("package ").append(model.getJavaPackageName()).append(";\n\n");
		String superClass = aoc.getExtendsReference() != null ? aoc.getExtendsReference().getElementName() : AGENT_CLASS;
		code.append("public class ").append(aoc.getName()).append(" extends ").append(superClass).append(" {\n");
		for (OMVariable variable : aoc.getVariables()) {
			String type = VariableLinkUtils.getVariableType(variable);
			code.append("\tpublic ").append(type != null ? type : "Object").append(' ').append(variable.getName()).append(";\n");
		}
		for (OMEmbeddedObject object : aoc.<OMEmbeddedObject>getEmbeddedObjects()) {
			String type = object.getAocReference() != null ? object.getAocReference().getElementName() : AGENT_CLASS;
			code.append("\tpublic ").append(type).append(' ').append(object.getName()).append(";\n");
		}
		CodeProcessingUtils.visitCodeFieldsDeep(aoc, new CodeProcessingUtils.ICodeFieldVisitor() {
			@Override
			public boolean visit(OMAbstractModelElement element, String fieldName, CodeFieldInfo fieldInfo,
					CodeProcessingUtils.ALMethod getter, CodeProcessingUtils.ALMethod setter) {
				try {
					appendCode(code, codePlaces, element, fieldName, getter.invoke(element, new Object[0]));
				} catch (IllegalAccessException | InvocationTargetException e) {
					Logger.log(e);
				}
				return true;
			}

			@Override
			public boolean visit(OMAbstractModelElement element, String attributeName, OMParamValue value) {
				appendCode(code, codePlaces, element, attributeName, value.getValue());
				return true;
			}
		});
		code.append("}\n");
		return new CompletionStubFile(code.toString(), javaFilePath(model, aoc.getName()), aoc, Collections.unmodifiableList(codePlaces));
	}

	/**
	 * Appends a method holding the code between braces; the recorded place covers the braces.
	 */
	private static void appendCode(StringBuilder code, List<ICodePlace> codePlaces, OMAbstractModelElement element, String property, Object value) {
		String text = value instanceof ICodeValue ? ((ICodeValue) value).getCode() : value instanceof String ? (String) value : null;
		if (text == null || text.isEmpty()) {
			return;
		}
		code.append("\tvoid _code").append(codePlaces.size()).append("() ");
		codePlaces.add(new SourceMarker(element, property, code.length(), text.length() + 2));
		code.append('{').append(text).append("}\n");
	}

	private static CompletionStubFile generateJavaClass(OMModel model, OMJavaClass javaClass) {
		String text = javaClass.getText() != null ? javaClass.getText() : "";
		return new CompletionStubFile(text, javaFilePath(model, javaClass.getName()), javaClass, Collections.emptyList());
	}

	private static Path javaFilePath(OMModel model, String className) {
		return Paths.get(model.getJavaPackageName().replace('.', '/'), className + ".java");
	}
}
