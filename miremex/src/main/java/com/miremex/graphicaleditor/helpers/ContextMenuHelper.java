/*
 * Builds the right-click menu of the graphical editor from what is selected in a
 * FigureCanvasViewer. Callers use addSelectionActions for element-specific actions and
 * addViewerActions for the grouping, ordering, alignment, locking, conversion and template
 * submenus. Both add JFace actions, submenus and separators to the given IMenuManager. A single
 * selection runs through a chain of independent instanceof checks, so one element can collect
 * actions from several branches, while multi-selections mostly get actions that apply only when
 * every selected element fits a type rule. The only state is a fixed set of numeric primitive type
 * names shared by the chart and control checks.
 */
package com.miremex.graphicaleditor.helpers;

import com.miremex.actions.align.HorizontalAlignAction;
import com.miremex.actions.align.VerticalAlignAction;
import com.miremex.actions.convert.ConvertActionChartToFunctionAction;
import com.miremex.actions.convert.ConvertCADToMarkup;
import com.miremex.actions.convert.ConvertGISSpaceToContinuousAction;
import com.miremex.actions.convert.ConvertTableFunctionToScheduleAction;
import com.miremex.actions.convert.ConvertToAreasAction;
import com.miremex.actions.convert.ConvertToMarkupAction;
import com.miremex.actions.convert.ConvertToNetworkElementsAction;
import com.miremex.actions.convert.ConvertToRailElementsAction;
import com.miremex.actions.convert.ConvertToTargetLinesAction;
import com.miremex.actions.convert.ConvertToWallsAction;
import com.miremex.actions.create.AbstractCreateCollectionAction;
import com.miremex.actions.edit.AddPointsAction;
import com.miremex.actions.edit.AddServiceAction;
import com.miremex.actions.edit.AddWatchAction;
import com.miremex.actions.edit.AppendPointsAction;
import com.miremex.actions.edit.ChangeDirectionAction;
import com.miremex.actions.edit.ChangeSegmentAction;
import com.miremex.actions.edit.ClearLaneConnectorsAction;
import com.miremex.actions.edit.CodeFormatAction;
import com.miremex.actions.edit.ControlPointsAction;
import com.miremex.actions.edit.CreateCollectionFromGEAction;
import com.miremex.actions.edit.CreateDataSetAction;
import com.miremex.actions.edit.CreateNodeAction;
import com.miremex.actions.edit.CreateRouteAction;
import com.miremex.actions.edit.CreateShadowAction;
import com.miremex.actions.edit.EditGISMapAction;
import com.miremex.actions.edit.EditPointsAction;
import com.miremex.actions.edit.InvertDecisionAction;
import com.miremex.actions.edit.LayoutDecisionActions;
import com.miremex.actions.edit.MassiveIndicatorResolveAction;
import com.miremex.actions.edit.ResetLaneConnectorsAction;
import com.miremex.actions.edit.SplitAction;
import com.miremex.actions.edit.chart.AbstractCreateChartAction;
import com.miremex.actions.edit.chart.CreateBarChartAction;
import com.miremex.actions.edit.chart.CreateChartFromTemplateAction;
import com.miremex.actions.edit.chart.CreateChartUtils;
import com.miremex.actions.edit.chart.CreateHistogram2DAction;
import com.miremex.actions.edit.chart.CreateHistogramAction;
import com.miremex.actions.edit.chart.CreatePlotAction;
import com.miremex.actions.edit.chart.CreateTimePlotAction;
import com.miremex.actions.edit.control.CreateControlAction;
import com.miremex.actions.edit.control.CreateCustomControlAction;
import com.miremex.actions.grouping.AddToExistingGroupAction;
import com.miremex.actions.grouping.CreateGroupAction;
import com.miremex.actions.grouping.RemoveFromGroupAction;
import com.miremex.actions.grouping.SelectGroupAction;
import com.miremex.actions.grouping.UngroupAction;
import com.miremex.actions.locking.LockAction;
import com.miremex.actions.locking.UnlockAction;
import com.miremex.actions.locking.UnlockAllAction;
import com.miremex.actions.order.BringForwardAction;
import com.miremex.actions.order.BringToFrontAction;
import com.miremex.actions.order.SendBackwardAction;
import com.miremex.actions.order.SendToBackAction;
import com.miremex.actions.refactor.CreateFlowchartBlockAction;
import com.miremex.actions.select.SelectElementsAction;
import com.miremex.actions.select.SelectFlowchartAction;
import com.miremex.actions.select.SelectGroupContentsAction;
import com.miremex.actions.select.SelectPresentationAction;
import com.miremex.actions.templates.ApplyTemplateAction;
import com.miremex.actions.templates.SaveAsTemplateAction;
import com.miremex.codegen.EngineClassNames;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.edit.CompoundEditor;
import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.edit.PolylineEditor;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.cloud.OMOutput;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.IClosed;
import com.miremex.objectmodel.elements.graphical.IDifference;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.OMActionChart;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.objectmodel.elements.graphical.analysis.data.Histogram2DData;
import com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMAbstractDataElement;
import com.miremex.objectmodel.elements.graphical.controls.EditBox;
import com.miremex.objectmodel.elements.graphical.controls.OMControl;
import com.miremex.objectmodel.elements.graphical.controls.Slider;
import com.miremex.objectmodel.elements.graphical.markup.AbstractPolygonMarkup;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractWall;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.OMNetwork;
import com.miremex.objectmodel.elements.graphical.markup.Pathway;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.TargetLine;
import com.miremex.objectmodel.elements.graphical.markup.fluid.Pipe;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.markup.gis.IConnectableGISNode;
import com.miremex.objectmodel.elements.graphical.markup.material.CustomStation;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueSerpentine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Services;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.OMTrafficLight;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractLineStyledShape;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.IControlPoints;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractShape;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISMap;
import com.miremex.objectmodel.elements.graphical.shapes.lines.BaseLine;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.objectmodel.elements.graphical.tablefunction.OMTableFunction;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.IShadowable;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;
import com.miremex.objectmodel.elements.graphical.variables.Variable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.indication.IndicatorReasonEnum;
import com.miremex.objectmodel.support.indication.suggesion.SuggestionType;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.templates.ElementTemplate;
import com.miremex.templates.ElementTemplateManger;
import com.miremex.ui.UiStrings;
import com.miremex.views.temporary.TemporaryModelElementCreateAgentAction;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Every member is static, and the shared set is filled once by the static initializer before any
 * method can run.
 */
