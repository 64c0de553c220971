/*
 * Adds a public bridges array to OverheadCraneDto. getBridges returns that same array reference,
 * so callers share it.
 */
package com.miremex.preview3d.dto.ex;

import com.miremex.preview3d.dto.generated.OverheadCraneBridgeDto;
import com.miremex.preview3d.dto.generated.OverheadCraneDto;

public class OverheadCraneDtoEx extends OverheadCraneDto {
    public OverheadCraneBridgeDto[] bridges;

    public OverheadCraneBridgeDto[] getBridges(){
        return bridges;
    }
}
