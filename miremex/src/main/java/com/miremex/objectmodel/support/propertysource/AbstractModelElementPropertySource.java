/*
 * Backs the Eclipse Properties view and text search for one model element, reading and writing
 * properties through getter and setter entries that AbstractMapFiller collects from the element,
 * plus name-keyed custom handlers that subclasses extend. Reads try the registered getter first
 * and consult getCustomPropertyValue only when no getter exists; writes try setCustomPropertyValue
 * first and the registered setter second. Defaults filled in setDefaultPropertyValues drive
 * isPropertySet and resetPropertyValue. The accept methods feed textual forms of values and their
 * items to an ISearchVisitor.
 */
package com.miremex.objectmodel.support.propertysource;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IElementWithInspectionWindow;
import com.miremex.objectmodel.elements.graphical.InspectionWindowColorTheme;
import com.miremex.objectmodel.elements.graphical.OMInspectionWindow;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.support.propertysource.utils.processing.AbstractMapFiller;
import com.miremex.objectmodel.support.propertysource.utils.processing.Entry;
import com.miremex.objectmodel.support.search.ISearchTarget;
import com.miremex.objectmodel.support.search.ISearchVisitor;
import com.miremex.util.Logger;
import com.miremex.util.PropertyNameFormatter;
import com.miremex.util.ValueListUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Abstract (basic) {@link IPropertySource} for MireMex element which presented in "Properties" tab.
 *
 * @see org.eclipse.ui.views.properties.IPropertySource
 */
public class AbstractModelElementPropertySource<T extends OMAbstractModelElement> implements IAMEPropertySource, ISearchTarget, IPropertySource {
	protected static final IPropertyDescriptor[] EMPTY_PROPERTY_DESCRIPTORS = new IPropertyDescriptor[0];

	/**
	 * The default values (for default resetting) of the values of properties.
	 */
	protected HashMap<String, Object> defaultPropertyValues = new HashMap<String, Object>();

	/**
	 * Getter entries by property name; these keys are the only names that accept(visitor, boolean)
	 * visits.
	 */
	private Map<String, Entry> accessorMap = new HashMap<String, Entry>();
	private Map<String, Entry> mutatorMap = new HashMap<String, Entry>();
	
	protected final T element;

	/**
	 * Creates the {@link IPropertySource} for the specified element(s).
	 *
	 * @param element element instance
	 */
	public AbstractModelElementPropertySource(final T element) {
		// setDefaultPropertyValues runs inside this constructor, so a subclass override executes
		// before that subclass's own field initializers and must not rely on them; element is
		// already assigned by then.
		this.element = element;
		setDefaultPropertyValues();
		
		this.accessorMap = AbstractMapFiller.getAccessorMap(element);
		this.mutatorMap = AbstractMapFiller.getMutatorMap(element);
	}

	/*
	* (non-Javadoc)
	*
	* @see org.eclipse.ui.views.properties.IPropertySource#getEditableValue()
	*/
	@Override
	public Object getEditableValue() {
		return null;
	}

	/*
	* (non-Javadoc)
	*
	* @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(java.lang.Object)
	*/
	@Override
	public final Object getPropertyValue(final Object propertyId) {
		// A non-String id is logged and answered with null, whereas setPropertyValue(Object,
		// Object) throws for the same input.
		if (!(propertyId instanceof String)) {
			Logger.error("AbstractModelElementPropertySource.getPropertyValue(): incorrect propertyName (should be String): " + propertyId);
			return null;
		}
		return this.getPropertyValue((String) propertyId);
	}

	public <V> V getPropertyValue(final String propertyName) {
		// The found flag, not the value, decides the fallback: a registered getter returning null
		// still wins, so a name that is also a getter key never reaches the custom handlers.
		final AbstractModelElementPropertySource<T>.FieldValue fValue = invokeGetForField(propertyName);
		Object retVal = fValue.getValue();
		if (!fValue.isFound()) {
			retVal = getCustomPropertyValue(propertyName);
		}
		return (V) retVal;
	}

	protected Object getCustomPropertyValue(final String propertyName) {
		if ("Object Type Name".equals(propertyName)) {
			return element.getObjectTypeName();
		}
		else if ("Engine Version".equals(propertyName)) {
			return element.getEngineVersion();
		}
		else if ("INSPECTION_WINDOW_COLOR_THEME".equals(propertyName)) {
			// An inspection window reports its own theme, an element owning one reports that
			// window's theme, and any other element gets null.
			if (element instanceof OMInspectionWindow) {
				OMInspectionWindow inspectWnd = (OMInspectionWindow) this.element;
				return inspectWnd.getColorTheme();
			}
			else if (element instanceof IElementWithInspectionWindow) {
				IElementWithInspectionWindow elemWithInspectionWnd = (IElementWithInspectionWindow) this.element;
				return elemWithInspectionWnd.getInspectionWindow().getColorTheme();
			}
		}

		return null;
	}

