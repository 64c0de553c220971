/*
 * Checks the USD model and USD path of elements implementing IUsdModelElement, ignoring which
 * property changed. Each field is validated only when non-blank, and each failure adds its own
 * ERROR problem, so an element reports zero, one or two problems.
 */
package com.miremex.objectmodel.support.indication.checking;

import com.miremex.engine.omniverse_connector.OmniverseHelper;
import com.miremex.objectmodel.elements.IUsdModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.miremex.ui.bd;

import java.util.ArrayList;
import java.util.List;

public class UsdPropertiesChecker implements AMEChecker {

	@Override
	public PropertyProblem[] validate(OMAbstractModelElement subject, String propertyName) {
		return validate(subject);
	}
	
	@Override
	public PropertyProblem[] validate(OMAbstractModelElement subject) {
		if (!(subject instanceof IUsdModelElement)) {
			return new PropertyProblem[0];
		}
		
		List<PropertyProblem> problems = new ArrayList<>();
		IUsdModelElement usdElement = (IUsdModelElement) subject;
		
		String usdModel = usdElement.getUsdProperties().getUsdModel();
		if (usdModel != null && !usdModel.isBlank()) {
			// Model path validity depends on whether the model's Omniverse connector is a live
			// session connection, looked up only when a model is set.
			boolean isLiveSession = ModelUtilities.isOmniverseLiveSessionConnection(ModelUtilities.getModelOmniverseConnector(subject.getModel()));
			if (!OmniverseHelper.isValidPath(usdModel, isLiveSession)) {
				problems.add(new PropertyProblem(subject, "Usd Model", bd.gk, IndicatorTypeEnum.ERROR));
			}
		}
		
		String usdPath = usdElement.getUsdProperties().getUsdPath();
		if (usdPath != null && !usdPath.isBlank()) {
			if (!OmniverseHelper.isValidUsdPath(usdPath)) {
				problems.add(new PropertyProblem(subject, "Usd Path", bd.ec, IndicatorTypeEnum.ERROR));
			}
		}
		
		return problems.toArray(PropertyProblem[]::new);
	}

}
