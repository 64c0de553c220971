/*
 * Declares a 3D window control with static fill. It holds a camera, a far clipping distance as a
 * double, and flags for following the camera and making the window the default view area. A
 * NavigationTypeEnum mode completes it.
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.graphical.IFillableStatic;
import com.miremex.objectmodel.elements.graphical.shapes.OMCamera3D;

/**
 * Describes MireMex Window3D control
 */
public interface OMWindow3D extends IFillableStatic, OMControl {
    OMCamera3D getCamera();

    void setCamera(OMCamera3D camera);

    /**
     * A plain double with no bounds enforced by this interface.
     */
    double getFarClippingDistance();

    void setFarClippingDistance(double farClippingDistance);

    boolean isFollowCamera();

    void setFollowCamera(boolean followCamera);

    boolean isMakeDefaultViewArea();

    void setMakeDefaultViewArea(boolean makeDefaultViewArea);

    NavigationTypeEnum getNavigationType();

    void setNavigationType(NavigationTypeEnum navigationType);
}
