package com.miremex.objectmodel.support.indication;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.support.indication.suggesion.ISuggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A problem (or a search hit) shown on an element: the property and the place in its text, the
 * severity, the reason and the message, with the fixes offered for it. Two indicators are equal
 * when they say the same of the same place of the same element.
 */
public class Indicator {

	private final OMAbstractModelElement element;

	private final String propertyName;

	private final IndicatorTypeEnum type;

	private final IndicatorReasonEnum reason;

	private final String message;

	private final int index;

	private final int offset;

	private final int length;

	private final int offsetAbsolute;

	private final int lengthAbsolute;

	private final List<ISuggestion> suggestions = new ArrayList<>();

	public Indicator(OMAbstractModelElement element, String propertyName, IndicatorTypeEnum type, IndicatorReasonEnum reason,
			String message) {
		this(element, propertyName, type, reason, message, -1);
	}

	/**
	 * @param index the index of the value in a list property
	 */
	public Indicator(OMAbstractModelElement element, String propertyName, IndicatorTypeEnum type, IndicatorReasonEnum reason,
			String message, int index) {
		this(element, propertyName, type, reason, message, index, 0, 0, -100, -100);
	}

	/**
	 * A place to show in a property's text, as the one a new element's name is selected at.
	 */
	public Indicator(OMAbstractModelElement element, String propertyName, int offset, int length, int offsetAbsolute,
			int lengthAbsolute) {
		this(element, propertyName, offset, length, offsetAbsolute, lengthAbsolute, IndicatorTypeEnum.SEARCH, "");
	}

	/**
	 * @param offset         where the problem starts in the property's text
	 * @param offsetAbsolute where it starts in the generated Java file, -100 if it has no place there
	 */
	public Indicator(OMAbstractModelElement element, String propertyName, int offset, int length, int offsetAbsolute,
			int lengthAbsolute, IndicatorTypeEnum type, String message) {
		this(element, propertyName, type, reason(type), message, -1, offset, length, offsetAbsolute, lengthAbsolute);
	}

	private Indicator(OMAbstractModelElement element, String propertyName, IndicatorTypeEnum type, IndicatorReasonEnum reason,
			String message, int index, int offset, int length, int offsetAbsolute, int lengthAbsolute) {
		this.element = element;
		this.propertyName = propertyName;
		this.type = type;
		this.reason = reason;
		this.message = message;
		this.index = index;
		this.offset = offset;
		this.length = length;
		this.offsetAbsolute = offsetAbsolute;
		this.lengthAbsolute = lengthAbsolute;
	}

	/**
	 * Errors and warnings placed in the code come from the Java compiler.
	 */
	private static IndicatorReasonEnum reason(IndicatorTypeEnum type) {
		return type == IndicatorTypeEnum.SEARCH ? null : IndicatorReasonEnum.JAVA_COMPILE_INDICATOR;
	}

	/**
	 * @return whether the problem stands in a property of its element, which the Properties view shows
	 */
	public boolean hasPropertyLocation() {
		return element != null && propertyName != null;
	}

	/**
	 * @return whether the problem's element is drawn in a graphical editor
	 */
	public boolean hasGELocation() {
		return element instanceof OMAbstractGraphicalElement;
	}

	/**
	 * @return whether the problem has a place in the generated Java file
	 */
	public boolean hasJavaSourceLocation() {
		return offsetAbsolute != -100;
	}

	public OMAbstractModelElement getElement() {
		return element;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public IndicatorTypeEnum getType() {
		return type;
	}

	public IndicatorReasonEnum getReason() {
		return reason;
	}

	public String getMessage() {
		return message;
	}

	public int getIndex() {
		return index;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	public int getOffsetAbsolute() {
		return offsetAbsolute;
	}

	public int getLengthAbsolute() {
		return lengthAbsolute;
	}

	public void addSuggestion(ISuggestion suggestion) {
		suggestions.add(suggestion);
	}

	public List<? extends ISuggestion> getSugessions() {
		return suggestions;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Indicator other && element == other.element && Objects.equals(propertyName, other.propertyName)
				&& type == other.type && reason == other.reason && Objects.equals(message, other.message) && index == other.index
				&& offset == other.offset && length == other.length;
	}

	@Override
	public int hashCode() {
		return Objects.hash(System.identityHashCode(element), propertyName, type, reason, message, index, offset, length);
	}

	@Override
	public String toString() {
		return type + " " + (element == null ? null : element.getName()) + (propertyName == null ? "" : "." + propertyName) + ": " + message;
	}
}
