package com.miremex.views.problem;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Table label provider. The first column contains image,
 * which indicates problem type, the second one contains message
 * and the third one contains the path to the affected element.
 */
public class ProblemViewLabelProvider extends LabelProvider implements
		ITableLabelProvider 
{
    private final static ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    /**
     * Each descriptor is turned into an image once and reused for every row.
     */
    private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>(10);

    @Override
    public void dispose()
    {
        for (Image cached : imageCache.values())
            cached.dispose();
        imageCache.clear();
        super.dispose();
    }

	public Image getColumnImage(Object element, int columnIndex) 
    {
        Image image = null;
        
        ImageDescriptor imageDescriptor = null;
    	if (element instanceof Indicator && columnIndex == 0) 
    	{
        	Indicator indicator = (Indicator)element;
        	IndicatorTypeEnum iType = indicator.getType();
	        switch (iType)
	        {
	            case ERROR : 
	            	imageDescriptor = imageManager.findImage("Error", ImageManager.ImageType.STATUS);
	            	break;
	            case WARNING : 
	            	imageDescriptor = imageManager.findImage("Warning", ImageManager.ImageType.STATUS);
	            	break;
	            default:
	            	break;
	        }
	        // Only ERROR and WARNING have icons. Other types get no image.
	        if (imageDescriptor != null) {	//imageDescriptor for other types is null
		        image = imageCache.get(imageDescriptor);
		        if (image == null) {
		            image = imageDescriptor.createImage();
		            imageCache.put(imageDescriptor, image);
		        }
	        }
        }
        return image;
    }
	
	/**
	 * Label Provider, column 1 - message, column 2 - containing path to affected element with element description
	 * ex: Agent/Experiment Animation - Element: Function
	 */
	public String getColumnText(Object element, int columnIndex) 
	{
    	if(element instanceof Indicator)
    	{
    		Indicator indicator = (Indicator)element;
	    	switch(columnIndex) 
	    	{
		        case 1:
		        {        	
		            return indicator.getMessage();
		        }
		        case 2:
		        {
		        	String text = "";
		            // The text stays empty when the indicator has no selectable element.
		            OMAbstractModelElement refElem = ModelUtilities.getSelectableElement(indicator.getElement());
		        	if(refElem != null)
		        		text = buildElementPath(refElem) + " - " + refElem.getObjectTypeName();
		            return text;
		        }
	    	}
    	}
    	
    	// Column 0 and any non-indicator element get an empty string. Column 0 shows only the
    	// image.
    	return "";
	}
	
	/**
	 * Iterates through the element parental hierarchy, get names and build path as string
	 * @return path, ex: Agent/Experiment Animation
	 */
	public static String buildElementPath(OMAbstractModelElement elem)
	{
		String path = elem.getName();
		OMAbstractModelElement par = elem.getParent();
        // Stops below the workspace context, so the workspace name is never part of the path. For
        // example, element "f" whose parent "Main" sits directly under the context gives "Main/f".
        while(par != null && !(par instanceof WorkspaceContext))
        {
        	path = par.getName()+"/"+path;
        	par = par.getParent();
        }
        return path;
	}
} // Label provider
