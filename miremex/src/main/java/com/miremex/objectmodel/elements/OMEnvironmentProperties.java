/*
 * Holds the environment settings of an agent space as editable properties. Sizes and network
 * parameters are kept as code strings rather than numbers, while the kinds of space, layout,
 * network and neighborhood are fixed enum choices. Before-step and after-step code plus an enable
 * flag describe step actions, and the step duration is a code value tied to time units.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.agents.LayoutTypeEnum;
import com.miremex.objectmodel.elements.agents.NeigborhoodTypeEnum;
import com.miremex.objectmodel.elements.agents.NetworkTypeEnum;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.units.TimeUnits;

public interface OMEnvironmentProperties extends OMDataObject
{
	public String getAfterStepCode();
	public void setAfterStepCode(String afterStepCode);
	public String getBeforeStepCode();
	public void setBeforeStepCode(String beforeStepCode);
	/**
	 * Dimension getters return String, so columns, rows, width and height reach callers as code
	 * text that must be evaluated, not as numbers.
	 */
	public String getColumnsCountCode();
    public void setColumnsCountCode(String columnsCountCode);
    public String getConnectionsPerAgentCode();
    public void setConnectionsPerAgentCode(String connectionsPerAgentCode);
    public boolean isEnableSteps();
    public void setEnableSteps(boolean isEnable);
    public String getHeightCode();
    public void setHeightCode(String heightCode);
    public String getZHeightCode();
    public void setZHeightCode(String heightCode);
    public LayoutTypeEnum getLayoutType();
    public void setLayoutType(LayoutTypeEnum layoutType);
    public NeigborhoodTypeEnum getNeigborhoodType();
    public void setNeigborhoodType(NeigborhoodTypeEnum neigborhoodType);
    public NetworkTypeEnum getNetworkType();
    public void setNetworkType(NetworkTypeEnum networkType);
    public String getRowsCountCode();
    public void setRowsCountCode(String rowsCountCode);
    public SpaceTypeEnum getSpaceType();
    public void setSpaceType(SpaceTypeEnum spaceType);
    /**
     * The first type argument is a wildcard, so callers read the duration as a code value of
     * unknown value type; only its unit type, TimeUnits, is fixed.
     */
    public ICodeUnitValue<?, TimeUnits> getStepDurationCode();
    public void setStepDurationCode(ICodeUnitValue<?, TimeUnits> stepDurationCode);
    public String getWidthCode();
    public void setWidthCode(String widthCode);
    public String getConnectionsRangeCode();
    public void setConnectionsRangeCode(String connectionsRangeCode);
    public String getMCode();
    public void setMCode(String mCode);
    public String getNeighborLinkFractionCode();
    public void setNeighborLinkFractionCode(String neighborLinkFractionCode);
}