public class ContextMenuHelper {
	/**
	 * Holds the six numeric Java primitive names, leaving out boolean and char. A plain variable
	 * typed "int" therefore qualifies for charts and for the edit box and slider controls, while
	 * one typed "boolean" does not. It is private and written only in the static block.
	 */
	private static Set<String> primitiveTypeNames = new HashSet<String>();
	
	static {
		primitiveTypeNames.add("byte");
    	primitiveTypeNames.add("short");
    	primitiveTypeNames.add("int");
    	primitiveTypeNames.add("long");
    	primitiveTypeNames.add("float");
    	primitiveTypeNames.add("double");
	}
	
	/**
	 * An empty selection adds nothing, so every helper called below can assume at least one
	 * selected element. This matters for containsOnlyInstancesOf and addVariableChartActions,
	 * which would otherwise accept an empty selection.
	 */
	public static void addSelectionActions(FigureCanvasViewer viewer, IMenuManager menuManager) {
		if (viewer.selectionIsEmpty()) {
			return;
		}
		
		//*************     Common actions        *************
		Collection<OMAbstractModelElement> selection = viewer.getSelectedElements();
		
		// Code formatting is added for any selection. That includes a single element from another
		// scope, which returns right after this line.
		menuManager.add(new CodeFormatAction(viewer, selection));
		
		// Each following if is independent rather than an else chain. An OMLevel, for example,
		// gets both SelectGroupContentsAction and the walls SelectElementsAction.
		if (selection.size() == 1) {
			OMAbstractModelElement element = selection.iterator().next();
			OMAbstractContainerElement parent = ObjModelUtils.getParentContainer(element);
			// An element whose parent container is not the container shown by this viewer returns
			// at once. That also skips the agents submenu and the chart, watch, table function,
			// flowchart and fix-links actions added at the end. A null parent container is treated
			// as in scope.
			if (parent != viewer.getContainerElement() && parent != null) { // dont work with elements of another scope
				return;
			}
			
			//**********  SelectPresentationAction  **********
			if (element instanceof OMEmbeddedObject && SelectPresentationAction.isValid((OMEmbeddedObject) element)) {
				menuManager.add(new SelectPresentationAction(viewer, (OMEmbeddedObject)element));				
			}

			
			//**********  CreateNodeAction  **********
			if (element instanceof PointNode) {
				PointNode node = (PointNode) element;
				// Only a fake node gets CreateNodeAction; a real PointNode gets nothing here.
				if (node.isFakeNode()) {
					menuManager.add(new CreateNodeAction(viewer, node));
				}
			}
			
			//**********  AddServiceAction  **********
			if (element instanceof Services) {
				Services servicesWrapper = (Services) element;
				menuManager.add(new AddServiceAction(viewer, servicesWrapper));
			}
			
			//**********CreateShadowAction  **************
			if (element instanceof IShadowable) {
				IShadowable e = (IShadowable)element;
				CreateShadowAction action = new CreateShadowAction(viewer, e);
				menuManager.add(action);
			}
			//*****************   CreateDataSetAction
			if (element instanceof OMDynamicVariable || element instanceof OMPlainVariable) {
					OMVariable var = (OMVariable)element;
					CreateDataSetAction action = new CreateDataSetAction(viewer, var);
					menuManager.add(action);
			}

			//*****************   SelectGroupContentsAction
			if (element instanceof OMNetwork || element instanceof Group || element instanceof OMLevel) {
				// The cast to IGraphicalContainer relies on each of the three accepted types
				// implementing it. A type added to this condition must implement it too, or the
				// cast fails at run time.
				SelectGroupContentsAction action = new SelectGroupContentsAction(viewer, (IGraphicalContainer)element);
				menuManager.add(action);
			}
			
			//*****************   SelectWallsAction
			if (element instanceof OMLevel) {
				// For a level, the walls inside it are selected by passing OMAbstractWall as the
				// type filter. The OMRoadNetwork branch below reuses the same action with OMRoad.
				SelectElementsAction action = new SelectElementsAction(viewer, (IContainer)element, OMAbstractWall.class);
				menuManager.add(action);
			}
			//*****************   RoadJunction
			if (element instanceof RoadJunction) {
				// A junction gets both the clear and the reset lane-connector actions.
				menuManager.add(new ClearLaneConnectorsAction(viewer,((RoadJunction)element)));
				menuManager.add(new ResetLaneConnectorsAction(viewer, ((RoadJunction)element)));
			}
			boolean isTrafficLight = element instanceof OMTrafficLight;
			if (element instanceof OMCADDrawing) {
				menuManager.add(new ConvertCADToMarkup(viewer, (OMCADDrawing)element));
			}
			if (element instanceof OMRoadNetwork) {
				SelectElementsAction action = new SelectElementsAction(viewer, (IContainer)element, OMRoad.class);
				menuManager.add(action);
			}
			// ***********************  EditPointsAction
			if (isPointable(element)) {
				boolean isClosed = false;
				if (element instanceof IClosed) {
					IClosed closed = ((IClosed) element);
					isClosed = closed.isClosed();
				}
				if (element instanceof QueueLine || element instanceof QueueSerpentine )
					menuManager.add(new AddPointsAction(viewer, element, true));
				else if (!isClosed) {
					menuManager.add(new AppendPointsAction(viewer, element));
				}
				
				if (!isClosed)
					menuManager.add(new SplitAction(viewer, element));
				
				menuManager.add(new EditPointsAction(viewer, element));
			}
			
			// ***********************  ChangeDirectionAction
			if (element instanceof BaseLine || element instanceof IDifference || element instanceof TargetLine || 
					element instanceof Pipe || hasTangents(element)) {
				menuManager.add(new ChangeDirectionAction(viewer, (OMAbstractGraphicalElement) element));
			}
			// *****************  ControlPointsAction
			if (element instanceof IControlPoints) {
				// Control points are not offered while the viewer's current editor is a
				// PolylineEditor or a CompoundEditor.
				if (!(viewer.getCurrentEditor() instanceof PolylineEditor) && !(viewer.getCurrentEditor() instanceof CompoundEditor))
					menuManager.add(new ControlPointsAction(viewer, (IControlPoints)element));
			}
			//***********************  ChangeSegmentAction
			if (element instanceof ISegmentModel) {
				menuManager.add(new ChangeSegmentAction(viewer, element));
			}
			
			// A decision gets both the invert action and the layout action.
			if (element instanceof Decision) {
				menuManager.add(new InvertDecisionAction(viewer, (Decision)element));
				menuManager.add(new LayoutDecisionActions(viewer, (Decision) element));
			}
			///***********************  create dynamic or parameter control action
			if (element instanceof OMVariable) {
				// addVariableControlActions chooses between a single control action and an edit
				// box and slider submenu, based on the variable's kind and type.
				addVariableControlActions(viewer,menuManager,(OMVariable)element);
			}
			
			// A GIS map gets route actions and an edit action. Markup import is added only when
			// the map has shape files, and the continuous-space submenu only when it has graphical
			// children.
			if (element instanceof GISMap) {
				GISMap selectedMap = (GISMap) element;
				
				addGisActions(viewer, menuManager, selectedMap);
				
				// Edit GIS map action
				menuManager.add(new EditGISMapAction(viewer, selectedMap));
				// Import GIS map markup to the model
				if (selectedMap.getShapeFiles().size() > 0) {
					menuManager.add(new ConvertToMarkupAction(selectedMap));
				}
				if (selectedMap.getGraphicalChildren().size() > 0) {			
					// Convert 2D/3D-space to continuous space
					ConvertGISSpaceToContinuousAction.addConvertGISSpaceSubmenu(menuManager, selectedMap);
				}
			}
			// GIS markup that is also a connectable node offers route creation against the map
			// found for the viewer's container. When no such map is found, nothing is added.
			if (element instanceof AbstractGISMarkup && element instanceof IConnectableGISNode) {
				OMGISMap map = ObjModelUtils.getGISMap(viewer.getContainerElement());
				if (map != null) {
					addGisActions(viewer, menuManager, map);				
				}					
			}

			if (element instanceof OMActionChart) {
				OMActionChart actionChart =(OMActionChart)element;
				menuManager.add(new ConvertActionChartToFunctionAction(viewer,actionChart));
			}
			
			// *************************************   CreateChartFromTemplateAction
			if (element instanceof OMAbstractMarkup) {
				OMAbstractMarkup markup = (OMAbstractMarkup)element;
				String elName = EngineClassNames.getEngineClassSimpleName(markup);				
				// An InvalidPathException from resolve means the name cannot form a path; it is
				// caught and the action is simply left out.
				try {
					Path templateFile = CreateChartUtils.MARKUP_CHART_TEMPLATES_DIR.resolve(elName+".xml");
					if (Files.exists(templateFile)) {
						menuManager.add(new CreateChartFromTemplateAction(viewer, element, EngineClassNames.getEngineClassFullName(markup), templateFile));
					}
				} catch (InvalidPathException ex) {
					//swallow exception
				}
			}

			// *************************************   CreateChartFromTemplateAction for standard library element icon 
			if (element instanceof OMEmbeddedObject) {
				OMEmbeddedObject embeddedObject = (OMEmbeddedObject)element;
				// The class reference must be resolved. Its package name selects a template
				// directory from LIBRARY_PACKAGE_TO_DIR_MAP, and a package with no entry gives
				// null and no action. Inside that directory, the element name plus ".xml" must
				// exist.
				if (embeddedObject.getAocReference().isResolved()) {
					Path chartTemplateFilePath = CreateChartUtils.LIBRARY_PACKAGE_TO_DIR_MAP.get(embeddedObject.getAocReference().getPackageName());
					if (chartTemplateFilePath != null) {
						String name = embeddedObject.getAocReference().getElementName();
						try {
							Path templateFilePath = chartTemplateFilePath.resolve(name + ".xml");
	  					    if (Files.exists(templateFilePath)) {
	  					  	   menuManager.add(new CreateChartFromTemplateAction(viewer, element, embeddedObject.getAocReference().getFullName(), templateFilePath));
	  					}
						} catch (InvalidPathException ex) {
						    
							// just swallow this exception;
						}
					}
				}
			}
			
		} else  {// multi-selection 
			// For a multi-selection, only the collection action is added here. This method does
			// not check scope for multi-selections.
			addCollectionActions(viewer, menuManager, selection);
		}
		
		// These run for single and multi-selections alike. Each helper checks the selection itself
		// and adds nothing when it does not fit.
		TemporaryModelElementCreateAgentAction.addAgentsSubmenu(menuManager, selection);

		addVariableChartActions(viewer, menuManager, selection);
		addChartActions(viewer, menuManager, selection);
		addEmbeddedChartActions(viewer, menuManager, selection);
		addWatchActions(viewer, menuManager, selection);
		addTableFunctionActions(viewer, menuManager, selection);
		addFlowchartActions(viewer, menuManager, selection);
		addFixLinksActions(viewer, menuManager, selection);
	}
	
