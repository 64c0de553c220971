/*
 * Maps model element classes to factories that build their property sources, and builds a property
 * source for a given element. The constructor fills a class-keyed map once through register.
 * createPropertySource then looks up the element's exact runtime class. On a miss it walks the
 * superclass chain to the nearest registered class, caches that factory under the exact class, and
 * applies it. Because a miss adds an entry, the map gains one entry for each distinct unregistered
 * element class that is resolved, and an element with no registered class anywhere in its
 * superclass chain causes a RuntimeException.
 */
package com.miremex.objectmodel.support.propertysource;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.database.DatabaseQueryDialogData;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.experiment.ParameterizedExperiment;
import com.miremex.objectmodel.elements.experiment.RLExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationExperiment;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.GenericParameterSubstitute;
import com.miremex.objectmodel.elements.graphical.controls.CheckBox;
import com.miremex.objectmodel.elements.graphical.controls.ComboBox;
import com.miremex.objectmodel.elements.graphical.controls.ControlWithText;
import com.miremex.objectmodel.elements.graphical.controls.EditBox;
import com.miremex.objectmodel.elements.graphical.controls.ListBox;
import com.miremex.objectmodel.elements.graphical.controls.RadioButtons;
import com.miremex.objectmodel.elements.graphical.controls.Slider;
import com.miremex.objectmodel.elements.graphical.controls.Window3D;
import com.miremex.objectmodel.elements.graphical.markup.AbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.AbstractWall;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Storage;
import com.miremex.objectmodel.elements.graphical.markup.fluid.AbstractFluidMarkup;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.RackStorage;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Elevator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Services;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLight;
import com.miremex.objectmodel.elements.graphical.schedule.Schedule;
import com.miremex.objectmodel.elements.graphical.shapes.Arc;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.graphical.shapes.lines.BaseLine;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.support.OMPropertySourceFactory;
import com.miremex.objectmodel.support.propertysource.cloud.RunConfigurationPropertySource;
import com.miremex.objectmodel.support.propertysource.controls.CheckBoxPropertySource;
import com.miremex.objectmodel.support.propertysource.controls.ComboBoxPropertySource;
import com.miremex.objectmodel.support.propertysource.controls.ControlWithTextPropertySource;
import com.miremex.objectmodel.support.propertysource.controls.EditBoxPropertySource;
import com.miremex.objectmodel.support.propertysource.controls.ListBoxPropertySource;
import com.miremex.objectmodel.support.propertysource.controls.RadioButtonsPropertySource;
import com.miremex.objectmodel.support.propertysource.controls.SliderPropertySource;
import com.miremex.objectmodel.support.propertysource.experiment.AbstractExperimentWithRootPropertySource;
import com.miremex.objectmodel.support.propertysource.experiment.OptimizationExperimentPropertySource;
import com.miremex.objectmodel.support.propertysource.experiment.ParamVariationExperimentPropertySource;
import com.miremex.objectmodel.support.propertysource.experiment.ParametrizedExperimentPropertySource;
import com.miremex.objectmodel.support.propertysource.markup.AbstractAreaMarkupPropertySource;
import com.miremex.objectmodel.support.propertysource.markup.AbstractConveyorNodePropertySource;
import com.miremex.objectmodel.support.propertysource.markup.AbstractFluidMarkupPropertySource;
import com.miremex.objectmodel.support.propertysource.markup.AbstractWallPropertySource;
import com.miremex.objectmodel.support.propertysource.markup.ConveyorPropertySource;
import com.miremex.objectmodel.support.propertysource.markup.ConveyorSimpleStationPropertySource;
import com.miremex.objectmodel.support.propertysource.markup.ElevatorMarkupPropertySource;
import com.miremex.objectmodel.support.propertysource.markup.EscalatorPropertySource;
import com.miremex.objectmodel.support.propertysource.markup.GISAbstractMarkupPropertySource;
import com.miremex.objectmodel.support.propertysource.markup.GISRegionPropertySource;
import com.miremex.objectmodel.support.propertysource.markup.LiftMarkupPropertySource;
import com.miremex.objectmodel.support.propertysource.markup.OverheadCranePropertySource;
import com.miremex.objectmodel.support.propertysource.markup.PathPropertySource;
import com.miremex.objectmodel.support.propertysource.markup.RackStoragePropertySource;
import com.miremex.objectmodel.support.propertysource.markup.RoadNetworkPropertySource;
import com.miremex.objectmodel.support.propertysource.markup.RoadPropertySource;
import com.miremex.objectmodel.support.propertysource.markup.ServiceWithLinePropertySource;
import com.miremex.objectmodel.support.propertysource.markup.ServicesPropertySource;
import com.miremex.objectmodel.support.propertysource.markup.StoragePropertySource;
import com.miremex.objectmodel.support.propertysource.markup.TrafficLightPropertySource;
import com.miremex.objectmodel.support.propertysource.shape.ArcPropertySource;
import com.miremex.objectmodel.support.propertysource.shape.BaseLinePropertySource;
import com.miremex.objectmodel.support.propertysource.shape.OvalPropertySource;
import com.miremex.objectmodel.support.propertysource.shape.PolyLinePropertySource;
import com.miremex.objectmodel.support.propertysource.shape.RectanglePropertySource;
import com.miremex.objectmodel.support.propertysource.shape.TextPropertySource;
import com.miremex.objectmodel.support.propertysource.shape.Window3DPropertySource;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * The single instance state is the factories map, which is written both by the constructor and by
 * lookups that miss.
 */
