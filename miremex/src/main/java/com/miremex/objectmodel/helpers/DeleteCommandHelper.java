/*
 * Builds the extra commands that must accompany removing one model element so that nothing left in
 * the model still points at it. createAdditionalCommands checks the element's runtime type and
 * appends commands to one list: connections get their ends cleared, connectable nodes and elements
 * have the ends of every attached connection nulled through resetConnectors, resetSource and
 * resetTarget, dimensions and dimension items rewrite array variables and expression coordinates,
 * and agent types and links drop agent references and bidirectional peers. An element can match
 * one branch of the first if/else chain and one of the second, so both sets of commands can be
 * added. The commands are only created and returned, never executed here.
 */
package com.miremex.objectmodel.helpers;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.ChangeCurrentLevelCommand;
import com.miremex.objectmodel.commands.DisconnectCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.dimension.OMDimensionItem;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.action.ActionChartUtilities;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;
import com.miremex.objectmodel.elements.graphical.connections.OMLink;
import com.miremex.objectmodel.elements.graphical.markup.IConnectableNode;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.OMStorage;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.markup.gis.IConnectableGISNode;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.statechart.OMBaseState;
import com.miremex.objectmodel.elements.graphical.statechart.OMInitialStatePointer;
import com.miremex.objectmodel.elements.graphical.statechart.OMTransition;
import com.miremex.objectmodel.elements.graphical.variables.IArrayVariable;
import com.miremex.objectmodel.elements.graphical.variables.IShadowable;
import com.miremex.objectmodel.elements.graphical.variables.OMCustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.references.DimensionReference;
import com.miremex.objectmodel.elements.references.ISliceItemReference;
import com.miremex.objectmodel.elements.references.OMDimensionReference;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.propertysource.utils.DimensionsValue;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElements;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.StructuredSelection;

@Deprecated
public class DeleteCommandHelper {