	/**
	 * Offers building a collection from the selection when AbstractCreateCollectionAction reports
	 * a collection type for it. A null type adds nothing.
	 */
	private static void addCollectionActions(FigureCanvasViewer viewer, IMenuManager menuManager, Collection<OMAbstractModelElement> selection) {
		String collectionType = AbstractCreateCollectionAction.getCollectionType(selection);
		if (collectionType == null) {
			return;
		}
		menuManager.add(new CreateCollectionFromGEAction(selection, collectionType, viewer));
	}
	
	/**
	 * Adds route creation of type FROM and then TO for the given map, followed by a separator.
	 * Within this file it is used both for a selected map and for connectable GIS markup.
	 */
	public static void addGisActions(FigureCanvasViewer viewer, IMenuManager mgr, OMGISMap selectedMap) {
		mgr.add(new CreateRouteAction(viewer, selectedMap, CreateRouteAction.Type.FROM));
		mgr.add(new CreateRouteAction(viewer, selectedMap, CreateRouteAction.Type.TO));		
		mgr.add(new Separator());	
	}
	
	/**
	 * Adds one chart action for the whole selection when all its elements share one data type. The
	 * title is the generic create chart text and labels use the plain "%s" template.
	 */
	private static void addChartActions(FigureCanvasViewer viewer, IMenuManager menuManager, Collection<OMAbstractModelElement> selection) {
		AbstractCreateChartAction<?,?,?> createChartAction = createChartActionForCollection(viewer, selection, UiStrings.createChart, "%s");
		if (createChartAction != null) {
			menuManager.add(createChartAction);
		}
	}
	
