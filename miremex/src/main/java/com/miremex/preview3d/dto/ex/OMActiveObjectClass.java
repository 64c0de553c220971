/*
 * Holds a preview's scale, its levels and a current level, plus a list of child Long values that
 * it exposes as an IContainerDto through getChildren. The levels and children lists start empty,
 * while scale and currentLevel stay null until a caller assigns them.
 */
package com.miremex.preview3d.dto.ex;

import com.miremex.preview3d.dto.base.IContainerDto;
import com.miremex.preview3d.dto.base.Preview3dDto;
import com.miremex.preview3d.dto.generated.LevelDto;
import com.miremex.preview3d.dto.generated.ScaleDto;

import java.util.ArrayList;
import java.util.List;

public class OMActiveObjectClass extends Preview3dDto implements IContainerDto {
	
	public ScaleDto scale;
	public List<LevelDto> levels=  new ArrayList<LevelDto>();
	public List<Long> children =  new ArrayList<Long>();
	/**
	 * Nothing here ties this to an entry of levels, so any LevelDto can be assigned.
	 */
	public LevelDto currentLevel;
		
	public ScaleDto getScale() {
		return scale;
	}
	
	
	/**
	 * Returns the list itself, so a caller's additions change this object's levels.
	 */
	public List<LevelDto> getLevels() {
		return levels;
	}


	public LevelDto getCurrentLevel() {
		return currentLevel;
	}


	@Override
	public List<Long> getChildren() {
		return children;
	}

}
