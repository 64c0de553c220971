/*
 * Extends ServiceWithLineDto with three lists of nested Preview3dDto objects (queues, reverse
 * queues and services) and a PolygonNodeDto waiting area. Each getter returns its public field as
 * stored.
 */
package com.miremex.preview3d.dto.ex;

import com.miremex.preview3d.dto.base.Preview3dDto;
import com.miremex.preview3d.dto.generated.PolygonNodeDto;
import com.miremex.preview3d.dto.generated.ServiceWithLineDto;

import java.util.List;

public class ServiceWithLineDtoEx extends ServiceWithLineDto {
    public List<Preview3dDto> queues;

    public List<Preview3dDto> reverseQueues;

    public List<Preview3dDto> services;

    public PolygonNodeDto waitingArea;


    public List<Preview3dDto> getQueues(){
        return queues;
    }

    /**
     * The getter name says Reversed, but the field it returns is reverseQueues.
     */
    public List <Preview3dDto> getReversedQueues(){
        return reverseQueues;
    }

    public List<Preview3dDto> getServices(){
        return services;
    }

    public PolygonNodeDto getWaitingArea(){ return waitingArea; }
}