	@SuppressWarnings({"rawtypes","unchecked"})
	private static AbstractCreateChartAction<?,?,?> createChartActionForCollection(FigureCanvasViewer viewer,Collection<OMAbstractModelElement> selection, String title, String labelTemplate) {
		// The first matching type wins: all DataSet gives a plot, all HistogramData a histogram,
		// all Histogram2DData a 2D histogram. A mix, such as two data sets and one histogram,
		// returns null. The check just made guarantees that the typed arrays given to toArray
		// receive only matching elements.
		if (containsOnlyInstancesOf(selection, DataSet.class)) {
			return new CreatePlotAction(viewer, selection.toArray(new DataSet[selection.size()]), title, labelTemplate);
		} else if (containsOnlyInstancesOf(selection, HistogramData.class)) {
			return new CreateHistogramAction(viewer, selection.toArray(new HistogramData[selection.size()]), title, labelTemplate);
		} else if (containsOnlyInstancesOf(selection, Histogram2DData.class)) { 
			return new CreateHistogram2DAction(viewer, selection.toArray(new Histogram2DData[selection.size()]), title, labelTemplate);
		} 
		
		return null;
	}
	
	/**
	 * creates actions for the given element depending on its type
	 * returns null if it is not possible.
	 */
	private static AbstractCreateChartAction<?, ?, ?> createChartActionForElement(FigureCanvasViewer viewer, OMAbstractModelElement element, String title, String labelTemplate) {
		if (element instanceof DataSet) {
			return new CreatePlotAction(viewer, new DataSet[] { (DataSet)element },title, labelTemplate);
		} else 	if (element instanceof HistogramData) {
			return new CreateHistogramAction(viewer, new HistogramData[] { (HistogramData)element },title, labelTemplate);
		} else 	if (element instanceof Histogram2DData) {
			return  new CreateHistogram2DAction(viewer, new Histogram2DData[] { (Histogram2DData)element },title, labelTemplate);
		} else {
			return null;
		}
	}
	
	/**
	 * For one embedded object, offers charts for the chartable children declared in its resolved
	 * class. Each such child gets an action titled with the child's name, labelled "<object
	 * name>.%s", and placed at the embedded object's coordinates. Exactly one gives a single item
	 * renamed to the generic create chart text; two or more go into a submenu of that name and
	 * keep their child titles; none adds nothing. Example: object src whose class holds one
	 * DataSet gets one item with label template "src.%s".
	 */
	private static void addEmbeddedChartActions(FigureCanvasViewer viewer, IMenuManager menuManager, Collection<OMAbstractModelElement> selection) {
		// Applies only to exactly one embedded object. An unresolved class reference returns
		// without any chart action.
		if (selection.size() == 1 && containsOnlyInstancesOf(selection, OMEmbeddedObject.class)) {
			OMEmbeddedObject element = (OMEmbeddedObject)selection.iterator().next();
			if (!element.getAocReference().isResolved()) {
				return;
			}
			OMActiveObjectClass aoc = element.getAocReference().getElement();
			List<AbstractCreateChartAction<?,?,?>> actions = new ArrayList<>();
			for (OMAbstractModelElement child : aoc.getChildren()) {
				AbstractCreateChartAction<?,?,?> action = createChartActionForElement(viewer, child, child.getName(), element.getName() +".%s");
				if (action != null) {
					action.setCustomElementXY(element.getX(), element.getY());
					actions.add(action);
				}				
			}
						
			if (actions.size() == 1) {
				
				AbstractCreateChartAction<?,?,?> action = actions.get(0);
				action.setText(UiStrings.createChart);
				menuManager.add(action);
			} else if (!actions.isEmpty()) {				
				MenuManager subMenu = new MenuManager(UiStrings.createChart);
				actions.forEach(subMenu::add);
				menuManager.add(subMenu);
			}
		}
	}
	
