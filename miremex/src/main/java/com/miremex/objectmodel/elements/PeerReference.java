package com.miremex.objectmodel.elements;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention keeps the annotation readable by reflection. It can be placed only on methods.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface PeerReference
{
	Type value();

	// Tells how the reference a getter returns is owned and cleaned up.
	enum Type
	{
		EXPLICIT, //element field keeps reference and it is the only one reference (or DataIntegrityHelper can not fix possible unbalance)
		CALCULATED_ALIEN, //can be removed by its owner if no other parent is specified
		CALCULATED_OWN, //will be removed from owner
		COMPLEX_MANAGEMENT //properties are referenced by arbitrary parent and managed by himself (OMProjectReference and OMLibraryReference)
	}
}
