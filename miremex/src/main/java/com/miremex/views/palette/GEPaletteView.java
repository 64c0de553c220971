/*
 * Builds and runs the graphical editor's palette view. Its pages come from static lists of element
 * classes, element templates, picture resource files and the workspace's libraries, and a memento
 * sets which pages are shown and with which layout. Static maps give each element class a section
 * name and a creation tool class, and createElementItem uses them when it builds items. Listeners
 * for this view's part events, preferences, templates and library changes in the workspace rebuild
 * or adjust the pages. A favorites page is rebuilt from comma-separated preference lists of item
 * ids. Page and item images are tracked by a resource collector and disposed with the view.
 */
package com.miremex.views.palette;

import com.miremex.ImageManager;
import com.miremex.actions.file.OpenLibraryAction;
import com.miremex.components.palletecomposites.GraphicsCompositeBuilder;
import com.miremex.components.palletecomposites.IGraphicsItem;
import com.miremex.components.palletecomposites.IGraphicsPage;
import com.miremex.components.palletecomposites.IResourceCollector;
import com.miremex.components.palletecomposites.PaletteConstants;
import com.miremex.components.palletecomposites.layout.GraphicsLayout;
import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.tools.AttractorCreationTool;
import com.miremex.graphicaleditor.tools.ConnectionCreationTool;
import com.miremex.graphicaleditor.tools.CreationTool;
import com.miremex.graphicaleditor.tools.ITool;
import com.miremex.graphicaleditor.tools.LineCreationTool;
import com.miremex.graphicaleditor.tools.PathCreationTool;
import com.miremex.graphicaleditor.tools.drop.DroppedTemplate;
import com.miremex.internal.util.DisplayUtils;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.agents.FakeAgent;
import com.miremex.objectmodel.elements.cloud.Output;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.fake.AbstactFakeDensityMap;
import com.miremex.objectmodel.elements.fake.PedFakeDensityMap;
import com.miremex.objectmodel.elements.fake.TransporterFakeDensityMap;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.graphical.Function;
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
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.objectmodel.elements.graphical.analysis.data.Histogram2DData;
import com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData;
import com.miremex.objectmodel.elements.graphical.analysis.data.Statistics;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.connections.Link;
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
import com.miremex.objectmodel.elements.graphical.markup.LevelGate;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;
import com.miremex.objectmodel.elements.graphical.markup.OvalWall;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Pathway;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;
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
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.graphical.markup.material.CustomStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.PositionOnConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.RackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.Robot;
import com.miremex.objectmodel.elements.graphical.markup.material.TransferTable;
import com.miremex.objectmodel.elements.graphical.markup.material.TurnStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Turntable;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMap;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMapTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Elevator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.FlowStatistics;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueLine;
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
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLight;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.schedule.Schedule;
import com.miremex.objectmodel.elements.graphical.shapes.Arc;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.miremex.objectmodel.elements.graphical.shapes.Canvas;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.shapes.Light3D;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.RoundRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.graphical.shapes.ViewArea;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.objectmodel.elements.graphical.statechart.Branch;
import com.miremex.objectmodel.elements.graphical.statechart.EntryPoint;
import com.miremex.objectmodel.elements.graphical.statechart.FinalState;
import com.miremex.objectmodel.elements.graphical.statechart.HistoryState;
import com.miremex.objectmodel.elements.graphical.statechart.InitialStatePointer;
import com.miremex.objectmodel.elements.graphical.statechart.State;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.miremex.objectmodel.elements.graphical.tablefunction.TableFunction;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.CausalLoop;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.util.ModelUtilitiesEx;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.templates.ElementTemplate;
import com.miremex.templates.ElementTemplateManger;
import com.miremex.ui.DefaultElementFactory;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.ElementFactory;
import com.miremex.ui.EncodedString;
import com.miremex.ui.PaletteNames;
import com.miremex.ui.ViewStrings;
import com.miremex.views.modeltree.dnd.AlpDropTargetListener;
import com.miremex.views.palette.fake.FakeAgentFactory;
import com.miremex.views.palette.model.ElementItem;
import com.miremex.views.palette.model.LibraryItem;
import com.miremex.views.palette.model.LibraryPage;
import com.miremex.views.palette.model.PaletteItem;
import com.miremex.views.palette.model.PalettePage;
import com.miremex.views.palette.model.PicturesPage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;

