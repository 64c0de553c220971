/*
 * An empty class with no fields or methods, carrying only the codegen annotation.
 */
package com.miremex.libraries.enterprise;

import com.miremex.engine.MireMexInternalCodegenAPI;

@MireMexInternalCodegenAPI
public class HyperArrays {
}
