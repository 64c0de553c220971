/*
 * Groups pedestrian service markup under one element. Accepted children (service elements and
 * polygon nodes) are kept in one ordered list, and that list drives both the child view and the
 * animation layer. A separate waiting-area reference and a service color are held as plain
 * properties. Every child edit goes through insertBefore, which consults acceptAsChild, and the
 * service units are filtered out of that same list when asked for.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.OrderedChildren;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMPolygonNode;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of services: the service units (points or lines) and the queues that lead to them, with a
 * waiting area (a polygon node) where the pedestrians wait.
 */
public class Services extends AbstractMarkup implements OMServices {

	/**
	 * This is the single ordered store behind getChildren, getAnimationLayerElements,
	 * getFollowingElement and getServices, so a change made through insertBefore, moveBefore or
	 * removeModelElement shows up in all of them.
	 */
	private final OrderedChildren<OMAbstractMarkup> children = new OrderedChildren<>(this, OMAbstractMarkup.class);

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.SERVICE_COLOR)
	@Property("Service color")
	private Integer serviceColor;

	/**
	 * Held apart from the child list: setWaitingArea never inserts into or removes from children.
	 */
	private OMPolygonNode waitingArea;

	public Services() {
		super();
	}

	public Services(String name) {
		super(name);
	}

	@Override
	public Integer getServiceColor() {
		return serviceColor;
	}

	@Override
	public void setServiceColor(Integer serviceColor) {
		Integer old = this.serviceColor;
		this.serviceColor = serviceColor;
		// The event name matches the field's @Property string, and the old value goes with it so
		// listeners see both sides of the change.
		firePropertyChange("Service color", old, serviceColor);
	}

	@Override
	public OMPolygonNode getWaitingArea() {
		return waitingArea;
	}

	@Override
	public void setWaitingArea(OMPolygonNode waitingArea) {
		OMPolygonNode old = this.waitingArea;
		this.waitingArea = waitingArea;
		// Unlike the color, this event name has no @Property annotation on its field.
		firePropertyChange("Waiting Area", old, waitingArea);
	}

	@Override
	public boolean acceptAsChild(OMAbstractModelElement element) {
		// Only service elements and polygon nodes pass; insertBefore hands this result to the
		// child list on every insert.
		return element instanceof OMAbstractServicesElement || element instanceof OMPolygonNode;
	}

	@Override
	public void addModelElement(OMAbstractModelElement element) {
		// A null anchor is passed, so adding runs the same path as insertBefore, including the
		// acceptAsChild check.
		insertBefore(element, null);
	}

	@Override
	public List<? extends OMAbstractAnimationLayerElement> getAnimationLayerElements() {
		return children.list();
	}

	@Override
	public List<OMAbstractMarkup> getChildren() {
		return children.list();
	}

	@Override
	public OMAbstractModelElement getFollowingElement(OMAbstractModelElement element) {
		return children.following(element);
	}

	@Override
	public void insertBefore(OMAbstractModelElement element, OMAbstractModelElement beforeThis) {
		children.insertBefore(element, beforeThis, acceptAsChild(element));
	}

	@Override
	public void moveBefore(OMAbstractModelElement element, OMAbstractModelElement beforeThis) {
		children.moveBefore(element, beforeThis);
	}

	@Override
	public boolean removeModelElement(OMAbstractModelElement element) {
		return children.remove(element);
	}

	@Override
	public String getEngineDestroyMethodName() {
		return "onDestroy";
	}

	@Override
	public int getNumberOfServices() {
		// Counts by building the filtered list from getServices, so each call walks every child;
		// for example, children [queue, unit, polygon, unit] give 2.
		return getServices().size();
	}

	@Override
	public List<OMAbstractServiceUnit> getServices() {
		// A fresh list is built on each call, in child order, so changing it does not touch the
		// children.
		List<OMAbstractServiceUnit> services = new ArrayList<>();
		for (OMAbstractMarkup child : children.list()) {
			if (child instanceof OMAbstractServiceUnit unit) {
				services.add(unit);
			}
		}
		return services;
	}
}