public class PropertySourceFactoryImpl implements OMPropertySourceFactory {
    /**
     * The factories field initializer runs before this constructor body, so register can use the
     * map even though the field is declared below. Registration order does not change lookup
     * results, because keys are exact classes. Registering the same class twice would keep only
     * the later factory, since HashMap.put replaces the value.
     */
    public PropertySourceFactoryImpl() {
        // An element whose class descends from AbstractModelElement, with no closer registered
        // ancestor in its chain, falls back to this factory.
        register(AbstractModelElement.class, elem -> new AbstractModelElementPropertySource(elem));
        register(AbstractAreaMarkup.class, elem -> new AbstractAreaMarkupPropertySource(elem));
        register(EmbeddedObject.class, elem -> new EmbeddedObjectPropertySource(elem));
        register(AbstractConveyorNode.class, elem -> new AbstractConveyorNodePropertySource(elem));
        // Experiment and RLExperiment are registered as separate keys but build the same source
        // type, so each resolves through its own entry rather than through the other.
        register(Experiment.class, elem -> new AbstractExperimentWithRootPropertySource(elem));
        register(RLExperiment.class, elem -> new AbstractExperimentWithRootPropertySource(elem));
        register(AbstractFluidMarkup.class, elem -> new AbstractFluidMarkupPropertySource(elem));
        register(AbstractGISMarkup.class, elem -> new GISAbstractMarkupPropertySource(elem));
        register(AbstractWall.class, elem -> new AbstractWallPropertySource(elem));
        register(Arc.class, elem -> new ArcPropertySource(elem));
        register(BaseLine.class, elem -> new BaseLinePropertySource(elem));
        register(CheckBox.class, elem -> new CheckBoxPropertySource(elem));
        register(ComboBox.class, elem -> new ComboBoxPropertySource(elem));
        register(ControlWithText.class, elem -> new ControlWithTextPropertySource(elem));
        register(Conveyor.class, elem -> new ConveyorPropertySource(elem));
        register(ConveyorSimpleStation.class, elem -> new ConveyorSimpleStationPropertySource(elem));
        register(DynamicVariable.class, elem -> new DynamicVariablePropertySource(elem));
        register(EditBox.class, elem -> new EditBoxPropertySource(elem));
        register(EmbeddedObjectPresentation.class, elem -> new EmbeddedObjectPresentationPropertySource(elem));
        register(Elevator.class, elem -> new ElevatorMarkupPropertySource(elem));
        register(EscalatorGroup.class, elem -> new EscalatorPropertySource(elem));
        register(GISRegion.class, elem -> new GISRegionPropertySource(elem));
        register(GenericParameterSubstitute.class, elem -> new GenericParameterSubstitutePropertySource(elem));
        register(JavaClass.class, elem -> new JavaClassPropertySource(elem));
        register(Library.class, elem -> new LibraryPropertySource(elem));
        register(Polyline.class, elem -> new PolyLinePropertySource(elem));
        register(RadioButtons.class, elem -> new RadioButtonsPropertySource(elem));
        register(Rectangle.class, elem -> new RectanglePropertySource(elem));
        register(Road.class, elem -> new RoadPropertySource(elem));
        register(RoadNetwork.class, elem -> new RoadNetworkPropertySource(elem));
        register(RunConfiguration.class, elem -> new RunConfigurationPropertySource(elem));
        register(Schedule.class, elem -> new SchedulePropertySource(elem));
        register(ServiceWithLine.class, elem -> new ServiceWithLinePropertySource(elem));
        register(Slider.class, elem -> new SliderPropertySource(elem));
        register(Storage.class, elem -> new StoragePropertySource(elem));
        register(Text.class, elem -> new TextPropertySource(elem));
        register(Window3D.class, elem -> new Window3DPropertySource(elem));
        register(ActiveObjectClass.class, elem -> new ActiveObjectClassPropertySource(elem));
        register(Lift.class, elem -> new LiftMarkupPropertySource(elem));
        register(ListBox.class, elem -> new ListBoxPropertySource(elem));
        register(Oval.class, elem -> new OvalPropertySource(elem));
        register(OverheadCrane.class, elem -> new OverheadCranePropertySource(elem));
        register(Parameter.class, elem -> new ParameterPropertySource(elem));
        // The class here is ParameterizedExperiment while the source is
        // ParametrizedExperimentPropertySource; both names are used as they stand.
        register(ParameterizedExperiment.class, elem -> new ParametrizedExperimentPropertySource(elem));
        register(ParamVariationExperiment.class, elem -> new ParamVariationExperimentPropertySource(elem));
        register(OptimizationExperiment.class, elem -> new OptimizationExperimentPropertySource(elem));
        register(Path.class, elem -> new PathPropertySource(elem));
        register(Services.class, elem -> new ServicesPropertySource(elem));
        register(TrafficLight.class, elem -> new TrafficLightPropertySource(elem));
        register(RackStorage.class, elem -> new RackStoragePropertySource(elem));
        // Every factory registered here constructs a new property source on each call, so callers
        // never receive a shared instance.
        register(DatabaseQueryDialogData.class, elem -> new DatabaseQueryDialogDataPropertySource(elem));
    }
    /**
     * Each value is a function whose parameter type is a supertype of its key class, which
     * register enforces. createPropertySource relies on this when it casts. Besides the
     * constructor's entries, the map holds entries cached by createPropertySource for subclasses
     * found through the superclass walk.
     */
    private final Map<Class<? extends OMAbstractModelElement>, Function<? extends OMAbstractModelElement, IAMEPropertySource>> factories = new HashMap<>();

