package com.miremex.codefield;

import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IParameterized;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.metadata.annotation.CodeKind;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.util.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.javatuples.Pair;

/**
 * Walks the code fields of model elements: each property that holds Java code (a code value with a
 * getter and a setter, or a text field marked {@link CodeField}) and each parameter value.
 */
public class CodeProcessingUtils {

	/**
	 * A call of the engine's expression performer, which compiles the expression at run time.
	 */
	private static final Pattern EXPRESSION_PERFORMER_CALL = Pattern.compile("\\bexecuteExpression\\s*\\(");

	private static final Map<Class<?>, List<CodeFieldAccess>> CODE_FIELDS = new ConcurrentHashMap<>();

	private CodeProcessingUtils() {
	}

	/**
	 * A getter or setter of a code field.
	 */
	public static class ALMethod {
		private final Method method;

		ALMethod(Method method) {
			this.method = method;
		}

		public Object invoke(Object target, Object[] args) throws IllegalAccessException, InvocationTargetException {
			return method.invoke(target, args);
		}
	}

	/**
	 * Visits code fields; a visit that returns false ends the walk.
	 */
	public interface ICodeFieldVisitor {

		boolean visit(OMAbstractModelElement element, String fieldName, CodeFieldInfo fieldInfo, ALMethod getter, ALMethod setter);

		/**
		 * A value given to a parameter by the element, as property attributeName of the element.
		 */
		default boolean visit(OMAbstractModelElement element, String attributeName, OMParamValue value) {
			return true;
		}

		/**
		 * @return the kind of code the parameter value holds: statements for an action parameter,
		 *         an expression for any other
		 */
		default CodeKind getCodeKind(OMParamValue value) {
			return value.getParameter() != null && ModelUtilities.isAction(value.getParameter()) ? CodeKind.STATEMENTS : CodeKind.EXPRESSION;
		}
	}

	/**
	 * Rewrites the code of each field with the replacements (each pattern's matches by its text) and
	 * hands every changed value on to {@link #createCommand}.
	 */
	public abstract static class CommandCreateVisitor implements ICodeFieldVisitor {
		private final List<Pair<Pattern, String>> replacements;

		public CommandCreateVisitor(List<Pair<Pattern, String>> replacements) {
			this.replacements = replacements;
		}

		protected abstract void createCommand(OMAbstractModelElement element, String propertyId, Object newValue);

		@Override
		public boolean visit(OMAbstractModelElement element, String fieldName, CodeFieldInfo fieldInfo, ALMethod getter, ALMethod setter) {
			try {
				Object value = getter.invoke(element, new Object[0]);
				Object newValue = replaceAll(value, replacements);
				if (newValue != null) {
					createCommand(element, fieldName, newValue);
				}
			} catch (Exception e) {
				Logger.log(e);
			}
			return true;
		}

		@Override
		public boolean visit(OMAbstractModelElement element, String attributeName, OMParamValue value) {
			Object newValue = replaceAll(value.getValue(), replacements);
			if (newValue != null) {
				createCommand(value, "Value", newValue);
			}
			return true;
		}
	}

	/**
	 * Rewrites the code of each field with the replacements in place, through the fields' setters.
	 */
	public static class ReplaceAllCodeFieldVisitor implements ICodeFieldVisitor {
		private final List<Pair<Pattern, String>> replacements;
		private final Predicate<OMAbstractModelElement> filter;

		/**
		 * @param filter the elements whose fields are rewritten, or null for all
		 */
		public ReplaceAllCodeFieldVisitor(List<Pair<Pattern, String>> replacements, Predicate<OMAbstractModelElement> filter) {
			this.replacements = replacements;
			this.filter = filter;
		}

		@Override
		public boolean visit(OMAbstractModelElement element, String fieldName, CodeFieldInfo fieldInfo, ALMethod getter, ALMethod setter) {
			if (filter == null || filter.test(element)) {
				try {
					Object newValue = replaceAll(getter.invoke(element, new Object[0]), replacements);
					if (newValue != null) {
						setter.invoke(element, new Object[] { newValue });
					}
				} catch (Exception e) {
					Logger.log(e);
				}
			}
			return true;
		}

		@Override
		public boolean visit(OMAbstractModelElement element, String attributeName, OMParamValue value) {
			if (filter == null || filter.test(element)) {
				Object newValue = replaceAll(value.getValue(), replacements);
				if (newValue != null) {
					value.setValue((ICodeValue) newValue);
				}
			}
			return true;
		}
	}

	/**
	 * @return the value with every replacement made, of the value's own kind (text or code value),
	 *         or null when no replacement changes it
	 */
	private static Object replaceAll(Object value, List<Pair<Pattern, String>> replacements) {
		String code = codeOf(value);
		if (code == null) {
			return null;
		}
		String newCode = code;
		for (Pair<Pattern, String> replacement : replacements) {
			newCode = replacement.getValue0().matcher(newCode).replaceAll(Matcher.quoteReplacement(replacement.getValue1()));
		}
		if (newCode.equals(code)) {
			return null;
		}
		return value instanceof String ? newCode : new CodeValue(newCode);
	}

