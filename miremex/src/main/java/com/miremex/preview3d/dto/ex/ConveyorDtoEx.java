/*
 * Adds to ConveyorDto a package-private String type that callers read through getType.
 */
package com.miremex.preview3d.dto.ex;

import com.miremex.preview3d.dto.generated.ConveyorDto;

public class ConveyorDtoEx extends ConveyorDto {

	String type;

	public String getType() {
		return type;
	}

}
