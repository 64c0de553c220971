/*
 * Declares three on/off settings on an animation data object: enabling the developer panel,
 * showing that panel at start, and enabling zoom and panning.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.OMDataObject;

public interface OMAbstractAnimationProperties extends OMDataObject {

    public boolean isEnableDeveloperPanel();

    public void setEnableDeveloperPanel(final boolean enableDeveloperPanel);

    public boolean isEnableZoomAndPanning();

    public void setEnableZoomAndPanning(final boolean enableZoomAndPanning);

    /**
     * This is a flag of its own; the interface declares no link between it and
     * isEnableDeveloperPanel.
     */
    public boolean isShowDeveloperPanelOnStart();

    public void setShowDeveloperPanelOnStart(final boolean showDeveloperPanelOnStart);
}
