/*
 * Gives a storage tank markup its contents as batches indexed from zero, each with a size and a
 * color, together with its capacity and processing progress; infinite values get special drawing.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;

import java.awt.Color;
import java.io.Serializable;

/**
 * Interface of the data source for storage tank markups
 *
 */
public interface StorageTankDataSource extends Serializable {

    int numberOfBatches();

    @MireMexInternalAPI
    double getBatchSize(int i);

    @MireMexInternalAPI
    Color getBatchColor(int i);

    @MireMexInternalAPI
    double getCapacity();

    @MireMexInternalAPI
    double getProcessingProgress();
}