    /**
     * The signature ties the key to the function: the key must be T or a subclass of T, and the
     * function must accept T. An element whose class is the key, or a subclass of it, is therefore
     * always a valid argument. This holds for the cached entries as well.
     */
    private <T extends OMAbstractModelElement> void register(Class<? extends T> type, Function<T, IAMEPropertySource> factory) {
        factories.put(type, factory);
    }

    @Override
    public IAMEPropertySource createPropertySource(OMAbstractModelElement element) {
        // A null element throws NullPointerException here, before any lookup.
        Class<?> type = element.getClass();

        // The unchecked cast is sound only because a key is looked up with the element's own class
        // or one of its superclasses. In both cases the element is an instance of the function's
        // parameter type.
        @SuppressWarnings("unchecked")
        Function<OMAbstractModelElement, IAMEPropertySource> factory = (Function<OMAbstractModelElement, IAMEPropertySource>) factories.get(type);
        if (factory == null) {
            // walk up the class hierarchy and cache the nearest registered factory for this exact class
            do {
                // getSuperclass never returns an implemented interface, so the search only reaches
                // classes in the inheritance chain. A factory stored under an interface key is
                // never found here.
                type = type.getSuperclass();
                // The chain ends when Object's superclass, null, is reached. For example, for an
                // element of class X with chain X, then Object, then null, and neither X nor
                // Object registered, the loop exits with this exception.
                if (type == null) {
                    throw new RuntimeException("Can't create property source for " + element);
                }

                @SuppressWarnings("unchecked")
                Function<OMAbstractModelElement, IAMEPropertySource> res = (Function<OMAbstractModelElement, IAMEPropertySource>) factories.get(type);
                // The loop stops at the first hit, so the nearest registered ancestor wins. For
                // example, for a class X extending Y extending Rectangle, with only Rectangle
                // registered, X misses, Y misses, and Rectangle's factory is taken.
                factory = res;
            } while (factory == null);
            // Only the element's exact class is cached, not the intermediate classes. In the X, Y,
            // Rectangle example, X is stored and later X elements hit directly, but a later Y
            // element repeats the walk until Y is cached too.
            register(element.getClass(), factory);
        }

        // The element is applied to a function typed for one of its superclasses, which is valid
        // by the register constraint.
        return factory.apply(element);
    }
}