	/**
	 * Returns true when every element is an instance of clazz or a subclass. An empty collection
	 * also returns true, so callers depend on the selection being non-empty.
	 */
	private static <T> boolean containsOnlyInstancesOf(Collection<OMAbstractModelElement> selection, Class<T> clazz) {
		for (OMAbstractModelElement element: selection) {
			if (!clazz.isInstance(element)) {
				return false;
			}
		}
		return true;
	}
	
	@SuppressWarnings({"rawtypes","unchecked"})
	private static void addTableFunctionActions(FigureCanvasViewer viewer, IMenuManager menuManager, Collection<OMAbstractModelElement> selection) {
		// Unlike containsOnlyInstancesOf, an empty selection is rejected here explicitly. After
		// that, the first element that is not a table function ends the method without an action.
		if (selection.size() == 0) {
			return;
		}
		for (OMAbstractModelElement element : selection) {
			if (!(element instanceof OMTableFunction)) {
				return;
			}
		}
		// The raw cast hands the selection to the action as its expected collection type. The loop
		// above has already ensured every element is an OMTableFunction.
		menuManager.add(new ConvertTableFunctionToScheduleAction(viewer, (Collection) selection, UiStrings.convertToSchedule));
	}
	
	private static void addWatchActions(FigureCanvasViewer viewer, IMenuManager menuManager, Collection<OMAbstractModelElement> selection) {
		// Watches are offered only in the perspective with the id below. When there is no active
		// page, the perspective check is skipped and the type checks decide alone.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (page != null) {
			IPerspectiveDescriptor perspective = page.getPerspective();
			if (perspective == null || !perspective.getId().equals("com.miremex.perspectives.DebugPerspective"))
				return;
		}

		// Every selected element must be included in the build and be watchable. That means a
		// variable other than a parameter that ModelUtilities reports as a method, a data element,
		// an output, or a function that is not action-only and takes no arguments. The first
		// element that fails returns without a watch action; for example, a variable together with
		// a one-argument function adds nothing.
		for (OMAbstractModelElement element: selection) {
			if (!element.isExcludeFromBuild()) {
				if (((element instanceof OMVariable && !(element instanceof OMParameter && ModelUtilities.isMethod((OMParameter) element))) || element instanceof OMAbstractDataElement || element instanceof OMOutput)
					||  (element instanceof Function && !ModelUtilities.isActionOnly((Function) element) && ((Function) element).getArguments().isEmpty()))
				{
					continue;
				}
			}

			return;
		}

		// Reached only when every element passed the checks above.
		OMAbstractModelElement[] elements = selection.toArray(new AbstractModelElement[selection.size()]);

