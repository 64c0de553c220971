/*
 * Contract for converters that check the source version, can rewrite a raw XML element before its
 * model element is built, and reset between runs.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.serialization.ALPVersion;
import com.miremex.ui.AppVersion;

import org.jdom.Element;

public interface IOldXMLModelConverter {
    boolean appliesTo(ALPVersion sourceVersion, AppVersion ui);

    void preprocessElement(AbstractModelElement me, Element element);

    void reset();

}
