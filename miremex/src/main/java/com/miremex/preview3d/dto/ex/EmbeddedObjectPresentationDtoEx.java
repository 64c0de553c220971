/*
 * Lets EmbeddedObjectPresentationDto act as an IContainerDto by keeping its children in a public
 * list.
 */
package com.miremex.preview3d.dto.ex;

import com.miremex.preview3d.dto.base.IContainerDto;
import com.miremex.preview3d.dto.generated.EmbeddedObjectPresentationDto;

import java.util.ArrayList;
import java.util.List;

public class EmbeddedObjectPresentationDtoEx extends EmbeddedObjectPresentationDto implements IContainerDto {

	/**
	 * Starts empty, so getChildren returns null only if a caller replaces the list with null.
	 */
	public List<Long> children = new ArrayList<Long>();

	@Override
	public List<Long> getChildren() {
		return children;
	}

}
