/*
 * Declares a function element of the model: an access level, an argument list, a return type and
 * return modifier, a body, a static flag, and unit settings. Most of its accessors are re-declared
 * with @Override from the parent interfaces, and only access, body and the static flag are new
 * here.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.ICustomModifierCode;
import com.miremex.objectmodel.elements.IUnitable;
import com.miremex.objectmodel.elements.OMMethodArgument;

import java.util.List;

public interface OMFunction 
        extends 
            NotEngineClass,
            ICustomModifierCode,
            IUnitable,
            IMethod,
            OMAbstractGraphicalElement {

    AccessTypeEnum getAccess();

    void setAccess(AccessTypeEnum access);

    @Override
    List<OMMethodArgument> getArguments();

    @Override
    void setArguments(List<OMMethodArgument> arguments);

    /**
     * The body is plain source text kept as a single String.
     */
    String getBody();

    void setBody(String body);

    @Override
    String getCustomModifierCode();

    @Override
    void setCustomModifierCode(String customModifierCode);

    /**
     * The return modifier and the return type are separate properties, each with its own setter.
     */
    @Override
    ReturnModificatorEnum getReturnModificator();

    @Override
    void setReturnModificator(ReturnModificatorEnum returnRef);

    @Override
    String getReturnType();

    @Override
    void setReturnType(String returningTypeCode);

    boolean isStaticFunction();

    void setStaticFunction(boolean staticFunction);

    /**
     * The unit text and the useUnits flag are declared together by a parent interface and are only
     * re-declared here.
     */
    @Override
    String getUnit();

    @Override
    void setUnit(String unit);

    @Override
    boolean isUseUnits();

    @Override
    void setUseUnits(boolean useUnits);




}
