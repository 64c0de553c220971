package com.miremex.views.palette;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.ui.Messages;
import com.miremex.ui.LicenseManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Class to handle the policy regarding the elements that can be shown/used inside palettes.
 * 
 */
public class PaletteElementsPolicy {

	/**
	 * Stores elements those are not allowed. 
	 */
    public static Set<Class<? extends AbstractModelElement>> NOT_ALLOWED_IN_PLE = new HashSet<Class<? extends AbstractModelElement>>();

    // add types which are not allowed in PLE
    static {
        NOT_ALLOWED_IN_PLE.add(Database.class);
    }

    /**
     * Check whether element class is allowed to show in palette.
     * @param elementClass the element class passed
     * @return whether element if allowed
     */
    public static boolean isAllowedElement(Class<? extends AbstractModelElement> elementClass) {
        // Only code 56 restricts elements. Codes 74 and 1232 allow every class, and any other code
        // throws IllegalStateException, which also escapes from checkElementAccess.
        switch (LicenseManager.getEdition()) {
            case 56: // PLE
                // Matches the exact class only, so a subclass of a listed type is still allowed.
                if (NOT_ALLOWED_IN_PLE.contains(elementClass)) return false;
                break;
            case 74:
            case 1232:
                // do nothing
                break;
            default: throw new IllegalStateException("Invalid product type");
        }
        return true;
    }

    /**
     * Checks access rights to the element class. Error message gets returned if access denied.
     * @param elementClass the element class to check
     * @return error message if element not allowed; <code>null</code> - if access granted
     */
	public static final String checkElementAccess(Class<? extends AbstractModelElement> elementClass){
		// null signals that access is granted, so callers must test for it before showing a
		// message.
		if (isAllowedElement(elementClass)) return null;
		return Messages.ElementNotAllowed;
	}

}
