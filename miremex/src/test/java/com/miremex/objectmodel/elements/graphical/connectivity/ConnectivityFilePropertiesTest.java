package com.miremex.objectmodel.elements.graphical.connectivity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.DependencyInjector;
import com.miremex.objectmodel.commands.IDatabaseCommandsFactoryRegistry;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.miremex.objectmodel.support.indication.checking.CheckerManager;
import com.miremex.objectmodel.support.indication.checking.PropertyProblem;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Excel and text files' properties are read and changed under the names the model's checkers
 * and related commands use.
 */
class ConnectivityFilePropertiesTest {

	/**
	 * An Excel file without its file, not read at startup, is warned of (the check read a property
	 * the file did not have); a text file set to a URL is read from it (the mode follows the type).
	 */
	@Test
	void anExcelFileWithoutItsFileIsWarnedOfAndATextFileOfAUrlIsRead() {
		ActiveObjectClass main = new ActiveObjectClass("Main");
		ExcelFile excel = new ExcelFile();
		excel.setName("excel");
		main.addModelElement(excel);
		PropertyProblem[] problems = new CheckerManager().getChecker(ExcelFile.class).validate(excel);
		assertEquals(List.of("EXCEL_RESOURCE_PROP " + IndicatorTypeEnum.WARNING),
				Arrays.stream(problems).map(p -> p.getProperty() + " " + p.getType()).toList());

		// as the program binds the commands of database elements' properties (here none)
		DependencyInjector.bind(IDatabaseCommandsFactoryRegistry.class, () -> propertyName -> null);
		TextFile text = new TextFile();
		text.setMode(FileModeEnum.WRITE);
		PropertyChangeCommandFactory.createCommand(text, "Text File Type", TextFileTypeEnum.URL).execute();
		assertEquals(TextFileTypeEnum.URL, text.getType());
		assertEquals(FileModeEnum.READ, text.getMode());
	}
}
