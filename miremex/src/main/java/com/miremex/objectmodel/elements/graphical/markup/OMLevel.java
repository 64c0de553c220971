package com.miremex.objectmodel.elements.graphical.markup;

/**
 * Level aggregating level elements; it has its own Z coordinate and a visibility that shows it in
 * its own view or in all level views.
 */
public interface OMLevel extends MarkupAggregator, OMAbstractMarkupAggregator<OMAbstractLevelElement> {

    /**
     * <p>Returns the visibility of this level (whether it is shown only in its view or in all levels
     * views).</p>
     *
     * @return the visibility of this level
     */
    LevelVisibilityEnum getVisibility();

    /**
     * <p>Sets the visibility of this level (whether it is shown only in its view or in all levels
     * views).</p>
     *
     * @param visibility the visibility of this level
     */
    void setVisibility(LevelVisibilityEnum visibility);

    /**
     * <p>Returns the Z coordinate of this level in the model coordinate system.</p>
     *
     * @return the Z coordinate of this element
     */
    double getZ();

    /**
     * <p>Sets the Z coordinate of this level in the model coordinate system.</p>
     *
     * @param z z coordinate to set
     */
    void setZ(double z);
}
