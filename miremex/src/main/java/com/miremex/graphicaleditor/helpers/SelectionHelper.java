/*
 * Static helpers that decide which model elements may be selected or added together in the
 * graphical editor, and which element lies under a canvas point. canBeSelected and
 * cleanSelectedForAddition filter selections against action chains, attractors, slopes and
 * container children, changing the passed collections in place. getContextContainer finds the
 * container an element is selected within; findNextElementAt uses it to lift a hit up to the
 * previous element's level. Hit tests take a zoom-scaled tolerance and ask figures obtained from
 * the viewer's FigureManager whether they contain the point. No state is kept between calls.
 */
package com.miremex.graphicaleditor.helpers;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.FigureManager;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.presentation.ContainerFigure;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IGraphicalContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.action.AbstractLoop;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.OMActionChart;
import com.miremex.objectmodel.elements.graphical.markup.IAttractable;
import com.miremex.objectmodel.elements.graphical.markup.ISloped;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractMaterialMarkup;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMEscalator;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailTrack;
import com.miremex.objectmodel.elements.graphical.markup.road.AbstractRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.OMLaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMTrafficLight;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;

public class SelectionHelper
{
	/**
	 * Walks back along getPrevious links from an action element until the chain ends or its chart
	 * is reached, refusing the element when an enclosing chart, or a decision or loop whose branch
	 * or body holds it, is already selected. Labels and locked animation-layer elements are
	 * refused outright.
	 */
	public static boolean canBeSelected(OMAbstractModelElement element_, Collection<? extends OMAbstractModelElement> selected_)
	{
		if ( element_ instanceof Label ) return false;
		if ( element_ instanceof OMAbstractAnimationLayerElement && ModelUtilities.isLocked((OMAbstractAnimationLayerElement) element_) ) return false;

		if( element_ instanceof OMAbstractActionElement )
			for( OMAbstractActionElement elem = (OMAbstractActionElement) element_; elem.getPrevious() != null; elem = elem.getPrevious() )
			{
				// Reaching the chart ends the walk: the element is selectable only if its chart is
				// not itself selected.
				if( elem.getPrevious() instanceof OMActionChart )
					return ! selected_.contains( elem.getPrevious() );

				// A predecessor whose getNext is not elem means elem starts one of its branches
				// rather than following it, so a selected Decision already covers it.
				if( elem.getPrevious() instanceof Decision && elem.getPrevious().getNext() != elem && selected_.contains( elem.getPrevious() ) )
					return false;

				if( elem.getPrevious() instanceof AbstractLoop && elem.getPrevious().getNext() != elem && selected_.contains( elem.getPrevious() ) )
					return false;
			}


		return true;
	}

	/**
	 * Starts from the direct parent, lets the listed child-like types (and anything placed on a
	 * GISMap) skip one more level, and skips a level. The result is returned only when it is a
	 * container element or a nested container; otherwise null, as for a null element or one with
	 * no parent.
	 */
	public static OMAbstractModelElement getContextContainer(OMAbstractModelElement element_)
	{
		if( element_ == null || element_.getParent() == null ) return null;

		OMAbstractModelElement res = element_.getParent();

		//if elem holds common parent for all child elements
		if( element_ instanceof OMTrafficLight )
			res = ObjModelUtils.getParentContainer(element_);

		//if elem holds parent for its group
		else if( element_ instanceof Label || element_ instanceof OMShadow || element_ instanceof OMAttractor || element_ instanceof OMRailStopline ||
				element_ instanceof OMLaneConnector || element_ instanceof AbstractRoadMarkup || element_ instanceof AbstractMaterialMarkup ||
				element_ instanceof ConveyorSpur || element_ instanceof OMEscalator || element_ instanceof OMOverheadCraneBridge ||
				res instanceof GISMap || element_ instanceof Slope )
			res = res.getParent();

		// A level sitting between an element and its container is passed over so elements on a
		// level report the level's parent as their context.
		if( res instanceof OMLevel )
			res = res.getParent();

		return res instanceof OMAbstractContainerElement || ModelUtilities.isNestedContainer(res) ? res : null;
	}

