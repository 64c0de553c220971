/*
 * Turns a JDOM element into a JavaClass. Attributes are read by
 * ActiveObjectClassSerializationUtil, the optional Text child has railyard package references
 * rewritten to rail, and the rewritten source is scanned to set the class type.
 */
package com.miremex.serialization;

import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.JavaTypeEnum;
import com.miremex.objectmodel.elements.util.JavaClassTypeScanner;

import java.util.regex.Pattern;

import org.jdom.Element;

public class JavaClassSerializationUtil {
	
	private static final Pattern railyardPackagePattern = Pattern.compile(Pattern.quote("com.miremex.libraries.railyard."));
	
	private JavaClassSerializationUtil() {}
		
	public static JavaClass processJavaClassElement(Element javaClassElement) {
		if (javaClassElement == null)
			throw new IllegalArgumentException("Arguments must be not null");

		JavaClass jc = new JavaClass();
		ActiveObjectClassSerializationUtil.parseAMEAttributes(jc, javaClassElement);
		String text = javaClassElement.getChildText("Text");
		if (text != null) {
			// Pattern.quote makes the dots literal, so "com.miremex.libraries.railyard.Track"
			// becomes "com.miremex.libraries.rail.Track".
			String fixedText = railyardPackagePattern.matcher(text).replaceAll("com.miremex.libraries.rail.");
			jc.setText(fixedText);
			JavaTypeEnum classType = JavaClassTypeScanner.getType(fixedText);
        	// If no type is recognised, the type stays unset and only a stderr message is printed.
        	if (classType != null) {
        		jc.setType(classType);
        	}
        	else {
        		System.err.println("JavaClassSerializationUtil.processJavaClassElement(): couldnot parse java class type");
        	}
		}
		return jc;
	}
}
