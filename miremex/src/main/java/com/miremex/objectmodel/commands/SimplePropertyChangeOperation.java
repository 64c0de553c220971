/*
 * Records one property change on a model element so it can be applied and reverted. The old value
 * is read when the operation is built, and code strings for both values are worked out once then;
 * execute writes the new value and undo writes the old one back. append derives a copy with a code
 * set on the new value, and addIfUnique keeps a list to one operation per element and property.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.PropertyNameFormatter;

import java.util.List;

public class SimplePropertyChangeOperation {
    private final OMAbstractModelElement element;
    private final String propertyName;
    private final Object oldValue;
    private final String oldCode;
    private final Object newValue;
    private final String newCode;

    /**
     * The old value is the property's value at construction, so the operation has to be built
     * before the property is changed, or undo would write back the new value.
     */
    public SimplePropertyChangeOperation(OMAbstractModelElement element, String propertyName, Object newValue) {
        this(element, propertyName, ModelUtilities.getPropertyValue(element, propertyName), newValue);
    }

    private SimplePropertyChangeOperation(OMAbstractModelElement element, String propertyName, Object oldValue, Object newValue) {
        this.element = element;
        this.propertyName = propertyName;
        this.oldValue = oldValue;
        // Codes are fixed here and not recomputed later.
        this.oldCode = ModelUtilities.getCodeValue(oldValue);
        this.newValue = newValue;
        this.newCode = ModelUtilities.getCodeValue(newValue);
    }

    public OMAbstractModelElement getElement() {
        return element;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public String getPropertyNameMessage() {
        return PropertyNameFormatter.format(propertyName);
    }

    public Object getOldValue() {
        return oldValue;
    }

    public String getOldCode() {
        return oldCode;
    }

    public Object getNewValue() {
        return newValue;
    }

    public String getNewCode() {
        return newCode;
    }

    public void undo() {
        ModelUtilities.setPropertyValue(element, propertyName, oldValue);
    }

    public void execute() {
        ModelUtilities.setPropertyValue(element, propertyName, newValue);
    }

    /**
     * Keeps the original old value, so undo on the result still restores the value from before the
     * first change.
     */
    public SimplePropertyChangeOperation append(String code) {
        return new SimplePropertyChangeOperation(element, propertyName, oldValue, ModelUtilities.setCodeValue(newValue, code));
    }

    @Override
    public String toString() {
        // Example: property speed of element Car under Model, changing from 1 to 2, gives
        // (Model/Car.speed:1->2).
        StringBuilder builder = new StringBuilder();
        builder.append('(');
        writeCanonicalName(element, builder);
        builder.append('.');
        builder.append(propertyName);
        builder.append(':');
        builder.append(oldValue);
        builder.append("->");
        builder.append(newValue);
        builder.append(')');
        return builder.toString();
    }

    /**
     * Recurses up to the root first, so names run from the outermost parent down to the element,
     * joined by '/'.
     */
    public void writeCanonicalName(OMAbstractModelElement element, StringBuilder builder) {
        if (element.getParent() != null) {
            writeCanonicalName(element.getParent(), builder);
            builder.append('/');
        }
        builder.append(element.getName());
    }

    /**
     * The element is matched by identity and the property name by equals; on a match the list is
     * left as is, the earlier operation wins, and false is returned.
     */
    public static boolean addIfUnique(List<SimplePropertyChangeOperation> operations, SimplePropertyChangeOperation operation) {
        for (SimplePropertyChangeOperation op : operations) {
            if (op.element == operation.element && op.propertyName.equals(operation.propertyName)) {
                return false;
            }
        }
        operations.add(operation);
        return true;
    }
}
