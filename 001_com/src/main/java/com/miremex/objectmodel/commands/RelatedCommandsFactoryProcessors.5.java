package com.miremex.objectmodel.commands;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.OMEntityEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.graphical.OMGenericParameterSubstitute;
import com.miremex.objectmodel.elements.graphical.OMRouteProvider;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISRegion;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMEscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServiceLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServicePoint;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithArea;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLineQueueTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLineTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Services;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.OMTrafficLight;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightState;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISMap;
import com.miremex.objectmodel.elements.graphical.shapes.RouteProviderTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.TransportTypeEnum;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.references.OMDimensionReference;
import com.miremex.objectmodel.elements.references.ReadReferenceProcessor;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.objectmodel.metadata.PropertyEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Each processor reacts to a change of one property and appends follow-up commands that keep
 * related properties consistent. process casts its element to the expected type, so any other type
 * throws ClassCastException.
 */
public class RelatedCommandsFactoryProcessors extends RelationsProcessorsList {
    interface c {
        int e();
        List<TrafficLightState> j(OMAbstractModelElement element);

        OMRoadJunction c();
        boolean j(OMRoadJunction junction);

        boolean j();
    }

    public final RelationsProcessor OMEmbeddedObjectPresentation_GIS_SCALE_FOR_FIXED_SIZE_EO_PRESENTATION = new TypedRelationsProcessor("GIS scale for fixed Embedded Object Presentation size") {

        public void j(OMEmbeddedObjectPresentation mainElement, Object newValue, Collection<ICommand> commands) {
            // newValue must be a boxed Long. The cast unboxes it, and it is then widened to double
            // for the comparison.
            double eopScale = (long)newValue;
            double originalEopScale = mainElement.getRealSizeScaleValue();
            // The real-size scale is only ever lowered here. A new value equal to or above the
            // current one adds no command.
            if(eopScale<originalEopScale){
                CommandUtils.createCommandWithCheck(commands, mainElement, "GIS scale for real Embedded Object Presentation size", newValue);
            }
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            j((OMEmbeddedObjectPresentation) element, newValue, commands);
        }
    };

    public final RelationsProcessor OMGISPoint_LATITUDE_PROP = new TypedRelationsProcessor("Latitude") {

        public void j(OMGISPoint mainElement, Object newValue, Collection<ICommand> commands) {
            // Any latitude edit, whatever its value, resets the OSM id to null.
            CommandUtils.createCommandWithCheck(commands, mainElement, "OSM id", null);
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            j((OMGISPoint) element, newValue, commands);
        }
    };

    public final RelationsProcessor OMGISPoint_LONGITUDE_PROP = new TypedRelationsProcessor("Longitude") {

        public void j(OMGISPoint mainElement, Object newValue, Collection<ICommand> commands) {
            // Any longitude edit resets the OSM id to null, just as a latitude edit does.
            CommandUtils.createCommandWithCheck(commands, mainElement, "OSM id", null);
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            j((OMGISPoint) element, newValue, commands);
        }
    };

    public final RelationsProcessor OMGISRegion_POINTLIST_CHANGED = new TypedRelationsProcessor("pointlist changed") {

        public void j(OMGISRegion mainElement, Object newValue, Collection<ICommand> commands) {
            // Any change to the region's points resets the OSM id to null.
            CommandUtils.createCommandWithCheck(commands, mainElement, "OSM id", null);
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            j((OMGISRegion) element, newValue, commands);
        }
    };

    public final RelationsProcessor OMDimension_SUPER_DIMENSION_PROP = new TypedRelationsProcessor("Super Dimension") {

        public void j(final OMDimension mainElement, Object newValue, Collection<ICommand> commands) {
            final OMDimensionReference dimensionReference = (OMDimensionReference) newValue;
            // A null reference skips copying the type, but the dimension references are still
            // reset to an empty list.
            if(dimensionReference!=null) {
                CommandUtils.createCommandWithCheck(commands, mainElement, "Dimension Type", ((OMDimension) dimensionReference.getElement()).getType());
            }
            CommandUtils.createCommandWithCheck(commands, mainElement, "Dimension References", new ArrayList());
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            j((OMDimension) element, newValue, commands);
        }
    };