	/**
	 * Returns a new, possibly empty list of commands in the order they were added; a level check
	 * runs first, then the connection chain (parameter through Path), then the reference chain
	 * (IConnectable through GIS markup).
	 */
	public static Collection<ICommand> createAdditionalCommands(
			final OMAbstractModelElement omae_r) {

		Collection<ICommand> acoll = new ArrayList<ICommand>();

		// remove level
		if (omae_r instanceof OMLevel && omae_r.getParent() instanceof OMActiveObjectClass) {
			OMActiveObjectClass aoc = ((OMActiveObjectClass)omae_r.getParent());
			// Only the class's current level needs switching; ObjModelUtils.getOtherLevel picks
			// the replacement level that becomes current.
			if (aoc.getCurrentLevel() == omae_r) {
				acoll.add(new ChangeCurrentLevelCommand(aoc, ObjModelUtils.getOtherLevel(aoc)));
			}
		}

		if (omae_r instanceof OMParameter) {
			OMParameter param = (OMParameter) omae_r;
			// The parameter's parent is cast without a check, so a parameter outside an active
			// object class throws ClassCastException here.
			OMActiveObjectClass aoc = (OMActiveObjectClass) param.getParent();
			for (OMParameter otherParam : aoc.getParameters()) {
				if (param != otherParam) {
					// Hide conditions of every other parameter's editor that name the deleted
					// parameter get delete commands; the parameter's own conditions are skipped by
					// the identity check above.
					final List<ICommand> cmds = new ArrayList<ICommand>();
					com.miremex.objectmodel.elements.util.ModelUtilities.forEachHideCondition(otherParam.getParamEditor().getHideConditionsTree(),
							hideCondition -> {
						if (hideCondition.getParameter().equals(param)) {
							cmds.add(PropertyChangeCommandFactory.createDeleteCommand(hideCondition));
						};
					});
					acoll.addAll(cmds);
				}
			}
		}
		//==================== Arcs ====================
		else if (omae_r instanceof OMTransition || omae_r instanceof OMInitialStatePointer) {
			final IConnection conn = (IConnection) omae_r;
			resetSource(conn, acoll);
			resetTarget(conn, acoll);
		}
		
		//==================== Connectables ====================
		else if (omae_r instanceof OMBaseState) {
			final OMBaseState state = (OMBaseState) omae_r;
			// Every outgoing connection loses its source and every incoming one loses its target.
			resetConnectors(state, acoll);
		}
		else if (omae_r instanceof OMEmbeddedObject) {
			final OMEmbeddedObject eo = (OMEmbeddedObject) omae_r;
			
			// disconnect the embedded object
			DisconnectCommand c = new DisconnectCommand(eo);
			acoll.add(c);
		}
		else if (omae_r instanceof IConnectableNode || omae_r instanceof IConnectableGISNode || omae_r instanceof RailroadSwitch || omae_r instanceof RoadJunction || omae_r instanceof AbstractConveyorNode) {
			final IConnectable conn = (IConnectable) omae_r;
			resetConnectors(conn, acoll);
		}
		else if(omae_r instanceof Path) {
			final Path path = (Path) omae_r;
			OMActiveObjectClass acl = ModelUtilities.getParentAoc(path);
			if(acl != null) {
				// Each storage of the enclosing class is passed as the connection, so a storage
				// whose source or target is this path gets that end cleared.
				for(OMStorage stock : acl.getStorages()) {
					addCommandsForConnectionsTo(stock, path, acoll);
				}
			}
		}
		
		//==================== others ====================
		
		if (omae_r instanceof IConnectable) {
			// additional: reset all connections of the element within its parent class
			OMAbstractModelElement parent = null;
			// A shadow sits one level below the element it shadows, so its grandparent is the
			// class whose connections must be scanned.
			if (omae_r instanceof OMShadow) {
				parent = omae_r.getParent().getParent();
			}
			else {
				parent = omae_r.getParent();
			}
			
			if (parent != null && parent instanceof OMActiveObjectClass) {
				final OMActiveObjectClass aoc = (OMActiveObjectClass) parent;

				// remove all connections
				addCommandsForConnectionsTo(omae_r, aoc, acoll);
				
				// remove all connections of the shadows
				if (omae_r instanceof IShadowable) {
					// Shadows can be connected separately from the original, so their connections
					// are cleared against the same class.
					for (OMShadow shadow : ((IShadowable)omae_r).getShadows()) {
						addCommandsForConnectionsTo(shadow, aoc, acoll);
					}
				}
			}
			
		}
		else if (omae_r instanceof Dimension) {
			// A dimension's parent is cast to OMModel; with a null parent nothing is added.
			final OMModel m = (OMModel) ((Dimension)omae_r).getParent();
			if (m != null) {
				for (OMActiveObjectClass aoc : m.getActiveObjectClasses()) {
					// find for each aoc all array variables
					JointCollection<IArrayVariable> variables = new JointCollection<IArrayVariable>(
							aoc.getFlows(), aoc.getAuxVariables(), aoc.getStockVariables(), aoc.getParameters());
					for (IArrayVariable omiv : variables) {
						List<OMDimension> newDims = new ArrayList<OMDimension>();
						for (OMDimensionReference dr : omiv.getDimensionReferences()) {
							// Keeps only resolved references to other dimensions, so unresolved
							// references are dropped as well; a variable with dimensions [A, B]
							// loses B when B is deleted and gets [A].
							if (dr.isResolved() && !dr.referencesTo((Dimension) omae_r))
								newDims.add(dr.getElement());
						}
						
						// emulate change dimension on each variable
						PropertyChangeCommand c = new PropertyChangeCommand(new StructuredSelection(omiv), "Dimensions", new DimensionsValue(newDims, m.getDimensions()));
						acoll.add(c);

						
						// Parameters are part of the scanned collection, so only dynamic variables
						// have custom expressions rewritten.
						if(omiv instanceof OMDynamicVariable) {
							OMDynamicVariable dynVar = (OMDynamicVariable)omiv;
							for(OMCustomExpression e : dynVar.getCustomExpressions()) {
								List<ISliceItemReference<?>> coordinates = new ArrayList<ISliceItemReference<?>>();
								for(ISliceItemReference<?> ref : e.getCoordinates()) {
									// A coordinate is dropped if it names the deleted dimension
									// itself or one of its items; referencesAnyItemOf skips the
									// item check for sub-dimensions.
									if(!ref.referencesTo((Dimension)omae_r) && !referencesAnyItemOf(ref, (Dimension)omae_r)){
										coordinates.add(ref);
									}
								}
								c = new PropertyChangeCommand(new StructuredSelection(e), "Coordinates", coordinates);
								acoll.add(c);
							}
						}
						
					}
				}
				// Dimensions whose super dimension is the deleted one are themselves deleted, not
				// rewritten.
				for (OMDimension d : m.getDimensions()) {
					OMDimensionReference ref = d.getSuperDimensionReference();
					if (ref != null && ref.referencesTo((Dimension) omae_r)) {
						acoll.add(PropertyChangeCommandFactory.createDeleteCommand(d));
					}
				}
			}
		}
		else if (omae_r instanceof OMDimensionItem) {
			final Dimension parent = (Dimension) omae_r.getParent();
			OMDimensionItem delItem = (OMDimensionItem) omae_r;
			
			Collection<OMActiveObjectClass> aocs = delItem.getModel().getActiveObjectClasses();
			for (OMActiveObjectClass aoc : aocs) {
				// find for each aoc all dynamic variables
				for (IArrayVariable omiv : new JointCollection<IArrayVariable>(aoc.getFlows(), aoc.getAuxVariables(), aoc.getStockVariables())) {
					// Only flows, auxiliary and stock variables are iterated here, and each is
					// cast to OMDynamicVariable without a check.
					OMDynamicVariable dynVar = (OMDynamicVariable)omiv;
					// check every custom expression
					for(OMCustomExpression e : dynVar.getCustomExpressions()) {
						List<ISliceItemReference<?>> coordinates = new ArrayList<ISliceItemReference<?>>();

						// A coordinate naming the deleted item is widened to the whole parent
						// dimension instead of being removed; coordinates [x, y] with y deleted
						// from dimension D become [x, D].
						for(ISliceItemReference<?> ref : e.getCoordinates()) {
							// if it references deleted item
							if(ref.referencesTo(delItem)) {
								coordinates.add(new DimensionReference(parent) );
							}
							else{
								coordinates.add(ref);
							}
						}
						PropertyChangeCommand c = new PropertyChangeCommand(new StructuredSelection(e), "Coordinates", coordinates);
						acoll.add(c);
					}
				}
			}
		}

		else if (omae_r instanceof OMAbstractActionElement) {
			// Action chart elements delegate entirely to ActionChartUtilities.
			acoll.addAll(ActionChartUtilities.createAdditionalCommandsForRemove((OMAbstractActionElement) omae_r));			
		}
		
		else if (omae_r instanceof OMAgentLink) {
			final OMAgentLink link = (OMAgentLink) omae_r;
			// A link that is its own peer needs no reset, because the deleted link is the only
			// holder of the reference.
			if (link.isBidirectional() && link.getBidirectionalPeer() != link) {
				// remove properties
				
				addBidirectionalReset(acoll, link.getBidirectionalPeer());
				
			}
		}
		
		else if (omae_r instanceof OMActiveObjectClass) {
			
			// find all agent links referencing to this
			for (OMActiveObjectClass aoc : omae_r.getModel().getActiveObjectClasses()) {
				// Links inside the deleted class are skipped; only other classes are scanned.
				if (aoc == omae_r) {
					continue;
				}
				for (OMAgentLink link : aoc.getAgentLinks()) {
					if (link.getAgentType() == omae_r) {
						// The link's agent reference is set to the class that owns the link,
						// replacing the class being deleted.
						PropertyChangeCommand c = new PropertyChangeCommand(new StructuredSelection(link), "Agent Reference", aoc);
						acoll.add(c);
						
						if (link.isBidirectional()) {
							// Here the link itself, not its peer, has its bidirectional settings
							// cleared.
							addBidirectionalReset(acoll, link);
						}
					}
				}
			}
		}
		else if (omae_r instanceof AbstractGISMarkup) {
			AbstractGISMarkup markup = (AbstractGISMarkup) omae_r;
			// Only markup with no GIS map gets the extra command.
			if (markup.getGISMap() == null) {
				// markup outside a GIS map: command that only queries the temporary elements on execute
				acoll.add(new ICommand() {
					
					@Override
					public void undo() {					
					}
					
					@Override
					public void redo() {
					}
					
					@Override
					public String getCommandName() {
						return "";
					}
					
					@Override
					public void execute() {
						TemporaryModelElements.getInstance().getElementsSet();
					}
					
					@Override
					public final Set<OMModel> getModels() {
						return Collections.emptySet();
					}
				});
			}
		}
		
		return acoll;
	}

