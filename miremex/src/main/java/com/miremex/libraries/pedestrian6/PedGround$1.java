/*
 * Adapts PedGround's tie segments to GraphPathLookup: each edge callback casts the Object edge to
 * PedGround.TieSegment and asks the outer PedGround, through its access$ helpers, for the
 * segment's length or end ties. An edge of any other type fails with ClassCastException.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.database.LoggingType;

final class PedGround$1 extends GraphPathLookup {

	

	@MireMexInternalCodegenAPI 
	private static final long serialVersionUID = 621498616878153904L;

	private PedGround $that;
	
	PedGround$1(PedGround outer, @MireMexInternalCodegenAPI Engine __engine, Agent __owner, @MireMexInternalCodegenAPI AgentList<?> __population) {
		// The population argument is not forwarded; null is passed to the superclass.
		super(__engine, __owner, null);
		$that=outer;
	}

	private double edgeLengthOf(PedGround.TieSegment seg) {
		return PedGround.access$000($that, this, seg);
	}

	private Tie edgeNode1Of(PedGround.TieSegment seg) {
		return PedGround.access$100($that, this, seg);
	}

	private Tie edgeNode2Of(PedGround.TieSegment seg) {
		return PedGround.access$200($that, this, seg);
	}

	@MireMexInternalCodegenAPI
	public final boolean isLoggingToDB(LoggingType dbType) {
		return false;
	}

	@Override
	public final double edgeLength(Object edge) {
		return edgeLengthOf((PedGround.TieSegment) edge);
	}

	@Override
	public final Object edgeNode2(Object edge) {
		return edgeNode2Of((PedGround.TieSegment) edge);
	}

	@Override
	public final Object edgeNode1(Object edge) {
		return edgeNode1Of((PedGround.TieSegment) edge);
	}


}
