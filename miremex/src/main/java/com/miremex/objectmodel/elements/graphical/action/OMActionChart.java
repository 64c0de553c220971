/*
 * An action chart is both a method and a step. It has arguments, an access level, a static flag, a
 * return modificator and return type, and unit settings, and it exposes its child steps. Of its
 * fifteen declared members, ten are redeclared with @Override from its super-interfaces, so the
 * same accessors serve the method role and the unit role.
 */
package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.IUnitable;
import com.miremex.objectmodel.elements.OMMethodArgument;
import com.miremex.objectmodel.elements.graphical.IMethod;
import com.miremex.objectmodel.elements.graphical.ReturnModificatorEnum;

import java.util.Collection;
import java.util.List;

public interface OMActionChart extends IMethod, IUnitable, OMAbstractActionElement
{
	/**
	 * The children are returned as a Collection, so callers cannot rely on list order or on access
	 * by index.
	 */
	public Collection<OMAbstractActionElement> getChildren();

	public AccessTypeEnum getAccess();

	public void setAccess(AccessTypeEnum access);

	@Override
	public List<OMMethodArgument> getArguments();

	@Override
	public void setArguments(List<OMMethodArgument> arguments);

	@Override
	public ReturnModificatorEnum getReturnModificator();

	@Override
	public void setReturnModificator(ReturnModificatorEnum returnModificator);

	@Override
	public String getReturnType();

	@Override
	public void setReturnType(String returnType);

	/**
	 * The static flag and the access level are declared here rather than redeclared, so they are
	 * specific to action charts.
	 */
	public boolean isStaticFunction();

	public void setStaticFunction(boolean staticFunction);

	@Override
	public String getUnit();

	@Override
	public void setUnit(String unit);

	@Override
	public boolean isUseUnits();

	@Override
	public void setUseUnits(boolean useUnits);
}
