/*
 * An empty class marked for internal code generation, declaring no members.
 */
package com.miremex.libraries.modules.core;

import com.miremex.engine.MireMexInternalCodegenAPI;

@MireMexInternalCodegenAPI
public class HyperArrays {
}
