/*
 * Label provider for tree views whose items of type P, given as a class at construction, are
 * labelled by subclasses through textOf and imageOf. Other model elements get fixed labels or
 * images for a few known kinds, and everything else falls back to ModelTreeViewLabelProvider.
 * getText and getStyledText share resolveText, where null means no label was found here.
 */
package com.miremex.internal.util;

import com.miremex.ImageManager;
import com.miremex.objectmodel.elements.Expression;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.graphical.OMGenericParameterSubstitute;
import com.miremex.objectmodel.elements.graphical.OMStatisticsItem;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISShapeFile;
import com.miremex.objectmodel.elements.graphical.variables.OMCustomExpression;
import com.miremex.ui.OptionLabels;
import com.miremex.views.modeltree.ModelTreeViewLabelProvider;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

/**
 * 
 * Label Provider for tree views.
 * 
 */
public abstract class TypedLabelProvider<P> extends ModelTreeViewLabelProvider {
	
	/**
	 * Checked before any other type in both text and image lookup, so an item that is a P is
	 * always labelled by the subclass even if it is also an OMModel or Expression.
	 */
	private final Class<P> valueClass;
	
    
	protected TypedLabelProvider(Class<P> valueClass) {
		this.valueClass = valueClass;
	}

	protected abstract String textOf(P item);
	
    protected abstract Image imageOf(P item);
	
	private String resolveText(Object element) {
		if (valueClass.isInstance(element)) {
			P item = valueClass.cast(element);
			return textOf(item);
		}
		
		if (element instanceof OMModel) {
			return ((OMModel) element).getName();
		}
		if (element instanceof Expression) {
			// A custom expression shows its own name; any other Expression gets the shared
			// expression label.
			if (element instanceof OMCustomExpression) {
				return ((OMCustomExpression) element).getName();				
			}
			return OptionLabels.expressionText;
		}
		if (element instanceof OMGISShapeFile) {
			return OptionLabels.shapeFileText;
		}
		if (element instanceof OMGenericParameter || element instanceof OMGenericParameterSubstitute) {
			return OptionLabels.genericParameterText;
		}
		return null;
	}
	
	public String getText(Object element) {
		String text = resolveText(element);
		return text != null ? text : super.getText(element);
	}
	
    public StyledString getStyledText(Object element) {
        String text = resolveText(element);
        return text != null ? new StyledString(text) : super.getStyledText(element);
    }
	
	/**
	 * The cases differ from resolveText: statistics items get an image here but no text, while
	 * models and shape files get text but take their image from the superclass.
	 */
	public Image getImage(Object element) {
		if (valueClass.isInstance(element)) {
			P item = valueClass.cast(element);
			return imageOf(item);
		}

		// It's not a property
		if (element instanceof Expression) {
			if (element instanceof OMCustomExpression) {
				return getImage(MIREMEX_IMAGE_MANAGER.findImage("CustomExpression", ImageManager.ImageType.OBJECT)); //$NON-NLS-1$
			}
			return getImage(MIREMEX_IMAGE_MANAGER.findImage("ChartItem", ImageManager.ImageType.OBJECT)); //$NON-NLS-1$
		}
		if (element instanceof OMStatisticsItem) {
			return getImage(MIREMEX_IMAGE_MANAGER.findImage("EOStatisticsItem", ImageManager.ImageType.OBJECT)); //$NON-NLS-1$
		}
		if (element instanceof OMGenericParameter || element instanceof OMGenericParameterSubstitute) {
			return getImage(MIREMEX_IMAGE_MANAGER.findImage("Property", ImageManager.ImageType.OBJECT)); //$NON-NLS-1$
		}
		
		return super.getImage(element);
	}
}
