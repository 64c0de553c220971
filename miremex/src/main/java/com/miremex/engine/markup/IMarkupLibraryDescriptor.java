/*
 * A marker interface with no members, so implementers share only the type.
 */
package com.miremex.engine.markup;

public interface IMarkupLibraryDescriptor {

}
