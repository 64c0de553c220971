/*
 * Keeps a list of attribute updaters and a list of variant updaters for one wrapped object, each
 * pairing a prim path and field name with a function of that object. Registration methods build
 * paths from primPath and keep each list sorted by path. Position updaters are wrapped in a
 * position watcher that applies transformators and formats the value. fillFrame evaluates every
 * updater and passes on only entries that differ from the previous call, unless the frame is full.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.PositionAndScale;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.presentation.Shape;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Common class for any USD representation
 */
@MireMexInternalAPI
public class AbstractUsdRepresentation<A> implements UsdRepresentation<A> {

	public static final String USD_ATTR_VISIBILITY = "visibility";

	/**
	 * The object every updater function is applied to in fillFrame.
	 */
	protected final A alObject;

	protected final String primPath;

	private final List<FieldUpdater<A>> attributes = new ArrayList<>();

	private final List<FieldUpdater<A>> variants = new ArrayList<>();

	protected final UsdContext context;

	/**
	 * Entries produced by the last fillFrame call; they decide what gets sent next time and are
	 * then replaced.
	 */
	private Set<OmniFrame.StaticFieldInfo> lastFrame = new HashSet<>();

	public AbstractUsdRepresentation(UsdContext context, A obj, String pathToPrim) {
		this.alObject = obj;
		this.primPath = pathToPrim;
		this.context = context;
	}

	@Override
	public void addAttrUpdater(String attrPath, String attrName, Function<A, Object> objectFunction) {
		// attrPath is appended to primPath as is, so primPath "/Root" and attrPath "/Body" give
		// "/Root/Body"; any separator must already be in attrPath.
		addAttributeUpdater(new FieldUpdater<>(primPath + attrPath, attrName, objectFunction));
	}

	@Override
	public void addAttrUpdater(String attrName, Function<A, Object> objectFunction) {
		addAttributeUpdater(new FieldUpdater<>(primPath, attrName, objectFunction));
	}

	@MireMexInternalAPI
	public void addAttrUpdater(FieldProvider<A> fieldProvider) {
		// The provider's field path is relative and gets primPath prepended by the overload above;
		// its value function is called at each fillFrame.
		addAttrUpdater(fieldProvider.getFieldPath(), fieldProvider.getFieldName(), fieldProvider::getFieldValue);
	}

	private void addAttributeUpdater(FieldUpdater<A> fieldUpdater) {
		if (!attributes.add(fieldUpdater))
			throw new RuntimeException(String.format("Updater for attribute [%s:%s] is already present",
					fieldUpdater.getPath(), fieldUpdater.getFieldName()));
		// Re-sorting after each addition keeps updaters grouped by path; the sort is stable, so
		// updaters sharing a path keep their registration order.
		attributes.sort(Comparator.comparing(FieldUpdater::getPath));
	}

	public void addPositionUpdater(Function<A, PositionAndScale> positionSupplier) {
		// An empty prefix puts the position field on primPath itself, with no extra transformator,
		// in world basis.
		addPositionUpdater("", positionSupplier, null, AbstractPositionWatcher.BasisType.WORLD);
	}

	/**
	 * Position watchers should be added to make positional animation work
	 */
	@MireMexInternalAPI
	public void addPositionUpdater(String objectPrefix, Function<A, PositionAndScale> positionSupplier, Consumer<PositionAndScale> posTransformer) {
		addPositionUpdater(objectPrefix, positionSupplier, posTransformer, AbstractPositionWatcher.BasisType.WORLD);
	}

	@MireMexInternalAPI
	public void addPositionUpdater(String objectPrefix, Function<A, PositionAndScale> positionSupplier, Consumer<PositionAndScale> posTransformer, AbstractPositionWatcher.BasisType basisType) {
		// The watcher reports objectPrefix as its field path, so the final path is primPath +
		// objectPrefix and the field name is "position".
		final AbstractPositionWatcher<A> watcher = createPositionWatcher(objectPrefix, positionSupplier);
		if (posTransformer != null)
			watcher.addTransformator(posTransformer);
		// WORLD yields the coordinate string, with matrix values appended if the position has a
		// matrix; LOCAL yields only the matrix when there is one.
		watcher.setBasis(basisType);
		this.addAttrUpdater(watcher);
	}