    public final RelationsProcessor OMEmbeddedObject_EO_AOC_REFERENCE = new TypedRelationsProcessor("EO_AOC_REFERENCE") {

        public void j(OMEmbeddedObject mainElement, Object newValue, Collection<ICommand> commands) {

            // Synthetic embedded objects keep their presentation unchanged whatever the new class.
            if(mainElement.isSynthetic()) {
                return;
            }

            // The old presentation is deleted before a new one is created, and this order is the
            // order the commands run in. With an unresolved reference the presentation is deleted
            // and none replaces it.
            OMEmbeddedObjectPresentation eoPresentation = mainElement.getPresentation();
            if(eoPresentation!=null) {
                commands.add(new DeleteCommand(eoPresentation));
            }

            // newValue must be a non-null OMClassReference, since it is cast and called without a
            // check.
            if(((OMClassReference) newValue).isResolved()) {
                commands.add(new CreateEOPCommand(mainElement));
            }
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            j((OMEmbeddedObject) element, newValue, commands);
        }
    };

    public final RelationsProcessor OMActiveObjectClass_EXTENDS_TEXT_CODE_PROP = new TypedRelationsProcessor("Extends Text") {

        public void j(OMActiveObjectClass mainElement, Object newValue, Collection<ICommand> commands) {

            String code = (String) newValue;

            // Non-empty extends text clears the Extends reference. Null or empty text leaves the
            // reference alone.
            if( code != null && !code.isEmpty()) {
                CommandUtils.createCommandWithCheck(commands, mainElement, "Extends", null);
            }
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            j((OMActiveObjectClass) element, newValue, commands);
        }
    };

    public final RelationsProcessor OMActiveObjectClass_EXTENDS_REFERENCE = new TypedRelationsProcessor("Extends"){

        public void j(OMActiveObjectClass mainElement, Object newValue, Collection<ICommand> commands) {
            // Any change to the Extends reference, including a change to null, resets the text to
            // an empty string, which the text processor above ignores.
            CommandUtils.createCommandWithCheck(commands, mainElement, "Extends Text", "");
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            j((OMActiveObjectClass) element, newValue, commands);
        }
    };

    public final RelationsProcessor OMActiveObjectClass_GENERIC_PARAMETERS = new TypedRelationsProcessor("Generic Parameters"){

        public void j(final OMActiveObjectClass aoClass, Object newValue, Collection<ICommand> commands) {

            final List<OMGenericParameter> genericParameters = (List<OMGenericParameter>) newValue;
            // Visits the EO_AOC_REFERENCE references in this class's workspace, so every embedded
            // object of this class is brought in line with the new generic parameters.
            ReadReferenceProcessor referenceProcessor = new ReadReferenceProcessor(WorkspaceContext.getFor(aoClass), "EO_AOC_REFERENCE", true) {
                @Override
                protected void processReference(IReference reference, OMAbstractModelElement element, PropertyEntry<?> propertyEntry) {
                    if(!(element instanceof OMEmbeddedObject)){
                        return;
                    }

                    OMEmbeddedObject eo = (OMEmbeddedObject)element;
                    // an entity embedded object may have no class reference
                    if( eo instanceof OMEntityEmbeddedObject && eo.getAocReference() == null) {
                        return;
                    }
                    // Past the entity check, a missing class reference is not expected, so only
                    // embedded objects whose class reference points to this class go on.
                    if(!eo.getAocReference().referencesTo(aoClass)) {
                        return;
                    }

                    List<OMGenericParameterSubstitute> substitutes = eo.getGenericParameterSubstitutes();

                    List<OMGenericParameterSubstitute> newSubstitutes = new ArrayList<OMGenericParameterSubstitute>();
                    // The substitute list is rebuilt in the order of the new parameter list. A
                    // substitute that already references a parameter is reused as it is, and one
                    // is created for each new parameter. Substitutes for removed parameters are
                    // left out. For example, going from parameters [A, B] to [B, C] reuses B's
                    // substitute, creates one for C and drops A's.
                    for( OMGenericParameter currentParameter: genericParameters) {
                        OMGenericParameterSubstitute substitute = null;
                        //search existing
                        for (OMGenericParameterSubstitute topSubstitute : substitutes) {
                            if(topSubstitute.getGenericParameterReference().referencesTo(currentParameter)) {
                                substitute = topSubstitute;
                                break;
                            }
                        }
                        if(substitute!=null) {
                            newSubstitutes.add(substitute);
                        } else {
                            substitute = (OMGenericParameterSubstitute) OM8.newAME(OMGenericParameterSubstitute.class, eo);
                            substitute.setGenericParameterReference(new ItemReference<OMGenericParameter>(currentParameter));
                            newSubstitutes.add(substitute);
                        }
                    }
                    // One command per embedded object replaces its whole substitute list.
                    CommandUtils.createCommandWithCheck(commands, eo, "Generic Parameters Substitutes", newSubstitutes);
                }
            };
            referenceProcessor.process();
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            j((OMActiveObjectClass) element, newValue, commands);
        }
    };

