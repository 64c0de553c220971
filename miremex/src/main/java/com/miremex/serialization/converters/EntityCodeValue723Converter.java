/*
 * For models older than ALP_VERSION_724, visits each parameter value of each embedded object in
 * each active object class. Only string code values are examined, and extractClassName pulls the
 * class name out of a "new X()" call. A value whose class name does not resolve to a class in the
 * model is left unchanged.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.EntityCodeValue;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts string parameter values of embedded objects written as a constructor call
 * "new XYZ()" into an EntityCodeValue: "new Agent()" becomes a plain EntityCodeValue,
 * and a class XYZ found in the model becomes an EntityCodeValue referencing it.
 */
public class EntityCodeValue723Converter implements IOldModelConverter
{
	/**
	 * Matches the whole text of a no-argument constructor call: optional whitespace, "new", a
	 * dotted identifier, then empty parentheses. Group 1 is the class name and keeps any inner
	 * whitespace, so "new a . B ( )" yields "a . B". Text with arguments, such as "new Foo(1)",
	 * does not match.
	 */
	private static Pattern constructorCallPattern = Pattern.compile("\\s*new\\s+(\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*(?:\\s*\\.\\s*\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*)*)\\s*\\(\\s*\\)\\s*");

	@Override
	public void process(Model model, ALPVersion oldVersion, AppVersion conversionContext, List<ImportLogEntry> log)
	{
		// Models saved at or after ALP_VERSION_724 are skipped.
		if (oldVersion.compareTo(ALPVersion.ALP_VERSION_724) >= 0)
			return;
		
		for (ActiveObjectClass aoc : model.getActiveObjectClasses())
		{
			for (EmbeddedObject eo : aoc.getEmbeddedObjects())
			{
				for (OMParamNameValue pnv : eo.getParamNameValues())
				{
					if (pnv.getValue() instanceof IStringCodeValue)
					{						
						String code = pnv.getValue().getCode();
						String className = extractClassName(code);
						// Putting the literal first keeps this comparison false when
						// extractClassName returned null.
						if ("Agent".equals(className))
						{
							pnv.setValue(new EntityCodeValue());
						}
						else
						{
							ActiveObjectClass aocFromModel = ModelUtilities.getAocByName(className, model);
							if (aocFromModel != null)
							{
								EntityCodeValue entityCodeValue = new EntityCodeValue();
								// The new value's own embedded object receives a reference to the
								// class found in the model, instead of holding the constructor
								// text.
								entityCodeValue.getEntityEmbeddedObject().setAocReference(new ClassReference(aocFromModel));							
								pnv.setValue(entityCodeValue);
							}
						}
					}
				}
			}
		}		
	}
	
	static String extractClassName(String code)
	{
		Matcher m = constructorCallPattern.matcher(code);
		// matches() requires the whole string to fit the pattern, so text like "x = new Foo()"
		// gives null.
		return m.matches() ? m.group(1) : null;
	}
}
