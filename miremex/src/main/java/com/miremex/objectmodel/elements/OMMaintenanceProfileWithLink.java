/*
 * Code value wrapping a maintenance profile name: it exposes code text and an empty check
 * alongside a settable profile string.
 */
package com.miremex.objectmodel.elements;

import com.miremex.codegen.NotEngineClass;

public interface OMMaintenanceProfileWithLink extends NotEngineClass, IAMECodeValue, ICodeNotUnitValue, OMAbstractModelElement
{
    //------------------- ICodeValue -----------------
    @Override
    public String getCode();
    @Override
    public boolean isEmpty();
    //------------------- my properties --------------
    public String getMaintenanceProfile();
    public void setMaintenanceProfile(String maintenanceProfile);
}