	/**
	 * Replaces each graphical container that Utilities reports as a single-element network with
	 * its first graphical child.
	 */
	public static void cleanSingleElementNetworks(Collection<OMAbstractModelElement> list_)
	{
		// Matches are collected first because removing from list_ while iterating it would throw
		// ConcurrentModificationException on standard collections.
		List<IGraphicalContainer> multis = new ArrayList<IGraphicalContainer>();
		for( OMAbstractModelElement elem : list_ )
			if ( elem instanceof IGraphicalContainer && Utilities.isSingleElementNetwork((IGraphicalContainer) elem) )

				multis.add( (IGraphicalContainer) elem );

		for( IGraphicalContainer cont : multis )
		{
			list_.remove( cont );
			// Assumes such a container has at least one graphical child; an empty one would make
			// iterator().next() throw NoSuchElementException.
			list_.add( (OMAbstractModelElement) cont.getGraphicalChildren().iterator().next() );
		}
	}

	/**
	 * Strips from addition_ the elements that adding to target_ would already bring along, then
	 * empties addition_ completely when fixed-location markup is mixed with elements of different
	 * parents.
	 */
	public static void cleanSelectedForAddition(final OMAbstractModelElement target_, final Collection<OMAbstractModelElement> addition_)
	{

		// remove the target's action chain elements from the selection
		if( target_ instanceof OMActionChart )
			removeActionChain( ((OMActionChart)target_).getNext(), addition_ );
		else if( target_ instanceof Decision )
		{
			removeActionChain( ((Decision)target_).getTrueAction(), addition_ );
			removeActionChain( ((Decision)target_).getFalseAction(), addition_ );
		}
		else if( target_ instanceof AbstractLoop )
			removeActionChain( ((AbstractLoop)target_).getBodyAction(), addition_ );

		if( target_ instanceof IAttractable )
			removeAttractors((IAttractable) target_, addition_);

		if( target_ instanceof ISloped )
			removeSlope((ISloped) target_, addition_);

		//remove all children of the GIS map as well
		if( target_ instanceof GISMap )
		{
			// Direct children and all descendants are merged into a set, so each element is
			// checked once and removal never touches the map's own child collection.
			final Set<OMAbstractModelElement> all = new HashSet<OMAbstractModelElement>(((IContainer)target_).getChildren());
			all.addAll( ObjModelUtils.getAllDescendants( (IContainer)target_, null ));

			for( OMAbstractModelElement child : all )
				if( addition_.contains(child) )
					addition_.remove(child);
		}

		if ( target_ instanceof OMRoad || target_ instanceof RoadJunction || target_ instanceof OMConveyor )
			removeChildren( (IContainer)target_, addition_ );

		// justOneFixed stays true only if every added element has the same parent as target_ and
		// as each other. Example: target with parent R and additions with parents R, R keeps
		// addition_; parents R, S with any markup involved clears it.
		boolean justOneFixed = true;
		boolean eitherFixed = isMarkupElement(target_);
		OMAbstractModelElement lastParent = target_.getParent();

		for( final OMAbstractModelElement elem : addition_ )
		{
			if( lastParent != elem.getParent() ) justOneFixed = false;

			eitherFixed |= isMarkupElement(elem);

			lastParent = elem.getParent();
		}

		//	if at least one of the fixed-location elems is here, then allow only all of them (or one of them)
		if( eitherFixed && !justOneFixed )
			addition_.clear();
	}

	/**
	 * Marks the types treated as fixed-location markup by the parent check in
	 * cleanSelectedForAddition.
	 */
	private static boolean isMarkupElement(final OMAbstractModelElement elem)
	{
		return elem instanceof AbstractRoadMarkup || elem instanceof AbstractMaterialMarkup || elem instanceof OMOverheadCraneBridge || elem instanceof OMEscalator;
	}

