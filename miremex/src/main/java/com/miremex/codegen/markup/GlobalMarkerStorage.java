/*
 * Keeps the marker store of each generated Java resource in a map keyed by the absolute path of
 * its compilation unit, and persists those markers to instance-scope Eclipse preferences so they
 * can be rebuilt later. Saving walks the models' child elements, encodes each resolved resource's
 * markers into one string per element and generation mode, and flushes the node. Restoring reads
 * the same keys, resolves each stored element id back to a model element, builds a new MarkerStore
 * and registers it only if that path has no store yet.
 */
package com.miremex.codegen.markup;

import com.miremex.codegen.GenerationMode;
import com.miremex.codegen.IGeneratable;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.text.Position;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Utility to set markers on java resources and getting them back.
 */
public class GlobalMarkerStorage{
	
	/**
	 * Keyed by the absolute file path of a resource's compilation unit; the map is concurrent, and
	 * the public accessors are also synchronized on the class.
	 */
	private static Map<String, MarkerStore> markerStores;
	
	// marker storage "cache"
	private static IEclipsePreferences preferences;
	
	static
	{
		// One node is shared by saving and loading; the keys inside it come from preferenceKey.
		preferences = InstanceScope.INSTANCE.getNode("com.miremex.ui");
		markerStores = new ConcurrentHashMap<>();	
	}
	
	/**
	 * The store is registered before persisting because saveElementMarkers looks it up again
	 * through getMarkerStore; only the resource's own generation mode is written.
	 */
	public static synchronized void saveMarkerStore(JavaResource jr)
	{
		MarkerStore ms = jr.getMarkers();
		File f = jr.getCompilationUnit().getPath().toFile();
		markerStores.put(f.getAbsolutePath(), ms);
		saveElementMarkers(jr.getPrimaryElement(), jr.getGeneratonMode());
	}
	
	/**
	 * Drops only the in-memory entry; values already written to preferences stay where they are.
	 */
	public static synchronized void removeMarkerStore(JavaResource jr)
	{
		File f = jr.getCompilationUnit().getPath().toFile();
		markerStores.remove(f.getAbsolutePath());
	}
	
	/**
	 * Returns null when no store is registered for the resource's path; otherwise the store
	 * resolves the element and property.
	 */
	public static synchronized ICodePlace getMarker(JavaResource jr, OMAbstractModelElement element, String propertyName)
	{
		MarkerStore ms = getMarkerStore(jr);
		if (ms != null)
			return ms.find(element, propertyName);
		return null;
	}
	
	public static synchronized MarkerStore getMarkerStore(JavaResource jr)
	{
		File f = jr.getCompilationUnit().getPath().toFile();
		return markerStores.get(f.getAbsolutePath());
	}
	
	/**
	 * Writes both modes for each direct child of every model; an exception ends the remaining
	 * children of that model only, and is logged.
	 */
	public static synchronized void saveMarkers()
	{
		for (OMModel model: MireMexWorkspace.getGlobalContext().getModels())
		{
			try{
				for (OMAbstractModelElement element: model.getChildren())
				{
					saveElementMarkers(element);
				}
			}
			catch (Exception ex)
			{
				Logger.log(ex, "Error saving cached source markers for model %s.", model);
			}
		}
	}
	
	private static void saveElementMarkers(OMAbstractModelElement element)
	{
		saveElementMarkers(element, GenerationMode.MODE_DEVELOPMENT);
		saveElementMarkers(element, GenerationMode.MODE_BUILD);
	}
	