	private static String codeOf(Object value) {
		if (value instanceof ICodeValue) {
			return ((ICodeValue) value).getCode();
		}
		return value instanceof String ? (String) value : null;
	}

	/**
	 * Visits the code fields of the element and of all elements it contains, depth first. Parameter
	 * values are visited as values of the element that gives them.
	 *
	 * @return false when the visitor ended the walk
	 */
	public static boolean visitCodeFieldsDeep(Object element, ICodeFieldVisitor visitor) {
		if (!(element instanceof OMAbstractModelElement) || element instanceof OMParamValue) {
			return true;
		}
		OMAbstractModelElement modelElement = (OMAbstractModelElement) element;
		for (CodeFieldAccess field : getCodeFields(modelElement.getClass())) {
			if (!visitor.visit(modelElement, field.name, field.info, field.getter, field.setter)) {
				return false;
			}
		}
		if (modelElement instanceof IParameterized) {
			List<OMParamValue> values = ((IParameterized) modelElement).getParamValues();
			for (int i = 0; i < values.size(); i++) {
				if (!visitor.visit(modelElement, "Parameter Value " + i, values.get(i))) {
					return false;
				}
			}
		}
		if (modelElement instanceof IReadContainer) {
			for (OMAbstractModelElement child : new ArrayList<>(((IReadContainer) modelElement).getChildren())) {
				if (!visitCodeFieldsDeep(child, visitor)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * @return whether code of the model calls the expression performer, which needs the Java
	 *         compiler at run time
	 */
	public static boolean isExpressionPerformerUsed(OMModel model) {
		boolean[] used = { false };
		visitCodeFieldsDeep(model, new ICodeFieldVisitor() {
			@Override
			public boolean visit(OMAbstractModelElement element, String fieldName, CodeFieldInfo fieldInfo, ALMethod getter, ALMethod setter) {
				try {
					return !(used[0] = callsExpressionPerformer(getter.invoke(element, new Object[0])));
				} catch (IllegalAccessException | InvocationTargetException e) {
					Logger.log(e);
					return true;
				}
			}

			@Override
			public boolean visit(OMAbstractModelElement element, String attributeName, OMParamValue value) {
				return !(used[0] = callsExpressionPerformer(value.getValue()));
			}
		});
		return used[0];
	}

	private static boolean callsExpressionPerformer(Object value) {
		String code = codeOf(value);
		return code != null && EXPRESSION_PERFORMER_CALL.matcher(code).find();
	}

	private static List<CodeFieldAccess> getCodeFields(Class<?> type) {
		return CODE_FIELDS.computeIfAbsent(type, CodeProcessingUtils::findCodeFields);
	}

	/**
	 * The code values with a public getter and setter (the property named by the accessors' name),
	 * and the text fields marked {@link CodeField} (named by their {@link Property}).
	 */
	private static List<CodeFieldAccess> findCodeFields(Class<?> type) {
		List<CodeFieldAccess> fields = new ArrayList<>();
		for (Method getter : type.getMethods()) {
			String name = getter.getName();
			if (name.startsWith("get") && name.length() > 3 && getter.getParameterCount() == 0
					&& !Modifier.isStatic(getter.getModifiers()) && ICodeValue.class.isAssignableFrom(getter.getReturnType())) {
				Method setter = findSetter(type, name.substring(3), getter.getReturnType());
				if (setter != null) {
					fields.add(new CodeFieldAccess(name.substring(3), getter, setter));
				}
			}
		}
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(CodeField.class)) {
					String suffix = Character.toUpperCase(field.getName().charAt(0)) + field.getName().substring(1);
					Property property = field.getAnnotation(Property.class);
					try {
						Method getter = type.getMethod("get" + suffix);
						Method setter = findSetter(type, suffix, getter.getReturnType());
						if (setter != null) {
							fields.add(new CodeFieldAccess(property != null ? property.value() : field.getName(), getter, setter));
						}
					} catch (NoSuchMethodException e) {
						Logger.log(e);
					}
				}
			}
		}
		fields.sort((a, b) -> a.name.compareTo(b.name));
		return Collections.unmodifiableList(fields);
	}

	private static Method findSetter(Class<?> type, String suffix, Class<?> valueType) {
		for (Method method : type.getMethods()) {
			if (method.getName().equals("set" + suffix) && method.getParameterCount() == 1
					&& method.getParameterTypes()[0].isAssignableFrom(valueType)) {
				return method;
			}
		}
		return null;
	}

	private static class CodeFieldAccess {
		final String name;
		final CodeFieldInfo info = new CodeFieldInfo(CodeKind.UNKNOWN);
		final ALMethod getter;
		final ALMethod setter;

		CodeFieldAccess(String name, Method getter, Method setter) {
			this.name = name;
			this.getter = new ALMethod(getter);
			this.setter = new ALMethod(setter);
		}
	}
}
