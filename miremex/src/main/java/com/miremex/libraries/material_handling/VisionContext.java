package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.routing.RouteData;

/**
 * What the vision of a line-guided transporter reads of the transporter: the agent, what it has
 * seen so far, how far it has come along its route and the route ahead.
 */
interface VisionContext {

	Agent getAgent();

	LineGuidedVisionProcessor.VisionInfo getVisionInfo();

	/**
	 * The distance the transporter has come along its route.
	 */
	double getOffset(LengthUnits units);

	/**
	 * The route the transporter follows, which finds the port movements ahead of it.
	 */
	LineGuidedRouteProcessor.RouteInfo getRouteProvider();

	/**
	 * The movements of the route, null while the transporter has none.
	 */
	RouteData getRouteData();
}
