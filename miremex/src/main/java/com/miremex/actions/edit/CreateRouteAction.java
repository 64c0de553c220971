/*
 * Marks a clicked map point or a selected GIS node as the start or end of a route, and once both
 * ends are known, computes the route and inserts a GIS route element. run either stores this end
 * on the map through a property command or, if the opposite end is already stored, calls
 * createRoute. createRoute records both ends, schedules a background job that asks the map's route
 * provider for coordinates, and animates a temporary figure on a separate thread until the shared
 * stopped flag is set. All model changes from the job go through syncExec on the display captured
 * on the UI thread. setLocation should run before run, since the route end reads the point field
 * lazily.
 */
package com.miremex.actions.edit;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractViewerAction;
import com.miremex.actions.graphicaleditor.ILocationAction;
import com.miremex.engine.gis.AbstractGISRouteProvider;
import com.miremex.engine.gis.GISRouteNotFoundBehavior;
import com.miremex.engine.gis.IGISRouteProvider;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.commands.create.AbstractCreateCommand;
import com.miremex.graphicaleditor.figures.markup.gis.GISMapFigure;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.OMRouteProviderProperties;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.markup.gis.IConnectableGISNode;
import com.miremex.objectmodel.elements.graphical.shapes.IRouteFrom;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISMap;
import com.miremex.objectmodel.elements.graphical.shapes.RouteNotFoundEnum;
import com.miremex.objectmodel.elements.graphical.shapes.RouteProviderTypeEnum;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.ui.CommonMessages;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.Messages;
import com.miremex.util.EclipseGeometry;
import com.miremex.util.ErrorHandlingUtils;
import com.bbn.openmap.proj.Projection;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class CreateRouteAction extends AbstractViewerAction  implements ILocationAction
{

	/**
	 * Chooses which end of the route the action sets; each constant supplies the action id, menu
	 * label and icon path that the constructor applies.
	 */
	public  enum Type {
		FROM("com.miremex.actions.edit.routefromhere", Messages.routeFromHere, "icons/etool16/RouteFrom_co.gif"),
		TO("com.miremex.actions.edit.routetohere", Messages.routeToHere, "icons/etool16/RouteTo_co.gif");

		String routeId;
		String label;
		String iconPath;

		Type(String routeId, String label, String iconPath) {
			this.routeId = routeId;
			this.label = label;
			this.iconPath = iconPath;
		}
	}

	protected static final ImageManager im = ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle());

	private Type routeType;
	private OMGISMap map;
	private GPrecisionPoint point;
	/**
	 * Holds a node only when exactly one element is selected and it is an IConnectableGISNode;
	 * otherwise it stays null and the route end is a bare point.
	 */
	private IConnectableGISNode node;
	/**
	 * Set by stop() once the route job succeeds or fails, and polled by the animation thread to
	 * end its loop early; nothing resets it to false.
	 */
	private boolean stopped = false;

	public CreateRouteAction(FigureCanvasViewer viewer,OMGISMap map, Type routeType) {
		super(viewer);
		this.map = map;
		this.routeType = routeType;
		setText(routeType.label);

		setId(routeType.routeId);
		setImageDescriptor(im.findImage(routeType.iconPath));

		Collection selectedElements = viewer.getSelectedElements();
		if (selectedElements.size() == 1)
		{
			OMAbstractModelElement element = (OMAbstractModelElement) selectedElements.iterator().next();
			if (element instanceof IConnectableGISNode)
			{
				node = (IConnectableGISNode)element;
			}
		}
	}

	@Override
	public void run()
	{
		// The anonymous end reads the node and point fields at each call rather than copying them,
		// so it reflects whatever setLocation stored before run, in the coordinates produced by
		// adjustPoint.
		IRouteFrom o = new IRouteFrom()
		{
			@Override
			public IConnectableGISNode getNode()
			{
				return node;
			}

			public GPrecisionPoint getPoint()
			{
				return point;
			}

			@Override
			public OMPoint2D getLocation()
			{
				return getPoint();
			}
		};

		IRouteFrom routeFrom = map.getRouteFrom();
		IRouteFrom routeTo = map.getRouteTo();

		// For example, choosing FROM while the map already holds a route-to end builds the route
		// at once with this end as source; with no route-to end stored, only the route-from
		// property is set, and a later TO completes it.
		if (routeType == Type.FROM)
		{
			if (routeTo != null)
			{
				createRoute(o, routeTo);
			}
			else
			{
				MireMexWorkspace.getCommandStack().execute(createPropertyCommand(routeType , o));
			}
		}
		else
		{
			if (routeFrom != null)
			{
				createRoute(routeFrom, o);
			}
			else
			{
				MireMexWorkspace.getCommandStack().execute(createPropertyCommand(routeType, o));
			}
		}
	}

	// Animates the route figure until the route is computed or about a minute has passed
	private void animateRouteFigure(FigureCanvasViewer viewer)
	{
		// The temporary figure is created by the map's own figure and added to the figure layer;
		// only the animation thread removes it.
		final GISMapFigure.RouteFromFigure figure = ((GISMapFigure)getViewer().getFigureManager().getFigureByModelElement(map)).createFigure();
		figure.update();
		figure.setVisible(true);
		viewer.getFigureLayer().add(figure);

		final Display current = Display.getCurrent();
		final Runnable moveFigure = new Runnable()
		{
			@Override
			public void run()
			{
				figure.offset += 5;
				figure.repaint();
				viewer.getFigureCanvas().getViewport().getUpdateManager().performUpdate();
			}
		};

		final Runnable t = new Runnable()
		{
			@Override
			public void run()
			{
				// With a 40 ms delay the loop runs at most 60000 / 40 = 1500 steps, about one
				// minute, unless stopped turns true first; each step shifts the figure offset by 5
				// and forces a repaint on the UI thread.
				int delay = 40;
				int steps = 60000/delay;
				for (int step = 0; step < steps && !stopped; step ++)
				{
					current.syncExec(moveFigure);
					try
					{
						Thread.sleep(delay);
					}
					catch (InterruptedException ie)
					{
						ie.printStackTrace();
					}
				}
				// Removal runs on the UI thread whether the loop ended by time-out or by stop.
				current.syncExec(new Runnable()
				{
					@Override
					public void run()
					{
						viewer.getFigureLayer().remove(figure);
					}
				});
			}
		};

		new Thread(t).start();
	}

	private void stop()
	{
		stopped = true;
	}

	private void createRoute(IRouteFrom from, IRouteFrom to)
	{
		// Both ends are written to the map together and executed directly, outside the command
		// stack; the same compound is later attached to the create or cleanup command.
		final CompoundCommand compound = new CompoundCommand(routeType.label);
		compound.addCommand(createPropertyCommand(Type.FROM, from));
		compound.addCommand(createPropertyCommand(Type.TO, to));
		compound.execute();

		getViewer().repaint(true);

		// Display and shell are captured here on the UI thread because the job runs on a worker
		// thread, where Display.getCurrent returns null.
		final Display display = Display.getCurrent();
		final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		Job job = new Job(CommonMessages.jobNamePrefix + " " + Messages.createRoute)
		{
			@Override
			protected IStatus run(IProgressMonitor progressMonitor)
			{
				IGISRouteProvider routeProvider = GISUtils.getRouteProvider(map);
				OMRouteProviderProperties routeProviderProperties = map.getRouteProviderProperties();

				if (routeProvider != null)
				{
					if (routeProvider instanceof AbstractGISRouteProvider)
					{
						AbstractGISRouteProvider provider = (AbstractGISRouteProvider)routeProvider;
						// Only an AbstractGISRouteProvider is configured: when the map asks for an
						// error dialog and the provider is not the straight-line type, it is set
						// to throw when no route is found, so the catch block below can show the
						// dialog; its precision is set to 0 in either case.
						if (routeProviderProperties.getRouteNotFound() == RouteNotFoundEnum.SHOW_ERROR_DIALOG &&
								routeProviderProperties.getRouteProviderType() != RouteProviderTypeEnum.STRAIGHT
						)
						{
							provider.setRouteNotFoundBehavior(GISRouteNotFoundBehavior.THROW_ERROR);
						}
						provider.setPrecisionInMeters(0);
					}
				}

				OMPoint2D location1 = from.getLocation();
				OMPoint2D location2 = to.getLocation();

				double[] ds = new double[0];
				try
				{
					// The result is a flat array of alternating x and y values, the same layout as
					// the four-value fallback below for the two end points.
					ds = GISUtils.getCoords(
						routeProvider,
						location1.preciseX(), location1.preciseY(),
						location2.preciseX(), location2.preciseY()
					);
				}
				catch (final Exception exception)
				{
					// Fall back to a straight line between the two points
					ds = new double[]{location1.preciseX(), location1.preciseY(), location2.preciseX(), location2.preciseY()};
					stop();
					ErrorHandlingUtils.log((MireMexGraphicalEditorPlugin.getDefault()), "Route From Action", exception);
					// With the error-dialog setting no route is created: both stored ends are
					// cleared through the command stack, the error is shown, and the job returns
					// OK; any other setting falls through and builds a straight route from the
					// fallback array.
					if (routeProviderProperties.getRouteNotFound() == RouteNotFoundEnum.SHOW_ERROR_DIALOG)
					{
						display.syncExec(new Runnable()
						{
							public void run()
							{
								compound.addCommand(createPropertyCommand(Type.FROM, null));
								compound.addCommand(createPropertyCommand(Type.TO, null));
								MireMexWorkspace.getCommandStack().execute(compound);
								MessageDialog.openError(
									shell,
									"MireMex", Messages.routeNotFoundError + "\n" + exception.getMessage()
								);
							}
						});
						return Status.OK_STATUS;
					}
				}

				// The success path also ends the animation before the route is built.
				stop();
				final double[] coords = ds;

				final GPrecisionPointList list = new GPrecisionPointList(coords);
				display.syncExec(new Runnable()
				{
					@Override
					public void run()
					{
						// Nodes are looked up among the map's current elements because one may
						// have been removed while the job ran; a node not found leaves that route
						// end unattached (null).
						Collection c = ObjModelUtils.collectElements((IContainer) map, (Collection) null);

						boolean isFromNodeValid = from.getNode() != null && c.contains(from.getNode());
						boolean isToNodeValid = to.getNode() != null && c.contains(to.getNode());
						IConnectableGISNode a = isFromNodeValid ? from.getNode() : null;
						final IConnectableGISNode b = isToNodeValid ? to.getNode() : null;

						final AbstractCreateCommand command = new AbstractCreateCommand(getViewer().getContainerElement(), map, point)
						{
							@Override
							protected OMAbstractModelElement createElement()
							{
								GISRoute route = ElementCreator.create(GISRoute.class, getContainer());
								route.setPointList(list);
								route.setSource(a);
								route.setTarget(b);

								return route;
							}

							@Override
							public void execute()
							{
								// The map's route ends are cleared directly before the element is
								// created; afterwards the new route is selected with forced
								// selection notification.
								map.setRouteFrom(null);
								map.setRouteTo(null);
								super.execute();
								getOpenedEditor().getViewer().setForcedSelectionNotification(true);
								getOpenedEditor().getViewer().setSelectionToElement(element, true);
							}
						};
						// The create command carries the earlier compound plus two commands that
						// null both ends, and runs them in the stack under the createRoute label.
						command.addExtraCommand(compound);
						command.addExtraCommand(createPropertyCommand(Type.FROM, null));
						command.addExtraCommand(createPropertyCommand(Type.TO, null));
						command.executeInStack(Messages.createRoute);
					}
				});

				return Status.OK_STATUS;
			}
		};

		job.addJobChangeListener(new IJobChangeListener()
		{
			@Override
			public void sleeping(IJobChangeEvent event)
			{

			}

			@Override
			public void scheduled(IJobChangeEvent event)
			{

			}

			@Override
			public void running(IJobChangeEvent event)
			{

			}

			@Override
			public void done(IJobChangeEvent event)
			{

			}

			@Override
			public void awake(IJobChangeEvent event)
			{

			}

			@Override
			public void aboutToRun(IJobChangeEvent event)
			{

			}
		});
		// The job is scheduled first and the animation starts right after; both run concurrently,
		// and each path the job takes calls stop to end the animation.
		job.schedule();
		animateRouteFigure(getViewer());
	}

	private ICommand createPropertyCommand(Type type, IRouteFrom from)
	{
		// The property name depends only on type; passing null as the value clears that end on the
		// map.
		String s = type == Type.FROM ? "Route From" : "Route To";

		return new PropertyChangeCommand(new StructuredSelection(map), s, from);
	}

	@Override
	public void setLocation(GPoint point)
	{
		// The given point is copied into a precision point, which adjustPoint then converts in
		// place.
		this.point = new GPrecisionPoint(point);
		adjustPoint(this.point);
	}


	private void adjustPoint(GPrecisionPoint point)
	{
		PrecisionPoint point1 = EclipseGeometry.fromPoint(point);

		Projection projection = GISUtils.createProjection(map);
		// With a node, the point is snapped onto the node's element by
		// ConnectionHelper.finConnectablePoint using the map projection; otherwise it is made
		// relative to the map and converted to latitude and longitude through that projection.
		if (node != null)
		{
			OMAbstractModelElement element = (OMAbstractModelElement)node;
			ConnectionHelper.finConnectablePoint(map, projection, element, point1, point1, -1);
		}
		else
		{
			Utilities.convertToRelative(point1, map);
			Utilities.convertToLatLon(point1, projection);
		}
		// The converted coordinates are copied back into the point that setLocation stored.
		EclipseGeometry.setLocation(point, point1);
	}

}
