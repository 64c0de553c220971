/*
 * Pairs a model element and property name with a JFace Position that can be moved in place.
 * Equality and hash code use only the element and property, so markers for the same property at
 * different places are equal, while ordering uses only the start offset. The package-private
 * constructors leave either the position or the identity null.
 */
package com.miremex.codegen.markup;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import org.eclipse.jface.text.Position;

public class SourceMarker implements ISourceMarker {
    private final OMAbstractModelElement element;
    private final String propertyName;
    private final Position position;

    public SourceMarker(OMAbstractModelElement element, String propertyName, Position position) {
        this.element = element;
        this.propertyName = propertyName;
        this.position = position;
    }

    public SourceMarker(OMAbstractModelElement element, String propertyName, int offset, int length) {
        this(element, propertyName, new Position(offset, length));
    }

    SourceMarker(OMAbstractModelElement element, String propertyName) {
        this(element, propertyName, (Position) null);
    }

    SourceMarker(Position position) {
        this(null, null, position);
    }

    @Override
    public OMAbstractModelElement getElement() {
        return element;
    }

    @Override
    public String getPropertyName() {
        return propertyName;
    }

    @Override
    public Position getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return String.format("SourceMarker: <%s>.%s, (%d,%d) ", element, propertyName,
                position.getOffset(), position.getLength());
    }

    @Override
    public int hashCode() {
        // Hashes exactly the two fields that equals compares, which keeps the equals/hashCode
        // contract; the position is left out.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((element == null) ? 0 : element.hashCode());
        result = prime * result + ((propertyName == null) ? 0 : propertyName.hashCode());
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
        SourceMarker other = (SourceMarker) obj;
        if (element == null) {
            if (other.element != null)
                return false;
        } else if (!element.equals(other.element))
            return false;
        if (propertyName == null) {
            if (other.propertyName != null)
                return false;
        } else if (!propertyName.equals(other.propertyName))
            return false;
        return true;
    }

    @Override
    public int compareTo(Object o) {
        // Orders by start offset alone, with a negative result when this marker starts first; the
        // argument must be a SourceMarker.
        return position.getOffset() - ((SourceMarker) o).position.getOffset();
    }

    /**
     * Changes the shared Position object, so every holder of this marker or of its position sees
     * the new range.
     */
    public void updatePosition(int offset, int length) {
        position.setLength(length);
        position.setOffset(offset);
    }

}