	/**
	 * Two commands in order: the peer reference is cleared, then the bidirectional flag is set to
	 * false.
	 */
	private static void addBidirectionalReset(Collection<ICommand> acoll,
			final OMAgentLink peer) {
		PropertyChangeCommand c;
		c = new PropertyChangeCommand(new StructuredSelection(peer), "Bidirectional Peer", null);
		acoll.add(c);
		
		c = new PropertyChangeCommand(new StructuredSelection(peer), "AgentLink Bidirectional", false);
		acoll.add(c);
	}

	/**
	 * Covers only connectors, links and flows of the given class; connections held elsewhere are
	 * not scanned.
	 */
	private static void addCommandsForConnectionsTo(OMAbstractModelElement pendingDelObj,
			OMActiveObjectClass aoc, Collection<ICommand> acoll) {
		for (OMConnector connector : aoc.getConnectors()) {
			addCommandsForConnectionsTo(connector, pendingDelObj, acoll);
		}
		for (OMLink link : aoc.getLinks()) {
			addCommandsForConnectionsTo(link, pendingDelObj, acoll);
		}
		for (OMFlow flow : aoc.getFlows()) {
			addCommandsForConnectionsTo(flow, pendingDelObj, acoll);
		}
	}

	/**
	 * Source and target are compared by identity and checked separately, so a connection that
	 * starts and ends at the element gets both ends reset.
	 */
	private static void addCommandsForConnectionsTo(IConnection conn,
			OMAbstractModelElement pendingDelObj, Collection<ICommand> acoll) {
		if (conn.getSource() == pendingDelObj) {
			resetSource(conn, acoll);
		}
		if (conn.getTarget() == pendingDelObj) {
			resetTarget(conn, acoll);
		}
	}
	
