/*
 * A density map whose colors are chosen by the outer PedGround: getCustomColor passes each
 * density, together with this map, to PedGround.access$300, and database logging is reported off
 * for every type.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

import java.awt.Color;

final class PedGround$2 extends PedDensityMap {


	@MireMexInternalCodegenAPI 
	private static final long serialVersionUID = 621498615801468085L;

	private PedGround $that;


	PedGround$2(PedGround outer, @MireMexInternalCodegenAPI Engine __engine, Agent __owner, @MireMexInternalCodegenAPI AgentList<?> __population) {
		// The population argument is dropped; null is passed to the superclass.
		super(__engine, __owner, null);
		$that=outer;
	}

	@MireMexInternalCodegenAPI
	public final boolean isLoggingToDB(LoggingType dbType) {
		return false;
	}

	@Override
	public final Color getCustomColor(double density) {
		return PedGround.access$300($that, this, density);
	}




}
