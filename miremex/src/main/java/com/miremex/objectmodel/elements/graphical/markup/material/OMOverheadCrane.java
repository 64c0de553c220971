package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.units.LengthUnits;

import java.util.Collection;
import java.util.List;

/**
 * Markup for an overhead crane that owns its bridges and is driven through a library element
 * controller. It is also an orderable container.
 */
public interface OMOverheadCrane extends IOrderableContainer, ILibraryControlledElement, OMAbstractMarkup {

    /** Get the value of bridges */
    List<OMOverheadCraneBridge> getBridges();

    /** The number of bridges the crane will have. */
    int getNumberOfBridges();

    /** The length of the Runway. */
    IUnitValue<Double, LengthUnits> getRunwayLength();

    /**
     * Set the value of runwayLength
     * The length of the Runway.
     */
    void setRunwayLength(IUnitValue<Double, LengthUnits> runwayLength);

    /** The width of each bridge. Placed along the Runway. */
    IUnitValue<Double, LengthUnits> getBridgeWidth();

    /**
     * Set the value of bridgeWidth
     * The width of each bridge. Placed along the Runway.
     */
    void setBridgeWidth(IUnitValue<Double, LengthUnits> bridgeWidth);

    /** The gap between bridges when they are close to each other. */
    IUnitValue<Double, LengthUnits> getBridgeSafetyGap();

    /**
     * Set the value of bridgeSafetyGap
     * The gap between bridges when they are close to each other.
     */
    void setBridgeSafetyGap(IUnitValue<Double, LengthUnits> bridgeSafetyGap);

    /** The width of the Crane. Created along the y-axis. */
    IUnitValue<Double, LengthUnits> getCraneWidth();

    /**
     * Set the value of craneWidth
     * The width of the Crane. Created along the y-axis.
     */
    void setCraneWidth(IUnitValue<Double, LengthUnits> craneWidth);

    /** Crane height. */
    IUnitValue<Double, LengthUnits> getCraneHeight();

    /**
     * Set the value of craneHeight
     * Crane height.
     */
    void setCraneHeight(IUnitValue<Double, LengthUnits> craneHeight);

    /** Specifies the shape of the girder connecting the two sides of the bridge, on which the trolley moves. */
    OverheadCraneGirderType getGirderType();

    /**
     * Set the value of girderType
     * Specifies the shape of the girder connecting the two sides of the bridge, on which the trolley moves.
     */
    void setGirderType(OverheadCraneGirderType girderType);

    /** Specifies whether the trolley is hanging from the girder or located on it. */
    OverheadCraneType getType();

    /**
     * Set the value of type
     * Specifies whether the trolley is hanging from the girder or located on it.
     */
    void setType(OverheadCraneType type);

    /** The rotation of the crane in 3D space. */
    float getRotation();

    /**
     * Set the value of rotation
     * The rotation of the crane in 3D space.
     */
    void setRotation(float rotation);

    /** Regular color of the crane. */
    Integer getColor();

    /**
     * Set the value of color
     * Regular color of the crane.
     */
    void setColor(Integer color);

    /** The color of the trolley in the same format that is used to store an MireMex color. */
    Integer getTrolleyColor();

    /**
     * Set the value of trolleyColor
     * The color of the trolley in the same format that is used to store an MireMex color.
     */
    void setTrolleyColor(Integer trolleyColor);

    /**
     * String color code for the trolley, kept alongside the Integer value from getTrolleyColor.
     */
    String getTrolleyColorCode();

    void setTrolleyColorCode(String trolleyColorCode);

    /**
     * String color code for the crane, kept alongside the Integer value from getColor.
     */
    String getColorCode();

    void setColorCode(String colorCode);

    /**
     * USD file path for the 3D trolley, in the same form as the hook and bridge paths below.
     */
    String getUsdTrolleyPath();

    void setUsdTrolleyPath(String s);

    /** USD file path for 3D hook of the trolley. */
    String getUsdHookPath();

    /** USD file path for 3D hook of the trolley. */
    void setUsdHookPath(String s);

    /** USD file path for 3D bridge of the crane. */
    String getUsdBridgePath();

    /** USD file path for 3D bridge of the crane. */
    void setUsdBridgePath(String s);

    /**
     * The wildcard type makes this list read-only for callers: nothing but null can be added
     * through it.
     */
    List<? extends OMAbstractAnimationLayerElement> getAnimationLayerElements();

    /**
     * Same wildcard rule as above: children can be read but not added through this collection.
     */
    Collection<? extends OMAbstractModelElement> getChildren();

    /**
     * Fully qualified name of the library class that controls this markup.
     */
    String getFullLibraryClassName();

    String getInputGenericParameterName();

    /**
     * Controller of this library-controlled element.
     */
    OMLibraryElementController getLibraryController();

    /**
     * Deprecated, while the getter above stays in normal use.
     */
    @Deprecated
    void setLibraryController(OMLibraryElementController libraryElementController);

}
