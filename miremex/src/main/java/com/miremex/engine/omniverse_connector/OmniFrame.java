/*
 * Collects the changes for one frame in three containers: static attribute updates, static variant
 * updates and population updates, each carried as a FrameInfo subclass keyed by a USD path.
 * Callers add entries with the add methods, possibly from several threads, since all three
 * containers are concurrent. They then read the entries back ordered by path. The id and the
 * full-frame flag are fixed at construction, and NULL_FRAME with id -1 marks a frame with no data.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * Represents dynamic state of the model for one frame.
 */
@MireMexInternalAPI
public class OmniFrame {

	/**
	 * Frame representing absent data.
	 */
	public static final OmniFrame NULL_FRAME = new OmniFrame(-1, false);

	private final long id;
	private final boolean fullFrame;

	/**
	 * Both static containers are queues, so duplicate entries are kept and delivered in insertion
	 * order within the same path.
	 */
	private Collection<FrameInfo> staticsAttributes;
	private Collection<FrameInfo> staticsVariants;
	private Collection<FrameInfo> populations;

	/**
	 * Create a new instance of {@link OmniFrame} with given id.
	 * @param id frame id
	 * @param fullFrame is this full frame or only changes
	 */
	public OmniFrame(long id, boolean fullFrame) {

		staticsAttributes = new ConcurrentLinkedQueue<>();
		staticsVariants = new ConcurrentLinkedQueue<>();
		// The set orders and deduplicates by path alone, so a second PopulationInfo for a path
		// already present is silently not added, even if its ids or fields differ.
		populations = new ConcurrentSkipListSet<>(Comparator.comparing(FrameInfo::getPath));

		this.id = id;
		this.fullFrame = fullFrame;
	}

	public long getId() {
		return id;
	}

	public boolean isFullFrame() {
		return fullFrame;
	}

	@Override
	public String toString() {
		// NULL_FRAME is detected by identity, so another frame with id -1 still prints its
		// contents; static variants are never printed.
		if (this == NULL_FRAME) return "NULL_FRAME";
		return "FRAME [id: " + id + "]"
				+ "\n\tSTATIC CONTENT: " + staticsAttributes
				+ "\n\tPOPULATIONS CONTENT: " + populations
				;
	}

	/**
	 * Add static object attributes info to this frame.
	 * @param frameInfo Static fields update info
	 */
	public void addStaticAttributesInfo(FrameInfo frameInfo) {
		staticsAttributes.add(frameInfo);
	}

	/**
	 * Add static variant value to this frame.
	 * @param variantInfo Static variant update info
	 */
	public void addStaticVariantsInfo(FrameInfo variantInfo) {
		staticsVariants.add(variantInfo);
	}

	public Collection<FrameInfo> getStaticsAttributes() {
		// Returns an unmodifiable sorted snapshot, so later adds are not seen. Because the queue
		// stream is ordered and sorting is stable, two entries for the same path, for example /A
		// visibility then /A xform, keep that order.
		return staticsAttributes.stream()
				.sorted(Comparator.comparing(FrameInfo::getPath))
				.toList();
	}

	public Collection<FrameInfo> getStaticsVariants() {
		return staticsVariants.stream()
				.sorted(Comparator.comparing(FrameInfo::getPath))
				.toList();
	}

	/**
	 * Add agents population info to this frame.
	 * @param populationInfo Population info
	 */
	public void addPopulationInfo(FrameInfo populationInfo) {
		populations.add(populationInfo);
	}

	public Collection<FrameInfo> getPopulations() {
		// Returns the live set rather than a copy; iteration follows path order and reflects
		// concurrent additions only weakly.
		return populations;
	}

	/**
	 * Metadata about field on one object.
	 */
	public static class StaticFieldInfo extends FrameInfo {

		private static final String format = "%s FIELD: %s = %s\n";

		private String fieldName;
		private String value;
		private String path;

		public StaticFieldInfo(String path, String fieldName, String value) {
			this.fieldName = fieldName;
			this.value = value;
			this.path = path;
		}

		public String getFieldName() {
			return fieldName;
		}

		public String getValue() {
			return value;
		}

		@Override
		public String getPath() {
			return path;
		}

		@Override
		public String toString() {
			return String.format(format, path, fieldName, value);
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof StaticFieldInfo info) {
				// Two entries are equal only when path, field name and value all match.
				return (path.equals(info.path) && fieldName.equals(info.fieldName) && value.equals(info.value));
			}
			return false;
		}

		@Override
		public int hashCode() {
			// The XOR of the three string hashes keeps equal objects on equal hash codes, matching
			// equals.
			return path.hashCode() ^ fieldName.hashCode() ^ value.hashCode();
		}
	}

	/**
	 * Metadata about field on many objects.
	 */
	public static class InstancedFieldInfo extends FrameInfo {

		/**
		 * Prints the instance id in brackets, then the path joined directly to the field name
		 * without a separator.
		 */
		private static final String format = "\tP_FIELD: [%s] %s%s = %s\n";

		private String fieldName;
		private String value;
		private String path;
		private String id;

		public InstancedFieldInfo(String id, String path, String fieldName, String value) {
			this.path = path;
			this.id = id;
			this.fieldName = fieldName;
			this.value = value;
		}

		@Override
		public String getPath() {
			return path;
		}

		public String getFieldName() {
			return fieldName;
		}

		public String getValue() {
			return value;
		}

		public String getId() {
			return id;
		}

		@Override
		public String toString() {
			return String.format(format, id, path, fieldName, value);
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof InstancedFieldInfo info) {
				// Equality additionally requires the same instance id, so the same field on two
				// instances is never considered equal.
				return (id.equals(info.id) && path.equals(info.path) && fieldName.equals(info.fieldName) && value.equals(info.value));
			}
			return false;
		}

		@Override
		public int hashCode() {
			return id.hashCode() ^ path.hashCode() ^ fieldName.hashCode() ^ value.hashCode();
		}
	}

	/**
	 * Base class for update data on the object.
	 */
	public static abstract class FrameInfo {
		/**
		 * Package-private path accessor that serves as the sort and deduplication key for every
		 * container in the frame.
		 */
		abstract String getPath();
	}

	/**
	 * Metadata about many objects.
	 */
	public static class PopulationInfo extends FrameInfo {

		private static final String format = "POP: %s \n\t[%s] %s \t\n";

		private final String path;
		private final List<String> ids;
		private final List<InstancedFieldInfo> attributes;
		private final List<InstancedFieldInfo> variants;

		public PopulationInfo(String path, List<String> ids, List<InstancedFieldInfo> attributes, List<InstancedFieldInfo> variants) {
			this.path = path;
			this.ids = ids;
			this.attributes = attributes;
			this.variants = variants;
		}

		@Override
		public String getPath() {
			return path;
		}

		public List<String> getIds() {
			return ids;
		}

		public List<InstancedFieldInfo> getAttributes() {
			return attributes;
		}

		@Override
		public String toString() {
			// Only the path, ids and attributes are printed; variants are left out of the text.
			return String.format(format, path, ids, attributes);
		}

		public List<InstancedFieldInfo> getVariants() {
			return variants;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof PopulationInfo info) {
				// All four parts must match, and the lists are compared element by element in
				// order, so the same ids in a different order are not equal.
				return (ids.equals(info.ids) && path.equals(info.path) && attributes.equals(info.attributes) && variants.equals(info.variants));
			}
			return false;
		}

		@Override
		public int hashCode() {
			return ids.hashCode() ^ path.hashCode() ^ attributes.hashCode() ^ variants.hashCode();
		}
	}

}
