/*
 * Adds to EscalatorGroupDto public Long fields for a level and an upper level, each returned by a
 * getter.
 */
package com.miremex.preview3d.dto.ex;

import com.miremex.preview3d.dto.generated.EscalatorGroupDto;

public class EscalatorGroupDtoEx extends EscalatorGroupDto {

	public Long levelId;
	public Long upperLevelId;

	public Long getLevelId() {
		return levelId;
	}

	public Long getUpperLevelId() {
		return upperLevelId;
	}

}
