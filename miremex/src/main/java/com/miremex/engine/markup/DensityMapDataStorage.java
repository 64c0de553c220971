package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;

import java.io.Serializable;

/**
 * interface of data source for density map building.
 * It is only for reset or update acceptable data criteria.
 */
@MireMexInternalAPI
public interface DensityMapDataStorage  extends Serializable {

    /**
     * Takes the grid storage's enum, so all storages share those attenuation types.
     */
    void setAttenuationType(DensityMapGridDataStorage.AttenuationType type);
    void reset();


}
