package com.miremex.ui;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServicePoint;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithArea;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Services;
import com.miremex.objectmodel.metadata.AnnotationAnalyser;

/**
 * The element factory of the palette: elements made by {@link ElementCreator}, type names from the elements'
 * annotations. A service group comes with a service point and the queue line that leads to it, or the
 * waiting area (a polygonal node) that it serves.
 */
public class DefaultElementFactory implements ElementFactory {

	@Override
	public <T extends OMAbstractModelElement> T create(Class<T> elementType, IContainer parent) {
		T element = ElementCreator.create(elementType, parent);
		if (element instanceof Services services) {
			ServicePoint point = ElementCreator.create(ServicePoint.class, services);
			point.setX(60);
			point.setY(25);
			services.addModelElement(point);
			if (services instanceof ServiceWithLine) {
				QueueLine queue = ElementCreator.create(QueueLine.class, services);
				queue.setPointList(new GPrecisionPointList<>(new double[] { 0, 25, 50, 25 }));
				services.addModelElement(queue);
			} else if (services instanceof ServiceWithArea) {
				PolygonNode<?> area = ElementCreator.create(PolygonNode.class, services);
				services.addModelElement(area);
				services.setWaitingArea(area);
			}
		}
		return element;
	}

	@Override
	public String elementTypeNameByClass(Class<? extends AbstractModelElement> elementType) {
		return AnnotationAnalyser.getElementEntry(elementType).getNameInfo().getTypeName();
	}
}