    public final RelationsProcessor OMGISMap_TILE_URL = new TypedRelationsProcessor("Tile URL") {
        public void j(OMGISMap mainElement, Object newValue, Collection<ICommand> commands) {
            String tileURL = mainElement.getTileURL();
            // This checks the URL stored on the map, not newValue. Only a null or empty URL is
            // filled with the default tile template.
            if( tileURL == null || tileURL.isEmpty() ) {
                CommandUtils.createCommandWithCheck(commands, mainElement, "Tile URL", "https://a.tile.openstreetmap.org/[zoom]/[x]/[y].png");
            }
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            j((OMGISMap) element, newValue, commands);
        }
    };

    public final RelationsProcessor OMGISMap_GIS_CUSTOM_ROUTE_PROVIDER = new TypedRelationsProcessor("Custom route provider for GIS") {
        public void j(OMGISMap mainElement, Object newValue, Collection<ICommand> commands) {
            String customRouteProviderCode = mainElement.getRouteProviderProperties().getCustomRouteProviderCode();
            // A null or empty initialization code is filled with the GISUtils default, and
            // existing code is kept.
            if( customRouteProviderCode == null || customRouteProviderCode.isEmpty() ) {
                CommandUtils.createCommandWithCheck(commands, mainElement, "Initialization code of custom route provider for GIS", GISUtils.routeProviderImpl);
            }
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            j((OMGISMap) element, newValue, commands);
        }
    };

    public final RelationsProcessor OMGISMap_GIS_ROUTE_PROVIDER_TYPE = new TypedRelationsProcessor("Route provider type for GIS") {
        public void j(OMGISMap mainElement, Object newValue, Collection<ICommand> commands) {
            TransportTypeEnum transportType = mainElement.getRouteProviderProperties().getTransportType();
            // RAIL is kept only with the FILE_BASED provider type. Any other provider type
            // switches the transport to CAR, and other transport types are left as they are.
            if(transportType == TransportTypeEnum.RAIL) {
                if( newValue != RouteProviderTypeEnum.FILE_BASED ) {
                    CommandUtils.createCommandWithCheck(commands, mainElement, "Transport type", TransportTypeEnum.CAR);
                }
            }
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            j((OMGISMap) element, newValue, commands);
        }
    };