	/*
	* (non-Javadoc)
	*
	* @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(java.lang.Object, java.lang.Object)
	*/
	@Override
	public final void setPropertyValue(final Object propertyId, final Object value) {
		if (!(propertyId instanceof String)) {
			throw new IllegalArgumentException("id must be String value");
		}
		this.setPropertyValue((String) propertyId, value);
	}

	public void setPropertyValue(final String propertyName, final Object value) {
		// Custom handlers take precedence over the registered setter, the reverse of the read
		// order; a name neither side handles is only logged, never thrown.
		if (!setCustomPropertyValue(propertyName, value) && !invokeSetForField(propertyName, value)) {
			Logger.error("Property \"%s\" is not valid for element type %s", propertyName, this.element.getClass());
		}
	}

	protected boolean setCustomPropertyValue(final String propertyName, final Object value) {
		// Returns true only after storing the theme; a value of another type throws
		// ClassCastException, and any other element returns false so the setter map is tried next.
		if ("INSPECTION_WINDOW_COLOR_THEME".equals(propertyName)) {
			if (element instanceof OMInspectionWindow) {
				OMInspectionWindow inspectWnd = (OMInspectionWindow) this.element;
				inspectWnd.setColorTheme((InspectionWindowColorTheme) value);
				return true;
			}
			else if (element instanceof IElementWithInspectionWindow) {
				IElementWithInspectionWindow elemWithInspectionWnd = (IElementWithInspectionWindow) this.element;
				elemWithInspectionWnd.getInspectionWindow().setColorTheme((InspectionWindowColorTheme) value);
				return true;
			}
		}

		return false;
	}

