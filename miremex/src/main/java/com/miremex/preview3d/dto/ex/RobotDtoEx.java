/*
 * Adds a public links array to RobotDto, which getLinks returns uncopied.
 */
package com.miremex.preview3d.dto.ex;

import com.miremex.preview3d.dto.generated.RobotDto;

public class RobotDtoEx extends RobotDto {
    public double[] links;

    public double[] getLinks(){
        return links;
    }
}