	AbstractPositionWatcher<A> createPositionWatcher(final String primPath, final Function<A, PositionAndScale> objectFunction) {
		// The primPath parameter shadows the field, so getFieldPath returns just the relative
		// prefix; the context's cache backs the watcher's matrix lookups.
		return new AbstractPositionWatcher<A>(context.getCache()) {
			@Override
			public PositionAndScale getPosition(final A obj) {
				return objectFunction.apply(obj);
			}

			@Override
			public String getFieldPath() {
				return primPath;
			}
		};
	}

	@Override
	public void addVariantUpdater(String variantPrefix, String variantName, Function<A, Object> objectFunction) {
		registerVariantUpdater(new FieldUpdater<>(primPath + variantPrefix, variantName, objectFunction));
	}

	@Override
	public void addVariantUpdater(String variantName, Function<A, Object> objectFunction) {
		registerVariantUpdater(new FieldUpdater<>(primPath, variantName, objectFunction));
	}

	@MireMexInternalAPI
	public void addVariantUpdater(boolean inMasterContainer, String variantFolder, String variantName, Function<A, Object> objectFunction) {
		// In the master container the folder is used alone, not under this prim: folder
		// "/Variants" gives "/Variants" rather than primPath + "/Variants".
		final String prefix = inMasterContainer ? variantFolder : (primPath + variantFolder);
		registerVariantUpdater(new FieldUpdater<>(prefix, variantName, objectFunction));
	}

	private void registerVariantUpdater(FieldUpdater<A> fieldUpdater) {
		if (!variants.add(fieldUpdater))
			throw new RuntimeException(String.format("Updater for variant [%s:%s] already presented",
					fieldUpdater.getPath(),
					fieldUpdater.getFieldName()));
		variants.sort(Comparator.comparing(FieldUpdater::getPath));
	}

	public void addVisibilityListener() {
		// Added straight to the list without sorting; only Shape and AbstractMarkup objects are
		// accepted, anything else throws.
		if (alObject instanceof Shape)
			attributes.add(new FieldUpdater<>(USD_ATTR_VISIBILITY, o -> visibilityLabel(ShapeUsdRepresentation.isVisible((Shape) o))));
		else if (alObject instanceof AbstractMarkup)
			attributes.add(new FieldUpdater<>(USD_ATTR_VISIBILITY, o -> visibilityLabel(MarkupCollectionUsdRepresentation.isVisible((AbstractMarkup) o))));
		else
			throw new RuntimeException();
	}

	@Override
	@MireMexInternalAPI
	public void fillFrame(OmniFrame frame) {
		// Streams are lazy: the updater functions run inside the forEach calls below, attributes
		// before variants, and "%s" turns a null value into "null".
		final Stream<OmniFrame.StaticFieldInfo> attrStream = attributes.stream().map(h -> new OmniFrame.StaticFieldInfo(h.getPath(), h.getFieldName(), String.format("%s", h.getFieldValue(alObject))));
		final Stream<OmniFrame.StaticFieldInfo> variantStream = variants.stream().map(h -> new OmniFrame.StaticFieldInfo(h.getPath(), h.getFieldName(), String.format("%s", h.getFieldValue(alObject))));
		final Set<OmniFrame.StaticFieldInfo> toStore = new HashSet<>();
		attrStream.forEach(a -> {
			toStore.add(a);
			// An entry is sent when the frame is full or when the previous call stored no equal
			// entry, so unchanged values are skipped in incremental frames.
			if (frame.isFullFrame() || !lastFrame.contains(a))
				frame.addStaticAttributesInfo(a);
		});
		variantStream.forEach(a -> {
			toStore.add(a);
			if (frame.isFullFrame() || !lastFrame.contains(a))
				frame.addStaticVariantsInfo(a);
		});
		// Only the latest call is remembered, so a value that changes and later returns to an
		// earlier value is sent again.
		lastFrame = toStore;
	}

	@Override
	@MireMexInternalAPI
	public A getObject() {
		return alObject;
	}

	static String visibilityLabel(boolean visible) {
		// USD visibility tokens: a visible object inherits its parent's visibility.
		return visible ? "inherited" : "invisible";
	}
}
