package com.miremex.objectmodel.elements.graphical.markup;

public interface ILevelElement {

    /**
     * <p>Returns <code>true</code> if this markup element should be displayed on all levels.</p>
     *
     * @return <code>true</code> if shown on all levels.
     */
    default boolean showOnAllLevels() {
        // Defaults to false, so an element stays on its own level unless an implementer overrides
        // this.
        return false;
    }


    /**
     * <p>Returns the level this element belongs to.</p>
     *
     * @return level, belongs to which the element
     */
    OMLevel getLevel();
}
