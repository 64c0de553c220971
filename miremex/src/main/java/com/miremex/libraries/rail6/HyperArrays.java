/*
 * Declares an empty, member-less class carrying the engine's internal codegen annotation.
 */
package com.miremex.libraries.rail6;

import com.miremex.engine.MireMexInternalCodegenAPI;

@MireMexInternalCodegenAPI
public class HyperArrays
{
}
