/*
 * Direction of a bridge: forward, backward or none.
 */
package com.miremex.engine.markup;

public
enum BridgeDirection {
	FORWARD,

	BACKWARD,

	NONE
}