/**
 * Palette view that keeps two page lists: the field pages holds every built page in build order,
 * and the superclass's getPages() holds only the pages currently shown. Every show, hide and
 * favorites rebuild works out the shown list by filtering pages, so shown pages always keep their
 * build order.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class GEPaletteView extends PaletteView {
	// Identifier of this view; it equals the fully qualified class name.
	public static final String PART_ID = "com.miremex.views.palette.GEPaletteView"; //NON-NLS-1$

	// Element classes of the model page, in item order. createPage adds them in this order, and
	// the statechart classes at the end fall into the statechart section through categoryNames.
	public final static Class<?>[] modelItems = {Parameter.class, Event.class, DynamicEvent.class, PlainVariable.class,
			CollectionVariable.class, Function.class, TableFunction.class, CustomDistribution.class, Schedule.class, Port.class,
			Connector.class, AgentLink.class, EntryPoint.class ,State.class, Transition.class, Branch.class, FinalState.class, InitialStatePointer.class, HistoryState.class};

	// Classes of the system dynamics page. getCategory gives null for that page, so these items
	// get no section.
	public final static Class<?>[] sdItems = {StockVariable.class, Flow.class, AuxVariable.class, Link.class, Parameter.class, TableFunction.class, CausalLoop.class, Shadow.class, Dimension.class};
	
	// Statechart classes. They fill the statechart page and are also mapped to the statechart
	// section name, which is used when they appear on the model page.
	public final static Class<?>[] stateChartItems = {EntryPoint.class, State.class, Transition.class, Branch.class, FinalState.class, InitialStatePointer.class, HistoryState.class};

	// Classes of the action page. removeHiddenPages drops that page unless the saved state marks
	// it visible.
	public final static Class<?>[] decisionItems = {ActionChart.class, Code.class, Decision.class, LocalVariable.class,
			WhileLoop.class, DoWhileLoop.class, ForLoop.class, Return.class, Break.class};

	// Analysis page classes. The first five map to the data section and the rest map to the charts
	// section.
	public final static Class<?>[] analysisItems = {DataSet.class, Statistics.class, HistogramData.class,
			Histogram2DData.class, Output.class, BarChart.class, StackChart.class, PieChart.class, Plot.class, TimePlot.class, TimeStackChart.class, TimeColorChart.class,
			Histogram.class, Histogram2D.class};

	// Presentation page classes. The 3D ones map to the 3D section and the rest, having no entry
	// in categoryNames, fall into "_General".
	public static final Class<?>[] presentationItems = {Line.class, Polyline.class, Curve.class, Rectangle.class,
			RoundRectangle.class, Oval.class, Arc.class, Text.class, Image.class, Canvas.class, Group.class, ViewArea.class, Window3D.class,
			Object3D.class, Camera3D.class, Light3D.class, CADDrawing.class, OmniverseConnector.class};

	// Markup page classes. Their sections come from categoryNames. Classes with no entry there,
	// such as Path or Wall, land in "_General", although Wall has an entry for the pedestrian
	// section.
	public final static Class<?>[] markupItems = {Path.class, RectangleNode.class, PolygonNode.class, PointNode.class, Attractor.class,
			Storage.class, GISMap.class, GISPoint.class, GISRoute.class, GISRegion.class, RouteProvider.class,
			Conveyor.class, ConveyorSpur.class, PositionOnConveyor.class, TransferTable.class, Turntable.class,
			TurnStation.class, ConveyorSimpleStation.class, CustomStation.class, Robot.class, Crane.class,
			OverheadCrane.class, RackStorage.class, Lift.class, NetworkPort.class, LevelGate.class, TransporterFakeDensityMap.class,
			Wall.class, RectangleWall.class, OvalWall.class, TargetLine.class,
			ServiceWithLine.class, ServiceWithArea.class, EscalatorGroup.class, Elevator.class, Pathway.class, FlowStatistics.class,
			PedFakeDensityMap.class, RailTrack.class, RailStopline.class,
			Road.class, RoadJunction.class, RoadStopline.class, BusStop.class, ParkingLot.class,
			StorageTank.class, Pipe.class, BulkConveyorBelt.class};

	public static final Class<?>[]presentation3DItems = {Line.class, Polyline.class, Rectangle.class,
			Oval.class, Arc.class, Text.class, Image.class, 
			Group.class, Window3D.class,Object3D.class, Camera3D.class, Light3D.class};
	
	// Controls page classes. None has a categoryNames entry, so every item lands in "_General".
	public static final Class<?>[] controlsItems = {Button.class, CheckBox.class, EditBox.class, RadioButtons.class,
			Slider.class, ComboBox.class, ListBox.class, FileChooser.class, ProgressBar.class};

	// Connectivity page classes. These also have no categoryNames entry and land in "_General".
	public static final Class<?>[] connectivityItems = {ExcelFile.class, TextFile.class, Database.class};

	// Section name for each element class, filled once in the static block. getCategory falls back
	// to "_General" for classes that are not keys here.
	private static Map<Class<?>, String> categoryNames = new HashMap<Class<?>, String>();
	// Creation tool class for each element class, read by createElementItem. A class with no entry
	// gets a null tool class.
	static public Map<Class<?>, Class<?>> elementToTool = new HashMap<Class<?>, Class<?>>();

	// Java package names of developer libraries. Their library pages are built after the standard
	// pages and are dropped from view unless the saved state marks them visible.
	private final static Set<String> devLibraryPackages = new HashSet<String>();
	
	// Element and attribute names of the memento that saveState writes and restorePages reads
	// back.
	private static final String NAME_KEY = "name"; //NON-NLS-1$
	private static final String INFO_KEY = "info"; //NON-NLS-1$
	private static final String PAGE_KEY = "page"; //NON-NLS-1$
	private static final String LIBRARY_KEY = "library"; //NON-NLS-1$
	private static final String PACKAGE_KEY = "package"; //NON-NLS-1$
	private static final String LAYOUT_KEY = "layout"; //NON-NLS-1$
	private static final String VISIBLE_KEY = "visible"; //NON-NLS-1$
	private static final String VALUE_KEY = "value"; //NON-NLS-1$
	// Values of the visible attribute. restorePages hides a page only when the value equals
	// FALSE_TEXT exactly.
	private static final String TRUE_TEXT = "true"; //NON-NLS-1$
	private static final String FALSE_TEXT = "false"; //NON-NLS-1$

	// Normal and hovered images of the "more palettes" label. They are loaded once in the static
	// block and may be null if createImage finds no descriptor.
	private static final org.eclipse.swt.graphics.Image moreImage;
	private static final org.eclipse.swt.graphics.Image moreHoveredImage;
	// Mask returned by PaletteContextProvider.getContextChangeMask.
	private static final int CONTEXT_CHANGE_FLAG = 0x00000001;
	
	/* keeps the state of the palette between close and open of the view
	 * this is not a serialization of the state
	 * once the platform is shut down the state of the view is lost
	 * this is static so that it is shared by all palette views
	 */
	private static IMemento savedState = null;
	
	// State format number written by saveState under info/value. It stays 0 until init sets it to
	// 1.
	private int stateVersion = 0;
	
	// Every built page, shown or hidden. restorePages clears and refills it, and
	// createFavoritePage always inserts the favorites page at index 0.
	private ArrayList<PalettePage> pages = new ArrayList<PalettePage>();
	
	// Maps each key to the same value. A later call overwrites an earlier one for a repeated key,
	// so the order of calls in the static block decides conflicts.
	static private <K, V> void putForKeys(Map<K, V> map, V value, K... keys) {
		for (K k : keys)
			map.put(k, value);
	}

	static {
		// The statechart classes map to the statechart section, which they show under on the model
		// page, since that page is neither the statechart nor the system dynamics page.
		putForKeys(categoryNames, PaletteNames.STATECHART, stateChartItems);

		putForKeys(categoryNames, PaletteNames.DATA_SECTION,
				DataSet.class, Statistics.class, HistogramData.class, Histogram2DData.class, Output.class);

		putForKeys(categoryNames, PaletteNames.CHARTS_SECTION, BarChart.class, StackChart.class, PieChart.class, Plot.class, TimePlot.class,
				TimeStackChart.class, TimeColorChart.class, Histogram.class, Histogram2D.class);

		putForKeys(categoryNames, PaletteNames.MODEL_SECTION, Parameter.class, Event.class, DynamicEvent.class, PlainVariable.class,
				CollectionVariable.class, Function.class, TableFunction.class, CustomDistribution.class, Schedule.class,
				Port.class, Connector.class, AgentLink.class);
		
		putForKeys(categoryNames, PaletteNames.PEDESTRIAN_SECTION,
				Wall.class, RectangleWall.class, OvalWall.class, Pathway.class, TargetLine.class, ServicePoint.class, ServiceLine.class,
				QueueLine.class, ServiceWithArea.class, ServiceWithLine.class, FlowStatistics.class, DensityMap.class,
				PedFakeDensityMap.class, EscalatorGroup.class, Elevator.class);

		putForKeys(categoryNames, PaletteNames.RAIL_SECTION, RailStopline.class, RailTrack.class, Railyard.class, RailroadSwitch.class);
		
		putForKeys(categoryNames, PaletteNames.FLUID_SECTION, StorageTank.class, Pipe.class, BulkConveyorBelt .class);
		
		putForKeys(categoryNames, PaletteNames.THREE_D_SECTION, Window3D.class, Camera3D.class, Light3D.class, Object3D.class, OmniverseConnector.class);
		
		putForKeys(categoryNames, PaletteNames.GIS_SECTION,
				GISPoint.class, GISRoute.class, GISRegion.class, GISMap.class, RouteProvider.class);
		
		putForKeys(categoryNames, PaletteNames.ROAD_SECTION,
				Road.class, RoadJunction.class, RoadStopline.class, BusStop.class, ParkingLot.class, TrafficLight.class);
		
		putForKeys(categoryNames, PaletteNames.MATERIAL_HANDLING_SECTION,
				Conveyor.class, Turntable.class, TurnStation.class, TransferTable.class, ConveyorSimpleStation.class, PositionOnConveyor.class, 
				CustomStation.class, NetworkPort.class, Robot.class, Crane.class, OverheadCrane.class, RackStorage.class, 
				Lift.class, ConveyorSpur.class, TransporterFakeDensityMap.class, LevelGate.class);

		// Classes that are drawn as connections between two endpoints use the connection tool.
		putForKeys(elementToTool, ConnectionCreationTool.class, Connector.class, Flow.class, Link.class, Transition.class, GISRoute.class);

		// Classes that are drawn as multi-point paths use the path creation tool.
		putForKeys(elementToTool, PathCreationTool.class, Path.class, Wall.class, Pathway.class, 
				RailTrack.class, BulkConveyorBelt.class, Road.class, Conveyor.class); 
		
		// Classes created by dragging out a box use the plain creation tool.
		putForKeys(elementToTool, CreationTool.class,
				State.class, Rectangle.class, RoundRectangle.class, Oval.class, RectangleNode.class, RectangleWall.class, OvalWall.class, Storage.class, RackStorage.class, StorageTank.class);
		
		// Point-by-point shapes, such as polygons, lines, curves and pipes, use the line creation
		// tool.
		putForKeys(elementToTool, LineCreationTool.class,
				 PolygonNode.class, TargetLine.class, FlowStatistics.class, GISRegion.class, 
				 Line.class, Polyline.class, Curve.class, Pipe.class, CustomStation.class, LevelGate.class);
		
		putForKeys(elementToTool, AttractorCreationTool.class, Attractor.class);

		// Loaded during class initialization, so the bundle's image manager must already be
		// available when the class is first used.
		moreImage  = createImage("icons/eview16/MorePalettes_view.gif"); //NON-NLS-1$
		moreHoveredImage = createImage("icons/eview16/MorePalettesHovered_view.gif"); //NON-NLS-1$

	}
	
	// Listener for libraries added to or removed from the global workspace context. partOpened
	// creates and registers it when null, and partClosed unregisters it and sets it back to null
	// so a reopened view registers it again.
	private PropertyChangeListener libraryChangeListener;

	// Handles drops onto the view. createPartControl attaches it to a drop target on the part's
	// parent composite.
	private DropTargetListener dropListener = new AlpDropTargetListener();
	
	// resources that are collected and disposed with the view
	private Set<Resource> resources = new HashSet<Resource>();
	
	// Removes from list every page not in shown that is either a library page whose package is in
	// devLibraryPackages or the action page. Other pages stay. Example: with no saved state, shown
	// is empty, so the action page is always removed.
	private void removeHiddenPages(ArrayList<PalettePage> list, Set<PalettePage> shown) {

		Iterator<PalettePage> li = list.iterator();
		while (li.hasNext()) {
			PalettePage page = li.next();
			if (shown.contains(page))
				continue;
			if (page instanceof LibraryPage) {
				String packageName = ((LibraryPage)page).getLibrary().getJavaPackageName();
				if (devLibraryPackages.contains(packageName))
					li.remove();
			} else { // standard page
				if (page.getPageName().equals(PaletteNames.ACTION_PAGE))
					li.remove();							
			}
		}
		
	}

	// Unregisters the part listener and the preference listener, then disposes every resource
	// still held by the resource collector. The template and library listeners are removed in
	// partClosed instead.
	@Override
	public void dispose() {
		super.dispose();
		getSite().getPage().removePartListener(partListener);
		MireMexPreferences.getPreferenceStore().removePropertyChangeListener(preferenceListener);
		resources.forEach(Utilities::dispose);
	}

	// restoredState has to be set before restorePages runs, since restorePages reads it to decide
	// which pages to show. The preference and template listeners are added only after the first
	// build.
	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		this.restoredState = memento;
		super.init(site, memento);
		setPartName(ViewStrings.PALETTE_VIEW_TITLE);
		stateVersion = 1;
		site.getPage().addPartListener(partListener);
		restorePages();
		MireMexPreferences.getPreferenceStore().addPropertyChangeListener(preferenceListener);
		ElementTemplateManger.addListener(templatesListener);
	}


	// Current favorites page. setCollapsed replaces it with a fresh instance, and it stays null
	// when the favorite-palette feature is off.
	private PalettePage favoritePage; 
	// Default factory that createPage passes to each standard page's element items.
	ElementFactory elementFactory = new DefaultElementFactory();
	
	// Tracks SWT resources in resources so that dispose() can release them. collect ignores null,
	// because createImage returns null for a missing icon. dispose removes the resource from
	// tracking and disposes it unless it is already disposed.
	IResourceCollector resourceCollector = new IResourceCollector() {
		@Override
		public void collect(Resource resource) {
			if (resource != null) 
				resources.add(resource);
		}
		
		@Override
		public void dispose(Resource resource) {
			if (resource != null) {
				resources.remove(resource);
				if (!resource.isDisposed())
					resource.dispose();
			}
		}
	};
	
	
	@Override
	public void addToFavorite(IGraphicsItem item, boolean lastUsed) {
		// Last-used items and favorites are kept in separate preference keys as comma-separated id
		// lists.
		String key = lastUsed ? "MireMex.FavoritePaletteLastItems" : "MireMex.FavoritePaletteItems"; //NON-NLS-1$ //NON-NLS-2$

		String[] items = readPreferenceList(key);
		
		for(String _item : items) {
			// Leaves the list unchanged when any stored entry equals the item's name.
			if (item.getName().equals(_item)) return;
		}

		// Puts the item's id in front and drops later duplicates. Example: stored "x,y,z" plus id
		// "y" becomes y, x, y, z, which distinct() reduces to y, x, z.
		List<String> ids = Stream
			.concat(Stream.of(item.getId()), Arrays.stream(items))
			.distinct()
			.toList();

		// The last-used list keeps only the 10 most recent ids, so an eleventh new id pushes the
		// oldest one out.
		if (lastUsed) {
			ids = ids.stream()
				.limit(10L)
				.toList();
		}

		writePreferenceList(key, ids);

		// Rebuilds the favorites page now if it is active, otherwise marks it for rebuilding when
		// it is next activated.
		refreshFavoritePage();

	}
	
	@Override
	public void removeFromFavorite(IGraphicsItem item) {
		// Changes only the favorites list. The last-used list is left alone.
		String favoriteItems = "MireMex.FavoritePaletteItems"; //NON-NLS-1$
		
		String[] array = readPreferenceList(favoriteItems);
		// Drops every entry equal to the item's id, so duplicates are removed too.
		List<String> items = Arrays.stream(array).filter(id -> !id.equals(item.getId())).toList();

		writePreferenceList(favoriteItems, items);
		item.setFavoriteItem(false);
		
		refreshFavoritePage();

	}
	
	// Splits the stored value on commas. An empty stored value yields a one-element array holding
	// an empty string, and Java's split drops trailing empty strings.
	private String[] readPreferenceList(String key) {
		final IPreferenceStore preferenceStore = MireMexPreferences.getPreferenceStore();
		return preferenceStore.getString(key).split(",");
	}
	
	private void writePreferenceList(String key, List<String> list) {
		final IPreferenceStore preferenceStore = MireMexPreferences.getPreferenceStore();
		// Writes the ids joined with commas, the format that readPreferenceList splits again.
		preferenceStore.setValue(key, String.join(",", list.toArray(String[]::new)));
	}
	
	// Set when the favorites lists change while another page is active. setActivePage checks and
	// clears it the next time the favorites page is activated.
	private boolean favoriteActivationPending = false;
	
	// Rebuilds the favorites page now only when it is the active page. Otherwise setCollapsed just
	// marks it as pending.
	private void refreshFavoritePage() {
		setCollapsed(getActivePage() == favoritePage);
	}

	// When collapsed is true, the favorites page is rebuilt at once and activated. When it is
	// false, only the pending flag is set.
	private void setCollapsed(boolean collapsed) {
		if (collapsed) {
			PalettePage oldPage = favoritePage;
			// The old favorites page is removed before createFavoritePage runs, so findItemById
			// searches only the other pages and never returns the old page's items.
			pages.remove(favoritePage);
			createFavoritePage();
			resourceCollector.collect(favoritePage.getPageImage());
			// Keeps every page shown before plus the new favorites page, in pages order. The new
			// page is at index 0, so it comes first.
			ArrayList<PalettePage> shown = new ArrayList<PalettePage>(pages.size());
			for (PalettePage pg : pages) {
				if (pg == favoritePage || getPages().contains(pg))
					shown.add(pg);
			}
			setPages(shown, false);
			setActivePage(favoritePage, false);
			// The old page's image is disposed only after the new page has replaced it in the
			// shown list.
			if (oldPage != null)
				resourceCollector.dispose(oldPage.getPageImage());
		} else {
			favoriteActivationPending = true;
		}		
	}
		
	@Override
	public void setActivePage(IGraphicsPage page, boolean collapse) {
		// A pending rebuild is run asynchronously on the UI thread instead of switching pages
		// directly. The flag is cleared first, so when setCollapsed(true) calls back here the call
		// falls through to super.setActivePage.
		if (page == favoritePage && favoriteActivationPending) {
			favoriteActivationPending = false;
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> setCollapsed(true));
		} else {
			super.setActivePage(page, collapse);
		}

	}
	
	private void createFavoritePage() {
		// Page built with false as its last constructor argument, where createPage passes true.
		// Its icon is collected in setCollapsed, not here.
		favoritePage = new PalettePage(PaletteNames.FAVORITES_PAGE, createImage("icons/eview16/FavoritePalette_view.png"), this, false);  //NON-NLS-1$

		// Last-used items come first, under their own section, and favorites follow with no
		// section.
		fillFavoritePage("MireMex.FavoritePaletteLastItems", PaletteNames.LAST_USED_SECTION); //NON-NLS-1$
		fillFavoritePage("MireMex.FavoritePaletteItems", null); //NON-NLS-1$
		
		// Index 0 makes the favorites page the first page. This must run after the other pages are
		// built, because fillFavoritePage looks items up in them.
		pages.add(0, favoritePage);

	}
	
	private void fillFavoritePage(String favoriteItems, String type) {
		// Ids that match no item in the current pages are skipped without notice.
		final String[] items = readPreferenceList(favoriteItems);
		for (String itemId : items) {
	        try {
				// The item instance found on its own page is added to the favorites page, so both
				// pages share it.
				IGraphicsItem item = findItemById(itemId);
				if (item != null) {
					favoritePage.addItem(item, type);
					item.setFavoriteItem(type == null); // items added without a section are the favorites
				}
			} catch (Exception e) {
				// A failure for one id is printed and the loop goes on with the next id.
				e.printStackTrace();
			}
		}
	}	

	/** Find the location on screen of the tab item of the given view part
	 * This will be the center point of the corresponding tab item
	 */
	private Point findViewPartLocation(IViewPart part) {
		// The view's title is matched against tab texts in the view's shell.
		String title = part.getTitle();
		return findTabItemLocation(part.getViewSite().getShell(), title);
	}

	/** Recursively search controls in the composite for the tab item and if found returns the center point of the tab*/
	private Point findTabItemLocation(Composite comp, String tabText) {
		// Depth first: a child composite's subtree is searched before that child is checked as a
		// tab folder, and a null result lets the search go on with the next sibling.
		for (Control c : comp.getChildren()) {
			if (c instanceof Composite)
				{
					Point r = findTabItemLocation((Composite)c, tabText);
					if (r!=null) return r; // if no match continue search at the same control level.
				}
			if (c instanceof CTabFolder) {
				for (CTabItem tab : ((CTabFolder)c).getItems()) {
					if (tabText.equals(tab.getText())) {
						CTabFolder tabFolder = tab.getParent();
						// Maps the folder's location from its parent's coordinates to display
						// coordinates and adds the tab's centre offset. Example: folder at display
						// (100, 50) with tab bounds x=20, width=60 gives x = 100 + 20 + 30 = 150.
						Point p = tabFolder.getDisplay().map(tabFolder.getParent(), null, tabFolder.getLocation());
						org.eclipse.swt.graphics.Rectangle tabBounds = tab.getBounds();
						p.x += tabBounds.x + tabBounds.width/2;
						p.y += tabBounds.y + tabBounds.height/2;
						return p;
					}
					
				}
			}
		}		
		return null;
	}

	// Listener on the workbench page that reacts only to events for this view. Every handler that
	// does work first checks the part against this view.
	private IPartListener partListener = new IPartListener() {

		@Override
		public void partActivated(IWorkbenchPart part) { }

		@Override
		public void partBroughtToTop(IWorkbenchPart part) {
		}

		@Override
		public void partClosed(IWorkbenchPart part) {
			if (GEPaletteView.this != part) return;
			
			// Unregisters the workspace and template listeners and writes the state into the
			// static savedState. A view opened later in the same session falls back to that state
			// when it gets no memento of its own.
			WorkspaceContext workspace = MireMexWorkspace.getGlobalContext();
			workspace.removePropertyChangeListener(libraryChangeListener);
			ElementTemplateManger.removeListener(templatesListener);
			
			savedState = XMLMemento.createWriteRoot("state"); //NON-NLS-1$
			GEPaletteView.this.saveState(savedState);
			
			// Setting the field back to null lets partOpened create and register a new listener if
			// the view opens again.
			libraryChangeListener = null;
		}

		@Override
		public void partDeactivated(IWorkbenchPart part) {
			if (GEPaletteView.this != part) return;
				
			// Acts only when an item is activated and the active part is an object class editor.
			// In that case deactivating the palette hands the item's tool over to that editor.
			if (getActivatedItem() != null && part.getSite().getPage().getActivePart() instanceof ActiveObjectClassEditor editor) {				
				PaletteItem item = getActivatedItem();
				if (item instanceof ElementItem) {
					// The drag data is treated as a list whose first element is the element to
					// create. A dropped template is unwrapped to its element so the container can
					// check it.
					Object data = getActivatedItem().createDragData(getActivePage());
					Object firstObject = ((List<?>) data).get(0);

					if  (  firstObject instanceof DroppedTemplate template) 
						firstObject = template.getElement();
					
					ITool tool = getActivatedItem().createTool();
					// The tool is activated only if the editor's container accepts the element as
					// a child and the item supplies a tool. Only then is focus moved to the canvas
					// and the item recorded as last used.
					if (editor.getContainerElement().acceptAsChild((OMAbstractModelElement)firstObject) && tool != null) {
						editor.getViewer().getToolManager().setActiveTool(tool);
						editor.getViewer().getFigureCanvas().setFocus();
						addToFavorite(item, true);
					}
				}
			}
			// Selection is cleared on every deactivation, whether or not a tool was handed over.
			setSelectedItem(null, null);
		}

		@Override
		public void partOpened(IWorkbenchPart part) {
			if (GEPaletteView.this != part) return;
			// Activates the first shown page. The favorites page is skipped when it is empty and
			// another shown page follows it.
			if (getPages().size() > 0){
				Iterator<?> iter = getPages().iterator();
				PalettePage defaultPage = (PalettePage) iter.next();
				if (defaultPage == favoritePage && favoritePage.getItems().size() == 0 && getPages().size() > 1) {
					defaultPage = (PalettePage) iter.next();
				}
				setActivePage(defaultPage, true);
			}

			// Only one library listener is registered at a time. It lives until partClosed removes
			// it.
			if (libraryChangeListener == null) {

				libraryChangeListener = new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						PalettePage page;

						// Ignores events from any source except the global workspace context.
						if (evt.getSource() != MireMexWorkspace.getGlobalContext()) return;

						if ("Child added".equals(evt.getPropertyName())) { //NON-NLS-1$
							// When a library is added, every existing library page first rebuilds
							// its items. Then a new page is appended to pages, its image and item
							// resources are tracked, the favorites are refreshed and the page is
							// shown.
							if (evt.getNewValue() instanceof OMLibrary) {
								for(PalettePage _page:pages) {
									if(_page instanceof LibraryPage) {
										((LibraryPage)_page).recreateItems();
									}
								}

								OMLibrary omlibrary = (OMLibrary) evt.getNewValue();
								page = new LibraryPage(omlibrary, GEPaletteView.this);
								GEPaletteView.this.pages.add(page);
								GEPaletteView.this.resourceCollector.collect(page.getPageImage());
								for (IGraphicsItem item : page.getItems()) {
									if (item instanceof PaletteItem) {
										((PaletteItem) item).setResourceCollector(resourceCollector);
									}
								}
								refreshFavoritePage();
								GEPaletteView.this.showPage(page);
							}
						} else 
							if ("Child removed".equals(evt.getPropertyName())) { //NON-NLS-1$
							// The page is found by library identity. When a matching page exists,
							// library pages rebuild their items, and the page is hidden, removed,
							// and its image and item resources disposed. With no match nothing
							// happens.
							if (evt.getOldValue() instanceof OMLibrary) {
								page = null;

								for (PalettePage pg : GEPaletteView.this.pages) {
									if (pg instanceof LibraryPage) {
										if (((LibraryPage) pg).getLibrary() == evt.getOldValue()) {
											page = pg;
											break;
										}
									}
								}
								if (page != null) {
									for(PalettePage _page:pages) {
										if(_page instanceof LibraryPage) {
											((LibraryPage)_page).recreateItems();
										}
									}
									GEPaletteView.this.hidePage(page);
									GEPaletteView.this.pages.remove(page);
									GEPaletteView.this.resourceCollector.dispose(page.getPageImage());
									for (IGraphicsItem item : page.getItems()) {
										if (item instanceof PaletteItem) {
											((PaletteItem) item).disposeResources();
										}
									}
									refreshFavoritePage();
								}
							}
						}
					}
				};
				MireMexWorkspace.getGlobalContext().addPropertyChangeListener(libraryChangeListener);
			}
		}
	};

	// Rebuilds the pages when either of the two library-developer preferences changes, since those
	// settings affect which library pages exist or are shown.
	private IPropertyChangeListener preferenceListener = new IPropertyChangeListener() {
		
		@Override
		public void propertyChange(org.eclipse.jface.util.PropertyChangeEvent event) {
			String property = event.getProperty();
			if ("LibraryDeveloperMode".equals(property)||"MireMex.ShowLibraryDeveloperBlocks".equals(property)) { //NON-NLS-1$ //NON-NLS-2$
				reloadPagesFromPreferences();
			}
		}
	};

	// Keeps the active page's name across the rebuild and activates the page with that name again.
	// If none matches, the first shown page is used. orElse's argument is evaluated in both cases,
	// so at least one page must be shown.
	private void reloadPagesFromPreferences() {
		String pageName = getActivePage().getPageName();
		
		// restorePages applies restoredState again, which is the memento from init or the static
		// saved state, so page visibility is worked out from that state rather than from the
		// current shown list.
		restorePages();
	
		setActivePage((IGraphicsPage) getPages().stream()
		.filter(pg -> pg.getPageName().equals(pageName))
		.findFirst()
		.orElse(getPages().iterator().next()), true);
	}

	// Adding a template rebuilds all pages, because createPage builds template items only at build
	// time. Removing one passes the template to removeItem on each page in graphicsPages.
	private ElementTemplateManger.ITemplatesChangesListener templatesListener = new ElementTemplateManger.ITemplatesChangesListener() {
		
		@Override
		public void templateAdded(ElementTemplate template) {
			reloadPagesFromPreferences();
		}

		@Override
		public void templateRemoved(ElementTemplate template) {
			for (Page page : graphicsPages.values()) {
				page.removeItem(template);
			}
		}
	};

	// Makes the selected palette item visible to the workbench. The selection is always derived
	// from selectedItem, setSelection is ignored, and setSelectedItem calls fireSelectionChanged
	// after each change.
	private final class PaletteSelectionProvider implements ISelectionProvider {
		private Collection<ISelectionChangedListener> listeners = new ArrayList<>();

		@Override
		public void addSelectionChangedListener(
				ISelectionChangedListener listener) {
			listeners.add(listener);
		}

		@Override
		public ISelection getSelection() {
			if (selectedItem != null)
				return new StructuredSelection(selectedItem);
			else
				return StructuredSelection.EMPTY;
		}

		@Override
		public void removeSelectionChangedListener(
				ISelectionChangedListener listener) {
			listeners.remove(listener);
		}

		@Override
		public void setSelection(ISelection selection) {
		}

		public void fireSelectionChanged() {
			for (ISelectionChangedListener listener : listeners) {
				// Each listener gets its own event built from the selection at that moment.
				listener.selectionChanged(new SelectionChangedEvent(this, getSelection()));
			}
		}
	}
	
	class PaletteContextProvider implements IContextProvider {		
		public IContext getContext (Object target)
		{
			String contextId = null;
			// Element items use the class's simple name and library items the full class name. For
			// example, an element item for Parameter gives "com.miremex.core.Parameter". With
			// nothing selected there is no help context.
			if (selectedItem instanceof ElementItem) {
				ElementItem ei = (ElementItem) selectedItem;
				contextId = "com.miremex.core." + ei.getElementClass().getSimpleName(); //NON-NLS-1$
			} else if (selectedItem instanceof LibraryItem) {
				LibraryItem li = (LibraryItem) selectedItem;
				contextId = "com.miremex.core." + li.getActiveObjectClass().getName(); //NON-NLS-1$
			}
			return contextId != null ? HelpSystem.getContext (contextId) : null;
		}

		/**
		 * Returns a fixed constant defined in this class.
		 */
		public int getContextChangeMask () {
			return CONTEXT_CHANGE_FLAG;
		}
		
		@Override
		public String getSearchExpression(Object target) {
			// No search expression is given for any target.
			return ""; //NON-NLS-1$
		}
	}


	// Registered as the site's selection provider in createPartControl.
	private PaletteSelectionProvider selectionProvider = new PaletteSelectionProvider(); 
	
	@Override
	public Object getAdapter(Class adapter)
	{
		// A new help context provider is returned on each request, and it reads selectedItem when
		// asked for a context.
		if (IContextProvider.class.equals(adapter)) {
			return new PaletteContextProvider();
		}
		return super.getAdapter(adapter);
	}
	
	// Returns the first item with the given id, searching pages in order and each page's items in
	// order, or null when none matches.
	private IGraphicsItem findItemById(String id) {
		for (PalettePage page : pages) {
			for (IGraphicsItem item : page.getItems()) {
				if (item.getId().equals(id))
					return item;
			}
		}
		return null;
	}

	// Adds one plain item per class first, then one item per stored template of each class under
	// the templates section, so template items always follow the plain ones. The page is appended
	// to pages, so build order sets page order.
	private PalettePage createPage(String pageName, String iconName, Class<?>[] elementClasses, ElementFactory factory) {
		PalettePage page = new PalettePage(pageName, createImage("icons/eview16/" + iconName), this, true); //NON-NLS-1$
		for (Class<?> elementClass : elementClasses) {
			page.addItem(createElementItem(elementClass, factory, null), getCategory(elementClass, pageName));
		}
		for (Class<?> elementClass : elementClasses) {
			for (ElementTemplate template : (List<ElementTemplate>) (List) ElementTemplateManger.getTemplates(elementClass.getName())) {
				// The template's factory wraps the page factory, and the item keeps the template.
				page.addItem(createElementItem(elementClass, new TemplatedElementFactory(template, factory), template), PaletteNames.TEMPLATES_SECTION);
			}
		}
		pages.add(page);
		return page;
	}

	// statechart and system dynamics pages have no sections
	private String getCategory(Class<?> elementClass, String pageName) {
		// Example: State on the model page maps to the statechart section, Button on the controls
		// page has no entry and gets "_General", and any class on the statechart or system
		// dynamics page gets null, meaning no section.
		boolean isStatechartPage = PaletteNames.STATECHART.equals(pageName);
		boolean isSystemDynamicsPage = PaletteNames.SYSTEM_DYNAMICS_PAGE.equals(pageName);
		if (!isStatechartPage && !isSystemDynamicsPage) {
			if (categoryNames.get(elementClass) != null)
				return categoryNames.get(elementClass);
			return "_General"; //NON-NLS-1$
		}
		return null;
	}

	private void buildPages() {		
		List<OMLibrary> devLibraries = new LinkedList<OMLibrary>();
		List<OMLibrary> libraries = new LinkedList<OMLibrary>();

		// Splits the workspace's libraries into developer libraries, by package name, and ordinary
		// ones. Hidden developer libraries are left out entirely.
		Collection<OMLibrary> libs = (Collection<OMLibrary>) (Collection) MireMexWorkspace.getGlobalContext().getLibraries();

		for(OMLibrary l:libs) {
			String pkgName = l.getJavaPackageName();
			if(devLibraryPackages.contains(pkgName)) {
				devLibraries.add(l);
			} else {
				if (!ModelUtilitiesEx.isHiddenDevLibrary(l)) {
					libraries.add(l);
				}
			}
		}

		// Ordinary library pages come first in pages, ahead of the standard pages.
		for(OMLibrary l:libraries) {
			LibraryPage page = new LibraryPage(l, this);
			this.pages.add(page);
		}
		
		
		createPage(PaletteNames.SYSTEM_DYNAMICS_PAGE, "SDPalette_view.png", sdItems, this.elementFactory); //NON-NLS-1$
		PalettePage modelPage = createPage(PaletteNames.MODEL_PAGE, "ModelPalette_view.gif", modelItems, this.elementFactory); //NON-NLS-1$
		
		createPage(PaletteNames.PRESENTATION_PAGE, "PresentationPalette_view.gif", presentationItems, this.elementFactory); //NON-NLS-1$
		createPage(PaletteNames.MARKUP_PAGE, "MarkupPalette_view.png", markupItems, this.elementFactory); //NON-NLS-1$
		
		createPage(PaletteNames.ANALYSIS_PAGE, "AnalysisPalette_view.gif", analysisItems, this.elementFactory); //NON-NLS-1$
		createPage(PaletteNames.CONTROLS_PAGE, "ControlsPalette_view.gif", controlsItems, this.elementFactory); //NON-NLS-1$
		createPage(PaletteNames.STATECHART, "StatechartPalette_view.png", stateChartItems, this.elementFactory);  //NON-NLS-1$
		createPage(PaletteNames.ACTION_PAGE, "ActionPalette_view.gif", decisionItems, this.elementFactory); //NON-NLS-1$
		// Added after the other model items with the one-argument addItem, so it gets no section
		// from getCategory. createElementItem replaces the factory with a FakeAgentFactory.
		modelPage.addItem(createElementItem(FakeAgent.class, this.elementFactory, null));
		createPage(PaletteNames.CONNECTIVITY_PAGE, "ConnectivityPalette_view.gif", connectivityItems, this.elementFactory); //NON-NLS-1$
		pages.add(new PicturesPage("/resources/pictures.xml", this)); //$NON-NLS-1$

		PicturesPage objects3dPage = new PicturesPage("/resources/3dobjects.xml", this); //$NON-NLS-1$
		// The picture pages are read from resource files. The sections of the 3D objects page
		// start collapsed.
		pages.add(objects3dPage);
		// collapse the sections of the 3D objects page
		GraphicsCompositeBuilder.collapseSections(objects3dPage);

		// Developer library pages go after every standard page.
		for(OMLibrary l:devLibraries) {
			LibraryPage _page = new LibraryPage(l, this);
			pages.add(_page);
		}
		// The favorites page is built last because it looks items up in the pages built above, and
		// it is then inserted at the front.
		if (DisplayUtils.features.favoritePalette.isEnabled()) {
			createFavoritePage();
		}
		// Every page image and every palette item, favorites included, is tied to the collector so
		// that dispose() releases them.
		for (PalettePage _page : pages) {
			this.resourceCollector.collect(_page.getPageImage());
			for (IGraphicsItem item : _page.getItems()) {
				if (item instanceof PaletteItem) {
					((PaletteItem) item).setResourceCollector(resourceCollector);
				}
			}
		}
	}
	
	// Memento from init, or, when init got none, the static saved state. Later rebuilds reuse it.
	private IMemento restoredState;
	
	private void restorePages() {
		// Pages are rebuilt from scratch on every restore, so any earlier page and item instances
		// in pages are dropped.
		pages.clear();
		buildPages();
		
		
		if (restoredState == null) {
			restoredState = GEPaletteView.savedState;
		}
		IMemento state = restoredState;
		
		// Starts with every built page shown, in build order. Only explicit visible="false"
		// entries and the hidden kinds remove pages, and the memento's order has no effect.
		ArrayList<PalettePage> shownPages = new ArrayList<PalettePage>(pages);
		
		final Set<PalettePage> shownPagesSet = new HashSet<PalettePage>();
		
		// With no saved page entries, every page is shown except the action page and the developer
		// library pages.
		if (state == null || state.getChildren(PAGE_KEY).length == 0) {
			removeHiddenPages(shownPages, shownPagesSet); 
			setPages(shownPages, true);
			return;			
		}
		
		PalettePage pg = null;
		
		for (IMemento memento : state.getChildren(PAGE_KEY)) {			
			
			String pageName = memento.getString(NAME_KEY);
			// A named entry matches only a non-library page. Library pages are matched by the
			// package name stored in their library child.
			if (pageName != null) {
				pg = null;
				for (PalettePage page : pages) {
					if (page instanceof LibraryPage) 
						continue;
					if (pageName.equals(page.getPageName())) {
						pg = page;
						break;
					}
				}
			} else {
			
				IMemento	libraryMem = memento.getChild(LIBRARY_KEY);
				if (libraryMem == null)
					continue;
				String	packageName = libraryMem.getString(PACKAGE_KEY);
				if (packageName == null) 
					continue;
				
				pg = null;
				for (PalettePage page : pages) {
					if (!(page instanceof LibraryPage)) 
						continue;
					
					if (packageName.equals(((LibraryPage)page).getLibrary().getJavaPackageName())) {
						pg = page;
						break;
					}
				}
				
			}
			// Entries that match no current page, such as a library no longer in the workspace,
			// are skipped.
			if (pg == null) {
				continue;
			}
			
			String layoutClassStr = memento.getString(LAYOUT_KEY);
			if (layoutClassStr != null) {
				try {
					// The stored layout class is loaded by name and built through its no-argument
					// constructor. A class that cannot be loaded or instantiated is printed and
					// the page keeps its built layout.
					Class<?> layoutClass = Class.forName(layoutClassStr);
					if (layoutClass != null && GraphicsLayout.class.isAssignableFrom(layoutClass)) 
						pg.setLayout((GraphicsLayout)layoutClass.newInstance());
					
				} catch (Exception e) { e.printStackTrace(); }
			}
		
			String visible = memento.getString(VISIBLE_KEY);
			
			if (visible != null) {
				if (visible.equals(FALSE_TEXT)) 
					shownPages.remove(pg); // remove pages that were explicitly set as not visible in the saved state
				else {
					// Pages marked visible are added to shownPagesSet, so removeHiddenPages keeps
					// them even if they are the action page or a developer library page. Example:
					// Action visible="true" is kept, Presentation visible="false" is removed, and
					// a library with no entry stays shown.
					shownPagesSet.add(pg);
				}
			}
			
		}
		removeHiddenPages(shownPages, shownPagesSet); 
		setPages(shownPages, true);
	}

	public void saveState(IMemento memento) {
		// The format number is written first as an info child. restorePages reads only the page
		// children.
		IMemento infoMem = memento.createChild(INFO_KEY);
		infoMem.putInteger(VALUE_KEY, stateVersion);
	
		// Writes one page entry for every built page, hidden pages included, so restorePages can
		// tell a hidden page from a new one.
		for (PalettePage page : pages) {
			IMemento pageMem = memento.createChild(PAGE_KEY);
			if (page instanceof LibraryPage) {
				IMemento libraryMem = pageMem.createChild(LIBRARY_KEY);
				libraryMem.putString(PACKAGE_KEY, ((LibraryPage)page).getLibrary().getJavaPackageName());
			} else {
				pageMem.putString(NAME_KEY, page.getPageName());
			}
			pageMem.putString(LAYOUT_KEY, page.getLayout().getClass().getName());
			// Visibility is taken from the shown list at save time.
			pageMem.putString(VISIBLE_KEY, getPages().contains(page)?TRUE_TEXT:FALSE_TEXT);
		}
		
	}
	
	protected final void hidePage(PalettePage page) {
		removePage(page);
	}

	// Showing a page keeps it at its build position among the shown pages instead of appending it.
	// A page that is already shown is left as it is.
	protected final void showPage(PalettePage page) {
		if (getPages().contains(page))
			return;
		
		ArrayList<PalettePage> pgs = new ArrayList<PalettePage>(pages.size());
		for (PalettePage pg : pages) {
			if (getPages().contains(pg) || pg == page) {
				pgs.add(pg);
			}
		}
		setPages(pgs, true);		
	}
	
	// Looks the icon up in the editor plugin's bundle and creates a new SWT image, which the
	// caller must dispose. It returns null when no descriptor is found.
	public static org.eclipse.swt.graphics.Image createImage(String path) {		
		ImageDescriptor des = ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle()).findImage(path);
		if (des == null)
			return null;
		return des.createImage();
	}

	// Finds the toolbar icon named after the class's simple name, or returns null if there is
	// none.
	private static org.eclipse.swt.graphics.Image loadToolbarImage(Class<?> c) {
		ImageDescriptor des = ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle())
				.findImage(c.getSimpleName(), ImageManager.ImageType.TOOLBAR);
		if (des == null)
			return null;
		return des.createImage();
	}

	public static ElementItem createElementItem(Class<?> elementClass, ElementFactory elementFactory, ElementTemplate templ) {
		org.eclipse.swt.graphics.Image image;

		Class<?> toolClass = null;

		// FakeAgent items use a fixed icon, a FakeAgentFactory in place of the given factory, and
		// no tool class.
		if (FakeAgent.class.isAssignableFrom(elementClass)) {
			image = createImage("icons/etool16/Agent_edit.gif"); //NON-NLS-1$
			elementFactory = new FakeAgentFactory(); 
		} else if (AbstactFakeDensityMap.class.isAssignableFrom(elementClass)){
			// Fake density map classes become DensityMap items whose factory sets the map type.
			// Example: TransporterFakeDensityMap gives a DensityMap item whose elements get the
			// TRANSPORTER type.
			final DensityMapTypeEnum type;
			if (PedFakeDensityMap.class.equals(elementClass)) {
		  		 type = DensityMapTypeEnum.PEDESTRIAN;
			} else if (TransporterFakeDensityMap.class.equals(elementClass)) {
				type = DensityMapTypeEnum.TRANSPORTER;
			} else {  // any other density map defaults to pedestrian
		  		type = DensityMapTypeEnum.PEDESTRIAN;
			}
				
			image = createImage("icons/etool16/DensityMap_edit.gif"); //NON-NLS-1$
			elementClass = DensityMap.class;
			// Always creates a DensityMap through ElementCreator, whatever class is asked for, and
			// ignores the factory passed in, including a template factory.
			elementFactory = new DefaultElementFactory() {
				
				@Override
				public <T extends OMAbstractModelElement> T create(Class<T> elementClass, IContainer parent) {
					
					DensityMap dm = ElementCreator.create(DensityMap.class, parent);
					dm.setType(type);
					return (T) dm;					
					
				}

			};
		} else {
			// Every other class gets its tool class from elementToTool, or null, and its icon from
			// the toolbar images.
			toolClass = elementToTool.get(elementClass);
			image = loadToolbarImage(elementClass);
		}

		return new ElementItem(elementClass, image, toolClass, elementFactory, templ);
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
        
        // do not support text drop
        DropTarget dropTarget = new DropTarget(parent, DND.DROP_COPY | DND.DROP_MOVE);
		// Accepts object and file transfers for copy or move, and AlpDropTargetListener handles
		// the drop.
		dropTarget.setTransfer(new Transfer[] { ObjectTransfer.getInstance(), FileTransfer.getInstance() });
		dropTarget.addDropListener(dropListener);
		

		final Composite swtTopComposite = getNavigationPane();
		
		// The "more palettes" label goes into the navigation pane's parent, beside the pane. Its
		// image follows the mouse: hovered image on enter, normal image on exit.
		final Label swtLabel = new Label(swtTopComposite.getParent(), SWT.NONE);
		swtLabel.setToolTipText(PaletteNames.MORE_PALETTES_TOOLTIP); 
		swtLabel.setImage(moreImage);
		swtLabel.setBackground( Display.getCurrent().getSystemColor(SWT.COLOR_WHITE) );
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.CENTER;
		gd.verticalAlignment = GridData.CENTER;
		gd.heightHint = PaletteConstants.PAGE_BUTTON_SIZE;
		swtLabel.setLayoutData(gd);
		swtLabel.addMouseTrackListener(new MouseTrackListener() {
			@Override
			public void mouseHover(org.eclipse.swt.events.MouseEvent e) {				
			}
			@Override
			public void mouseExit(org.eclipse.swt.events.MouseEvent e) {
				swtLabel.setImage(moreImage);
			}
			@Override
			public void mouseEnter(org.eclipse.swt.events.MouseEvent e) {
				swtLabel.setImage(moreHoveredImage);
			}
		});

		swtLabel.addListener(SWT.MouseUp, new Listener() {
				
				@Override
				public void handleEvent(org.eclipse.swt.widgets.Event event) {
					// Any mouse button release on the label opens the label's menu.
					swtLabel.getMenu().setVisible(true);

				}
		});

		final MenuManager contextMenuManager = new MenuManager("#PopupMenu"); //NON-NLS-1$
		// The menu is rebuilt each time it opens, with one check item per built page. Checked
		// means shown, and running a checked item hides its page. A separator goes before the
		// first library page, or before the open library action if there is no library page.
		contextMenuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				boolean firstLibrary = true;

				manager.removeAll();
				
				for (final PalettePage pg : pages) {
					if (firstLibrary && pg instanceof LibraryPage) {
						manager.add(new Separator());
						firstLibrary = false;
					}
					Action a;
					if (getPages().contains(pg)) {
						// Style 2 is the JFace check-box style, so the item shows the page's shown
						// state as a check mark.
						a = new Action(pg.getPageName(), 2) {
										
							@Override
							public void run() {
								hidePage(pg);
								closeSearch();
							}							
						};
						a.setChecked(true);
					} else {
						a = new Action(pg.getPageName(), 2) {
							
							@Override
							public void run() {
								showPage(pg);
								// Showing a page from the menu also activates it and closes any
								// search in progress.
								setActivePage(pg, true);
								closeSearch();
							}							
						};
					}
					// Wraps the page's own image, so the menu reuses it instead of making a copy
					// and does not dispose it.
					a.setImageDescriptor(new PageImageDescriptor(pg.getPageImage()));
					manager.add(new ActionContributionItem(a));
				}

				if (firstLibrary) {
					manager.add(new Separator());
				}
				
				OpenLibraryAction openLibrary = new  OpenLibraryAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
				// The action's own icon is removed and its text replaced by the palette's label.
				openLibrary.setImageDescriptor(null);
				openLibrary.setText(PaletteNames.OPEN_LIBRARY_TEXT);
				manager.add(openLibrary);
				
			}
		});

		// The same menu serves the label and the navigation pane's context menu.
		Menu menu = contextMenuManager.createContextMenu(swtLabel);
		menu.setEnabled(true);		
		swtLabel.setMenu(menu);
		
		getNavigationPane().setMenu(menu);
		
		getSite().setSelectionProvider(selectionProvider);
	}

	@Override
	public void createContents() {
		super.createContents();
	}
	
	// Image descriptor over an image that already exists. The menu gets the same image back on the
	// same device and never destroys it, and equality follows that image's identity.
	private class PageImageDescriptor extends ImageDescriptor {
		private ImageData imageData;
		private org.eclipse.swt.graphics.Image image = null; 
		PageImageDescriptor(org.eclipse.swt.graphics.Image swtImage) {
			this(swtImage.getImageData());
			image = swtImage;
		}
		
		PageImageDescriptor(ImageData imageData) {
			this.imageData = imageData;
		}
		@Override
		public Object createResource(Device device) {
			// On another device, or without a wrapped image, a new image is created from the
			// stored image data.
			if (image != null && image.getDevice() == device) {
				return image;
			}
			return super.createResource(device);
		}
		
		@Override
		public void destroyResource(Object resource) {
			// The wrapped image belongs to its page, so it is not destroyed here.
			if (resource == image)
				return;
			super.destroyResource(resource);
		}

		@Override
		public ImageData getImageData() {
			return imageData;
		}
		
		@Override
		public int hashCode() {
			// Matches equals: wrapped images compare by identity, and descriptors without one
			// compare by image data.
			return image != null ? image.hashCode() : imageData.hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof PageImageDescriptor))
				return false;
			PageImageDescriptor pid = (PageImageDescriptor)obj;
			if (image != null) {
				if (pid.image == image)
					return true;
				return false;
			}
			if (pid.image != null) 
				return false; 
			if (imageData.equals(pid.imageData))
				return true;
			return false;
		}

	}
	
	@Override
	public void setSelectedItem(IGraphicsItem item, MouseEvent me){
		// Element items whose class PaletteElementsPolicy rejects are not selected. The policy's
		// message is shown in an information dialog and the selection becomes null.
		if  (item instanceof  ElementItem) {
			ElementItem elementItem = (ElementItem)item;
			Class			eclass		= elementItem.getElementClass();
			String 			msg 		= PaletteElementsPolicy.checkElementAccess(eclass);
			if (msg!=null) {
				MessageDialog.openInformation(null, new EncodedString(
                        new long[]{-8694057717409580400L, -8838719010775801428L}
                    ).toString(), msg);
				item = null;
			}

		}
		super.setSelectedItem(item, me);
		// Listeners are told of every change, including a selection cleared by the policy check.
		selectionProvider.fireSelectionChanged();
	}


}
