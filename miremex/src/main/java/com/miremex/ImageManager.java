/*
 * Maps model elements, enum values and UI roles to icon images for an Eclipse plug-in, and loads
 * those images from a bundle or from library archives. For an element, findObjectImage asks
 * findImageName for a base name, turns it into a bundle path such as "/icons/obj16/Event_obj.gif"
 * through the findImage overloads, and passes the result through decorateImage. Descriptors loaded
 * by path are kept in a per-instance cache, and getInstance keeps one instance per bundle in a
 * static map. Icons of library agent classes are read from the library's jar file, scaled to
 * DEFAULT_PROPERTIES_ICON_SIZE pixels square, and stored in an ImageRegistry the caller supplies
 * under the key "<library name>_<icon file>". The static name tables, the instance map and the
 * global registry are shared by every caller.
 */
package com.miremex;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Folder;
import com.miremex.objectmodel.elements.GISMultiRegion;
import com.miremex.objectmodel.elements.JavaTypeEnum;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.cloud.Output;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.DatabaseGroup;
import com.miremex.objectmodel.elements.database.DatabaseLogGroup;
import com.miremex.objectmodel.elements.database.DatabaseLogTablesGroup;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.DatabaseView;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.dimension.DimensionItem;
import com.miremex.objectmodel.elements.experiment.CustomExperiment;
import com.miremex.objectmodel.elements.experiment.RLExperiment;
import com.miremex.objectmodel.elements.experiment.TestExperiment;
import com.miremex.objectmodel.elements.experiment.compareruns.CompareRunsExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.ContainerLink;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OmniverseConnector;
import com.miremex.objectmodel.elements.graphical.RouteProvider;
import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.objectmodel.elements.graphical.action.Break;
import com.miremex.objectmodel.elements.graphical.action.Code;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.DoWhileLoop;
import com.miremex.objectmodel.elements.graphical.action.ForLoop;
import com.miremex.objectmodel.elements.graphical.action.LocalVariable;
import com.miremex.objectmodel.elements.graphical.action.Return;
import com.miremex.objectmodel.elements.graphical.action.WhileLoop;
import com.miremex.objectmodel.elements.graphical.analysis.charts.BarChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram2D;
import com.miremex.objectmodel.elements.graphical.analysis.charts.PieChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Plot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.StackChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeColorChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeStackChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.DirectionEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.PlaceEnum;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.objectmodel.elements.graphical.analysis.data.Histogram2DData;
import com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData;
import com.miremex.objectmodel.elements.graphical.analysis.data.Statistics;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;
import com.miremex.objectmodel.elements.graphical.connections.OMLink;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.objectmodel.elements.graphical.connectivity.ExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFile;
import com.miremex.objectmodel.elements.graphical.controls.Button;
import com.miremex.objectmodel.elements.graphical.controls.CheckBox;
import com.miremex.objectmodel.elements.graphical.controls.ComboBox;
import com.miremex.objectmodel.elements.graphical.controls.EditBox;
import com.miremex.objectmodel.elements.graphical.controls.FileChooser;
import com.miremex.objectmodel.elements.graphical.controls.ListBox;
import com.miremex.objectmodel.elements.graphical.controls.ProgressBar;
import com.miremex.objectmodel.elements.graphical.controls.RadioButtons;
import com.miremex.objectmodel.elements.graphical.controls.Slider;
import com.miremex.objectmodel.elements.graphical.controls.Window3D;
import com.miremex.objectmodel.elements.graphical.event.DynamicEvent;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.GISNetwork;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.LevelGate;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;
import com.miremex.objectmodel.elements.graphical.markup.OvalWall;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Pathway;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.Storage;
import com.miremex.objectmodel.elements.graphical.markup.TargetLine;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.fluid.BulkConveyorBelt;
import com.miremex.objectmodel.elements.graphical.markup.fluid.Pipe;
import com.miremex.objectmodel.elements.graphical.markup.fluid.StorageTank;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.graphical.markup.material.CustomStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.PositionOnConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.RackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.Robot;
import com.miremex.objectmodel.elements.graphical.markup.material.TransferTable;
import com.miremex.objectmodel.elements.graphical.markup.material.TurnStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Turntable;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMap;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Elevator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Escalator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.FlowStatistics;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueSerpentine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServicePoint;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithArea;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;
import com.miremex.objectmodel.elements.graphical.markup.road.BusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingLot;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLight;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.schedule.Schedule;
import com.miremex.objectmodel.elements.graphical.shapes.Arc;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.miremex.objectmodel.elements.graphical.shapes.Canvas;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.shapes.Light3D;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.RoundRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.SkyboxEnum;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.graphical.shapes.ViewArea;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.objectmodel.elements.graphical.statechart.Branch;
import com.miremex.objectmodel.elements.graphical.statechart.EntryPoint;
import com.miremex.objectmodel.elements.graphical.statechart.FinalState;
import com.miremex.objectmodel.elements.graphical.statechart.HistoryStateTypeEnum;
import com.miremex.objectmodel.elements.graphical.statechart.InitialStatePointer;
import com.miremex.objectmodel.elements.graphical.statechart.OMHistoryState;
import com.miremex.objectmodel.elements.graphical.statechart.OMState;
import com.miremex.objectmodel.elements.graphical.statechart.Statechart;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.miremex.objectmodel.elements.graphical.tablefunction.TableFunction;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMAuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMCausalLoop;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.library.OMAOCEntry;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.resources.ModelResourcesGroup;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.resources.ResourceFolderGroup;
import com.miremex.objectmodel.elements.resources.ResourceGroup;
import com.miremex.objectmodel.elements.treegroups.ActionChartsGroup;
import com.miremex.objectmodel.elements.treegroups.AgentLinksGroup;
import com.miremex.objectmodel.elements.treegroups.AnalysisDataGroup;
import com.miremex.objectmodel.elements.treegroups.CollectionsGroup;
import com.miremex.objectmodel.elements.treegroups.ConnectivityGroup;
import com.miremex.objectmodel.elements.treegroups.ConnectorsGroup;
import com.miremex.objectmodel.elements.treegroups.CustomDistributionsGroup;
import com.miremex.objectmodel.elements.treegroups.DimensionsGroup;
import com.miremex.objectmodel.elements.treegroups.DynamicEventsGroup;
import com.miremex.objectmodel.elements.treegroups.DynamicVariablesGroup;
import com.miremex.objectmodel.elements.treegroups.EmbeddedObjectsGroup;
import com.miremex.objectmodel.elements.treegroups.EventsGroup;
import com.miremex.objectmodel.elements.treegroups.FunctionsGroup;
import com.miremex.objectmodel.elements.treegroups.InputsGroup;
import com.miremex.objectmodel.elements.treegroups.LinksGroup;
import com.miremex.objectmodel.elements.treegroups.OptionsListsGroup;
import com.miremex.objectmodel.elements.treegroups.OutputsGroup;
import com.miremex.objectmodel.elements.treegroups.ParametersGroup;
import com.miremex.objectmodel.elements.treegroups.PlainVariablesGroup;
import com.miremex.objectmodel.elements.treegroups.PortsGroup;
import com.miremex.objectmodel.elements.treegroups.PresentationGroup;
import com.miremex.objectmodel.elements.treegroups.ResourceRCGroup;
import com.miremex.objectmodel.elements.treegroups.SchedulesGroup;
import com.miremex.objectmodel.elements.treegroups.StatechartsGroup;
import com.miremex.objectmodel.elements.treegroups.UnresolvedActionChartElementsGroup;
import com.miremex.objectmodel.elements.treegroups.UnresolvedStatechartElementsGroup;
import com.miremex.objectmodel.elements.treegroups.ViewAreasGroup;
import com.miremex.objectmodel.elements.util.JavaClassTypeScanner;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StateChartUtilities;
import com.miremex.util.EnumMapper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

