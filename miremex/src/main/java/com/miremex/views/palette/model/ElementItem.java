/*
 * Palette entry for a model element class. The drag data is a freshly created element, parented to
 * one shared FakeContainer, or that element wrapped with a template when the factory is templated.
 * When a tool class is given, createTool builds the tool through reflection and hands it the
 * element factory. The name and id include the template name when one is set.
 */
package com.miremex.views.palette.model;

import com.miremex.components.palletecomposites.IGraphicsPage;
import com.miremex.graphicaleditor.tools.ICreationTool;
import com.miremex.graphicaleditor.tools.drop.DroppedTemplate;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.templates.ElementTemplate;
import com.miremex.ui.ElementFactory;
import com.miremex.views.palette.TemplatedElementFactory;
import com.miremex.views.palette.fake.FakeContainer;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.graphics.Image;

public class ElementItem<T extends ICreationTool> extends PaletteItem {
	private Class<? extends AbstractModelElement> elementClass;
	private Class<T> toolClass;
	/**
	 * Static, so every ElementItem gives its new elements this same placeholder parent.
	 */
	private static FakeContainer container = new FakeContainer();
	private ElementFactory elementFactory;
	private ElementTemplate template;

	public ElementItem(Class<? extends AbstractModelElement> elementClass,
			Image image, ElementFactory ommodelFactory,
			ElementTemplate template) {
		// The label shown is the factory's type name for the element class. The same image serves
		// both size slots.
		super(ommodelFactory.elementTypeNameByClass(elementClass));
		this.setImage(image, 0);
		this.setImage(image, 1);
		this.elementClass = elementClass;
		this.elementFactory = ommodelFactory;
		this.template = template;
	}

	public ElementItem(Class<? extends AbstractModelElement> elementClass,
			Image image, Class<T> toolClass, ElementFactory ommodelFactory,
			ElementTemplate template) {
		this(elementClass, image, ommodelFactory, template);
		// The tool class is only set by this constructor, so items built with the other one report
		// no associated tool.
		this.toolClass = toolClass;
	}

	/**
	 * @return the elementClass
	 */
	public Class<? extends AbstractModelElement> getElementClass() {
		return elementClass;
	}

	@Override
	public Object createDragData(IGraphicsPage page) {
		ArrayList<Object> result = new ArrayList<Object>(1);
		// A new model element is created on every drag, so each drop receives its own instance.
		OMAbstractModelElement newModel = elementFactory.create(elementClass,
				container);
		newModel.setParent(container);
		// With a TemplatedElementFactory the drop target gets a DroppedTemplate that pairs the
		// template with the element; otherwise it gets the bare element.
		if (elementFactory instanceof TemplatedElementFactory) {
			// templated drag and drop
			TemplatedElementFactory templateFactory = (TemplatedElementFactory) elementFactory;
			DroppedTemplate droppedTemplate = new DroppedTemplate(
					templateFactory.getTemplate(), newModel);
			result.add(droppedTemplate);
		} else {
			result.add(newModel);
		}
		return result;
	}

	@Override
	public String getName() {
		if (template == null) {
			return super.getName();
		} else {
			return String.format("%s - %s", template.getName(), super.getName());
		}
	}

	@Override
	public T createTool() {
		T tool = null;
		if (toolClass != null) {
			try {
				// The tool class must have a public constructor taking a single Class; it receives
				// the element class. Any reflective or setup failure makes the method return null.
				Constructor<T> constructor = toolClass
						.getConstructor(Class.class);
				tool = constructor.newInstance(elementClass);

				tool.setElementFactory(elementFactory);
			} catch (Exception ex) {
				return null;
			}

		}

		return tool;
	}

	@Override
	public boolean isToolAccosiated() {
		if (toolClass != null) {
			return true;
		}
		return false;
	}

	@Override
	public int getDragOperations() {
		return DND.DROP_COPY;
	}

	@Override
	public String getId() {
		// A class name alone when there is no template, or class name + "/" + template name, so
		// templated variants of one class get distinct ids.
		return elementClass.getName()
				+ (template == null ? "" : "/" + template.getName());
	}

	@Override
	public ElementTemplate getTemplate() {
		return template;
	}
}
