/*
 * Loads the tool-tip entries of every ResourceEnum from its JSON file once, on the first lookup,
 * and keeps them by resource and then by id; getToolTipItem is the lookup the tool-tip content
 * uses.
 */
package com.miremex.components.tooltip;

import com.miremex.components.tooltip.ToolTipUtils.ResourceEnum;
import com.miremex.components.tooltip.json.ToolTipItem;
import com.miremex.internal.util.JsonHttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Tool tip resources wrapper: [resourceEnum]-[id]-[item]
 *
 */
public class ToolTipResources extends ClassLoader {
	
	private static ToolTipResources instance;
	
	public static ToolTipResources getInstance() {
		if (instance == null)
			instance = new ToolTipResources();
		return instance;
		}
	
	public static Optional<ToolTipItem> getToolTipItem(ResourceEnum resource, String id) {
		// If building the instance throws, for example when two entries of one file share an id
		// and toMap fails, the lookup returns empty and instance stays null, so the next lookup
		// tries to load again.
		try {
			Map<String, ToolTipItem> items = getInstance().itemsByResource.get(resource);
			if (items != null) {
				return Optional.ofNullable(items.get(id));
			}
		} catch(Exception e) {
			return Optional.empty();
		}
		return Optional.empty();
	}
		
	/**
	 * Each resource contains list of key-value id-tool tip item pairs
	 */
	private Map<ResourceEnum, Map<String, ToolTipItem>> itemsByResource = new HashMap<>();
	
	private ToolTipResources() {		
		for (ResourceEnum res : ResourceEnum.values()) {
			List<ToolTipItem> items = loadItems(res);
			Map<String, ToolTipItem> itemsById = items.stream().collect(Collectors.toMap(i -> i.getId(), Function.identity()));
			itemsByResource.put(res, itemsById);
		}
	}
	
	private List<ToolTipItem> loadItems(ResourceEnum resourceEnum){
		File file = ToolTipUtils.findToolTipFile(String.format("%s.json", resourceEnum.name));
		List<ToolTipItem> toolTipItems = new ArrayList<>();
		try	{
			FileInputStream inputStream = new FileInputStream(file);
			toolTipItems = JsonHttpClient.getInstance().readList(inputStream, ToolTipItem.class);
		}
		catch (IOException | RuntimeException e) {
			e.printStackTrace();
		}
		return toolTipItems;
	}
}
