/*
 * Defines the common contract that OMAbstractOrdinaryChart, OMAbstractPlot, OMAbstractTimeChart,
 * OMHistogram and OMHistogram2D build on. It combines code presentation, containment, output,
 * grouping, sizing, position, visibility, replication and data-updating roles. Most members pair a
 * getter with a setter for one stored value. The chart area, labels, legend and group are reached
 * only through getters. Height and width each have both a number and a String code counterpart,
 * while x and y appear only as code strings.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMExpression;
import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.IResizable;
import com.miremex.objectmodel.elements.graphical.ISizeCode;
import com.miremex.objectmodel.elements.graphical.IVisibleCode;
import com.miremex.objectmodel.elements.graphical.IXYCode;
import com.miremex.objectmodel.elements.graphical.TimeoutUnitEnum;
import com.miremex.objectmodel.elements.graphical.analysis.IDataUpdatingElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.OMChartArea;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.OMLabels;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.OMLegend;
import com.miremex.objectmodel.elements.graphical.controls.IReplicatable;
import com.miremex.objectmodel.elements.graphical.event.OMRecurringEventProperties;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractLevelElement;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IItemReferencable;

import java.util.Collection;

public interface OMAbstractChart extends IEngineClassPresenter, IContainer, IOutput,
	IGroupable, IResizable, ISizeCode,
	IVisibleCode, IXYCode, IDataUpdatingElement, IReplicatable,
	OMAbstractLevelElement, IItemReferencable {

	/**
	 * Redeclared from IDataUpdatingElement with the same signature, so one implementing method
	 * satisfies both interfaces.
	 */
	public boolean isAutoUpdate();

	public void setAutoUpdate(boolean b);

	/**
	 * Colors are boxed Integer values, so a null color can be stored and returned, which a
	 * primitive int could not hold.
	 */
	public Integer getBackgroundColor();

	public void setBackgroundColor(Integer backgroundColor);

	public Integer getBorderColor();

	public void setBorderColor(Integer borderColor);

	public OMChartArea getChartArea();
	
	public Collection<? extends OMAbstractModelElement> getChildren();
	
	public IClassReferencable getClassReferencableParent();
	
	public OMGroup getGroup();
	
	public double getHeight();
	
	public void setHeight(double height);
	
	public String getHeightCode();
	
	public void setHeightCode(String code);
	
	/**
	 * The wildcard return type allows reading these expressions but not adding to the collection
	 * through this interface.
	 */
	public Collection<? extends OMExpression> getItemExpressions();
	
	public OMLabels getLabels();

	public OMLegend getLegend();
	
	public boolean isLogging();
	
	public void setLogging(boolean b);

	public String getOnSelectionChangeCode();
	
	public void setOnSelectionChangeCode(String s);
	
	/**
	 * Replication is carried as an ICodeValue, unlike the visibility, position, size and
	 * selection-change code, which are plain Strings.
	 */
	public ICodeValue getReplicationCode();

	public void setReplicationCode(ICodeValue replication);

	public boolean isShowLegend();
	
	public void setShowLegend(boolean b);

	/**
	 * Time window units and movement type are declared for every chart, including pie charts,
	 * which have no time window expression of their own.
	 */
	public TimeoutUnitEnum getTimeWindowUnits();
	
	public void setTimeWindowUnits(TimeoutUnitEnum value);

	public TimeWindowsMovementTypeEnum getTimeWindowsMovementType();
	
	public void setTimeWindowsMovementType(TimeWindowsMovementTypeEnum value);

	public OMRecurringEventProperties getUpdateTimeProperties();

	public String getVisibleCode();

	public void setVisibleCode(String s);
	
	public double getWidth();
	
	public void setWidth(double value);
	
	/**
	 * Declared without public, which changes nothing because interface methods are implicitly
	 * public.
	 */
	String getWidthCode();
	
	void setWidthCode(String s);

	public String getXCode();

	public void setXCode(String s);

	public String getYCode();

	public void setYCode(String s);
}
