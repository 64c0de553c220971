package com.miremex.ui;

import com.miremex.engine.Pair;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Rewrites the code of a model with regular expressions, for models written in an older version
 * whose API names changed. The code of a model is every code value an element holds (a property
 * whose getter returns a code value and whose setter takes one) and every text property whose name
 * says it is code ({@link #CODE_PROPERTY}: "...Code", actions, bodies, conditions, expressions,
 * "On..." handlers, imports), of all elements of the model and of the parameter values of embedded
 * objects.
 */
public final class RegexReplacer {

	static final Pattern CODE_PROPERTY = Pattern.compile(
		"\\w*Code|\\w*Action|Body|\\w*Condition|\\w*Expression|Formula|Guard|InitialValue|DefaultValue|On[A-Z]\\w*|ImportText|ExtendsText|ImplementsText");

	private RegexReplacer() {
	}

	/**
	 * @return the text with each rule applied in turn, the replacement may refer to the groups of
	 *         the pattern ("$1"); {@code null} stays {@code null}
	 */
	public static String apply(String text, List<Pair<Pattern, String>> rules) {
		if (text == null) {
			return null;
		}
		for (Pair<Pattern, String> rule : rules) {
			text = rule.getFirst().matcher(text).replaceAll(rule.getSecond());
		}
		return text;
	}

	/**
	 * Applies the rules to all code of the model.
	 */
	public static void applyToModel(Model model, List<Pair<Pattern, String>> rules) {
		apply(model, rules);
	}

	/**
	 * Applies the rules to all code of the element and of the elements it holds, an agent type for
	 * example.
	 */
	public static void apply(IReadContainer root, List<Pair<Pattern, String>> rules) {
		List<Object> holders = new ArrayList<>();
		holders.add(root);
		for (OMAbstractModelElement element : ObjModelUtils.findElements(root, OMAbstractModelElement.class)) {
			holders.add(element);
			if (element instanceof OMEmbeddedObject) {
				for (OMParamNameValue value : ((OMEmbeddedObject) element).getParamNameValues()) {
					holders.add(value);
				}
			}
		}
		for (Object holder : holders) {
			applyToProperties(holder, rules);
		}
	}

	private static void applyToProperties(Object holder, List<Pair<Pattern, String>> rules) {
		for (Method getter : holder.getClass().getMethods()) {
			if (getter.getParameterCount() != 0 || Modifier.isStatic(getter.getModifiers()) || !getter.getName().startsWith("get")) {
				continue;
			}
			Class<?> type = getter.getReturnType();
			boolean text = type == String.class && CODE_PROPERTY.matcher(getter.getName().substring(3)).matches();
			if (!text && !ICodeValue.class.isAssignableFrom(type)) {
				continue;
			}
			try {
				Object value = getter.invoke(holder);
				Object replaced = text ? apply((String) value, rules) : rewrite((ICodeValue) value, rules);
				if (replaced == null || replaced.equals(value)) {
					continue;
				}
				Method setter = findSetter(holder.getClass(), "set" + getter.getName().substring(3), replaced.getClass());
				if (setter != null) {
					setter.invoke(holder, replaced);
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(getter.getName() + " of " + holder, e);
			}
		}
	}

	/**
	 * @return the plain or unit code value with its code rewritten; other kinds of code values
	 *         (queries, agent types ...) as they are
	 */
	private static ICodeValue rewrite(ICodeValue value, List<Pair<Pattern, String>> rules) {
		if (value instanceof CodeValue) {
			return new CodeValue(apply(value.getCode(), rules));
		}
		if (value instanceof CodeUnitValue) {
			CodeUnitValue<?> unitValue = (CodeUnitValue<?>) value;
			return unitValue.copy(new CodeValue(apply(unitValue.getValue().getCode(), rules)));
		}
		return value;
	}

	private static Method findSetter(Class<?> holderClass, String name, Class<?> argument) {
		for (Method method : holderClass.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == 1
					&& method.getParameterTypes()[0].isAssignableFrom(argument)) {
				return method;
			}
		}
		return null;
	}
}
