/*
 * Converts geocoding result descriptors into GIS elements created on one map and wrapped in
 * TemporaryGISElement. Points and regions each yield one wrapper. addMultiRegion builds every
 * sub-region through getRegion and groups them in a multi-region, which it appends to the caller's
 * list instead of returning. Each wrapper gets the descriptor's full name, class and type, while
 * the element name is a shortened identifier.
 */
package com.miremex.objectmodel.support.search;

import com.miremex.engine.gis.AbstractNominatimSearch;
import com.miremex.engine.gis.GISMarkupDescriptor;
import com.miremex.engine.gis.GISMultiRegionDescriptor;
import com.miremex.engine.gis.GISPointDescriptor;
import com.miremex.engine.gis.GISRegionDescriptor;
import com.miremex.objectmodel.elements.OMGISMultiRegion;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISRegion;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.support.temporaryelements.TemporaryGISElement;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.me;
import com.miremex.util.StringUtilitiesEx;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Nominatim Search for Importing Geocoded Locations as Points/Regions
 * 
 * 
 */
public class NominatimSearch extends AbstractNominatimSearch<TemporaryGISElement, TemporaryGISElement<GISPoint>, TemporaryGISElement> {

	/**
	 * Passed to ElementCreator.create for every element built here, including each sub-region of a
	 * multi-region.
	 */
	private GISMap map;

	public NominatimSearch(GISMap map) {
		this.map = map;
	}
	
	@Override
	public final TemporaryGISElement<GISPoint> getPoint(GISPointDescriptor descriptor) {
		GISPoint point = ElementCreator.create(GISPoint.class, map);
		// The name is the identifier form of the text before the first comma, while the title
		// keeps the whole descriptor name.
		point.setName(toIdentifier(descriptor.getName()));
		point.setLatitude(descriptor.getLatitude());
		point.setLongitude(descriptor.getLongitude());
		point.setOsmId(descriptor.getId());
		point.setTitle(descriptor.getName());
		point.setReadOnly(true);
		TemporaryGISElement<GISPoint> r = new TemporaryGISElement<>(point);
		setCommonFields(descriptor, r);
		return r;
	}

	/**
	 * Copies the untrimmed descriptor name, so the wrapper's full name can differ from the
	 * element's identifier name.
	 */
	private void setCommonFields(GISMarkupDescriptor descriptor, TemporaryGISElement r) {
		r.setFullName(descriptor.getName());
		r.setClazz(descriptor.getClazz());
		r.setType(descriptor.getType());
	}
	
	@Override
	public final TemporaryGISElement<OMGISRegion> getRegion(GISRegionDescriptor regionDescriptor) {
		GPrecisionPointList pointList = new GPrecisionPointList(regionDescriptor.getCoords());
		OMGISRegion region = ElementCreator.create(OMGISRegion.class, map);
		region.setName(toIdentifier(regionDescriptor.getName()));
		region.setPointList(pointList);
		region.setOsmId(regionDescriptor.getId());
		region.setTitle(regionDescriptor.getName());
		region.setReadOnly(true);
		TemporaryGISElement<OMGISRegion> r = new TemporaryGISElement<>(region);
		setCommonFields(regionDescriptor, r);
		return r;
	}
	
	public final void addMultiRegion(List<TemporaryGISElement> res, GISMultiRegionDescriptor multiRegionDescriptor) {
		List<OMGISRegion> gisRegions = new ArrayList<>();
		for (GISRegionDescriptor regionDescriptor : (List<GISRegionDescriptor>) (List) multiRegionDescriptor.getRegionDescriptors()) {
			// getRegion creates and wraps a complete read-only region on the map; only the region
			// itself is kept and its wrapper is dropped.
			OMGISRegion region = getRegion(regionDescriptor).getElement();
			gisRegions.add(region);
		}
		OMGISMultiRegion multiRegion = ElementCreator.create(OMGISMultiRegion.class, map);
		multiRegion.setRegions(gisRegions);
		multiRegion.setName(toIdentifier(multiRegionDescriptor.getName()));
		multiRegion.setOsmId(multiRegionDescriptor.getId());
		multiRegion.setTitle(multiRegionDescriptor.getName());
		TemporaryGISElement<OMGISMultiRegion> multiRegionTemporaryGISElement = new TemporaryGISElement<>(multiRegion);
		setCommonFields(multiRegionDescriptor, multiRegionTemporaryGISElement);
		res.add(multiRegionTemporaryGISElement);
	}

	private String toIdentifier(String title) {
		// Removes everything from the first comma on, so "Berlin, Germany" becomes "Berlin". A
		// trailing comma with nothing after it stays, because .+ needs at least one character, and
		// a null title throws NullPointerException.
		String s = title.replaceFirst("[,].+", "");
		return StringUtilitiesEx.getJavaIdentifier(s);
	}
	
	public void error(String errorMessage) {
		// asyncExec queues the dialog on the UI thread and returns at once, so error can be called
		// from a background thread.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), me.fd, errorMessage);
			}
		});
	}
}
