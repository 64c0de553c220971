/*
 * Constants for a byte-coded CAD command format: twelve command codes, a title prefix and a format
 * version, all implicitly public, static and final as interface fields.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public interface InternalCADFormat {

	byte CMD_LAYER 				= 'A';
	/**
	 * Each code is an offset from CMD_LAYER, so the codes run in order from 'A'; inserting one
	 * would renumber every later code.
	 */
	byte CMD_SET_COLOR 			= CMD_LAYER + 1;
	byte CMD_SET_WINDING 		= CMD_LAYER + 2;
	byte CMD_PATH_DRAW 			= CMD_LAYER + 3;
	byte CMD_PATH_FILL 			= CMD_LAYER + 4;
	byte CMD_MOVETO 			= CMD_LAYER + 5;
	byte CMD_LINETO 			= CMD_LAYER + 6;
	byte CMD_QUADTO 			= CMD_LAYER + 7;
	byte CMD_CUBICTO 			= CMD_LAYER + 8;
	byte CMD_CLOSE 				= CMD_LAYER + 9;
	byte CMD_END 				= CMD_LAYER + 10;
	byte CMD_NO_COLOR 			= CMD_LAYER + 11;

	String ANY_LOGIC_CAD_TITLE_PREFIX = "MireMex Internal CAD Format ver. ";
	int CURRENT_VERSION = 1;

}
