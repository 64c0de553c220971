package com.miremex.libraries.material_handling;

/*
 * More of MHLSettings: the model's TransporterControl block and the traffic control of the
 * path-guided transporters, and the route data of a trip through free space. These members name
 * TransporterControl and TransporterTrafficControl, which come into the build with the
 * material-handling cluster; move them to the end of MHLSettings then.
 */
public class MHLSettings extends com.miremex.engine.Agent {

	private TransporterControl<?> transporterControl;
	private TransporterTrafficControl trafficControl;

	/** The model's TransporterControl block registers itself here when it is built. */
	void registerTransporterControl(TransporterControl<?> control) {
		transporterControl = control;
	}

	/**
	 * The model's TransporterControl block: the routing and traffic rules of the path-guided
	 * transporters. A model without one gets one with the default rules on first request.
	 */
	@SuppressWarnings("rawtypes")
	TransporterControl getTransporterControl() {
		if (transporterControl == null) {
			TransporterControl<?> control = new TransporterControl<>();
			control.createAndStart(this);
			control.build();
		}
		return transporterControl;
	}

	/** Keeps the path-guided transporters from colliding on the paths and in the nodes; made on first request. */
	TransporterTrafficControl getTrafficControl() {
		if (trafficControl == null)
			trafficControl = new TransporterTrafficControl(this);
		return trafficControl;
	}

	/** The movements of a transporter's route through free space, or null if there is none. */
	com.miremex.engine.routing.RouteData findRouteData(com.miremex.engine.Agent agent, ILocation origin, ILocation destination) {
		Route route = findRoute(agent, (LocationXYZ) origin, destination, false);
		return route == null ? null : route.getData();
	}
}
