package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.markup.AbstractMarkup;

import java.util.List;

/**
 * External representation of {@link AbstractMarkup} collection.
 * @param <C> The markup type
 */
@MireMexInternalAPI
public class MarkupCollectionUsdRepresentation <C extends AbstractMarkup> extends CollectionUsdRepresentation<C>{

	/**
	 * Create a new instance of {@link MarkupCollectionUsdRepresentation}.
	 *
	 * @param context Omni context.
	 * @param objects Markup collection.
	 */
	public MarkupCollectionUsdRepresentation(UsdContext context, Iterable<C> objects, List<String> paths, String variantName, String groupPrefix, String groupSuffix) {
		// Each markup is mapped to a group path resolved from its space, with the given prefix and
		// suffix.
		super(context, objects, paths, variantName, m -> getMarkupValue(m, groupPrefix, groupSuffix) );

		//Add visibility updater
		addAttrUpdater("visibility", markup -> {
			var visible = isVisible(markup);
			return AbstractUsdRepresentation.visibilityLabel(visible);
		});
	}

	static String getMarkupValue(AbstractMarkup markup, String groupPrefix, String gruopSuffix) {
		return CollectionUsdRepresentation.resolvePath(markup, markup.getSpace(), groupPrefix, gruopSuffix);
	}

	@MireMexInternalAPI
	public static boolean isVisible(AbstractMarkup markup) {
		// A markup is hidden if it is hidden itself or if its space's presentation shape is
		// hidden. A markup with no space counts as visible.
		if(!markup.isVisible()) return false;
		var space = markup.getSpace();
		if(space != null) {
			return ShapeUsdRepresentation.isVisible(space.getPresentationShape());
		}
		return true;
	}
}