public class ImageManager {

    /**
     * Each role selects a folder under /icons and a file-name suffix in findImage(String,
     * ImageType, boolean, boolean), so the same base name can resolve to different files depending
     * on where the icon is shown.
     */
    public enum ImageType {
        OBJECT, TOOLBAR, VIEW, DECORATION, ACTION_BAR, STATUS, WIZARD, ROOT
    };

    /**
     * Created on the first call to getGlobalImageRegistry and then returned to every later caller.
     */
    private static ImageRegistry globalImageRegistry;
    /**
     * Both library-icon methods use this as the target width and height: a library icon of any
     * other size is scaled to exactly this square before it is registered.
     */
    public static int DEFAULT_PROPERTIES_ICON_SIZE = 16;
    /**
     * Appended to an element's name to form the descriptorCache key of its overlaid icon. The key
     * shares the map with bundle paths, which all begin with "/".
     */
    public static final String SUFFIX_3D_OVERLAY = "_3D_Overlay";
    /**
     * findImageName returns this base name for any ImageDescriptor object, so that case gets the
     * property icon instead of a class-based one.
     */
    public static final String OBJ_PROPERTY = "Property";
    public static final String CUSTOM_EXPRESSION = "CustomExpression";
    public static final String CHART_ITEM = "ChartItem";
    public static final String STATISTICS_ITEM = "EOStatisticsItem";

    /**
     * Filled lazily by getInstance, which puts one manager per bundle here. Managers built
     * directly through the constructors are never added.
     */
    private static final Map<Bundle, ImageManager> instances =
            new HashMap<>();

    /**
     * Keys are either a full bundle path such as "/icons/obj16/Event_obj.gif" or an element name
     * plus SUFFIX_3D_OVERLAY. Values are reused on later lookups, so each path is turned into a
     * descriptor only once per manager.
     */
    private final Map<String, ImageDescriptor> descriptorCache =
            new HashMap<>();
    /**
     * Source of every icon this instance finds by path, through getEntry in findImage(String) and
     * getImageData.
     */
    private Bundle bundle;

