/*
 * Top-level 3D preview group that writes camera properties into the inspect SVG and marks its
 * children as selectable. It shares a pending flag and a camera map with its creator.
 * resetSVGState raises the flag, and the next updateInspectSvg call pushes every camera's SVG
 * properties once, clears the flag, then runs the inherited update.
 */
package com.miremex.engine.presentation.preview3d;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.Camera3D;
import com.miremex.engine.presentation.SVGElement;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

@MireMexInternalAPI
public class Preview3dShapeTopLevelPresentationGroup extends ShapeTopLevelPresentationGroup {
	private final Map<Long, Camera3D> cameras;
	/**
	 * Shared with the creator, so setting it from outside also forces the cameras to be rewritten
	 * on the next update.
	 */
	private final AtomicBoolean cameraUpdatePending;


	public Preview3dShapeTopLevelPresentationGroup(Presentable presParent, AtomicBoolean cameraUpdatePending, Map<Long, Camera3D> cameras) {
		super(presParent, true, 0.0, 0.0, 0.0, 0.0);
		this.cameraUpdatePending = cameraUpdatePending;
		this.cameras = cameras;
	}

	@Override
	protected void collectSvgAttributes(List<String> attributes, List<String> attrValues, boolean sizeDependent) {
		super.collectSvgAttributes(attributes, attrValues, sizeDependent);
		PresentationUtils.addAttribute(attributes, attrValues, "preview-select", "allow-select-children");
	}
	

	@Override
	public void resetSVGState(SVGElement parent, boolean allowLink, Consumer<SVGCommand> postCreateAction) {
        // Raised before the reset so the cameras are written again into the rebuilt SVG.
        this.cameraUpdatePending.set(true);
		super.resetSVGState(parent, allowLink, postCreateAction);
	}

	@Override
	protected boolean updateInspectSvg(List<SVGCommand> parentSVG, ShapeDrawMode shapeDrawMode, boolean workingMode, boolean inspectAllPresentations) {
		if(this.cameraUpdatePending.get()) {
			for(Camera3D camera : cameras.values()) {
				camera.updateSVGProperties(parentSVG, shapeDrawMode, workingMode, this, null);
			}
			// Cleared only after all cameras are written, so later updates skip them until the
			// next reset.
			this.cameraUpdatePending.set(false);
		}
		return super.updateInspectSvg(parentSVG, shapeDrawMode, workingMode, inspectAllPresentations);		
	}
 
}
