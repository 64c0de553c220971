/*
 * Groups shapes for the 3D preview, with the draw mode fixed to SHAPE_DRAW_3D and zero coordinates
 * and rotation. The only extra output is a preview-select attribute chosen by the constructor
 * flag.
 */
package com.miremex.engine.presentation.preview3d;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeGroup;

import java.util.List;

@MireMexInternalAPI
public class Preview3dShapeGroup extends ShapeGroup {
	private final boolean selectAllowed;

	public Preview3dShapeGroup(Presentable owner, boolean selectAllowed) {
		super(owner, ShapeDrawMode.SHAPE_DRAW_3D, true, 0.0, 0.0, 0.0, 0.0);
		this.selectAllowed = selectAllowed;
	}

	@Override
	protected void collectSvgAttributes(List<String> attributes, List<String> attrValues, boolean sizeDependent) {
		super.collectSvgAttributes(attributes, attrValues, sizeDependent);
		// Written after the inherited attributes; true gives allow-select and false gives
		// not-allow-select.
		PresentationUtils.addAttribute(attributes, attrValues, "preview-select", selectAllowed ? "allow-select" : "not-allow-select");
	}

}
