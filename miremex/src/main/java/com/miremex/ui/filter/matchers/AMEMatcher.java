package com.miremex.ui.filter.matchers;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.ui.filter.ITypeMatcher;
import com.miremex.util.MireMexReflections;

import java.util.Set;

/**
 * Matches model elements whose object model interface is an {@link IEngineClassPresenter} matched by one of the type names
 */
public class AMEMatcher implements ITypeMatcher {

	public static AMEMatcher instance = null;
	
	private AMEMatcher() {}

	public static AMEMatcher getInstance() {
		if (instance == null) {
			instance = new AMEMatcher();
		}		
		return instance;
	}
		
	@Override
	public boolean isMatches(OMAbstractModelElement element, Set<String> typeNames) {
		// The element's class is reduced to its object model interface. The element matches when
		// any type name resolves, through MireMexReflections, to a set containing that interface;
		// unknown names resolve to an empty set.
		Class<? extends OMAbstractModelElement> clazz = element.getClass();
		
		Class<?> presenterInterface = OM8.toOMInterface(clazz);		
		
		for (String type : typeNames) {
			Set<Class<? extends IEngineClassPresenter>> matchedInterfaces = getMatchedInterfaces(type);						
			if (matchedInterfaces.contains(presenterInterface)) {
				return true;
			}
		}

		return false;
	}

	private static Set<Class<? extends IEngineClassPresenter>> getMatchedInterfaces(String className) {
		return MireMexReflections.getInstance().getMatchedOmInterfaces(className);

	}
	 
}
