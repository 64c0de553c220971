package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Pair;
import com.miremex.engine.markup.AbstractMarkup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

@MireMexInternalAPI
public class BatchMarkupUsdRepresentation<T extends  AbstractMarkup> extends AbstractInstancingUsdRepresentation<T> {

	private final BiFunction<T, String, AbstractUsdRepresentation<T>> generator;
	private final String innerPath;
	private final String containerPath;

	/**
	 * Current list of markup object instances. Instances are stored by its unique relative path inside the instancer.
	 */
	private Map<String, AbstractUsdRepresentation<T>> instancesAtPrevFrame;

	/**
	 * We should postpone and store all attributes until the full usd object will be created
	 */
	private final Collection<Pair<String, Function<T, Object>>> attrsAndPositions = new ArrayList<>();
	/**
	 * Both lists are replayed onto each newly created instance representation. Updaters added
	 * after an instance exists never reach that instance.
	 */
	private final Collection<Pair<String, Function<T, Object>>> variants = new ArrayList<>();

	/**
	 * creates animator for markups. Unlike simple markup animators, it animates batches
	 * @param context context
	 * @param markup source markup collection
	 * @param fields list of fields
	 * @param containerUsdPath path to the container
	 * @param innerPath path inside the each markup, starting from the root of the markup
	 * @param containerPath path of the parent container
	 * @param generator USD markup entry generator
	 */
	public BatchMarkupUsdRepresentation(
			UsdContext context,
			Iterable<T> markup,
			List<String> fields,
			String containerUsdPath,
			String innerPath,
			String containerPath,
			BiFunction<T, String, AbstractUsdRepresentation<T>> generator) {

		super(markup, fields, containerUsdPath);
		this.containerPath = containerPath;
		this.innerPath = innerPath;
		this.generator = generator;
		this.instancesAtPrevFrame = new HashMap<>();
	}

	@Override
	@MireMexInternalAPI
	public void fillFrame(OmniFrame frame) {
		final Map<String, AbstractUsdRepresentation<T>> instancesAtNewFrame = new HashMap<>();

		// Representations are reused by relative path, which keeps their previous-frame delta
		// state. Paths missing from this frame are dropped. If two markups give the same path, the
		// later put replaces the earlier entry.
		for (T t : collection) {
			final String relativePath = MarkupCollectionUsdRepresentation.getMarkupValue(t, innerPath, containerPath);
			AbstractUsdRepresentation<T> representation = instancesAtPrevFrame.get(relativePath);
			if (representation == null) {
				representation = createRepresentation(t, relativePath);
			}
			representation.fillFrame(frame);
			// relative path corresponds to unique instance of link
			instancesAtNewFrame.put(relativePath, representation);
		}
		instancesAtPrevFrame = instancesAtNewFrame;
	}

	private AbstractUsdRepresentation<T> createRepresentation(T t, String relativePath) {
		AbstractUsdRepresentation<T> representation = generator.apply(t, relativePath);
		attrsAndPositions.forEach(p -> representation.addAttrUpdater(p.getFirst(), p.getSecond()));
		variants.forEach(v -> representation.addVariantUpdater(v.getFirst(), v.getSecond()));
		return representation;
	}

	@Override
	public void addAttrUpdater(String fieldName, Function<T, Object> posGenerator) {
		// Only stored here. Existing instances are unaffected and only later-created ones get the
		// updater.
		this.attrsAndPositions.add(new Pair<>(fieldName, posGenerator));
	}

	@Override
	public void addVariantUpdater(String fieldName, Function<T, Object> posGenerator) {
		this.variants.add(new Pair<>(fieldName, posGenerator));
	}

	@Override
	public void addVariantUpdater(String objectPrefix, String fieldName, Function<T, Object> posGenerator) {
		// Prefixed forms cannot be replayed onto instances, since only name and function are
		// stored.
		throw new UnsupportedOperationException();
	}

	@Override
	public void addAttrUpdater(String objectPrefix, String fieldName, Function<T, Object> posGenerator) {
		throw new UnsupportedOperationException();
	}
}