    /**
     * Looked up with the exact runtime class of an object, so a subclass of a listed type does not
     * match and falls through to the instanceof rules in findImageName. Several classes share one
     * base name, and a key that is put twice keeps its last value.
     */
    private static final Map<Class, String> classImageNames =
            new HashMap<>();
    static {

        // The base names stored here are later combined as "/icons/obj16/" + name + "_obj.gif".
        // For example, Model becomes "/icons/obj16/MireMexProject_obj.gif".
        classImageNames.put(Model.class, "MireMexProject");
        classImageNames.put(OptionsList.class, "OptionsList");
        classImageNames.put(Dimension.class, "Dimension");
        classImageNames.put(DimensionItem.class, "DimensionElement");
        classImageNames.put(RunConfiguration.class, "RunConfiguration");

        classImageNames.put(SimulationExperiment.class, "SimulationExperiment");
        classImageNames.put(OptimizationExperiment.class, "OptimizationExperiment");
        classImageNames.put(ParamVariationExperiment.class, "ParamVariationExperiment");
        classImageNames.put(CompareRunsExperiment.class, "CompareRunsExperiment");
        classImageNames.put(CustomExperiment.class, "CustomExperiment");
        // TestExperiment reuses the custom experiment icon, so both classes resolve to
        // "CustomExperiment_obj.gif".
        classImageNames.put(TestExperiment.class, "CustomExperiment");
        classImageNames.put(RLExperiment.class, "RLExperiment");

        classImageNames.put(Library.class, "Library");

        // Folders use the "FolderGroup" icon. The resource groups further down map to the plain
        // "Folder" and "FolderPending" names instead.
        classImageNames.put(Folder.class, "FolderGroup");
        classImageNames.put(PlainVariablesGroup.class, "PlainVariablesGroup");
        classImageNames.put(ParametersGroup.class, "ParametersGroup");
        classImageNames.put(EventsGroup.class, "EventsGroup");
        classImageNames.put(CollectionsGroup.class, "CollectionsGroup");
        classImageNames.put(PresentationGroup.class, "ShapesGroup");
        classImageNames.put(DynamicEventsGroup.class, "DynamicEventsGroup");
        classImageNames.put(EmbeddedObjectsGroup.class, "EmbeddedObjectsGroup");
        classImageNames.put(OptionsListsGroup.class, "OptionsListsGroup");
        classImageNames.put(DimensionsGroup.class, "DimensionsGroup");
        classImageNames.put(SchedulesGroup.class, "SchedulesGroup");
        classImageNames.put(FunctionsGroup.class, "FunctionsGroup");
        classImageNames.put(CustomDistributionsGroup.class, "CustomDistributionsGroup");
        classImageNames.put(AgentLinksGroup.class, "AgentLinksGroup");
        classImageNames.put(DynamicVariablesGroup.class, "DynamicVariablesGroup");
        classImageNames.put(LinksGroup.class, "LinksGroup");
        classImageNames.put(StatechartsGroup.class, "StatechartsGroup");
        classImageNames.put(PortsGroup.class, "PortsGroup");
        classImageNames.put(ConnectorsGroup.class, "ConnectorsGroup");
        classImageNames.put(Statechart.class, "Statechart");
        classImageNames.put(UnresolvedStatechartElementsGroup.class, "UnresolvedStatechartGroup");
        classImageNames.put(AnalysisDataGroup.class, "AnalysisDataGroup");
        classImageNames.put(ActionChartsGroup.class, "ActionGroup");
        classImageNames.put(ViewAreasGroup.class, "ViewAreasGroup");

        classImageNames.put(PlainVariable.class, "PlainVariable");
        classImageNames.put(CollectionVariable.class, "CollectionVariable");
        classImageNames.put(StockVariable.class, "StockVariable");
        classImageNames.put(Event.class, "Event");
        classImageNames.put(DynamicEvent.class, "DynamicEvent");
        classImageNames.put(Schedule.class, "Schedule");
        classImageNames.put(Function.class, "Function");
        classImageNames.put(TableFunction.class, "TableFunction");
        classImageNames.put(EmbeddedObject.class, "EmbeddedObject");
        classImageNames.put(EmbeddedObjectPresentation.class, "EmbeddedObjectPresentation");
        classImageNames.put(Port.class, "Port");
        classImageNames.put(Connector.class, "Connector");

        classImageNames.put(ActionChart.class, "ActionChart");
        classImageNames.put(Code.class, "Code");
        classImageNames.put(LocalVariable.class, "LocalVariable");
        classImageNames.put(WhileLoop.class, "WhileLoop");
        classImageNames.put(Decision.class, "Decision");
        classImageNames.put(DoWhileLoop.class, "DoWhileLoop");
        classImageNames.put(ForLoop.class, "ForLoop");
        classImageNames.put(Return.class, "Return");
        classImageNames.put(Break.class, "Break");

        // Action chart elements that cannot be resolved get a group icon of their own, kept apart
        // from the ordinary ActionChartsGroup icon.
        classImageNames.put(UnresolvedActionChartElementsGroup.class, "UnresolvedActionChartGroup");
        
         //Shapes
        classImageNames.put(Frame.class, "Frame");
        classImageNames.put(Line.class, "Line");
        classImageNames.put(Curve.class, "Curve");
        classImageNames.put(Polyline.class, "Polyline");
        classImageNames.put(Rectangle.class, "Rectangle");
        classImageNames.put(RoundRectangle.class, "RoundRectangle");
        classImageNames.put(Oval.class, "Oval");
        classImageNames.put(Text.class, "Text");
        classImageNames.put(Image.class, "Image");
        classImageNames.put(Canvas.class, "Canvas");
        classImageNames.put(CADDrawing.class, "CADDrawing");
        classImageNames.put(GISMap.class, "GISMap");
        classImageNames.put(Group.class, "Group");
        classImageNames.put(Arc.class, "Arc");
        classImageNames.put(ViewArea.class, "ViewArea");

        //Window3D
        classImageNames.put(Window3D.class, "Window3D");
        classImageNames.put(Object3D.class, "Object3D");
        classImageNames.put(Camera3D.class, "Camera3D");
        classImageNames.put(Light3D.class, "Light3D");

        //Controls
        classImageNames.put(Button.class, "Button");
        classImageNames.put(EditBox.class, "EditBox");
        classImageNames.put(CheckBox.class, "CheckBox");
        classImageNames.put(RadioButtons.class, "RadioButtons");
        classImageNames.put(ComboBox.class, "ComboBox");
        classImageNames.put(ProgressBar.class, "ProgressBar");
        classImageNames.put(ListBox.class, "ListBox");
        classImageNames.put(Slider.class, "Slider");
        classImageNames.put(FileChooser.class, "FileChooser");

        //Markup
        classImageNames.put(Network.class, "Network");
        classImageNames.put(Path.class, "Path");
        classImageNames.put(RectangleNode.class, "RectangleNode");
        classImageNames.put(PointNode.class, "PointNode");
        classImageNames.put(PolygonNode.class, "PolygonNode");
        classImageNames.put(Wall.class, "Wall");
        classImageNames.put(RectangleWall.class, "RectangleWall");
        classImageNames.put(OvalWall.class, "OvalWall");
        classImageNames.put(EscalatorGroup.class, "EscalatorGroup");
        classImageNames.put(Escalator.class, "Escalator");
        classImageNames.put(Elevator.class, "Elevator");
        classImageNames.put(DensityMap.class, "DensityMap");

        classImageNames.put(GISPoint.class, "GISPoint");
        classImageNames.put(GISRegion.class, "GISRegion");
        classImageNames.put(GISMultiRegion.class, "GISMultiRegion");
        classImageNames.put(GISRoute.class, "GISRoute");
        // GIS networks share the generic network icon: both Network and GISNetwork resolve to
        // "Network".
        classImageNames.put(GISNetwork.class, "Network");

        classImageNames.put(Pipe.class, "Pipe");
        classImageNames.put(BulkConveyorBelt.class, "BulkConveyorBelt");
        classImageNames.put(StorageTank.class, "StorageTank");

        classImageNames.put(RoadNetwork.class, "RoadNetwork");
        classImageNames.put(Road.class, "Road");
        classImageNames.put(RoadStopline.class, "RoadStopline");
        classImageNames.put(BusStop.class, "BusStop");
        classImageNames.put(ParkingLot.class, "ParkingLot");
        classImageNames.put(RoadJunction.class, "RoadJunction");
        classImageNames.put(TrafficLight.class, "TrafficLight");

        classImageNames.put(Statechart.class, "Statechart");
        classImageNames.put(Transition.class, "Transition");
        classImageNames.put(InitialStatePointer.class, "InitialStatePointer");
        classImageNames.put(EntryPoint.class, "StatechartEntry");
        classImageNames.put(FinalState.class, "FinalState");
        classImageNames.put(Branch.class, "Branch");

        classImageNames.put(Statistics.class, "Statistics");
        classImageNames.put(DataSet.class, "DataSet");
        classImageNames.put(Histogram2DData.class, "Histogram2DData");
        classImageNames.put(HistogramData.class, "HistogramData");
        classImageNames.put(Output.class, "Output");

        classImageNames.put(BarChart.class, "BarChart");
        classImageNames.put(PieChart.class, "PieChart");
        classImageNames.put(StackChart.class, "StackChart");
        classImageNames.put(Histogram.class, "Histogram");
        classImageNames.put(Histogram2D.class, "Histogram2D");
        classImageNames.put(Plot.class, "Plot");
        classImageNames.put(TimePlot.class, "TimePlot");
        classImageNames.put(TimeColorChart.class, "TimeColorChart");
        classImageNames.put(TimeStackChart.class, "TimeStackChart");

        classImageNames.put(ConnectivityGroup.class, "ConnectivityGroup");
        classImageNames.put(Database.class, "Database");
        classImageNames.put(TextFile.class, "TextFile");
        classImageNames.put(ExcelFile.class, "ExcelFile");

        classImageNames.put(AgentLink.class, "AgentLink");
        classImageNames.put(Attractor.class, "Attractor");
        classImageNames.put(ContainerLink.class, "ContainerLink");
        classImageNames.put(CustomDistribution.class, "CustomDistribution");
        classImageNames.put(FlowStatistics.class, "FlowStatistics");
        classImageNames.put(Level.class, "Level");
        classImageNames.put(QueueLine.class, "QueueLine");
        classImageNames.put(QueueSerpentine.class, "QueueSerpentine");
        classImageNames.put(Scale.class, "Scale");
        classImageNames.put(ServiceLine.class, "ServiceLine");
        classImageNames.put(ServicePoint.class, "ServicePoint");
        classImageNames.put(ServiceWithArea.class, "ServiceWithArea");
        classImageNames.put(ServiceWithLine.class, "ServiceWithLine");
        classImageNames.put(Storage.class, "Storage");
        classImageNames.put(RackStorage.class, "RackStorage");
        classImageNames.put(TargetLine.class, "TargetLine");

        classImageNames.put(Pathway.class, "Pathway");
        classImageNames.put(RailTrack.class, "RailTrack");
        classImageNames.put(RailroadSwitch.class, "RailroadSwitch");
        classImageNames.put(RailStopline.class, "RailStopline");
        classImageNames.put(Railyard.class, "Railyard");

        classImageNames.put(ConveyorNetwork.class, "ConveyorNetwork");
        classImageNames.put(Conveyor.class, "Conveyor");
        classImageNames.put(TransferTable.class, "TransferTable");
        classImageNames.put(Turntable.class, "Turntable");
        classImageNames.put(TurnStation.class, "TurnStation");
        classImageNames.put(ConveyorSimpleStation.class, "ConveyorSimpleStation");
        classImageNames.put(PositionOnConveyor.class, "PositionOnConveyor");
        classImageNames.put(CustomStation.class, "CustomStation");

        classImageNames.put(NetworkPort.class, "NetworkPort");
        classImageNames.put(LevelGate.class, "LevelGate");
        
        classImageNames.put(Crane.class, "Crane");
        classImageNames.put(OverheadCrane.class, "OverheadCrane");
        classImageNames.put(OverheadCraneBridge.class, "OverheadCraneBridge");
        classImageNames.put(Lift.class, "Lift");
        classImageNames.put(ConveyorSpur.class, "ConveyorSpur");
        classImageNames.put(Robot.class, "Robot");
        classImageNames.put(RouteProvider.class, "RouteProvider");
        
        classImageNames.put(OmniverseConnector.class, "OmniverseConnector");

        //MireMex Database
        classImageNames.put(MireMexDatabase.class, "Database");
        // The database entries reuse general names. MireMexDatabase maps to the same "Database"
        // icon as the connectivity Database, and both table groups map to "TablesGroup".
        classImageNames.put(DatabaseLogGroup.class, "LogGroup");
        classImageNames.put(DatabaseView.class, "DatabaseView");
        classImageNames.put(DatabaseTable.class, "DatabaseTable");
        classImageNames.put(DatabaseLogTablesGroup.class, "TablesGroup");
        classImageNames.put(DatabaseGroup.class, "TablesGroup");


        //Cloud images
        classImageNames.put(RunConfiguration.class, "RunConfiguration");

        // Run-configuration inputs are shown with the parameters-group icon.
        classImageNames.put(InputsGroup.class, "ParametersGroup");
        classImageNames.put(OutputsGroup.class, "OutputsGroup");
        // A resource group in a run configuration is always shown with the "ResourceOK" icon.
        // Individual OMResource objects pick among three resource icons in findImageName.
        classImageNames.put(ResourceRCGroup.class, "ResourceOK");
        classImageNames.put(ModelResourcesGroup.class, "Folder");
        classImageNames.put(ResourceGroup.class, "FolderPending");
        classImageNames.put(ResourceFolderGroup.class, "Folder");

        // The additional-code tree node of an agent class is shown as a Java class.
        classImageNames.put(ActiveObjectClass.AdditionalCodeTreeNode.class, "JavaClass");
    }

