/*
 * Extends ServiceWithAreaDto with a list of nested Preview3dDto services and a PolygonNodeDto
 * waiting area. Both are public fields that their getters return as stored, so an unset field
 * comes back null.
 */
package com.miremex.preview3d.dto.ex;

import com.miremex.preview3d.dto.base.Preview3dDto;
import com.miremex.preview3d.dto.generated.PolygonNodeDto;
import com.miremex.preview3d.dto.generated.ServiceWithAreaDto;

import java.util.List;

public class ServiceWithAreaDtoEx extends ServiceWithAreaDto {
    public List<Preview3dDto> services;

    public PolygonNodeDto waitingArea;

    public List<Preview3dDto> getServices(){
        return services;
    }

    public PolygonNodeDto getWaitingArea(){
        return waitingArea;
    }
}
