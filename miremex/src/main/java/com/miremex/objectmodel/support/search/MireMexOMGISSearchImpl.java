/*
 * Turns GIS search result descriptors into read-only temporary model elements attached to one map,
 * and combines that converter with an online GIS search in the generic markup search base. The
 * overridden getPoint, getRegion and getMultiRegion hand off to toPoint, toRegion and
 * toMultiRegion. Each of these creates the model element in the map through OM8.newAME and copies
 * the descriptor's id, coordinates and name. It then wraps the element in a TemporaryGISElement,
 * which fillElement completes with full name, class and type.
 */
package com.miremex.objectmodel.support.search;

import com.miremex.engine.gis.MireMexOnlineGISSearch;
import com.miremex.engine.gis.GISMarkupDescriptor;
import com.miremex.engine.gis.GISMarkupSearchImpl;
import com.miremex.engine.gis.GISMultiRegionDescriptor;
import com.miremex.engine.gis.GISPointDescriptor;
import com.miremex.engine.gis.GISRegionDescriptor;
import com.miremex.engine.gis.IGISMarkupDescriptorConverter;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMGISMultiRegion;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISRegion;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISMap;
import com.miremex.objectmodel.support.temporaryelements.TemporaryGISElement;
import com.miremex.util.StringUtilitiesEx;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Implementation of GIS element search.
 *
 */
public class MireMexOMGISSearchImpl extends GISMarkupSearchImpl<TemporaryGISElement<?>, TemporaryGISElement<OMGISPoint>,
		TemporaryGISElement<OMGISRegion>, TemporaryGISElement<OMGISMultiRegion>> {
	
	private static class Converter implements IGISMarkupDescriptorConverter<TemporaryGISElement<?>, TemporaryGISElement<OMGISPoint>, TemporaryGISElement<OMGISRegion>,
			TemporaryGISElement<OMGISMultiRegion>> {
	
		/**
		 * Container for every element the converter creates; it is cast to IContainer on each
		 * creation.
		 */
		private final OMGISMap map;
		
		public Converter(OMGISMap map) {
			this.map = map;
		}
		
		public final TemporaryGISElement<OMGISPoint> toPoint(GISPointDescriptor src) {
			OMGISPoint p = OM8.newAME(OMGISPoint.class, (IContainer) map);
			p.setName(toIdentifier(src.getName()));
			p.setLatitude(src.getLatitude());
			p.setLongitude(src.getLongitude());
			p.setOsmId(src.getId());
			p.setTitle(src.getName());
			p.setReadOnly(true);
			TemporaryGISElement<OMGISPoint> res = new TemporaryGISElement<>(p);
			fillElement(src, res);
			return res;
		}
		
		public final TemporaryGISElement<OMGISRegion> toRegion(GISRegionDescriptor src) {
			OMGISRegion r = OM8.newAME(OMGISRegion.class, (IContainer) map);
			r.setName(toIdentifier(src.getName()));
			r.setPointList(new GPrecisionPointList(src.getCoords()));
			r.setOsmId(src.getId());
			r.setTitle(src.getName());
			r.setReadOnly(true);
			TemporaryGISElement<OMGISRegion> res = new TemporaryGISElement<>(r);
			fillElement(src, res);
			return res;
		}
		
		public final void addMultiRegion(List<TemporaryGISElement<?>> lst, GISMultiRegionDescriptor src) {
			lst.add(toMultiRegion(src));
		}
	
		/**
		 * Returns null, and creates no element, when the descriptor yields no region descriptors.
		 */
		public TemporaryGISElement<OMGISMultiRegion> toMultiRegion(GISMarkupDescriptor src) {
			List<?> srcRegions = IGISMarkupDescriptorConverter.extractRegionDescriptors(src);
			if (srcRegions.isEmpty()) {
				return null;
			}
			OMGISMultiRegion a = OM8.newAME(OMGISMultiRegion.class, (IContainer) map);
			// Each region descriptor goes through toRegion, so sub-regions are read-only map
			// elements too; only their model elements are kept and their wrappers are dropped.
			a.setRegions(srcRegions.stream().map(descr -> {
				return toRegion((GISRegionDescriptor) descr).getElement();
			}).collect(Collectors.toList()));
			
			a.setName(toIdentifier(src.getName()));
			a.setOsmId(src.getId());
			a.setTitle(src.getName());
			TemporaryGISElement<OMGISMultiRegion> res = new TemporaryGISElement<>(a);
			fillElement(src, res);
			return res;
		}
		
		/**
		 * Shared by all three conversions; the full name keeps the untrimmed descriptor name while
		 * the element name is the shortened identifier.
		 */
		private static void fillElement(GISMarkupDescriptor src, TemporaryGISElement<?> dst) {
			dst.setFullName(src.getName());
			dst.setClazz(src.getClazz());
			dst.setType(src.getType());
		}
		
		@Override
		public TemporaryGISElement<OMGISRegion> getRegion(GISRegionDescriptor r) {
			return toRegion(r);
		}
		
		@Override
		public TemporaryGISElement<OMGISPoint> getPoint(GISPointDescriptor p) {
			return toPoint(p);
		}
		
		@Override
		public TemporaryGISElement<OMGISMultiRegion> getMultiRegion(GISMarkupDescriptor m) {
			return toMultiRegion(m);
		}
	}

	public MireMexOMGISSearchImpl(OMGISMap map) {
		super(new MireMexOnlineGISSearch(0), new Converter(map));
	}
	
	/**
	 * Cuts the name at the first comma that has text after it, then makes a Java identifier of the
	 * rest; for example "Paris, France" becomes "Paris" before conversion, while a trailing comma
	 * with nothing after it is kept.
	 */
	private static String toIdentifier(String name) {
		name = name.replaceFirst("[,].+", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return StringUtilitiesEx.getJavaIdentifier(name);
	}
	
}
