/*
 * Immutable value bundle, set once in the constructor, that pairs a model data type and units with
 * one value in two string forms (cloudValue and humanReadableValue) and an IStatus for that value.
 */
package com.miremex.objectmodel.support.cloud;

import com.miremex.cloud.service.miremex_8_8_1.api.project.data.ModelDataTypeDto;

import org.eclipse.core.runtime.IStatus;

public class PreprocessedCloudInput {

	public final ModelDataTypeDto type;
	public final String units;
	public final String cloudValue;
	public final String humanReadableValue;
	public final IStatus status;

	public PreprocessedCloudInput(ModelDataTypeDto type, String units, String cloudValue, String humanReadable,
			IStatus status) {
		this.type = type;
		this.units = units;
		this.cloudValue = cloudValue;
		this.humanReadableValue = humanReadable;
		this.status = status;
	}

}
