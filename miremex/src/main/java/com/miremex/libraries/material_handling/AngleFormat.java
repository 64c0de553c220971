package com.miremex.libraries.material_handling;

/**
 * The range a normalized angle is given in: (-π, π] or [0, 2π).
 */
enum AngleFormat {
	FROM_PI_TO_PI,
	FROM_0_TO_2PI
}
