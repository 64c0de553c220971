/*
 * Factory methods for road sign types. The yield and end-of-speed-limit methods return shared
 * instances, while each speed limit call creates a new sign.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.SpeedUnits;

import java.io.Serializable;

@MireMexInternalAPI
public interface RoadSignType extends Serializable {

    static RoadSignType newSpeedLimit(double maxSpeed, SpeedUnits units) {
        // The limit is converted to SpeedUnits.MPS before the sign is created, whatever units were
        // passed.
        return new RoadSignTypeFactory.SpeedLimitSign(units.convertTo(maxSpeed, SpeedUnits.MPS));
    }

    static RoadSignType newYield() {
        return RoadSignTypeFactory.YieldSign.INSTANCE;
    }

    static RoadSignType newEndOfSpeedLimit() {
        return RoadSignTypeFactory.EndOfSpeedLimitSign.INSTANCE;
    }
}