	/**
	 * Nothing is written for models, elements without a resource, or missing or empty stores, so
	 * an earlier value under the same key stays in place.
	 */
	private static void saveElementMarkers(OMAbstractModelElement element, GenerationMode mode)
	{
		if (element instanceof OMModel)
			return;
		
		JavaResource jr = ModelWorkSupport.tryGetJavaResource(element, mode);
		if (jr == null)
			return;
		
		MarkerStore store = getMarkerStore(jr);
		if (store == null)
			return;
		if (store.isEmpty())
			return;
		
		// Each marker becomes id,property,offset,length and entries are joined by '|'. For
		// example, element 17 property name at offset 120 length 4, then element 18 property type
		// at 130 length 6, gives 17,name,120,4|18,type,130,6.
		StringBuilder sb = new StringBuilder();
		
		List<? extends ICodePlace> markers = store.getAll();
		Iterator<? extends ICodePlace> iterator = markers.iterator();
		while (iterator.hasNext()) 
		{
			ICodePlace marker = iterator.next();
			StringBuilder sb2 = new StringBuilder();
			OMAbstractModelElement el = marker.getElement();
			sb2.append(new Long(el.getId()).toString());
			sb2.append(',');
			sb2.append(marker.getPropertyName());
			sb2.append(',');
			sb2.append(marker.getOffset());
			sb2.append(',');
			sb2.append(marker.getLength());
			if (iterator.hasNext())
			{
				sb2.append('|');
			}
			sb.append(sb2);
		}
		String key = preferenceKey(element, mode);
		// Flush pushes the value to the backing store; a failure is only printed, and the value
		// stays in the node.
		preferences.put(key, sb.toString());
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The key is the element id, a colon and the encoded mode, so each element has one entry per
	 * mode; id 0 raises IllegalArgumentException.
	 */
	private static String preferenceKey(OMAbstractModelElement element, GenerationMode mode)
	{
		long id = element.getId();
		if (id == 0)
			throw new IllegalArgumentException("Id is 0 for " + element);
		return new StringBuilder(String.valueOf(id)).append(":").append(mode.encode()).toString();
	}
	
	public static void restoreMarkerStore(java.io.File compilationUnit)
	{
	}
	
	/**
	 * Only IGeneratable direct children are restored. Any exception for a model, including entries
	 * with fewer than four fields, is logged and triggers recreation of that model's Java
	 * resources.
	 */
	public static void restoreMarkers()
	{
		WorkspaceContext wc = MireMexWorkspace.getGlobalContext();
		for (OMModel model: wc.getModels())
		{
			try{
				for (OMAbstractModelElement element: model.getChildren())
				{
					if (element instanceof IGeneratable)
						restoreElementMarkers(element);
				}
			}
			catch (Exception ex)
			{
				Logger.log(ex, "Error restoring cached source markers for model %s. Recreating java resources...", model);
				wc.getModelGenerationManager().recreateJavaResources(model);
			}
		}
	}
	
	private static void restoreElementMarkers(OMAbstractModelElement element)
	{
		loadElementMarkers(element, GenerationMode.MODE_DEVELOPMENT);
		loadElementMarkers(element, GenerationMode.MODE_BUILD);
	}
	
	private static void loadElementMarkers(OMAbstractModelElement element, GenerationMode mode)
	{
		// Returns early for a Dimension whose resource already holds markers.
		if (hasDimensionMarkers(element, mode))
			return;
			
		String key = preferenceKey(element, mode);
		String value = preferences.get(key, null);
		// Caches lookups of ids other than the element's own; misses are cached as null too, so
		// each unknown id is searched once.
		Map<Long, OMAbstractModelElement> cache = new HashMap<>();
		if (value != null)
		{
			MarkerStore store = new MarkerStore();
			List<ISourceMarker> markers = new LinkedList<>();
			// LITERAL makes '|' a plain separator; as a regex it would be an empty alternation.
			String elementDefinitions[] = Pattern.compile("|", Pattern.LITERAL).split(value);
			
			List<String> missingIds = new ArrayList<>();
			for(int i = 0; i < elementDefinitions.length; i++)
			{
				// Fields follow the order written by saveElementMarkers; an entry whose numbers
				// don't parse is skipped by the catch below.
				String items[] = elementDefinitions[i].split(",");
				String idStr = items[0];
				String propertyName = items[1];
				String offsetStr = items[2];
				String lengthStr = items[3];
				try
				{
					int offset = Integer.parseInt(offsetStr);
					int length = Integer.parseInt(lengthStr);
					Long elementId = Long.parseLong(idStr);
					Position p = new Position(offset, length);
					
					OMAbstractModelElement el = null;
					// Entries with the element's own id, and every entry when the element is a
					// Dimension, attach to the element itself; other ids are searched among its
					// children.
					if (Long.valueOf(element.getId()).equals(elementId) || element instanceof Dimension) 
					{
						el = element;
					}
					else
					{
						if (cache.containsKey(elementId))
							el = cache.get(elementId);
						else
						{
							if (element instanceof OMAbstractContainerElement)
							{
								el = findElementById(((OMAbstractContainerElement)element).getChildren(), elementId);
								cache.put(elementId, el);
							}
						}
					}
					if (el != null)
					{
						SourceMarker marker = new SourceMarker(el, propertyName, p);
						markers.add(marker);
					}
					else
					{
						// Unresolved ids are collected and reported after the loop as the first
						// message plus the total count.
						missingIds.add(String.format("Error during finding element with id=%s (read from preferences) inside %s of %s (mode %s)", elementId, element, element.getModel(), mode));
					}
				}
				catch (NumberFormatException ex)
				{
					
				}
			}
			if (!missingIds.isEmpty()) {
				System.err.println(missingIds.get(0));
				System.err.println(String.format("... (%s total)", missingIds.size()));
			}
			store.addAll((List) markers);
			// The rebuilt store is registered only when the element still resolves to a resource
			// in this mode.
			JavaResource jr = ModelWorkSupport.tryGetJavaResource(element, mode);
			if (jr != null)
				storeMarkerStore(jr, store, mode);
		}
	}
	
	private static boolean hasDimensionMarkers(OMAbstractModelElement e, GenerationMode mode)
	{
		JavaResource jr = ModelWorkSupport.tryGetJavaResource(e, mode);
		if (jr == null)
			return false;
		// dimension markers are not serialized 
		if (e instanceof Dimension && jr.getMarkers().getAll().size() > 0)
			return true;
		return false;
	}
	
	/**
	 * An existing store for the same path is kept and the new one is discarded. In development
	 * mode the positions are also added to the resource's document and set as its markers.
	 */
	private static void storeMarkerStore(JavaResource jr, MarkerStore ms, GenerationMode mode)
	{
		File f = jr.getCompilationUnit().getPath().toFile();
		String key = f.getAbsolutePath();
		if (!markerStores.containsKey(key))
		{
			markerStores.put(key, ms);
			if (mode == GenerationMode.MODE_DEVELOPMENT) {
				List<ICodePlace> msl = ms.getAll();
				jr.addPositionsToDocument((List) msl);			
				jr.setMarkers(msl);
			}
		}		
	}
	
	/**
	 * Depth-first: descends into a container's children before comparing the container's own id,
	 * and returns the first match or null.
	 */
	private static OMAbstractModelElement findElementById(Collection<? extends OMAbstractModelElement> all, Long id)
	{
		for (OMAbstractModelElement element: all)
		{
			if (element instanceof IContainer)
			{
				OMAbstractModelElement e1 = findElementById(((IContainer)element).getChildren(), id);
				if (e1 != null)
					return e1;
			}
			Long elId = element.getId(); 
			if (Long.valueOf(elId).equals(id))
				return element;
		}
		return null;
	}
	
}
