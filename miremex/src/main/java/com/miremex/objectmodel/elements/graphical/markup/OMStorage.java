/*
 * Declares the property contract of a storage element that is both a network element and a
 * connection, so it holds a source and a target endpoint alongside its own geometry. Its accessors
 * come as get/set pairs covering aisles, cells, levels, legs, direction, storage type, size,
 * rotation, and fill and line colors. Each overridden pair redeclares an accessor inherited from
 * one of the extended interfaces.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.ILineColorable;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.shapes.IFillMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;

public interface OMStorage extends IFillable, ILineColorable, IConnection, OMAbstractNetworkElement, IFillMaterialEnabled {
    boolean isAisleBelow();

    void setAisleBelow(boolean value);

    double getAisleHeight();

    void setAisleHeight(double value);

    double getCellWidth();

    void setCellWidth(double value);

    int getCellsBetweenLegs();

    void setCellsBetweenLegs(int value);

    /**
     * Chooses through StorageCellsDefinitionTypeEnum whether the cells are given directly as a
     * count (NUMBER_OF_CELLS) or follow from the cell width (CELL_WIDTH).
     */
    StorageCellsDefinitionTypeEnum getCellsDefinitionType();

    void setCellsDefinitionType(StorageCellsDefinitionTypeEnum value);

    /**
     * Placement order per StorageDirectionEnum: noDirection uses both sides equally, while
     * leftToRight and rightToLeft place agents from one side and retrieve them in reverse.
     */
    StorageDirectionEnum getDirection();

    void setDirection(StorageDirectionEnum value);

    boolean isDrawLegs();

    void setDrawLegs(boolean value);

    @Override
    Integer getFillColor();

    @Override
    void setFillColor(Integer value);

    @Override
    String getFillColorCode();

    @Override
    void setFillColorCode(String value);

    @Override
    MaterialEnum getFillMaterial();

    @Override
    void setFillMaterial(MaterialEnum value);

    double getHeight();

    void setHeight(double value);

    double getLevelHeight();

    void setLevelHeight(double value);

    @Override
    Integer getLineColor();

    @Override
    void setLineColor(Integer value);

    @Override
    String getLineColorCode();

    @Override
    void setLineColorCode(String value);

    int getNumberOfCells();

    void setNumberOfCells(int value);

    int getNumberOfDeepPositions();

    void setNumberOfDeepPositions(int value);

    int getNumberOfLevels();

    void setNumberOfLevels(int value);

    double getRightAisleHeight();

    void setRightAisleHeight(double value);

    double getRightHeight();

    void setRightHeight(double value);

    float getRotation();

    void setRotation(float value);

    /**
     * Source and target come from IConnection and link this storage to IConnectable endpoints.
     */
    @Override
    IConnectable getSource();

    @Override
    void setSource(IConnectable value);

    @Override
    IConnectable getTarget();

    @Override
    void setTarget(IConnectable value);

    /**
     * Layout as a StorageTypeEnum value: oneAisle, twoAisles or twoStorages.
     */
    StorageTypeEnum getType();

    void setType(StorageTypeEnum value);

    double getWidth();

    void setWidth(double value);
}
