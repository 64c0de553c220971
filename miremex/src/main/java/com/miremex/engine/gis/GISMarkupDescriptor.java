package com.miremex.engine.gis;

import com.miremex.engine.MireMexInternalAPI;

import java.io.Serializable;

/**
 * A place found by a GIS search: its id, name, description and the category and type of the
 * map feature.
 */
@MireMexInternalAPI
public class GISMarkupDescriptor implements Serializable {

	private static final long serialVersionUID = 4137605562383306551L;

	private final Long id;
	private final String name;
	private final String description;
	private final String category;
	private final String type;

	public GISMarkupDescriptor(Long id, String name, String description, String category, String type) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.category = category;
		this.type = type;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the kind of place in the map's terms (its category, as "amenity")
	 */
	public String getClazz() {
		return category;
	}

	public String getType() {
		return type;
	}

}