	/**
	 * Returns the result of adding to the collection; the callers here ignore it.
	 */
	private static boolean resetTarget(IConnection conn, Collection<ICommand> acoll) {
		PropertyChangeCommand c = new PropertyChangeCommand(new StructuredSelection(conn), "Connection Target", null);
		return acoll.add(c);
	}

	private static boolean resetSource(IConnection conn, Collection<ICommand> acoll) {
		PropertyChangeCommand c = new PropertyChangeCommand(new StructuredSelection(conn), "Connection Source", null);
		return acoll.add(c);
	}

	/**
	 * Public so other code can clear the connection ends of a connectable in the same way; it is
	 * also used here for states and connectable nodes.
	 */
	public static void resetConnectors(IConnectable conn, Collection<ICommand> acoll) {
		for (IConnection e : conn.getOutgoingConnections()) {
			resetSource(e, acoll);
		}
		for (IConnection e : conn.getIncomingConnections()) {
			resetTarget(e, acoll);
		}
	}
	/**
	 * Returns true only when the reference names one of the dimension's own items; for a
	 * sub-dimension it returns false at once, leaving only a direct reference to the dimension to
	 * cause removal.
	 */
	private static boolean referencesAnyItemOf(ISliceItemReference<?> ref, Dimension relatedDimension) {
		if(relatedDimension.isSubDimension()){
			return false;
		}
		for(OMDimensionItem item : relatedDimension.getItems()) {
			if(ref.referencesTo(item)) {
				return true;
			}
		}
		return false;
	}
	
}
