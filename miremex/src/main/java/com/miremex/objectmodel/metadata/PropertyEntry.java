package com.miremex.objectmodel.metadata;

import com.miremex.codegen.CodegenConditionEnum;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.LeftAdjacent;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.ReferenceInfo;
import com.miremex.objectmodel.metadata.util.ShowCondition;
import com.miremex.objectmodel.metadata.util.WidthPolicy;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Set;

/**
 * What is known of one property of a kind of model element: its name, the field that holds it and
 * whether it holds references.
 *
 * @param <T> the kind of element
 */
public class PropertyEntry<T extends AbstractModelElement> {

	private final Class<T> ameClass;

	private final String propertyName;

	private final Field field;

	private final ReferenceInfo referenceInfo;

	private final String topAdjacent;

	private final WidthPolicy widthPolicy;

	public PropertyEntry(Class<T> ameClass, String propertyName, Field field, ReferenceInfo referenceInfo) {
		this(ameClass, propertyName, field, referenceInfo, readTopAdjacent(field), null);
	}

	private PropertyEntry(Class<T> ameClass, String propertyName, Field field, ReferenceInfo referenceInfo,
			String topAdjacent, WidthPolicy widthPolicy) {
		this.ameClass = ameClass;
		this.propertyName = propertyName;
		this.field = field;
		this.referenceInfo = referenceInfo;
		this.topAdjacent = topAdjacent;
		this.widthPolicy = widthPolicy;
	}

	/**
	 * @return a builder of an entry like this one, whose placement the caller may change
	 */
	public static <T extends AbstractModelElement> Builder<T> builderFrom(PropertyEntry<T> entry) {
		return new Builder<>(entry);
	}

	/**
	 * Builds a copy of an entry with another editor above it or another width.
	 */
	public static class Builder<T extends AbstractModelElement> {

		private final PropertyEntry<T> entry;

		private String topAdjacent;

		private WidthPolicy widthPolicy;

		private Builder(PropertyEntry<T> entry) {
			this.entry = entry;
			this.topAdjacent = entry.topAdjacent;
			this.widthPolicy = entry.widthPolicy;
		}

		public Builder<T> withTopAdjacent(String topAdjacent) {
			this.topAdjacent = topAdjacent;
			return this;
		}

		public Builder<T> withWidthPolicy(WidthPolicy widthPolicy) {
			this.widthPolicy = widthPolicy;
			return this;
		}

		public PropertyEntry<T> build() {
			return new PropertyEntry<>(entry.ameClass, entry.propertyName, entry.field, entry.referenceInfo, topAdjacent, widthPolicy);
		}
	}

	public Class<T> getAmeClass() {
		return ameClass;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public Field getField() {
		return field;
	}

	public ReferenceInfo getReferenceInfo() {
		return referenceInfo;
	}

	/**
	 * @return the property whose editor stands directly above this one ({@link TopAdjacent}), or
	 *         null
	 */
	public String getTopAdjacent() {
		return topAdjacent;
	}

	private static String readTopAdjacent(Field field) {
		TopAdjacent adjacent = field == null ? null : field.getAnnotation(TopAdjacent.class);
		return adjacent == null || adjacent.value().isEmpty() ? null : adjacent.value();
	}

	/**
	 * @return how wide the property's editor is laid out, or null for the width its layout gives
	 */
	public WidthPolicy getWidthPolicy() {
		return widthPolicy;
	}

	/**
	 * @return the property whose editor stands directly left of this one ({@link LeftAdjacent}), or
	 *         null
	 */
	public String getLeftAdjacent() {
		LeftAdjacent adjacent = field == null ? null : field.getAnnotation(LeftAdjacent.class);
		return adjacent == null || adjacent.value().isEmpty() ? null : adjacent.value();
	}

	/**
	 * @return the editor of the property ({@link Widget}), or null when none is declared
	 */
	public WidgetType getWidgetType() {
		Widget widget = field == null ? null : field.getAnnotation(Widget.class);
		return widget == null ? null : widget.value();
	}

	/**
	 * @return the property that holds this one's dynamic (code) form ({@link Widget#dualWith()}),
	 *         or null
	 */
	public String getDualPropertyName() {
		Widget widget = field == null ? null : field.getAnnotation(Widget.class);
		return widget == null || widget.dualWith().isEmpty() ? null : widget.dualWith();
	}

	/**
	 * @return whether the property holds Java code: its field is marked {@link CodeField}
	 */
	public boolean isCodeField() {
		return field != null && field.isAnnotationPresent(CodeField.class);
	}

	@Override
	public String toString() {
		return ameClass.getSimpleName() + "." + propertyName;
	}

	/**
	 * @return the properties whose change makes the code generated for this one stale: the
	 *         property itself
	 */
	public Set<String> getGenerationPropertyNames() {
		return Collections.singleton(propertyName);
	}

	/**
	 * @return the conditions under which a change counts for generation; none are declared, so a
	 *         change always counts
	 */
	public CodegenConditionEnum[] getGenerateCondition() {
		return new CodegenConditionEnum[0];
	}

	/**
	 * @return when the property is shown, as the Hide and Disable annotations of its field say;
	 *         it reads the elements it is asked about, whatever their kind
	 */
	public <E extends AbstractModelElement> ShowCondition<E> getShowCondition() {
		return new ShowCondition<>(field);
	}
}
