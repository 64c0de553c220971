/*
 * Extends ElevatorDto with public fields for a level, an all-levels flag and a list of accessible
 * levels.
 */
package com.miremex.preview3d.dto.ex;

import com.miremex.preview3d.dto.generated.ElevatorDto;

import java.util.List;

public class ElevatorDtoEx extends ElevatorDto {

	public Long levelId;
	public boolean isAllLevels;
	/**
	 * Has no default list, so the getter returns null until a caller assigns one.
	 */
	public List<Long> accessableLevels;

	public Long getLevelId() {
		return levelId;
	}

	public boolean isAllLevels() {
		return isAllLevels;
	}

	public List<Long> getAccessableLevels() {
		return accessableLevels;
	}

}