    /**
     * One table covers constants of four enum types: materials, skybox, chart direction and chart
     * placement. getEnumImageName resolves a constant to its base name here, for example
     * MaterialEnum.brickRed to "brick-red".
     */
    private static final EnumMapper<String> enumImageNames = new EnumMapper<>(
            new Object[][]{
                {MaterialEnum.grass, "grass"},
                {MaterialEnum.tarmac, "tarmac"},
                {MaterialEnum.sand, "sand"},
                {MaterialEnum.gravel, "gravel"},
                {MaterialEnum.brickRed, "brick-red"},
                {MaterialEnum.brickWhite, "brick-white"},
                {MaterialEnum.concrete, "concrete"},
                {MaterialEnum.roofCeramic, "roof-ceramic"},
                {MaterialEnum.roofMetal, "roof-metal"},
                {MaterialEnum.water, "water"},
                {MaterialEnum.floorWood, "floor-wood"},
                {MaterialEnum.floorMetal, "floor-metal"},
                {MaterialEnum.floorLino, "floor-lino"},
                {MaterialEnum.floorCarpet, "floor-carpet"},
                {MaterialEnum.earth, "earth"},
                {MaterialEnum.snow, "snow"},
                {MaterialEnum.metal, "metal"},
                {SkyboxEnum.SUNNY_SKY, "sunny-sky"},
                {DirectionEnum.UP, "dirUp"},
                {DirectionEnum.RIGHT, "dirRight"},
                {DirectionEnum.DOWN, "dirDown"},
                {DirectionEnum.LEFT, "dirLeft"},
                {PlaceEnum.SOUTH, "posSouth"},
                {PlaceEnum.WEST, "posWest"},
                {PlaceEnum.EAST, "posEast"},
                {PlaceEnum.NORTH, "posNorth"}
            });

