package com.miremex.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renames a class in the text of a Java class: the class's name wherever it stands as a whole
 * name (declaration, constructors, references, qualified by the model's package or not). Names
 * that only contain it ("OldName2", "myOldName") are left alone.
 */
public class JavaClassNameChanger {

	public String fixBody(String packageName, String text, String oldName, String newName) {
		if (text == null || oldName.equals(newName)) {
			return text;
		}
		String qualified = Pattern.quote(packageName + "." + oldName);
		text = text.replaceAll("(?<![\\w$.])" + qualified + "(?![\\w$])",
				Matcher.quoteReplacement(packageName + "." + newName));
		return text.replaceAll("(?<![\\w$.])" + Pattern.quote(oldName) + "(?![\\w$])", Matcher.quoteReplacement(newName));
	}
}
