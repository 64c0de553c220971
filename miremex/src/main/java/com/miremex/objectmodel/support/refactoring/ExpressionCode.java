/*
 * Holds one generated expression property of a dynamic variable or custom expression element: the
 * element, the property name, the expression text and any numbered pseudo properties read with it.
 * load reads these values from a JavaResource. Two snapshots of the same element and property
 * compare equal through equals and hashCode, while codeFieldsEqual tells whether their text
 * differs. ExpressionsRefactorer takes such an old and new pair to rewrite the live property.
 */
package com.miremex.objectmodel.support.refactoring;

import com.miremex.codegen.markup.JavaResource;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.variables.OMCustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ExpressionCode {
	protected final OMAbstractModelElement owner;
	protected final String propertyName;
	protected final String expression;
	private final Map<String, String> additionalProperties;
	
	/**
	 * The owner must be an OMDynamicVariable or an OMCustomExpression, and no argument may be
	 * null; otherwise IllegalArgumentException is thrown. The map is stored as given, and load
	 * passes an unmodifiable one.
	 */
	protected ExpressionCode(OMAbstractModelElement owner, String propertyName, String expression,
			Map<String, String> additionalProperties) {
		if ((!(owner instanceof OMDynamicVariable) && !(owner instanceof OMCustomExpression))
				|| propertyName == null || expression == null || additionalProperties == null)
			throw new IllegalArgumentException();
		
		this.owner = owner;
		this.propertyName = propertyName;
		this.expression = expression;
		this.additionalProperties = additionalProperties;
	}

	/**
	 * Identity is the owner plus the property name only. The expression and pseudo properties are
	 * left out so that old and new snapshots of the same property match; codeFieldsEqual compares
	 * the content.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((propertyName == null) ? 0 : propertyName.hashCode());
		result = prime * result + ((owner == null) ? 0 : owner.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ExpressionCode other = (ExpressionCode) obj;
		if (propertyName == null) {
			if (other.propertyName != null)
				return false;
		} else if (!propertyName.equals(other.propertyName))
			return false;
		if (owner == null) {
			if (other.owner != null)
				return false;
		} else if (!owner.equals(other.owner))
			return false;
		return true;
	}

	public Map<String, String> getAdditionalProperties() {
		return additionalProperties;
	}

	public String getExpression() {
		return expression;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public OMAbstractModelElement getOwner() {
		return owner;
	}

	/**
	 * Throws IllegalArgumentException if any argument is null. If the main property is absent, it
	 * logs and returns null. The constructor's owner type check also applies, so an element of
	 * another type throws.
	 */
	public static ExpressionCode load(JavaResource res, OMAbstractModelElement element,
			String propertyName) {
		if (res != null && element != null && propertyName != null) {
			String expr = res.findPropertyValue(element, propertyName);
			if (expr == null) {
				System.err.println("ExpressionCode.load(): expression not found for " + element + ", " + propertyName);
				return null;
			}
			Map<String, String> map = new HashMap<String, String>();
			String key;
			String value;
			// Pseudo keys are tried as propertyName + "_pseudo_property" + 0, 1, 2… and reading
			// stops at the first missing index. So if Formula_pseudo_property0 and
			// Formula_pseudo_property2 exist but Formula_pseudo_property1 does not, only index 0
			// is collected.
			for(int i = 0; ; ++i) {
				key = propertyName + "_pseudo_property" + i;
				value = res.findPropertyValue(element, key);
				if (value == null)
					break;
				
				map.put(key, value);
			}
			return new ExpressionCode(element, propertyName, expr, Collections.unmodifiableMap(map));
		} else
			throw new IllegalArgumentException();
	}

	/**
	 * Compares the part that equals ignores: the expression text and the pseudo property map.
	 * other must not be null.
	 */
	public boolean codeFieldsEqual(ExpressionCode other) {
		if (!(expression.equals(other.expression))
				|| !(additionalProperties.equals(other.additionalProperties)))
			return false;

		return true;
	}
	
	@Override
	public String toString() {
		return "(" + owner + ", " + propertyName + "," + expression + "," + additionalProperties + ")";
	}
}