		menuManager.add(new Separator());
		menuManager.add(new AddWatchAction(viewer, elements));
	}
	
	private static void addFixLinksActions(FigureCanvasViewer viewer, IMenuManager menuManager, Collection<OMAbstractModelElement> selection) {
		// Unlike the other multi-selection helpers, this one picks the dynamic variables out of a
		// mixed selection and ignores the rest. The submenu is left out only when none are
		// present.
		List<OMDynamicVariable> variables = new ArrayList<>();
		for (OMAbstractModelElement element : selection) {
			if (element instanceof OMDynamicVariable) {
				variables.add((OMDynamicVariable) element);
			}
		}
		if (variables.isEmpty()) {
			return;
		}
		MenuManager fixLinksMenu = new MenuManager(UiStrings.fixVariableLinks, "com.miremex.actions.edit.fixvariablelinksmenu");
		menuManager.add(fixLinksMenu);
		OMDynamicVariable[] elements = variables.toArray(new DynamicVariable[variables.size()]);
		// Both actions receive the same array and differ only in the indicator reason they resolve
		// and the suggestion type they apply.
		fixLinksMenu.add(new MassiveIndicatorResolveAction(viewer, elements, UiStrings.createMissingLinks, IndicatorReasonEnum.MISSING_LINK, SuggestionType.CREATE_MISSING_LINK_TO_VARIABLE));
		fixLinksMenu.add(new MassiveIndicatorResolveAction(viewer, elements, UiStrings.removeUnusedLinks, IndicatorReasonEnum.MISSING_VAR_IN_EXPRESSION, SuggestionType.REMOVE_UNUSED_LINK_TO_VARIABLE));
	}
	
	private static void addVariableChartActions(FigureCanvasViewer viewer , IMenuManager menuManager , Collection<OMAbstractModelElement> selection) {
		// Every element must be a plain variable of a numeric primitive type, a dynamic variable
		// with at most two array dimensions, or a shadow whose parent dynamic variable passes that
		// same check. The first element that fails returns with no chart submenu. The shadow
		// branch casts its parent to OMDynamicVariable.
		for (OMAbstractModelElement el : selection) {
			if ((el instanceof OMPlainVariable && primitiveTypeNames.contains(((OMPlainVariable) el).getType())) ||
				(el instanceof OMDynamicVariable && isSupportedDynamicVariable((OMDynamicVariable) el)) || 
				(el instanceof OMShadow && isSupportedDynamicVariable((OMDynamicVariable) ((OMShadow) el).getParent()))) 
			{
				continue; // make menu
			}
			return; //dont make menu
		}
		
		MenuManager createChartMenu = new MenuManager(UiStrings.createChart, "com.miremex.actions.edit.createchartmenu");
		menuManager.add(createChartMenu);
		
		// The bar chart and the time plot share the same array of selected variables.
		OMVariable[] arr = selection.toArray(new Variable[selection.size()]);
		createChartMenu.add(new CreateBarChartAction(viewer, arr, UiStrings.barChart));
		createChartMenu.add(new CreateTimePlotAction(viewer, arr , UiStrings.timePlot));
	}
	
	/**
	 * A non-array dynamic variable is always supported. An array is supported up to two
	 * dimensions: with two it returns true, with three it returns false.
	 */
	private static boolean isSupportedDynamicVariable(OMDynamicVariable el) {
		if (el.isArray() && el.getDimensions().size() > 2) {
			return false;
		}
		return true;
	}
	
	private static void addFlowchartActions(FigureCanvasViewer viewer , IMenuManager menuManager , Collection<OMAbstractModelElement> selection) {
		// Offers flowchart selection only when every selected element is an embedded object; any
		// other element returns at once. The action is added, after a separator, only when it
		// reports itself valid.
		if (selection.size() == 0) {
			return;
		}
		
		OMAbstractModelElement[] elements = selection.toArray(new AbstractModelElement[selection.size()]);

		List<OMEmbeddedObject> embeddedObjects = new ArrayList<>();

		for (OMAbstractModelElement elm : elements) {
			if (elm instanceof OMEmbeddedObject) {
				embeddedObjects.add((OMEmbeddedObject) elm);
			} else {
				return;
			}
		}

		SelectFlowchartAction action = new SelectFlowchartAction(viewer, embeddedObjects);
		if (action.isValid()) {
			menuManager.add(new Separator());
			menuManager.add(action);
		}
	}
	
	/**
	 * Branches are checked in order and at most one adds. A plain variable typed boolean or String
	 * gets one create-control action, and so does a parameter of those types that passes
	 * isParameterCorrect. Otherwise numeric plain variables, correct parameters with a numeric
	 * generated type, non-array dynamic variables and shadows of non-array dynamic variables get
	 * an edit box and slider submenu. A parameter's declared type decides the second branch, but
	 * its generated type decides the third. Example: a plain "double" variable gets the submenu, a
	 * plain "char" variable nothing.
	 */
	private static void addVariableControlActions(FigureCanvasViewer viewer , IMenuManager menuManager , OMVariable  variable) {
		if (variable instanceof OMPlainVariable &&
			booleanOrStringTypeVariables((OMPlainVariable)variable)){
			menuManager.add(new CreateControlAction(viewer, variable, UiStrings.createControl));
		} else if((variable instanceof OMParameter && isParameterCorrect((OMParameter)variable)) &&
				  booleanOrStringTypeVariables((OMParameter)variable)){
			menuManager.add(new CreateControlAction(viewer, variable, UiStrings.createControl));
		} else if ((variable instanceof OMPlainVariable &&
					primitiveTypeNames.contains(((OMPlainVariable) variable).getType()))||
				   (variable instanceof OMParameter && isParameterCorrect((OMParameter)variable)&&
				    primitiveTypeNames.contains(ModelUtilities.getGeneratedType((OMParameter)variable)))||
				   (variable instanceof OMDynamicVariable && !((OMDynamicVariable) variable).isArray()) ||
				   (variable instanceof OMShadow && !((OMDynamicVariable)((OMShadow) variable).getParent()).isArray())){
			MenuManager createControlMenu = new MenuManager(UiStrings.createControl, "com.miremex.actions.edit.createcontrolmenu");
			menuManager.add(createControlMenu );
			createControlMenu.add(new CreateCustomControlAction(viewer, variable, UiStrings.editBox, EditBox.class,	"icons/etool16/EditBox_edit.gif")); 
			createControlMenu.add(new CreateCustomControlAction(viewer, variable, UiStrings.slider, Slider.class,	"icons/etool16/Slider_edit.gif"));
		}
	}

	
	/**
	 * True only for a parameter with the STATIC modificator that is not a system dynamics array;
	 * any other modificator gives false.
	 */
	public static boolean isParameterCorrect(OMParameter parameter)	{
		if(parameter.getModificator() == ModificatorEnum.STATIC && !parameter.isSystemDynamicsArray()){
			return true;	
		} else {
			return false;
		}
	}
	
	/**
	 * Compares the declared type text exactly and case-sensitively, so "String" and "boolean" pass
	 * while "Boolean" or "java.lang.String" do not.
	 */
	public static boolean booleanOrStringTypeVariables(OMParameter parameter){
		  if (!(parameter.getType().equals("String")||parameter.getType().equals("boolean"))){
			          return false;
		  }
		  return true;
	}
	
	/**
	 * Same rule as the OMParameter overload, applied to a plain variable.
	 */
	public static boolean booleanOrStringTypeVariables(OMPlainVariable variable){
		  if (!(variable.getType().equals("String")||variable.getType().equals("boolean"))){
			          return false;
		  }
		  return true;
	}


	/**
	 * Adds the structural submenus for the selection, or only unlock-all when nothing is selected.
	 * Nothing is added when any selected element lives in a container other than the viewer's.
	 * Unlike addSelectionActions, this checks every element of a multi-selection, not just a
	 * single one.
	 */
	public static void addViewerActions(FigureCanvasViewer figureCanvasViewer, IMenuManager menuManager) {
		
		OMAbstractContainerElement container = figureCanvasViewer.getContainerElement();

		if (!figureCanvasViewer.selectionIsEmpty()) {
			boolean selectionFromOtherScope = false;
			for (OMAbstractModelElement element : figureCanvasViewer.getSelectedElements()) {
				if (ObjModelUtils.getParentContainer(element) != container) {
					selectionFromOtherScope = true;
					break;
				}
			}
			
			if (selectionFromOtherScope)
				return;
			
			// One pass sets these flags. sameParent needs every element to be an animation layer
			// element with one parent, and sameGroup needs every element groupable and not a GIS
			// map. hasLockable, canConvert and hasPlaceholder each need just one matching element.
			// allowAlign needs more than one element and align bounds for every one.
			boolean sameParent = true;// all selected elements are animation layer elements with the same parent
			boolean sameGroup = true;
			boolean canConvert = false;
			boolean hasLockable = false;
			boolean allowAlign = figureCanvasViewer.getSelectedElements().size() > 1;
			boolean hasPlaceholder = false;
			
			OMAbstractModelElement group = null;
			for (OMAbstractModelElement element : figureCanvasViewer.getSelectedElements()) {
				
				// group holds the previous element's parent, so each element is compared with the
				// one before it; equal neighbours mean all parents are equal. The first element is
				// checked only for its type, because group is still null.
				if (!(element instanceof OMAbstractAnimationLayerElement) || (group != null && element.getParent() != group))
					sameParent = false;
				
				group = element.getParent();
				
				if (!(element instanceof IGroupable) || element instanceof GISMap)
					sameGroup = false;
				
				if (element instanceof OMAbstractAnimationLayerElement) {
					hasLockable = true;
				}
				
				if (element instanceof AbstractLineStyledShape || element instanceof Group) { 
					canConvert = true;
				}
				
				if (!(element instanceof OMAbstractGraphicalElement) || AlignHelper.getAlignBounds((OMAbstractGraphicalElement)element) == null)
					allowAlign = false;
				
				
				if (element instanceof OMEmbeddedObject) {
					hasPlaceholder = true;
				}

			}
			
			// Conversion is offered only when the viewer shows an active object class.
			if (!(container instanceof OMActiveObjectClass)) {
				canConvert = false;
			}
			
			// Template actions
			addTemplateActions(figureCanvasViewer, menuManager);
			
			if (sameGroup) {
				
				MenuManager grouping = new MenuManager(UiStrings.grouping, "com.miremex.actions.menu.grouping");
				menuManager.add(grouping);
				
				// If any selected element already sits inside a Group, adding to an existing group
				// is not offered and the existing-groups entry is shown disabled.
				boolean showAddToGroup = true;
				
				for (OMAbstractModelElement element : figureCanvasViewer.getSelectedElements())
					if (element.getParent() instanceof Group) {
						showAddToGroup = false;
						break;
					}
				
				List<Group> groups = Collections.emptyList();
				
				if (showAddToGroup) {
					// Lists every group in the container minus the selected ones, so a selected
					// group is never offered as a target for itself.
					groups = ObjModelUtils.getElementsOfType(container, Group.class, Group.class);
					
					for (OMAbstractModelElement selected : figureCanvasViewer.getSelectedElements())
						groups.remove(selected);
				}
				
				grouping.add(new CreateGroupAction(figureCanvasViewer));
				// Placeholder under the "additions" id, so contributed actions land right after
				// the create-group action.
				grouping.add(new GroupMarker("additions"));
				
				if (!groups.isEmpty()) {
				
					MenuManager existingGroupsMenu = new MenuManager(UiStrings.existingGroups, "com.miremex.actions.menu.existinggroups");
					existingGroupsMenu.add(new SelectGroupAction(figureCanvasViewer));
					existingGroupsMenu.add(new Separator());
					
					for (Group subGroup : groups)
						existingGroupsMenu.add(new AddToExistingGroupAction(figureCanvasViewer, subGroup));
					
					grouping.add(existingGroupsMenu);
				} else {
					// Anonymous action that always reports itself disabled, keeping the entry
					// visible but unusable when no target group exists.
					grouping.add(new Action(UiStrings.existingGroups) {
						@Override
						public boolean isEnabled() {
							return false;
						}
					});
				}
				
				grouping.add(new RemoveFromGroupAction(figureCanvasViewer));
				
				Collection<OMAbstractModelElement> selection = figureCanvasViewer.getSelectedElements();
				// Ungroup appears only when exactly one element is selected and it is a Group.
				if (selection.size() == 1) {
					OMAbstractModelElement element = selection.iterator().next();
					if (element instanceof Group) {
						Group g = (Group)element;
						grouping.add(new UngroupAction(figureCanvasViewer, g));
					}
				}
			}
			
			if (sameParent) {
				
				MenuManager arrange = new MenuManager(UiStrings.arrange, "com.miremex.actions.menu.arrange");
				menuManager.add(arrange);
				arrange.add(new BringToFrontAction(figureCanvasViewer));
				arrange.add(new BringForwardAction(figureCanvasViewer));
				arrange.add(new SendBackwardAction(figureCanvasViewer));
				arrange.add(new SendToBackAction(figureCanvasViewer));
			}
			
			if (allowAlign) {
				
				MenuManager alignMgr = new MenuManager(UiStrings.align, "com.miremex.actions.menu.align");
				menuManager.add(alignMgr);
				
				// Three horizontal and three vertical variants, each chosen by the integer passed
				// to its action.
				alignMgr.add(new HorizontalAlignAction(figureCanvasViewer, 1));
				alignMgr.add(new HorizontalAlignAction(figureCanvasViewer, 2));
				alignMgr.add(new HorizontalAlignAction(figureCanvasViewer, 3));
				alignMgr.add(new Separator());
				alignMgr.add(new VerticalAlignAction(figureCanvasViewer, 1));
				alignMgr.add(new VerticalAlignAction(figureCanvasViewer, 2));
				alignMgr.add(new VerticalAlignAction(figureCanvasViewer, 3));
			}
			
			// Locking is shown when at least one animation layer element is selected, even within
			// a mixed selection.
			if (hasLockable) {
				MenuManager locking = new MenuManager(UiStrings.locking, "com.miremex.actions.menu.locking");
				menuManager.add(locking);
				locking.add(new LockAction(figureCanvasViewer));
				locking.add(new UnlockAction(figureCanvasViewer));
				locking.add(new UnlockAllAction(figureCanvasViewer));
			}
			
			if (canConvert) {
				MenuManager convertMgr = new MenuManager(UiStrings.convert, "com.miremex.actions.menu.convert");
				
				convertMgr.add(new ConvertToWallsAction(figureCanvasViewer));
				convertMgr.add(new ConvertToNetworkElementsAction(figureCanvasViewer));
				convertMgr.add(new ConvertToRailElementsAction(figureCanvasViewer));
				convertMgr.add(new ConvertToTargetLinesAction(figureCanvasViewer));
				convertMgr.add(new ConvertToAreasAction(figureCanvasViewer));
				
				menuManager.add(convertMgr);
			}
			
			// This separator is added for every non-empty, in-scope selection. The flowchart block
			// action follows when any embedded object is selected.
			menuManager.add(new Separator());
			if (figureCanvasViewer.getSelectedElements().size() >= 1 && hasPlaceholder) {
				menuManager.add(new CreateFlowchartBlockAction(figureCanvasViewer));
			}
			
			if (figureCanvasViewer.getSelectedElements().size() == 1 && hasPlaceholder) {
				MireMexPreferences.getPreferenceStore().getBoolean("LibraryDeveloperMode");
			}
			
			// Returning here keeps the empty-selection branch below from running for a non-empty
			// selection.
			return;
		}
		
		// empty selection viewer

		UnlockAllAction unlockAction = new UnlockAllAction(figureCanvasViewer);

		// With nothing selected, unlock-all is shown only when the action itself reports enabled,
		// and its separator is added with it.
		if (unlockAction.isEnabled()) {
			menuManager.add(unlockAction);
			menuManager.add(new Separator());
		}
	}
	
	/**
	 * Lists the element kinds whose points can be edited. Every type hasTangents accepts is
	 * included, so those types get both the points actions and ChangeDirectionAction.
	 */
	public static boolean isPointable(OMAbstractModelElement element) {
		return element instanceof Polyline || hasTangents(element) || element instanceof TargetLine
				|| element instanceof Pipe || element instanceof CustomStation || element instanceof AbstractPolygonMarkup;
	}

	/**
	 * Segment-model elements, pathways and both pedestrian queue kinds; all of them are also
	 * pointable.
	 */
	public static boolean hasTangents(OMAbstractModelElement element) {
		return element instanceof ISegmentModel || element instanceof Pathway  || element instanceof QueueSerpentine || element instanceof QueueLine;
	}

	public static void addEditorActions(IEditor activeEditor, IMenuManager menuManager) {	
		
	}
	
	
	/**
	 * Offers a templates submenu when all selected elements share one type, with the first element
	 * standing for all of them. An embedded object needs a resolved class from a modern library
	 * package, and classes in the manager's exclusion set never qualify. Only shapes, markup,
	 * embedded objects, controls and traffic lights go on to the menu. It is called only for a
	 * non-empty selection, so findFirst().get() always finds an element.
	 */
	private static void addTemplateActions(FigureCanvasViewer viewer, IMenuManager menuManager) {
		if (!viewer.isAllSelectedItemsHaveSameType()) {
			return;
		}
		
		OMAbstractModelElement element = viewer.getSelectedElements().stream().findFirst().get();
		
		if (element instanceof OMEmbeddedObject) {
			OMEmbeddedObject embeddedObject = (OMEmbeddedObject) element;
			if (!embeddedObject.getAocReference().isResolved())
				return;
			
			if (!ModelUtilities.MODERN_LIBRARY_PACKAGES.contains(embeddedObject.getAocReference().getPackageName()))
				return;
		}
		if(ElementTemplateManger.excludedElements.contains(element.getClass()))
			return;
		
		if (!(element instanceof OMAbstractShape) && 
			!(element instanceof OMAbstractMarkup) && 
			!(element instanceof OMEmbeddedObject) && 
			!(element instanceof OMControl) &&
			!(element instanceof OMTrafficLight))
		{
			return;
		}
		MenuManager templatesMenuManager = new MenuManager(UiStrings.templates, "com.miremex.actions.menu.templates");
		
		menuManager.add(templatesMenuManager);

		List<ElementTemplate> templates = ElementTemplateManger.getTemplates(element);
		
		// Adds one apply action per stored template, or a disabled entry when there are none.
		// Save-as-template is added after a separator in both cases.
		if (templates.size() != 0) {	
			for (ElementTemplate template: templates) {
				ApplyTemplateAction templateAction = new ApplyTemplateAction(template,viewer);
				templatesMenuManager.add(templateAction);
			}
		} else {
			templatesMenuManager.add((new MenuManager(UiStrings.noTemplates, "com.miremex.actions.menu.templates"){
				public boolean isEnabled() {
					return false;
				}
			}));
			
		}
		
		templatesMenuManager.add(new Separator());
		SaveAsTemplateAction saveTemplate = new SaveAsTemplateAction(viewer);
		templatesMenuManager.add(saveTemplate);
	}
}