    /**
     * Platform.getBundle returns null when no bundle has this name. The lookup methods then call
     * getEntry on that null bundle, so the name must belong to an installed bundle.
     */
    public ImageManager(String bundleName) {
        bundle = Platform.getBundle(bundleName);
    }

    /**
     * Gives a manager that is separate from the one getInstance keeps for the same bundle, with
     * its own empty descriptor cache.
     */
    public ImageManager(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Returns null when the object has no known image name. Otherwise it loads the OBJECT-type
     * icon for that name and lets decorateImage add any overlay. For example, a Transition
     * resolves to "Transition" and then to "/icons/obj16/Transition_obj.gif".
     */
    public ImageDescriptor findObjectImage(Object obj) {
        // obj must not be null, because findImageName calls getClass on it first.
        String imageName = findImageName(obj);
        return imageName == null ? null : decorateImage(
                obj,
                findImage(imageName, ImageType.OBJECT));
    }

    /**
     * The exact-class table wins first. If it has no entry, the method tests in order: an
     * ImageDescriptor, a shadow, then the model interfaces in a fixed else-if chain, where the
     * first match decides. It returns null when nothing matches.
     */
    public String findImageName(Object obj) {
        Class cls = obj.getClass();
        String name = classImageNames.get(cls);
        if (name != null) {
            return name;
        }

        // An object that is itself an ImageDescriptor gets the generic property name.
        if (obj instanceof ImageDescriptor) {
            return OBJ_PROPERTY;
        }

        // A shadow takes its parent's name plus "Shadow". For example, a shadow of a StockVariable
        // becomes "StockVariableShadow", which findImage then turns into
        // "StockVariableShadow_obj.gif". The call recurses, so a chain of shadows resolves through
        // each parent.
        if (obj instanceof OMShadow) {
            OMShadow shadow = (OMShadow)obj;
            Object parent = shadow.getParent();
            name = findImageName(parent);
            return name + "Shadow";
        }

        // isAssignableFrom is used here instead of the table lookup, so any implementation of
        // these interfaces is matched. Because OMActiveObjectClass is tested before OMJavaClass,
        // an object that implements both gets "ActiveObject".
        if (OMActiveObjectClass.class.isAssignableFrom(cls)) {
            name ="ActiveObject";
        } else if (OMJavaClass.class.isAssignableFrom(cls)) {
            OMJavaClass ejc = (OMJavaClass)obj;
            // A stored type takes priority. Only when it is null is the class text scanned to
            // infer whether it declares a class, interface, annotation or enum.
            JavaTypeEnum type = ejc.getType();
            if (type == null) {
                type = JavaClassTypeScanner.getType(ejc.getText());
            }
            // A type that is still null after scanning defaults to "JavaClass". A non-null type
            // that matches none of the four cases leaves name null.
            if (type != null) {
                switch (type) {
                    case JAVA_CLASS:
                        name = "JavaClass";
                        break;
                    case JAVA_INTERFACE:
                        name = "JavaInterface";
                        break;
                    case JAVA_ANNOTATION:
                        name = "JavaAnnotation";
                        break;
                    case JAVA_ENUM:
                        name = "JavaEnum";
                        break;
                }
            } else {
                name = "JavaClass";
            }
        } else if (OMFlow.class.isAssignableFrom(cls)) {
            name = "FlowVariable";
        } else if (OMAuxVariable.class.isAssignableFrom(cls)) {
            name = "AuxVariable";
        } else if(OMCausalLoop.class.isAssignableFrom(cls)) {
            name = "CausalLoop";
        } else if(OMLink.class.isAssignableFrom(cls)) {
            name = "Link";
        } else if(OMParameter.class.isAssignableFrom(cls)) {
            // The modificator must be non-null, because switching on a null enum throws
            // NullPointerException. DYNAMIC and ACTION share the dynamic icon, and every other
            // modificator gets the plain "Parameter" icon.
            ModificatorEnum modif = ((OMParameter)obj).getModificator();  
            switch(modif) {
                case DYNAMIC: 
                case ACTION: 
                    name = "DynamicParameter";
                    break;  
                default: 
                    name = "Parameter";
            }
        } else if(OMState.class.isAssignableFrom(cls)) {
            // Whether a state is composite is worked out by StateChartUtilities from the state
            // itself, so the same state can change icons as its contents change.
            boolean composite = StateChartUtilities.isComposite((OMState)obj);
            name = composite ? "CompositeState" : "SimpleState";
        } else if(OMHistoryState.class.isAssignableFrom(cls)) {
            // getType must not return null, because equals is called on it. Only the deep type
            // selects "DeepHistoryState", and every other type gets "HistoryState".
            boolean deep = ((OMHistoryState)obj).getType().equals(HistoryStateTypeEnum.deep);
            name = deep ? "DeepHistoryState" : "HistoryState";
        } else if(OMResource.class.isAssignableFrom(cls)) {
            // The checks run in order, so an unused resource shows "ResourceUnused" even if its
            // file is missing. "ResourceNotExists" applies only to resources that are in use.
            if (((OMResource)obj).isUnused()) {
                name = "ResourceUnused";
            } else if (!((OMResource)obj).isExists()) {
                name = "ResourceNotExists";
            } else {
                name = "ResourceOK";
            }
        }
        return name;
    }

    /**
     * With the current requires3DDecoration, which returns false for every object, img is returned
     * unchanged. The overlay branch would key its result by element name, so two elements with the
     * same name would share one overlaid descriptor.
     */
    public ImageDescriptor decorateImage(Object obj, ImageDescriptor img) {
        ImageDescriptor res = img;
        if (requires3DDecoration(obj)) {
            // The cast relies on requires3DDecoration accepting only model elements.
            String id = ((OMAbstractModelElement)obj).getName() + SUFFIX_3D_OVERLAY;
            res = descriptorCache.get(id);
            if (res == null) {
                res = img;
                // The overlay comes from "/icons/ovr16/3d_ovr.gif" and is drawn in the top-right
                // corner of an SWT image created from the base descriptor. Only a successful
                // overlay is cached, so a null overlay repeats this lookup next time.
                ImageDescriptor ovr = findImage("3d", ImageType.DECORATION);
                if (ovr != null) {
                    org.eclipse.swt.graphics.Image baseImg = img.createImage();
                    res = new DecorationOverlayIcon(baseImg, ovr, IDecoration.TOP_RIGHT);
                    descriptorCache.put(id, res);
                }
            }
        }
        return res;
    }

    /**
     * Returns false for every object, which keeps the overlay branch in decorateImage from
     * running.
     */
    public static boolean requires3DDecoration(Object obj) {
        return false;
    }

    /**
     * Shorthand for a non-wizard, enabled lookup. For example, ("Event", OBJECT) gives
     * "/icons/obj16/Event_obj.gif", and ("save", TOOLBAR) gives "/icons/etool16/save_edit.gif".
     */
    public ImageDescriptor findImage(String name, ImageType type) {
        return findImage(name, type, false);
    }

    /**
     * forWizard changes only the TOOLBAR suffix, from "_edit" to "_wiz". Every other type ignores
     * it.
     */
    public ImageDescriptor findImage(String name, ImageType type,
            boolean forWizard) {
        return findImage(name,type,forWizard,true);
    }
    
    /**
     * Builds the path as "/icons/" + folder + "/" + name + suffix + extension, and leaves out the
     * folder separator for ROOT. Only WIZARD uses ".png" and every other type uses ".gif".
     * Examples: ("go", ACTION_BAR, false, false) gives "/icons/dlcl16/go.gif", ("new", WIZARD)
     * gives "/icons/wizban/new_wizban.png", and ("logo", ROOT) gives "/icons/logo.gif".
     */
    public ImageDescriptor findImage(String name, ImageType type,
            boolean forWizard, boolean enabled) {
        String catalog;
        String suffix;
        switch (type) {
            case OBJECT:
                catalog = "obj16";
                suffix = "_obj";
                break;
            case TOOLBAR:
                catalog = "etool16";
                suffix = forWizard ? "_wiz" : "_edit";
                break;
            case VIEW:
                catalog = "eview16";
                suffix = "_view";
                break;
            case DECORATION:
                catalog = "ovr16";
                suffix = "_ovr";
                break;
            case ACTION_BAR:
                // Action bar icons are the only type that uses the enabled flag. Disabled icons
                // come from a parallel folder with the same file names.
                catalog = enabled ? "elcl16" : "dlcl16";
                suffix = "";
                break;
            case STATUS:
                catalog = "status16";
                suffix = "_misc";
                break;
            case WIZARD:
                catalog = "wizban";
                suffix = "_wizban";
                break;
            case ROOT:
                catalog = "";
                suffix = "";
                break;
            // Every ImageType constant has a case above, so this branch runs only if a new
            // constant is added without a case here.
            default:
                throw new IllegalArgumentException(
                        "Illegal image type");
        }
        // catalog is compared with "" so ROOT files sit directly under "/icons/" without a doubled
        // slash.
        return findImage("/icons/" + catalog
                + (catalog.equals("") ? "" : "/") + name + suffix
                + (type != ImageType.WIZARD ? ".gif" : ".png"));
    }

    /**
     * Results are cached by path. After the first lookup of a path, the cached descriptor is
     * returned even though getEntry is still called each time.
     */
    public ImageDescriptor findImage(String path) {
        URL url = bundle.getEntry(path);
        ImageDescriptor id = descriptorCache.get(path);
        if (id == null) {
            // The descriptor is created from whatever URL the bundle returned for the path,
            // including a null one for a path with no entry.
            id = ImageDescriptor.createFromURL(url);
            descriptorCache.put(path, id);
        }
        return id;
    }

    /**
     * Decodes the bytes with SWT's ImageData reader, so the bytes must hold a format SWT can read.
     * The descriptor is not cached, and each call decodes again.
     */
    public ImageDescriptor fromBytes(byte[] bytes) {
        return ImageDescriptor.createFromImageData(new ImageData(
                new ByteArrayInputStream(bytes)));
    }

    /**
     * Lazily creates and then reuses one manager per bundle, so all callers that pass the same
     * bundle share its descriptor cache. A null bundle is rejected up front instead of failing
     * later in getEntry.
     */
    public static ImageManager getInstance(Bundle bundle) {
        if (bundle == null) {
            throw new IllegalArgumentException("Bundle must be not null");
        }
        ImageManager im = instances.get(bundle);
        if (im == null) {
            im = new ImageManager(bundle);
            instances.put(bundle, im);
        }
        return im;
    }

    /**
     * Returns null for a null or empty file name, a missing archive entry, or any IOException
     * while opening or reading the jar. Callers treat null as "no icon".
     */
    private static org.eclipse.swt.graphics.Image loadLibraryImage(OMLibrary library, String iconFileName) {
        org.eclipse.swt.graphics.Image res = null;
        if (iconFileName != null) {
            // Only the last path component is used. For example, "icons/agent16.png" becomes
            // "agent16.png", which is then looked up as a top-level entry of the library jar.
            iconFileName = new File(iconFileName).getName();
            if (!iconFileName.equals("")) {
                // try-with-resources closes the jar whether or not the entry was found. The SWT
                // image is built from the entry's stream before the jar closes.
                try (JarFile file = new JarFile(library.getLibraryFileName())) {
                    JarEntry entry = file.getJarEntry(iconFileName);
                    if (entry != null) {
                        // The image is created on the display of the calling thread, so this must
                        // run on the UI thread.
                        res = new org.eclipse.swt.graphics.Image(Display.getCurrent(),
                                file.getInputStream(entry));
                    }
                } catch (IOException e) {
                }

            }
        }
        return res;
    }

    /**
     * Follows the embedded object's resolved class reference to the library that owns the
     * referenced class. The method returns null when the reference is missing or unresolved, when
     * there is no library, or when no library entry lists an icon for that class.
     */
    public static org.eclipse.swt.graphics.Image getEOLIbraryImage(OMEmbeddedObject object, ImageRegistry imageRegistry) {
        org.eclipse.swt.graphics.Image image = null;
        OMClassReference aocReference = object.getAocReference();
        if (aocReference != null && aocReference.isResolved()) {
            OMClassReference ref = aocReference;
            if (ref.getElement() != null) {
                OMLibrary library = ((OMAbstractModelElement)ref.getElement()).getLibrary();
                if (library != null) {
                    String iconFileName = null;
                    // The raw List cast lets the library's entry list be iterated as OMAOCEntry.
                    // The first entry whose class equals the referenced element supplies the
                    // 16-pixel icon file name.
                    for (OMAOCEntry entry : (List<OMAOCEntry>) (List) library.getAocEntries()) {
                        if (entry.getActiveObjectClass().equals(ref.getElement())) {
                            iconFileName = entry.getIcon16FileName();
                            break;
                        }
                    }
                    if (iconFileName != null) {
                        // The registry key combines library and file name, so icons with the same
                        // file name in different libraries stay apart. For example, library "Lib"
                        // with icon "a.png" gives the key "Lib_a.png".
                        String imagePath = library.getName() + "_" + iconFileName;
                        // A cached image is returned as is. Loading, resizing and registering
                        // happen only on the first request for a key.
                        image = imageRegistry.get(imagePath);
                        if (image == null) {
                            image = loadLibraryImage(library, iconFileName);
                            // the icon may be missing from the library archive
                            if (image != null) {
                                // For example, a 32x24 icon fails this check and is redrawn at
                                // 16x16. resize disposes the original, so only the scaled image is
                                // kept.
                                if (image.getBounds().width != DEFAULT_PROPERTIES_ICON_SIZE
                                        || image.getBounds().height != DEFAULT_PROPERTIES_ICON_SIZE) {
                                    image = resize(image, DEFAULT_PROPERTIES_ICON_SIZE, DEFAULT_PROPERTIES_ICON_SIZE);
                                }
                                // Only the final, correctly sized image is put in the registry, so
                                // later calls return it without resizing.
                                imageRegistry.put(imagePath, image);
                            }
                        }
                    }
                }
            }
        }
        return image;
    }

    /**
     * Works like getEOLIbraryImage, but the caller supplies the class and library directly instead
     * of going through an embedded object's reference. It returns null when no entry of the
     * library lists this class with an icon.
     */
    public static org.eclipse.swt.graphics.Image getEOLibraryImage(OMActiveObjectClass aoc,
            OMLibrary library, ImageRegistry imageRegistry) {
        String iconFileName = null;
        // Entries are compared against aoc with aoc.equals, and the first match wins.
        for (OMAOCEntry entry : (List<OMAOCEntry>) (List) library.getAocEntries()) {
            if (aoc.equals(entry.getActiveObjectClass())) {
                iconFileName = entry.getIcon16FileName();
                break;
            }
        }
        if (iconFileName != null) {
            String imagePath = library.getName() + "_" + iconFileName;
            org.eclipse.swt.graphics.Image image = imageRegistry.get(imagePath);
            if (image == null) {
                // A null result, meaning the icon is absent from the archive, is not registered,
                // so the archive is read again on the next call.
                image = loadLibraryImage(library, iconFileName);
                // the icon may be missing from the library archive
                if (image != null) {
                    if (image.getBounds().width != DEFAULT_PROPERTIES_ICON_SIZE
                            || image.getBounds().height != DEFAULT_PROPERTIES_ICON_SIZE) {
                        image = resize(image, DEFAULT_PROPERTIES_ICON_SIZE, DEFAULT_PROPERTIES_ICON_SIZE);
                    }
                    imageRegistry.put(imagePath, image);
                }
            }
            return image;
        }
        return null;
    }

    /**
     * Scales the whole input onto a new width-by-height image, so the aspect ratio is not kept: a
     * 32x16 input becomes a square at 16x16. The input is disposed before returning, and callers
     * must use only the returned image afterwards.
     */
    public static org.eclipse.swt.graphics.Image resize(org.eclipse.swt.graphics.Image input, int width, int height) {
        org.eclipse.swt.graphics.Image output = new org.eclipse.swt.graphics.Image(Display.getDefault(), width, height);
        GC gc = new GC(output);
        // Antialiasing and high interpolation smooth the scaled pixels, so small icons stay
        // legible after shrinking.
        gc.setAntialias(SWT.ON);
        gc.setInterpolation(SWT.HIGH);
        gc.drawImage(input, 0, 0, input.getBounds().width, input.getBounds().height, 0, 0, width, height);
        // The GC is disposed before the output is returned, since the output image cannot be used
        // elsewhere while a GC is still drawing on it.
        gc.dispose();
        input.dispose();
        return output;
    }

    /**
     * Returns null when the bundle has no entry at the path or the stream cannot be read or
     * decoded. The stream is closed in every case, and an error while closing is ignored.
     */
    public ImageData getImageData(String path) {
        URL url = bundle.getEntry(path);
        if (url == null) {
            return null;
        }
        InputStream is = null;
        try {
            is = url.openStream();
            return new ImageData(is);
        } catch (IOException e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Creates the shared registry on first use and returns the same one on every later call.
     */
    public static ImageRegistry getGlobalImageRegistry() {
        if (globalImageRegistry == null) {
            globalImageRegistry = new ImageRegistry();
        }

        return globalImageRegistry;
    }

    /**
     * Looks the constant up in enumImageNames. For example, PlaceEnum.NORTH gives "posNorth",
     * which callers can then pass to findImage as a base name.
     */
    public static String getEnumImageName(Enum<?> value) {
        return enumImageNames.get(value);
    }
}
