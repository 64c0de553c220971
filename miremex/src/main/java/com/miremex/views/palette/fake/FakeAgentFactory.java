/*
 * Builds palette elements by reflection for the palette's fake area. create instantiates the
 * requested class with its no-argument constructor, requires the result to be a FakeAgent, and
 * gives it a fresh Label placed at x 10. Any failure is logged through the plugin and yields null.
 * The display type name comes from the class's annotation metadata.
 */
package com.miremex.views.palette.fake;

import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.agents.FakeAgent;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.metadata.AnnotationAnalyser;
import com.miremex.ui.ElementFactory;
import com.miremex.util.ErrorHandlingUtils;

public class FakeAgentFactory implements ElementFactory {

	@SuppressWarnings("unchecked")
	@Override
	public <T extends OMAbstractModelElement> T create(Class<T> elementClass,
			IContainer container) {
		FakeAgent element = null;
		try {

			// The cast requires elementClass to be FakeAgent or a subclass; otherwise the
			// ClassCastException lands in the catch below and null is returned.
			element = (FakeAgent) elementClass.newInstance();
			element.setLabel(new Label());
			element.getLabel().setX(10);
		} catch (Exception e) {
			MireMexGraphicalEditorPlugin app = MireMexGraphicalEditorPlugin
					.getDefault();
			ErrorHandlingUtils.log(app, e);
			return null;
		}
		return (T) element;
	}

	@Override
	public String elementTypeNameByClass(Class<? extends AbstractModelElement> cl) {
		// Reads the type name recorded in the class's metadata entry.
		return AnnotationAnalyser.getElementEntry(cl).getNameInfo().getTypeName();
	}
}
