/*
 * Checks how a parameter is turned into a cloud input, depending on whether its editor is a choice
 * list or a text field.
 */
package com.miremex.objectmodel.support.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.cloud.service.miremex_8_8_1.api.project.data.ModelDataTypeDto;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.graphical.variables.EditorControlEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PredefParamValue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A parameter as a cloud input: one chosen among its editor's values goes as text, the position of
 * its default among them; any other goes as the data type of its generated type.
 */
class RunConfigurationUtilsTest {

	@Test
	void aChoiceGoesAsThePositionOfItsDefaultAndAFieldAsItsType() {
		Parameter mode = new Parameter("mode");
		mode.setType("int");
		// The default is padded with spaces, yet it still matches the value 2 that belongs to Fast
		// below.
		mode.setDefaultValue(new CodeValue(" 2 "));
		mode.getParamEditor().setPredefParamValues(List.of(value("Slow", "1"), value("Fast", "2")));

		mode.getParamEditor().setEditorControlType(EditorControlEnum.COMBO);
		PreprocessedCloudInput choice = RunConfigurationUtils.preprocessParameter(mode);
		assertEquals(ModelDataTypeDto.STRING, choice.type);
		// Fast stands second in the list, so its zero-based position 1 is sent as the value and
		// its name as the readable text.
		assertEquals("1", choice.cloudValue);
		assertEquals("Fast", choice.humanReadableValue);
		assertTrue(choice.status.isOK());

		mode.getParamEditor().setEditorControlType(EditorControlEnum.TEXT_BOX);
		PreprocessedCloudInput field = RunConfigurationUtils.preprocessParameter(mode);
		// With a text box, the int parameter is sent as an integer.
		assertEquals(ModelDataTypeDto.INTEGER, field.type);
		assertTrue(field.status.isOK());
	}

	/**
	 * Builds one editor choice from a display name and its code.
	 */
	private static PredefParamValue value(String name, String code) {
		PredefParamValue value = new PredefParamValue();
		value.setName(name);
		value.setValue(new CodeValue(code));
		return value;
	}
}
