/*
 * Holds the route provider dialog's editable values in value holders. They are seeded from the
 * given properties, with enabled set to false and priority set to HIGH. The transport type,
 * together with the priority, decides the speed figure and the GraphHopper encoding manager built
 * for routing.
 */
package com.miremex.ui;

import com.miremex.engine.gis.ALCarEncoder;
import com.miremex.objectmodel.elements.graphical.OMRouteProviderProperties;
import com.miremex.objectmodel.elements.graphical.shapes.TransportTypeEnum;
import com.graphhopper.routing.util.EncodingManager;
import com.graphhopper.routing.util.FlagEncoder;

/***************************************
 * Model for storing class field values from the gis route provider dialogue.
 */
public class RouteProviderModel implements WizardMarker {
    public final ValueHolder<String> routeSourceFile = new ValueHolder<>();
    public final ValueHolder<String> routeGraphFile = new ValueHolder<>();
    public final ValueHolder<TransportTypeEnum> transportType = new ValueHolder<>();
    public final ValueHolder<Boolean> enabled = new ValueHolder<>();
    public final ValueHolder<RoutePriority> priority = new ValueHolder<>();

    private final OMRouteProviderProperties properties;

    private final String name;

    /**
     * Only the two file names and the transport type come from the properties; enabled and
     * priority start at fixed defaults.
     */
    RouteProviderModel(OMRouteProviderProperties properties, String name) {
        this.properties = properties;
        this.name = name;
        this.routeSourceFile.setValue(properties.getRouteSourceFileName());
        this.routeGraphFile.setValue(properties.getRouteGraphFileName());
        this.transportType.setValue(properties.getTransportType());
        this.enabled.setValue(false);
        this.priority.setValue(RoutePriority.HIGH);
    }

    public int getMaxSpeed(){
        // Car gives the priority's radius (2, 5 or 25), rail gives 40, and bike and foot give 1. A
        // null transport type throws NullPointerException at the switch.
        switch (transportType.getValue()){
            case CAR:
                return priority.getValue().radius;
            case RAIL:
                return 40;
            case BIKE:
                return 1;
            case FOOT:
                return 1;
        }
        // Reached only when the transport type is none of the four handled constants.
        throw new IncompatibleClassChangeError();
    }

    public EncodingManager createEncodingManager() {
        TransportTypeEnum tte = transportType.getValue();

        switch (tte) {
            case CAR:
                // Car routing uses a custom encoder built from the priority's highway types; HIGH
                // passes an empty array.
                return EncodingManager.create(new FlagEncoder[]{ new ALCarEncoder(priority.getValue().highwayTypes)});
            case RAIL:
                // The other transports use GraphHopper's built-in encoders, named by string.
                return EncodingManager.create("rail");
            case FOOT:
                return EncodingManager.create("foot");
            case BIKE:
                return EncodingManager.create("bike");
        }

        throw new IncompatibleClassChangeError();
    }

    public OMRouteProviderProperties getProperties() {
        return properties;
    }

    public String getName() {
        return name;
    }

	/**
	 * Each priority pairs a list of highway types with a radius. Lower priorities add more minor
	 * road types and a larger radius; for example, MEDIUM has 4 types and radius 5.
	 */
	enum RoutePriority {
        HIGH(new String[] {}, 2),
        MEDIUM(new String[] {"tertiary","tertiary_link", "unclassified","residential"}, 5),
        LOW(new String[] {"tertiary", "tertiary_link", "unclassified", "residential", "living_street", "service", "road", "track"}, 25);

        private String[] highwayTypes;
        private int radius;

        RoutePriority(String[] highwayTypes, int radius) {
            this.highwayTypes = highwayTypes;
            this.radius = radius;
        }
    }
}