	/*
	* (non-Javadoc)
	*
	* @see org.eclipse.ui.views.properties.IPropertySource#getPropertyDescriptors()
	*/
	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		// With no descriptors the Properties view shows no rows for this source; subclasses return
		// their own, for example built with formPropertyDescriptor.
		return EMPTY_PROPERTY_DESCRIPTORS;
	}

	/**
	 * Sets the default values for the specified elements.
	 */
	protected void setDefaultPropertyValues() {
	}

	/*
	* (non-Javadoc)
	*
	* @see org.eclipse.ui.views.properties.IPropertySource#isPropertySet(java.lang.Object)
	*/
	@Override
	public boolean isPropertySet(final Object propertyId) {
		boolean isSet;

		// A property without a registered default always counts as set; otherwise it is set only
		// if Objects.equals fails, so a default of 5 with a current value of 5 reports false, as
		// does null against null.
		if (defaultPropertyValues.containsKey(propertyId)) {
			isSet = !Objects.equals(this.getPropertyValue(propertyId), defaultPropertyValues.get(propertyId));
		}
		else {
			isSet = true;
		}

		return isSet;
	}

	/**
	 * Resets the value for this property source (or for the specified property).
	 * <p/>
	 * A property may be reset to the default value.
	 */
	@Override
	public void resetPropertyValue(final Object propertyId) {
		// A missing entry and a null default both leave the property untouched; otherwise the
		// write goes through the Object overload, which throws for a non-String id.
		Object value = defaultPropertyValues.get(propertyId);
		if (value != null) {
			this.setPropertyValue(propertyId, value);
		}
	}

	/**
	 * Actually visits entity of element (or sub-element) by visitor, which corresponds to property/field of this element
	 *
	 * @param visitor
	 * @param seachingName
	 */
	public final void accept(final ISearchVisitor visitor, final String seachingName) {

		Object prVal = getPropertyValue(seachingName);

		// Scalars pass -100 in both index arguments; the item branches below put the item position
		// in the third argument for arrays, lists and double[], or in the fourth for value lists.
		if (prVal instanceof String || prVal instanceof Number) {
			visitor.visit(this.element, seachingName, -100, -100, String.valueOf(prVal));
		}
		else if (prVal instanceof ICodeValue) {
			ICodeValue cvEntry = (ICodeValue) prVal;
			visitor.visit(this.element, seachingName, -100, -100, cvEntry.getCode());
		}
		else if (prVal instanceof IReference) {
			IReference iRef = (IReference) prVal;
			visitor.visit(this.element, seachingName, -100, -100, iRef.getElementName());
		}
		else if (ValueListUtils.isValueList(prVal)) {
			int size = ValueListUtils.getSize(prVal);
			for (int index = 0; index < size; index++) {
				Object elVal = ValueListUtils.getValue(prVal, index);
				if (elVal instanceof String || elVal instanceof Number) {
					visitor.visit(this.element, seachingName, -100, index, String.valueOf(elVal));
				}
			}
		}
		else if (prVal instanceof Object[]) {
			Object[] valArr = (Object[]) prVal;
			for (int index = 0; index < valArr.length; index++) {
				acceptRecord(visitor, seachingName, index, valArr[index]);
			}

		}
		else if (prVal instanceof double[]) {
			double[] valArr = (double[]) prVal;
			for (int index = 0; index < valArr.length; index++) {
				visitor.visit(this.element, seachingName, index, -100, String.valueOf(valArr[index]));
			}

		}
		else if (prVal instanceof List<?>) {
			List<?> valList = (List<?>) prVal;
			for (int index = 0; index < valList.size(); index++) {
				acceptRecord(visitor, seachingName, index, valList.get(index));
			}
		}
		else if (prVal instanceof Boolean || prVal == null) {
// there shall be no textual search for boolean or null
		}
		else {
			Logger.error("unsupported property value type: " + (prVal == null ? "null" : prVal.getClass().getCanonicalName()));
		}
	}

	/**
	 * Handles one item at position index of an outer array or list: a value-list item is expanded
	 * into its String and Number fields, each visited with its recordIndex; a plain String or
	 * Number gets -100 as record position; anything else is skipped without logging.
	 */
	protected void acceptRecord(final ISearchVisitor visitor, final String seachingName, final int index, final Object val) {

		Object elVal = val;

		if (ValueListUtils.isValueList(elVal)) {
			int size = ValueListUtils.getSize(elVal);
			for (int recordIndex = 0; recordIndex < size; recordIndex++) {
				Object prVal = ValueListUtils.getValue(elVal, recordIndex);

				if (prVal instanceof String || prVal instanceof Number) {
					visitor.visit(this.element, seachingName, index, recordIndex, String.valueOf(prVal));
				}
			}
		}
		else {
			if (elVal instanceof String || elVal instanceof Number) {
				visitor.visit(this.element, seachingName, index, -100, String.valueOf(elVal));
			}

		}

	}

	/**
	 * Visits each property the element's fields name ({@code @Property}), in name order.
	 */
	@Override
	public void accept(final ISearchVisitor visitor, final boolean showDependentElements) {
		// The TreeSet copy visits getter-backed names in natural String order; names served only
		// by getCustomPropertyValue are never searched.
		for (String propertyName : new TreeSet<>(accessorMap.keySet())) {
			accept(visitor, propertyName);
		}
	}

	/**
	 * Invokes the getter registered for the specified property.
	 *
	 * @param propertyName tried property name
	 * @return found flag and value
	 */
	protected AbstractModelElementPropertySource<T>.FieldValue invokeGetForField(final String propertyName) {
		// A null map or unregistered name leaves found false with a null value, which sends
		// getPropertyValue to the custom fallback.
		FieldValue fValue = new FieldValue(null, false);

		if (this.accessorMap != null) {
			Entry entry = this.accessorMap.get(propertyName);
			if(entry != null) {
				Object value = entry.invokeGetMethodOnObject(this.element);
				fValue.setValue(value);
				fValue.setFound(true);
			}
		}

		return fValue;
	}

	/**
	 * Invokes the setter registered for the specified property.
	 *
	 * @param propertyName tried property name
	 * @param value        value to set
	 */
	protected boolean invokeSetForField(final String propertyName, final Object value) {
		boolean ok = false;

		if (this.mutatorMap != null) {
			Entry entry = this.mutatorMap.get(propertyName);
			if(entry!=null) {
				entry.invokeSetMethodOnObject(this.element, value);
				ok = true;
			}
		}

		return ok;
	}

	public static PropertyDescriptor formPropertyDescriptor(final String name, final String category) {
		// The raw name becomes the descriptor id, matching the keys getPropertyValue and
		// setPropertyValue accept; the formatted name is only what the view displays.
		PropertyDescriptor propDesc = new PropertyDescriptor(name, PropertyNameFormatter.format(name));
		propDesc.setCategory(category);
		return propDesc;
	}

	public T getElement() {
		return this.element;
	}

	/**
	 * class stores field value in reflection-invoked methods; needed for extracting from sub-method
	 */
	private class FieldValue {

		/**
		 * Pairs a getter result with whether a getter existed, so a null value can be told apart
		 * from an unregistered name.
		 */
		private Object value;
		private boolean found;

		private FieldValue(final Object value, final boolean found) {
			this.value = value;
			this.found = found;
		}

		public Object getValue() {
			return this.value;
		}

		public void setValue(final Object value) {
			this.value = value;
		}

		public boolean isFound() {
			return this.found;
		}

		public void setFound(final boolean found) {
			this.found = found;
		}

	}


}
