/*
 * Holds three pairs of static lookup maps, filled once in the static initializer, that translate
 * between UI label strings and optimization parameter types, calibration types and chart data
 * types in both directions. Each getter is a plain map lookup that returns null for an unmapped
 * key. Flow chart usage is resolved differently, by scanning the enum and comparing each value's
 * human-readable text.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.FlowChartsUsage;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationParamTypeEnum;
import com.miremex.util.ui.HumanReadableEnums;

import java.util.HashMap;

/**
 *
 * Utility class.
 * Mapping between database labels ({@see DatabaseLabels}) and parameters values.
 *
 */
public class UILabelsProvider {
    /**
     * Each label-keyed map and its reverse must be kept in step. If two enum values shared the
     * same label text, they would collide as keys in the label-keyed map and the later put would
     * win.
     */
    private static HashMap<String, OptimizationParamTypeEnum> labelToParamType = new HashMap<>();
    private static HashMap<OptimizationParamTypeEnum, String> paramTypeToLabel = new HashMap<>();

    private static HashMap<String, ParamDefinition.CalibrationType> labelToCalibrationType;
    private static HashMap<ParamDefinition.CalibrationType, String> calibrationTypeToLabel;

    private static HashMap<String, ExperimentSetting.ChartDataType> labelToChartDataType;
    private static HashMap<ExperimentSetting.ChartDataType, String> chartDataTypeToLabel;

    static {
        // OptimizationParamType
        labelToParamType.put(DatabaseLabels.booleanParamTypeLabel,  OptimizationParamTypeEnum.BOOLEAN);
        labelToParamType.put(DatabaseLabels.continuousParamTypeLabel,  OptimizationParamTypeEnum.CONTINUOUS);
        labelToParamType.put(DatabaseLabels.discreteParamTypeLabel, OptimizationParamTypeEnum.DISCRETE);
        labelToParamType.put(DatabaseLabels.fixedParamTypeLabel,    OptimizationParamTypeEnum.FIXED);

        paramTypeToLabel.put(OptimizationParamTypeEnum.BOOLEAN, DatabaseLabels.booleanParamTypeLabel);
        paramTypeToLabel.put(OptimizationParamTypeEnum.CONTINUOUS, DatabaseLabels.continuousParamTypeLabel);
        paramTypeToLabel.put(OptimizationParamTypeEnum.DISCRETE, DatabaseLabels.discreteParamTypeLabel);
        paramTypeToLabel.put(OptimizationParamTypeEnum.FIXED, DatabaseLabels.fixedParamTypeLabel);

        // Calibration type
        labelToCalibrationType = new HashMap<>();
        // These maps are created here, while the parameter-type maps are set up at their
        // declaration; all six are ready before any static getter can run.
        calibrationTypeToLabel = new HashMap<>();
        labelToCalibrationType.put(DatabaseLabels.primaryCalibrationTypeLabel, ParamDefinition.CalibrationType.PRIMARY);
        labelToCalibrationType.put(DatabaseLabels.secondaryCalibrationTypeLabel, ParamDefinition.CalibrationType.SECONDARY);

        calibrationTypeToLabel.put(ParamDefinition.CalibrationType.PRIMARY, DatabaseLabels.primaryCalibrationTypeLabel);
        calibrationTypeToLabel.put(ParamDefinition.CalibrationType.SECONDARY, DatabaseLabels.secondaryCalibrationTypeLabel);


        // Chart data type
        labelToChartDataType = new HashMap<>();
        chartDataTypeToLabel = new HashMap<>();
        labelToChartDataType.put(DatabaseLabels.primaryChartDataTypeLabel, ExperimentSetting.ChartDataType.PRIMARY);
        labelToChartDataType.put(DatabaseLabels.secondaryChartDataTypeLabel, ExperimentSetting.ChartDataType.SECONDARY);

        chartDataTypeToLabel.put(ExperimentSetting.ChartDataType.PRIMARY, DatabaseLabels.primaryChartDataTypeLabel);
        chartDataTypeToLabel.put(ExperimentSetting.ChartDataType.SECONDARY, DatabaseLabels.secondaryChartDataTypeLabel);
    }

    public static String getLabelByOptimizationParamType(OptimizationParamTypeEnum paramType) {
        // Returns null for null or for an enum value that has no label.
        return paramTypeToLabel.get(paramType);
    }

    public static OptimizationParamTypeEnum getOptimizationParamTypeByLabel(String label) {
        // Lookups are exact and case-sensitive, so any text other than the four parameter-type
        // labels yields null.
        return labelToParamType.get(label);
    }

    public static String getLabelByCalibrationType(ParamDefinition.CalibrationType calibrationType) {
        return calibrationTypeToLabel.get(calibrationType);
    }

    public static ParamDefinition.CalibrationType getCalibrationTypeByLabel(String label) {
        // Only the two calibration labels map to a type; anything else, including null, gives
        // null.
        return labelToCalibrationType.get(label);
    }

    public static String getLabelByChartDataType(ExperimentSetting.ChartDataType chartDataType) {
        return chartDataTypeToLabel.get(chartDataType);
    }

    public static ExperimentSetting.ChartDataType getChartDataTypeByLabel(String label) {
        // Only the two chart data type labels map to a type; anything else, including null, gives
        // null.
        return labelToChartDataType.get(label);
    }

    // members used by fina

    /**
     * @return the library usage whose text is the label, null for an unknown label
     */
    public static FlowChartsUsage getFlowChartsUsageByLabel(String label) {
        // Scans the enum values in order and compares each value's HumanReadableEnums text, so the
        // label must match that text exactly and must not be null.
        for (FlowChartsUsage usage : FlowChartsUsage.values()) {
            if (label.equals(HumanReadableEnums.getText(usage))) {
                return usage;
            }
        }
        return null;
    }
}