    public final RelationsProcessor OMRouteProvider_GIS_CUSTOM_ROUTE_PROVIDER = new TypedRelationsProcessor("Custom route provider for GIS") {
        public void j(OMRouteProvider mainElement, Object newValue, Collection<ICommand> commands) {
            String customRouteProviderCode = mainElement.getRouteProviderProperties().getCustomRouteProviderCode();
            // Same rule as for the GIS map: only null or empty code is replaced.
            if( customRouteProviderCode == null || customRouteProviderCode.isEmpty() ) {
                CommandUtils.createCommandWithCheck(commands, mainElement, "Initialization code of custom route provider for GIS", GISUtils.routeProviderImpl);
            }
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            j((OMRouteProvider) element, newValue, commands);
        }
    };

    public final RelationsProcessor OMRouteProvider_GIS_ROUTE_PROVIDER_TYPE = new TypedRelationsProcessor("Route provider type for GIS") {
        public void j(OMRouteProvider mainElement, Object newValue, Collection<ICommand> commands) {
            TransportTypeEnum transportType = mainElement.getRouteProviderProperties().getTransportType();
            // Same rule as for the GIS map: RAIL stays only with FILE_BASED, and otherwise the
            // transport becomes CAR.
            if(transportType == TransportTypeEnum.RAIL) {
                if( newValue != RouteProviderTypeEnum.FILE_BASED ) {
                    CommandUtils.createCommandWithCheck(commands, mainElement, "Transport type", TransportTypeEnum.CAR);
                }
            }
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            j((OMRouteProvider) element, newValue, commands);
        }
    };

    public final RelationsProcessor OMGISMap_SEARCH_AREA_LOCKED_PROP = new TypedRelationsProcessor("Search Area Locked") {
        public void j(OMGISMap mainElement, Object newValue, Collection<ICommand> commands) {
            Boolean searchAreaLocked = (Boolean) newValue;
            // newValue must be a non-null Boolean, because unboxing null throws. Unlocking leaves
            // the stored bounds as they are.
            if(searchAreaLocked) {
                double[] bounds = SharedUtils.calculateDefaultGISSearchBounds(mainElement.getLatitude(), mainElement.getLongitude(),
                        mainElement.getWidth(), mainElement.getHeight(), mainElement.getScale());
                // The bounds array is read as bottom latitude, left longitude, top latitude and
                // right longitude, in that order.
                CommandUtils.createCommandWithCheck(commands, mainElement, "Search Area Bottom Latitude", bounds[0]);
                CommandUtils.createCommandWithCheck(commands, mainElement, "Search Area Left Longitude", bounds[1]);
                CommandUtils.createCommandWithCheck(commands, mainElement, "Search Area Top Latitude", bounds[2]);
                CommandUtils.createCommandWithCheck(commands, mainElement, "Search Area Right Longitude", bounds[3]);
            }
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            j((OMGISMap) element, newValue, commands);
        }
    };

    public final RelationsProcessor OMServices_SERVICES_NUMBER_OF_SERVICES = new NamedRelationsProcessor("Number of Services") {
        public void j(Services mainElement, Object newValue, Collection<ICommand> commands) {
            //currentNumber <-> newNumber
            int currentNumber = mainElement.getNumberOfServices();
            int newNumber = (Integer) newValue;
            int difference = newNumber - currentNumber;
            // The change becomes a count of creates or deletes. For example, going from 3 to 5
            // services adds 2 create commands, going from 5 to 2 adds 3 deletes, and an unchanged
            // count adds nothing.
            for (int i = 1; i <= difference; i++) {
                // Area services and point-type line services are created through one callback, and
                // linear line services through another. A Services that is neither kind gets no
                // create commands.
                if(mainElement instanceof ServiceWithArea || (mainElement instanceof OMServiceWithLine && (((OMServiceWithLine) mainElement).getServiceType()) == ServiceWithLineTypeEnum.POINT)){
                    commands.add(new CreateCommandWithCallback<>(mainElement, pChange -> j((IContainer) pChange)));
                }else if(mainElement instanceof OMServiceWithLine){
                    commands.add(PropertyChangeCommandFactory.createCreateCommand(mainElement, (CommandCallback<OMServiceLine>) pChange -> c(pChange)));
                }
            }

            // Deletes run from the end of the list. Going from 5 to 2 removes the services at
            // indices 4, 3 and 2, so the ones at lower indices keep their positions.
            for (int i = 1; i <= -difference; i++) {
                commands.add(PropertyChangeCommandFactory.createDeleteCommand((OMAbstractModelElement) mainElement.getServices().get(currentNumber - i)));
            }
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            j((Services) element, newValue, commands);
        }
    };