	/**
	 * Only applies when the sloped target is itself among the additions and actually has a slope
	 * object.
	 */
	private static void removeSlope(final ISloped target_, final Collection<OMAbstractModelElement> addition_)
	{
		if(addition_.contains(target_) && target_.isSloped() && target_.getSlope() != null)
			addition_.remove( target_.getSlope() );
	}

	/**
	 * Attractors are removed only when their owner is among the additions, so a lone attractor can
	 * still be added.
	 */
	private static void removeAttractors(final IAttractable target_, final Collection<OMAbstractModelElement> addition_)
	{
		if(!addition_.contains(target_)) return;

		for( final OMAttractor attr : target_.getAttractors() )
			addition_.remove( attr );
	}

	/**
	 * Follows next links from action_, removing each element and recursing into decision branches
	 * and loop bodies, so a whole action subtree leaves addition_; a null start does nothing.
	 */
	private static void removeActionChain(OMAbstractActionElement action_, final Collection<OMAbstractModelElement> addition_)
	{
		while( action_ != null )
		{
			addition_.remove( action_ );

			if( action_ instanceof Decision )
			{
				removeActionChain( ((Decision)action_).getTrueAction(), addition_ );
				removeActionChain( ((Decision)action_).getFalseAction(), addition_ );
			}
			else if( action_ instanceof AbstractLoop )
				removeActionChain( ((AbstractLoop)action_).getBodyAction(), addition_ );

			action_ = action_.getNext();
		}
	}

	/**
	 * Removes direct children, descending first into nested Groups so their members go too.
	 */
	private static void removeChildren(final IContainer target_, final Collection<OMAbstractModelElement> addition_)
	{
		for( final OMAbstractModelElement child : target_.getChildren() )
		{
			if ( child instanceof Group )
				removeChildren( (Group)child, addition_ );
			addition_.remove(child);
		}
	}


	/**
	 * Every element except a Label receives notifications.
	 */
	public static boolean canBeNotified(final OMAbstractModelElement element_)
	{
		return ! (element_ instanceof Label);
	}

	/**
	 * Finds a model element among the list of elements that contains given point on the editor canvas
	 */
	public static OMAbstractModelElement findSelectedElement(final Point point_, final FigureCanvasViewer viewer_, final Collection<? extends OMAbstractModelElement> candidates_)
	{
		// Converts 5 screen pixels into model units: at zoom 2.0 this is ceil(2.5) = 3, at zoom
		// 0.5 it is 10.
		final int tolerance = (int) Math.ceil( 5 / viewer_.getZoomManager().getZoom() ); // Tolerance in pixels

		// Candidates are tested in iteration order and the first hit wins.
		for( OMAbstractModelElement elem : candidates_ )
		{
			// Nested containers are not tested by their own figure; they count as hit when any
			// child is hit recursively, and the container, not the child, is returned.
			if( ModelUtilities.isNestedContainer( elem ) )
			{
				final IContainer cont = (IContainer) elem;
				if( !cont.getChildren().isEmpty() && findSelectedElement( point_, viewer_, cont.getChildren() ) != null )
					return elem;
			}
			else
			{
				final AbstractFigure fig = viewer_.getFigureManager().getFigureByModelElement(elem);
				if( fig != null && fig.containsPoint(point_.x, point_.y, tolerance) )
					return elem;
			}

			// A hit on one of an element's attractors selects the owning element.
			if ( elem instanceof IAttractable )
			{
				final IAttractable attractable = (IAttractable)elem;
				if( !attractable.getAttractors().isEmpty() && findSelectedElement( point_, viewer_, attractable.getAttractors() ) != null )
					return elem;
			}

			// For these composite types a hit on any child likewise returns the parent element.
			if ( elem instanceof OMRailTrack || elem instanceof OMRoad || elem instanceof RoadJunction || elem instanceof OverheadCrane || elem instanceof EscalatorGroup )
			{
				final IContainer grCont = (IContainer) elem;
				if( !grCont.getChildren().isEmpty() && findSelectedElement( point_, viewer_, grCont.getChildren() ) != null )
					return elem;
			}
		}

		return null;

	}

