/*
 * Declares a check of one field of an entity, returning a Status.
 */
package com.miremex.engine.internal.annotation.code_wizard;

import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public interface IFieldValidator<E, T> {
	Status validate (E entity, T field);

}
