/*
 * Migrates material handling transporter blocks in models saved from version 802 up to, but not
 * including, 853. process first filters by version. It then walks every embedded object of every
 * active object class whose type lives in the com.miremex.libraries.material_handling package, and
 * picks a pair of parameter names from the block's element name. migrateHomeLocationPolicy then
 * rewrites the moving policy parameter, and sometimes adds a return policy parameter, on that
 * embedded object.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.List;

/**
 * Converts the moving and return policies of material handling transporter blocks
 * to the "return to nearest home" policy.
 */
public class TransporterHomeLocation853Converter implements IOldModelConverter {
	@Override
	public void process(Model model, ALPVersion version, AppVersion uiState, List<ImportLogEntry> importLog) {

		// Only versions from 802 up to but not including 853 are converted; a model at 853 or
		// later, or older than 802, is returned unchanged.
		if(version.compareTo(ALPVersion.ALP_VERSION_802) < 0 || version.compareTo(ALPVersion.ALP_VERSION_853) >= 0) {
			return;
		}

		model.getActiveObjectClasses().stream()
		     .flatMap(aoc -> aoc.getEmbeddedObjects().stream())
		     .filter(ref -> ref.getAocReference().getPackageName()
		                       .equals("com.miremex.libraries.material_handling"))
		     .forEach(eo -> {
			     // The two block types keep the same pair of policies under different parameter
			     // names; embedded objects with any other element name fall through the switch
			     // untouched.
			     switch(eo.getAocReference().getElementName()) {
				     case "ReleaseTransporter":
					     migrateHomeLocationPolicy(eo, "movingPolicy", "returnPolicy");
					     break;
				     case "MoveByTransporter":
					     migrateHomeLocationPolicy(eo, "releaseMovingPolicy", "releaseReturnPolicy");
					     break;
			     }
		     });
	}

	/**
	 * Every old moving policy except the ones tested below is left as it is. A missing parameter
	 * is added, and an empty value or the if-no-other-tasks value becomes the nearest-home policy.
	 * The unconditional return-to-home value also becomes the nearest-home policy, and a return
	 * policy parameter is added.
	 */
	private void migrateHomeLocationPolicy(EmbeddedObject eo, String movingPolicyName,
	                                              String returnPolicyName) {
		ParamNameValue movingPolicyParam = ModelUtilities.findParamNameValueByName(eo, movingPolicyName);
		if(movingPolicyParam == null) {
			// The new parameter is appended to the list and the list is handed back through
			// setParamNameValues, so the change also passes through the setter.
			List<OMParamNameValue> paramNameValues = eo.getParamNameValues();
			paramNameValues.add(new ParamNameValue(movingPolicyName,
			                                       new CodeValue("self.MP_RETURNS_TO_NEAREST_HOME"),
			                                       null));
			eo.setParamNameValues(paramNameValues);
			return;
		}

		// The empty check comes first, so the getCode comparisons below run only for values that
		// isEmpty rejects.
		if(ModelUtilities.isEmpty(movingPolicyParam.getValue())) {
			movingPolicyParam.setValue(new CodeValue("self.MP_RETURNS_TO_NEAREST_HOME"));
		}
		else if(movingPolicyParam.getValue()
		                         .getCode()
		                         .equals("self.MP_RETURNS_TO_HOME_IF_NO_OTHER_TASKS"))
		{
			movingPolicyParam.setValue(new CodeValue("self.MP_RETURNS_TO_NEAREST_HOME"));
		}
		else if(movingPolicyParam.getValue() // old home location policy is enabled
		                         .getCode()
		                         .equals("self.MP_RETURNS_TO_HOME"))
		{
			// Only this old value gains the extra return policy parameter, set to
			// self.RP_EACH_TIME; the if-no-other-tasks case above gets the nearest-home policy
			// alone.
			movingPolicyParam.setValue(new CodeValue("self.MP_RETURNS_TO_NEAREST_HOME"));

			List<OMParamNameValue> paramNameValues = eo.getParamNameValues();
			paramNameValues.add(new ParamNameValue(returnPolicyName,
			                                       new CodeValue("self.RP_EACH_TIME"),
			                                       null));
			eo.setParamNameValues(paramNameValues);
		}
	}
}