	/**
	 * Finds next element containing or intersecting with given point AFTER a specified previous element (order determined by visible layering)
	 * @param prevElement_ Element to find next object after. Can be 'null'.
	 * @return next element found or null
	 */
	public static OMAbstractModelElement findNextElementAt(final OMAbstractModelElement prevElement_, final Point point_, final FigureCanvasViewer viewer_)
	{
		final int tolerance = (int) Math.ceil( 5 / viewer_.getZoomManager().getZoom() ); // Tolerance in pixels
		final int x = point_.x;
		final int y = point_.y;
		OMAbstractModelElement goodElement = null;
		final FigureManager figureManager = viewer_.getFigureManager();
		// Without a figure for the previous element there is no layering position to continue
		// from, so null is returned.
		final AbstractFigure prevFigure = figureManager.getFigureByModelElement( prevElement_ );
		if( prevFigure == null ) return goodElement;

		final List<?> allFigs = viewer_.getFigureLayer().getChildren();

		// looking for previous element
		int prevElementIndex = 0;
		// If the previous figure is not in the layer, the index ends at size and the search below
		// covers every figure.
		while( prevElementIndex < allFigs.size() && allFigs.get( prevElementIndex ) != prevFigure )
			prevElementIndex++;

		// selecting the next element under mouse
		for( int i = prevElementIndex - 1; i >= 0; i-- )
		{
			if( ! ( allFigs.get(i) instanceof AbstractFigure ) ) continue;

			final AbstractFigure fig = (AbstractFigure) allFigs.get(i);

			/* got to check for container first, since it might have some of its children visible, but not itself visible on the canvas */
			if( fig instanceof ContainerFigure )
			{
				final OMAbstractModelElement figParent = figureManager.getModelElementOfFigure( fig );
				if( figParent == prevElement_.getParent() )
					return figParent;
			}

			// The cheap expanded-bounds test runs before the exact containsPoint test; both use
			// the same tolerance.
			if( !fig.isVisible() || !fig.getBounds().getExpanded( tolerance, tolerance ).contains( x, y ) || !fig.containsPoint( x, y, tolerance ) ) continue;	// if point is not within any figure's bounds

			final OMAbstractModelElement elem = figureManager.getModelElementOfFigure( fig );
			// Locked or disabled elements are skipped and the search continues below them.
			if( elem instanceof OMAbstractAnimationLayerElement && ModelUtilities.isLocked((OMAbstractAnimationLayerElement) elem) || figureManager.isElementDisabled(elem) ) continue;	// if locked or disabled

			goodElement = elem;
			break;
		}

		if( goodElement != null )
		{
			final OMAbstractModelElement prevContext = getContextContainer(prevElement_);
			final OMAbstractModelElement goodContext = getContextContainer(goodElement);
			// Each pass sets goodElement to the current context and recomputes the context from
			// it, climbing one level at a time. It stops at a container element, at null, or on
			// reaching prevElement_ or its context. Example: prev in container C, hit inside
			// nested container N in C: N is taken, N's context is C, so N is returned.
			if( prevContext != goodContext )		// if next element is not a sibling of previous element, trying to escape to higher-level
				for( OMAbstractModelElement currentLevelElem = goodContext; currentLevelElem != null && ! ( currentLevelElem instanceof OMAbstractContainerElement ) && currentLevelElem != prevElement_ && currentLevelElem != prevContext; currentLevelElem = getContextContainer(goodElement) )
					goodElement = currentLevelElem;
		}

		return goodElement;
	}
}
