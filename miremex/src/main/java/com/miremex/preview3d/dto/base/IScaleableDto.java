/*
 * Supplies one String code for each of the X, Y and Z scale axes.
 */
package com.miremex.preview3d.dto.base;

public interface IScaleableDto {

	String getScaleXCode();
	String getScaleYCode();
	String getScaleZCode();
}
