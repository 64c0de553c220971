/*
 * Supplies icons, text and striped backgrounds for the three-column log table: a severity icon,
 * the element's icon and name, then the message. Each ImageDescriptor is turned into one Image,
 * cached, and all cached images are disposed in dispose. The name column asks the owning view
 * whether to prefix each name with its model's name. Any element that is not a ModelLogEntry
 * raises IllegalArgumentException.
 */
package com.miremex.views.conversionlog;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.dimension.OMDimensionItem;
import com.miremex.ui.ModelLogEntry;
import com.miremex.ui.LogSeverity;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class ConversionLogLabelProvider implements ITableColorProvider, ITableLabelProvider
{
	private static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault()
			.getBundle());
	private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>(10);
	private ConversionLogView view;
	/**
	 * Counts rows painted so far; getBackground uses it to alternate colors.
	 */
	private int rowCounter = 0;
	/**
	 * Static colors are shared by every instance; dispose releases only the cached images, not
	 * these.
	 */
	private static Color stripeColor = new Color(null, 237, 243, 254);
	private static Color plainColor = new Color(null, 255, 255, 255);

	public ConversionLogLabelProvider(ConversionLogView p_view)
	{
		this.view = p_view;

	}

	public Image getColumnImage(Object element, int columnIndex)
	{
		Image image = null;
		ImageDescriptor img = null;
		ModelLogEntry oeLogEntry = null;

		// Only ModelLogEntry elements are accepted. Anything else throws.
		if (element instanceof ModelLogEntry)
			oeLogEntry = (ModelLogEntry) element;
		else
			throw new IllegalArgumentException();

		if (columnIndex == 0)
		{
			LogSeverity severity = oeLogEntry.getSeverity();
			// Failures get the error icon, warnings and conversions the warning icon; notes show none.
			switch (severity)
			{
			case FAILURE:
				img = imageManager.findImage("Error", ImageManager.ImageType.STATUS);
				break;
			case WARNING:
			case CONVERSION:
				img = imageManager.findImage("Warning", ImageManager.ImageType.STATUS);
				break;
			default:
				break;
			}
			if (img != null)
			{
				// Caching by descriptor means repeated rows with the same icon reuse one Image
				// instead of creating a new one each time.
				image = imageCache.get(img);
				if (image == null)
				{
					image = img.createImage();
					imageCache.put(img, image);
				}
			}
		}
		else if (columnIndex == 1)
		{
			OMAbstractModelElement omElem = oeLogEntry.getElement();
			if (omElem != null)
			{
				// Dimension items show their parent element's icon.
				if (omElem instanceof OMDimensionItem)
					omElem = omElem.getParent();
				img = imageManager.findObjectImage(omElem);
				if (img != null)
				{
					image = imageCache.get(img);
					if (image == null)
					{
						image = img.createImage();
						imageCache.put(img, image);
					}
				}
			}
		}
		return image;
	}

	public String getColumnText(Object element, int columnIndex)
	{
		ModelLogEntry oeLogEntry = null;
		if (element instanceof ModelLogEntry)
			oeLogEntry = (ModelLogEntry) element;
		else
			throw new IllegalArgumentException();

		switch (columnIndex)
		{
		case 0: // Icon, no text
			return "";
		case 1: // Object name, "model/object" format
			String path = "";
			// The prefix is added only when the view reports entries from more than one model.
			if (view.isShowModelNames())
			{
				if (oeLogEntry.getModel() != null)
				{
					path = oeLogEntry.getModel().getName() + "/";
				}
			}
			// An entry without an element gets empty text, even when a model prefix was built.
			return oeLogEntry.getElement() != null ? path + oeLogEntry.getElement().getName() : "";
		case 2: // Message
			return oeLogEntry.getMessage();
		default:
			return "";
		}
	}

	public void addListener(ILabelProviderListener listener)
	{
	}

	public void dispose()
	{
		for (Image image : imageCache.values())
			image.dispose();
		imageCache.clear();
	}

	public boolean isLabelProperty(Object element, String property)
	{
		return false;
	}

	public void removeListener(ILabelProviderListener listener)
	{
	}

	public Color getBackground(Object element, int columnIndex)
	{
		// The counter advances once per row, assuming column 0 is asked first. Rows painted as
		// counters 1, 2, 3 get stripe, plain, stripe. The counter carries over between refreshes,
		// so the first row's color depends on how many rows were painted before.
		if (columnIndex == 0)
			++rowCounter;

		return (rowCounter % 2 == 0) ? plainColor : stripeColor;
	}

	public Color getForeground(Object element, int columnIndex)
	{
		return null;
	}
}
