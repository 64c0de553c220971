package com.xj.jdom.patch;

import org.jdom.DefaultJDOMFactory;

/**
 * The JDOM factory that the model file readers hand to their SAXBuilder. Its callers use it only
 * as the builder's factory and rely on no behaviour of their own, so it builds the same nodes as
 * JDOM's default factory.
 */
public class PatchedJDOMFactory extends DefaultJDOMFactory {
}
