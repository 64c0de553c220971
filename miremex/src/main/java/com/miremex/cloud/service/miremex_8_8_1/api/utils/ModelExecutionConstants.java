/*
 * Holds fixed defaults for model runs: animation size and speed, the allowed speed steps, and the
 * names of the model output and error log files.
 */
package com.miremex.cloud.service.miremex_8_8_1.api.utils;

public class ModelExecutionConstants {

    private ModelExecutionConstants() {
        throw new UnsupportedOperationException();
    }

    public static final int DEFAULT_ANIMATION_WIDTH = 800;
    public static final int DEFAULT_ANIMATION_HEIGHT = 600;

    public static final double DEFAULT_ANIMATION_SPEED = 10;

    /**
     * Seventeen ascending steps from 0.002 to 500, and the default speed 10 is the twelfth; the
     * trailing comma adds no element.
     */
    public static final double[] ANIMATION_SPEEDS = new double[] { 0.002, 0.004,
            0.01, 0.02, 0.04, 0.1, 0.2, 0.5, 1, 2, 5, 10, 25, 50, 100, 250, 500, };

    public static final String MODEL_OUT_LOG_FILE = "model_out.log";
    public static final String MODEL_ERR_LOG_FILE = "model_err.log";

}
