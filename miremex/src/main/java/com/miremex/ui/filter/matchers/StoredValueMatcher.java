package com.miremex.ui.filter.matchers;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.filter.ITypeMatcher;
import com.miremex.util.MireMexReflections;

import java.util.Set;

/**
 * Matches plain variables and static parameters whose type corresponds to one of the given type names
 */
public class StoredValueMatcher implements ITypeMatcher {

	public static StoredValueMatcher instance;
	
	private StoredValueMatcher() {}

	public static StoredValueMatcher getInstance() {
		if (instance == null) {
			instance = new StoredValueMatcher();
		}		
		return instance;
	}
	
	
	/**
	 * Names of each primitive type together with its wrapper type names.
	 */
	private static final String[][] PRIMITIVE_NAMES = new String[][] {
			{"boolean", "Boolean", "java.lang.Boolean"},
			{"byte", "Byte", "java.lang.Byte"},
			{"short", "Short", "java.lang.Short"},
			{"char", "Character", "java.lang.Character"},
			{"int", "Integer", "java.lang.Integer"},
			{"long", "Long", "java.lang.Long"},
			{"float", "Float", "java.lang.Float"},
			{"double", "Double", "java.lang.Double"},
	};

	/**
	 * true if given name is one of the names of a primitive in {@link #PRIMITIVE_NAMES}
	 * and filterParameters contains any name of the same primitive
	 */
	private static boolean isPrimitiveType(String name, Set<String> filterParameters) {
		// For example, name "int" with filter parameters containing "java.lang.Integer" gives
		// true, and so does name "Integer" with "int". Names from different rows never match each
		// other.
		for (String[] primitives : PRIMITIVE_NAMES) {
			boolean foundName = false, foundMatchParameters = false;
			for (String primitive : primitives) {
				foundName |= primitive.equals(name);
				foundMatchParameters |= filterParameters.contains(primitive);
			}

			if (foundName && foundMatchParameters) {
				return true;
			}
		}

		return false;
	}	
	 
	@Override
	public boolean isMatches(OMAbstractModelElement element, Set<String> typeNames) {
		// Only plain variables and static parameters are considered; parameters with any other
		// modificator never match.
		if (!( (element instanceof OMPlainVariable) ||
				((element instanceof OMParameter) &&
				(((OMParameter)element).getModificator() == ModificatorEnum.STATIC))
			))
		{
			return false;
		}
		
		String fieldType = null;
		if (element instanceof OMPlainVariable) {
			fieldType = ((OMPlainVariable) element).getType();
		}
		if (element instanceof OMParameter) {
			OMParameter parameter = (OMParameter)element;
			fieldType = ModelUtilities.getGeneratedType(parameter);
		}
		
		// A primitive or wrapper type matches by its row in PRIMITIVE_NAMES.
		if (isPrimitiveType(fieldType, typeNames)) {
			return true;
		}

		// When the field type names an agent class, a listed name equal to it or to one of its parents matches.
		OMActiveObjectClass equalElement = ModelUtilities.getAocByName(fieldType, element);
		if (equalElement != null) {
			if (typeNames.contains(fieldType)) {
				return true;
			}
			for (String clazz : typeNames) {
				if (isAocOrSubclass(equalElement, clazz)) {
					return true;
				}
			}
		}

		// the field type may inherit from one of the known classes listed in typeNames
		for (String clazz : typeNames) {
			// isInherited compares only classes registered by MireMexReflections, or identical
			// names.
			if (MireMexReflections.getInstance().isInherited(clazz, fieldType)) {
				return true;
			} 
		}

		return false;
	}

	/**
	 * @return true if {@code parameter} is "Agent" or names a class that {@code candidate} is a subclass of;
	 * otherwise false
	 */
	private static boolean isAocOrSubclass(OMActiveObjectClass candidate, String parameter) {
		if (parameter.equals("Agent")) {
			return true;
		}
		
		// look for the named class and check whether 'candidate' is its subclass
		OMActiveObjectClass parentAocClass = ModelUtilities.getAocByName(parameter, candidate);
		if (ModelUtilities.isSubclassOf(candidate, parentAocClass)) {
			return true;
		} 
	
		return false;
	}

	
}
