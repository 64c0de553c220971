/*
 * Lets a DTO report its children as a list of Long values.
 */
package com.miremex.preview3d.dto.base;

import java.util.List;

public interface IContainerDto {

	List<Long> getChildren();

}
