/*
 * Marker interface for descriptors that IDescriptorFactory can build; it declares no members of
 * its own.
 */
package com.miremex.engine.markup.descriptors;

import com.miremex.engine.markup.IMarkupLibraryDescriptor;

public interface IDescriptor extends IMarkupLibraryDescriptor {
}
