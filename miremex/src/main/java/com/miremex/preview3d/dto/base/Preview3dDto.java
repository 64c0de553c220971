package com.miremex.preview3d.dto.base;

/**
 * Base of every 3D preview DTO: the id and name of the model element it was converted from, the
 * id of the DTO it was converted beneath, and its visibility. The converters fill the fields
 * directly; a DTO is shown unless a converter clears the flags.
 */
public abstract class Preview3dDto {
	public long id;
	public String name;
	/**
	 * Null while the DTO has no parent DTO.
	 */
	public Long parentId;
	public boolean visible = true;
	public boolean visibleOnUpperLevel = true;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Long getParentId() {
		return parentId;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isVisibleOnUpperLevel() {
		return visibleOnUpperLevel;
	}

	/**
	 * The position getters below are overridden by every DTO whose element has that coordinate or
	 * code; an element without one sits at 0 on that axis and has no code.
	 */
	public double getX() {
		return 0;
	}

	public double getY() {
		return 0;
	}

	public double getZ() {
		return 0;
	}

	public String getXCode() {
		return null;
	}

	public String getYCode() {
		return null;
	}

	public String getZCode() {
		return null;
	}

	public String getReplicationCode() {
		return null;
	}
}
