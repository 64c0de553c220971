/*
 * Adds to ImageDto a public package prefix and a public array of image strings.
 */
package com.miremex.preview3d.dto.ex;

import com.miremex.preview3d.dto.generated.ImageDto;

public class ImageDtoEx extends ImageDto {


	public String packagePrefix;
	public String[] images;

	public String getPackagePrefix() {
		return packagePrefix;
	}

	/**
	 * Returns the array itself, so callers can change its entries.
	 */
	public String[] getImages() {
		return images;
	}
}
