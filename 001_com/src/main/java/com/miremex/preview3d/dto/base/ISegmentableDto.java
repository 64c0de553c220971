package com.miremex.preview3d.dto.base;

import com.miremex.ui.gbg;

import java.util.List;

/**
 * Exposes its segments as a list of gbg elements.
 */
public interface ISegmentableDto {

	List<gbg> getSegments();
}
