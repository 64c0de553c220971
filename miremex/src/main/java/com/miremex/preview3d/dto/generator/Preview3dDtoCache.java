/*
 * Keeps preview DTOs in a map keyed by model element id, so callers can store, check, drop and
 * look them up singly or as a stream for a list of ids.
 */
package com.miremex.preview3d.dto.generator;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.preview3d.dto.base.Preview3dDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class Preview3dDtoCache {

    private Map<Long, Preview3dDto> dtoById = new HashMap<>();

    /**
     * Returns null when no DTO is stored for the id.
     */
    public Preview3dDto getDto(final Long id) {
        return dtoById.get(id);
    }

    public boolean isDtoExists(OMAbstractModelElement omElement) {
        return dtoById.containsKey(omElement.getId());
    }

    public void removeDto(OMAbstractModelElement omElement) {
        dtoById.remove(omElement.getId());
    }

    /**
     * A DTO already stored for the same element id is replaced.
     */
    public void putDto(final OMAbstractModelElement omElement,
                       final Preview3dDto            preview3dDto) {
        dtoById.put(omElement.getId(), preview3dDto);
    }

    /**
     * Keeps list order and skips ids with no DTO, so for ids [1, 2, 1] with only 1 stored, the
     * stream yields that DTO twice.
     */
    public Stream<Preview3dDto> getStream(final List<Long> ids) {
        return ids.stream()
                  .map(id -> dtoById.get(id))
                  .filter(preview3dDto -> preview3dDto != null);
    }
}
