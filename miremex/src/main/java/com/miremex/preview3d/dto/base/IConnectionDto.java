/*
 * Describes a link by the Long values of its source and target.
 */
package com.miremex.preview3d.dto.base;

public interface IConnectionDto {

	Long getSource();
	Long getTarget();
}
