/*
 * Empty public class whose only content is the MireMexInternalCodegenAPI annotation.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.MireMexInternalCodegenAPI;

@MireMexInternalCodegenAPI
public class HyperArrays {
}
