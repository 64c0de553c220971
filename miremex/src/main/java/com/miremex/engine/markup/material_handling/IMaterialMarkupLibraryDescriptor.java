/*
 * Base contract for material-handling descriptors; the markup accessors default to throwing
 * UnsupportedOperationException, so implementations linked to a markup element must override both.
 */
package com.miremex.engine.markup.material_handling;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.IMarkupLibraryDescriptor;

public interface IMaterialMarkupLibraryDescriptor extends IMarkupLibraryDescriptor {

    @MireMexInternalAPI
    default void setMarkup(AbstractMarkup markup) {
        throw new UnsupportedOperationException("setMarkup");
    }

    @MireMexInternalAPI
    default AbstractMarkup getMarkup() {
        throw new UnsupportedOperationException("getMarkup");
    }
}