    public final RelationsProcessor OMEscalatorGroup_ESCALATORS_NUMBER_OF_ESCALATORS = new TypedRelationsProcessor("Number of Escalators") {
        public void j(OMEscalatorGroup mainElement, Object newValue, Collection<ICommand> commands) {
            NamedRelationsProcessor.j(mainElement, (Integer) newValue, commands);
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            j((OMEscalatorGroup) element, newValue, commands);
        }
    };

    public final RelationsProcessor OMOverheadCrane_OVERHEAD_CRANE_NUMBER_OF_BRIDGES = new TypedRelationsProcessor("OVERHEAD_CRANE_NUMBER_OF_BRIDGES") {
        public void j(OMOverheadCrane mainElement, Object newValue, Collection<ICommand> commands) {
            NamedRelationsProcessor.j(mainElement, (Integer) newValue, commands);
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            j((OMOverheadCrane) element, newValue, commands);
        }
    };


    public final RelationsProcessor OMServices_SERVICES_NUMBER_OF_QUEUES = new NamedRelationsProcessor("Number of Queues") {
        public void j(Services mainElement, Object newValue, Collection<ICommand> commands) {
            // Only line services have queues, and other Services implementations produce no
            // commands. newValue must be an Integer.
            if(mainElement instanceof OMServiceWithLine){
                j((OMServiceWithLine)mainElement, (Integer)newValue, false, commands);
            }
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            j((Services) element, newValue, commands);
        }
    };

    public final RelationsProcessor OMServices_SERVICES_NUMBER_OF_REVERSE_QUEUES = new NamedRelationsProcessor("Number of Reverse Queues") {
        public void j(Services mainElement, Object newValue, Collection<ICommand> commands) {
            // The true flag marks reverse queues. The forward-queue processor above passes false.
            if(mainElement instanceof OMServiceWithLine){
                j((OMServiceWithLine)mainElement, (Integer)newValue, true, commands);
            }
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            j((Services) element, newValue, commands);
        }
    };

    public final RelationsProcessor OMServices_SERVICES_BIDIRECTIONAL = new NamedRelationsProcessor("Bidirectional") {
        public void j(Services mainElement, Object newValue, Collection<ICommand> commands) {
            if(mainElement instanceof OMServiceWithLine) {
                OMServiceWithLine hostOneWay = (OMServiceWithLine) mainElement;

                // Lines become bidirectional only for the LINEAR service type. Under any other
                // type the flag is treated as off.
                boolean isBidirectional = (hostOneWay.getServiceType() == ServiceWithLineTypeEnum.LINEAR) && (newValue == Boolean.TRUE);
                // Each service is deleted and then recreated. The callback gets the old service,
                // so the count stays the same and only the kind of line changes.
                for(OMAbstractMarkup service : (List<OMAbstractMarkup>) (List) hostOneWay.getServices()){
                    // 1) delete element
                    commands.add(PropertyChangeCommandFactory.createDeleteCommand(service));

                    // 2) create the corresponding element
                    if(isBidirectional){
                        commands.add(PropertyChangeCommandFactory.createCreateCommand(mainElement, (CommandCallback<OMServiceLine>) pChange -> j(pChange, service, true)));
                    } else {
                        commands.add(PropertyChangeCommandFactory.createCreateCommand(mainElement, (CommandCallback<OMServiceLine>) pChange -> j(pChange, service, false)));
                    }
                }

                // 3) update size number of element
                if(isBidirectional) {
                    // The reverse queue count is set in the same way the reverse-queues processor
                    // does it. It equals the service count when bidirectional and is 0 otherwise.
                    // The size is read now, while the commands are being built and before the
                    // queued deletes run.
                    j(hostOneWay, hostOneWay.getServices().size(), true, commands);
                } else {
                    j(hostOneWay, 0, true, commands);
                }
            }

        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            j((Services) element, newValue, commands);
        }
    };

