package com.miremex.python;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Writes the Python side of the scripting API: a class for each element type that scripts may
 * create (ElementManager.availableItems), whose objects call the workspace's element and property
 * managers over the gateway, and an enum for each Java enum those types' properties take, so that
 * scripts name the enum values the property manager accepts.
 */
public class PythonGenerator {

	private final StringBuilder classes = new StringBuilder();
	private final StringBuilder enums = new StringBuilder();

	/**
	 * Builds the texts of the classes and the enums.
	 */
	public void createPythonLib() {
		classes.setLength(0);
		enums.setLength(0);
		classes.append("class Element:\n");
		classes.append("    TYPE = None\n\n");
		classes.append("    def __init__(self, workspace, wrapper):\n");
		classes.append("        self._workspace = workspace\n");
		classes.append("        self._wrapper = wrapper\n\n");
		classes.append("    @classmethod\n");
		classes.append("    def create(cls, workspace, parent):\n");
		classes.append("        return cls(workspace, workspace.getElementManager().createElement(parent._wrapper, cls.TYPE))\n\n");
		classes.append("    def get(self, name):\n");
		classes.append("        return self._workspace.getPropertyManager().getPropertyValue(self._wrapper, name)\n\n");
		classes.append("    def set(self, name, value):\n");
		classes.append("        self._workspace.getPropertyManager().setProperty(self._wrapper, name, value)\n\n");
		classes.append("    def children(self):\n");
		classes.append("        return [Element(self._workspace, c) for c in self._workspace.getElementManager().getChildren(self._wrapper)]\n\n");
		classes.append("    def delete(self):\n");
		classes.append("        self._workspace.getElementManager().deleteElement(self._wrapper)\n\n\n");
		Set<Class<?>> enumTypes = new LinkedHashSet<>();
		for (Class<?> type : ElementManager.availableItems) {
			String name = Wrapper.getClassName(type);
			classes.append("class ").append(name).append("(Element):\n");
			classes.append("    TYPE = \"").append(name).append("\"\n\n\n");
			for (Method m : type.getMethods()) {
				if (m.getReturnType().isEnum() && m.getParameterCount() == 0 && Modifier.isPublic(m.getModifiers())) {
					enumTypes.add(m.getReturnType());
				}
			}
		}
		enums.append("from enum import Enum\n\n\n");
		for (Class<?> type : enumTypes) {
			enums.append("class ").append(type.getSimpleName()).append("(Enum):\n");
			for (Object constant : type.getEnumConstants()) {
				String constantName = ((Enum<?>) constant).name();
				enums.append("    ").append(constantName).append(" = \"").append(constantName).append("\"\n");
			}
			enums.append("\n\n");
		}
	}

	public String getClassesText() {
		return classes.toString();
	}

	public String getEnumsText() {
		return enums.toString();
	}
}
