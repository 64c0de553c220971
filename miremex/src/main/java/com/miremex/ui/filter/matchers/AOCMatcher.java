package com.miremex.ui.filter.matchers;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.references.ReferenceUtil;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.filter.ITypeMatcher;

import java.util.Set;

/**
 * Matches to OMEmbeddedObject if their reference class is an OMActiveObjectClass and Replicated flag is unchecked  
 */
public class AOCMatcher implements ITypeMatcher {

	public static AOCMatcher instance;
	
	private AOCMatcher() {}

	public static AOCMatcher getInstance() {
		if (instance == null) {
			instance = new AOCMatcher();
		}		
		return instance;
	}
	
	@Override
	public boolean isMatches(OMAbstractModelElement element, Set<String> typeNames) {		
		if (!(element instanceof OMEmbeddedObject)) {
			return false;
		}

		if (element.isExcludeFromBuild()) {
			// we ignore excluded elements
			return false;
		}
		
		OMEmbeddedObject eo = (OMEmbeddedObject)element;

		// Replicated embedded objects never match.
		if (eo.isReplicatedFlag()) {
			return false;
		}
						
		// A reference to class Person in package model matches "Person" or "model.Person";
		// otherwise matchesName decides.
		OMClassReference aocReference = eo.getAocReference();
		if (!ReferenceUtil.isOK((IReference) aocReference)) {
			return false;
		}

		// full name OR name fragment 
		if (typeNames.contains(aocReference.getElementName()) ||
			typeNames.contains(aocReference.getPackageName() + "." + aocReference.getElementName()) ||
			matchesName((OMActiveObjectClass) aocReference.getElement(), typeNames))
		{
			return true;
		}

		return false;
	}

	/**
	 * @return true if {@code matchParameters} contains "Agent", the name of a superclass of {@code candidate},
	 *   or a name found as a whole identifier in the implements text of {@code candidate};
	 *   otherwise returns false
	 */
	private static boolean matchesName(OMActiveObjectClass candidate, Set<String> matchParameters) {
			for (String className : matchParameters) {
				// Blank names are skipped. An empty name has length 0, so the i = j step below
				// would never move the search forward.
				if (className.isBlank()) {
					continue;
				}
				if (className.equals("Agent")) {
					return true;
				}
				
				// look for the named class and check whether 'candidate' is its subclass
				OMActiveObjectClass parentAocClass = ModelUtilities.getAocByName(className, candidate);
				// A name that resolves to an agent class is decided by subclassing alone; the
				// implements text is searched only when the name does not resolve.
				if (parentAocClass != null) {
					if (ModelUtilities.isSubclassOf(candidate, parentAocClass)) {
						return true;
					} 
				} else {
					// check if the name is present in the implements text of 'candidate'
					String codeFromDefaultJava = candidate.getImplementsText();
					if (codeFromDefaultJava == null) {
						continue;
					}
					// This is a whole-identifier search. In "MyIface, Other", "Iface" is rejected
					// because 'y' precedes it, and the search resumes after it; "Other" matches
					// because a space precedes it and it ends the text.
					int i = 0;
					do {
						i = codeFromDefaultJava.indexOf(className, i);
						if (i < 0) {
							break;
						}
						// checking if it is not just substring of the class name
						int j = i + className.length();
						if (i != 0) {
							char symbol = codeFromDefaultJava.charAt(i - 1);
							if (Character.isJavaIdentifierPart(symbol)) {
								// looks like our fragment is just a part of class name
								// continue compare from the next char
								i = j;
								continue;
							}
						}
						if (j != codeFromDefaultJava.length()) {
							char symbol = codeFromDefaultJava.charAt(j);
							if (Character.isJavaIdentifierPart(symbol)) {
								// looks like our fragment is just a part of class name
								// continue compare from the next char
								i = j;
								continue;
							}
						}
						return true;					
					} while (i >= 0);				
				}
			}		
		return false;
	}
}