    public final RelationsProcessor OMServices_SERVICES_TYPE_PROP = new NamedRelationsProcessor("Services Type") {
        public void j(Services mainElement, Object newValue, Collection<ICommand> commands) {
            if(mainElement instanceof OMServiceWithLine) {
                OMServiceWithLine host = (OMServiceWithLine) mainElement;
                // Here the new type is checked together with the flag already stored on the host.
                // Switching to POINT always gives no reverse queues.
                final boolean isBidirectional = (newValue == ServiceWithLineTypeEnum.LINEAR) && host.isBidirectional();
                // The existing services are replaced one-for-one. POINT builds points and any
                // other type builds lines, each from the old service passed to the callback.
                for(OMAbstractMarkup service : (List<OMAbstractMarkup>) (List) host.getServices()){
                    // 1) delete element
                    commands.add(PropertyChangeCommandFactory.createDeleteCommand(service));

                    // 2) create the corresponding element
                    if(newValue == ServiceWithLineTypeEnum.POINT) {
                        commands.add(PropertyChangeCommandFactory.createCreateCommand(mainElement,
                                (CommandCallback<OMServicePoint>) pChange -> j(pChange, service)));
                    }
                    else {
                        commands.add(PropertyChangeCommandFactory.createCreateCommand(mainElement, (CommandCallback<OMServiceLine>) (_pChange) -> {
                            if (isBidirectional) {
                                j(_pChange, service, true);
                            } else {
                                j(_pChange, service, false);
                            }
                        }));
                    }
                }

                // 3) update size number of element
                if(isBidirectional) {
                    // As with the bidirectional change, the reverse queue count follows the
                    // service count read before the queued deletes run, or is set to 0.
                    j(host, host.getServices().size(), true, commands);
                } else {
                    j(host, 0, true, commands);
                }
            }
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            j((Services) element, newValue, commands);
        }
    };

    public final RelationsProcessor OMServices_SERVICES_QUEUE_TYPE_PROP = new NamedRelationsProcessor("Services Queue Type") {
        public void j(Services mainElement, Object newValue, Collection<ICommand> commands) {
            if(mainElement instanceof OMServiceWithLine){
                // newValue must be a ServiceWithLineQueueTypeEnum, and only line services react.
                j((OMServiceWithLine) mainElement, (ServiceWithLineQueueTypeEnum)newValue, commands);
            }
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            j((Services) element, newValue, commands);
        }
    };

    public final RelationsProcessor OMTrafficLight_TRAFFIC_LIGHT_TYPE = new TrafficLightRelationsProcessor("TRAFFIC_LIGHT_TYPE") {
        @Override
        protected void j(OMTrafficLight mainElement, Object newValue, Collection<ICommand> commands) {
            // Non-circular traffic lights get no follow-up commands. Only circular ones go through
            // the inherited handling.
            if (!mainElement.isCircular() ) {
                return;
            }

            super.j(mainElement, newValue, commands);
        }
    };

    public final RelationsProcessor OMTrafficLight_TRAFFIC_LIGHT_JUNCTION = new TrafficLightRelationsProcessor("TRAFFIC_LIGHT_JUNCTION") {
        @Override
        protected void j(final OMTrafficLight mainElement, Object newValue, Collection<ICommand> commands) {
            // Changing the junction is handled the same way as the type: non-circular lights
            // return with no commands.
            if (!mainElement.isCircular() ) {
                return;
            }

            super.j(mainElement, newValue, commands);
        }
    };

}
