/*
 * Renders an embedded-object shape for the 3D preview. Construction passes every geometry argument
 * unchanged to ShapeEmbeddedObjectPresentation and keeps only a selection flag, which
 * collectSvgAttributes appends as a preview-select attribute after the inherited attributes.
 */
package com.miremex.engine.presentation.preview3d;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeEmbeddedObjectPresentation;

import java.util.List;

@MireMexInternalAPI
public class Preview3dShapeEmbeddedObjectPresentation extends ShapeEmbeddedObjectPresentation {
	/**
	 * Fixed at construction; it picks between the allow-select and not-allow-select values written
	 * to the SVG.
	 */
	private final boolean selectAllowed;

public Preview3dShapeEmbeddedObjectPresentation(Agent owner, ShapeDrawMode shapeDrawMode, boolean z2, double x, double y, double z, double zRot, boolean bAbsoluteSize2, boolean bAbsolutePosition, Agent embeddedObjectOwner, boolean selectAllowed3d) {
        super(owner, shapeDrawMode, z2, x, y, z, zRot, bAbsoluteSize2, bAbsolutePosition, embeddedObjectOwner);
        this.selectAllowed = selectAllowed3d;
    }

    @Override
    protected void collectSvgAttributes(List<String> attributes, List<String> attrValues, boolean root) {
        super.collectSvgAttributes(attributes, attrValues, root);
        // Added after the super call so the inherited attribute list is complete first.
        PresentationUtils.addAttribute(attributes, attrValues, "preview-select", selectAllowed ? "allow-select" : "not-allow-select");
    }
}
