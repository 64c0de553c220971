/*
 * A chart part that sets the horizontal and vertical label positions, each with its own
 * LabelsPositionEnum, plus a nullable Integer text color.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

public interface OMLabels extends OMAbstractPropertyPart {
    LabelsPositionEnum getHorLabelsPosition();

    void setHorLabelsPosition(LabelsPositionEnum value);

    Integer getTextColor();

    void setTextColor(Integer value);

    LabelsPositionEnum getVerLabelsPosition();

    void setVerLabelsPosition(LabelsPositionEnum value);
}
