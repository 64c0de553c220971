/*
 * Contract for markup placed at a point in a space: it gives coordinates, the owning space agent,
 * visibility and a rotation that defaults to zero, and it can be rendered as both SVG and USD
 * elements.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.presentation.SVGElement;
import com.miremex.engine.presentation.UsdElement;

/**
 * @exclude
 */
@MireMexInternalAPI
public
interface AbstractPositionalMarkup extends SVGElement, UsdElement {

	double getX();

	double getY();

	double getZ();

	Agent getSpace();

	boolean isVisible();

	default double getRotation() {
		return 0;
	}

}
