/*
 * Per-agent extension that links an item to a crane, a route priority and an optional shuttle that
 * carries it. While a shuttle is set, updatePosition maps a local offset through the shuttle into
 * outermost-space coordinates. Without a shuttle, it lets a MoveByCrane block place the agent, or
 * falls back to the default. liftItem and lowerItem suspend and resume the agent's task in that
 * block.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.ExtEntity;
import com.miremex.engine.ExtEntityDelegate;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.markup.Crane;
import com.miremex.engine.markup.JibCrane;

public class CraneItemExtension extends ExtEntityDelegate<ExtEntity> {
	private static final long serialVersionUID = 1L;

	private Crane crane;
	private CraneUtils.Priority route;
	/**
	 * localPosition is the item's offset in the shuttle's frame; worldPosition is reused on every
	 * update to receive the transformed location and rotation.
	 */
	private Position localPosition = new Position();
	private Position worldPosition = new Position();
	@MireMexCustomSerialization
	private transient Shuttle_xjal shuttle;

	CraneItemExtension(Agent owner) {
		super(owner);
	}

	public Class<ExtEntity> extClass() {
		return ExtEntity.class;
	}

	Crane getCrane() {
		return crane;
	}

	void setCrane(Crane crane) {
		this.crane = crane;
	}

	Shuttle_xjal getShuttle() {
		return shuttle;
	}

	void setShuttle(Shuttle_xjal shuttle) {
		this.shuttle = shuttle;
		if (shuttle != null) {
			// Hangs the item below the shuttle by the agent's height converted from meters to
			// pixels. For example, a 2 m tall agent gets z = -toPixels(2). A null shuttle leaves
			// the old offset unchanged.
			localPosition.setLocation(0, 0, -shuttle.toPixels(getAgent().getHeight(), AgentConstants.METER));
		}
	}

	void attachToShuttlePoint(Shuttle_xjal shuttle, Point point) {
		this.shuttle = shuttle;
		localPosition.setLocation(point);
	}

	void attachToShuttlePosition(Shuttle_xjal shuttle, Position position) {
		this.shuttle = shuttle;
		localPosition.setLocation(position);
	}

	void detachShuttle() {
		this.shuttle = null;
	}

	CraneUtils.Priority getRoute() {
		return route;
	}

	void setRoute(CraneUtils.Priority route) {
		this.route = route;
	}

	void liftItem() {
		Agent agent = getAgent();
		FlowchartBlock block = agent.currentBlock();
		// Only an agent whose current block is MoveByCrane is affected; otherwise this call does
		// nothing.
		if (block instanceof MoveByCrane) {
			((MoveByCrane) block).suspendTask(agent);
		}
	}

	void lowerItem() {
		Agent agent = getAgent();
		FlowchartBlock block = agent.currentBlock();
		if (block instanceof MoveByCrane) {
			((MoveByCrane) block).resumeTask(agent);
		}
	}

	@Override
	public void updatePosition() {
		if (shuttle != null) {
			Point coords = shuttle.transformToOutermostSpace(localPosition, worldPosition);
			Agent agent = getAgent();
			agent.setXYZ(coords);
			// The transformed rotation is applied only for jib cranes; with other crane types the
			// agent keeps its own rotation.
			if (crane instanceof JibCrane) {
				agent.setRotation(worldPosition.rotation);
			}
		} else {
			FlowchartBlock block = currentBlock();
			if (block instanceof MoveByCrane) {
				((MoveByCrane) block).updatePosition(getAgent());
			} else {
				super.updatePosition();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	static CraneItemExtension of(Agent agent) {
		return agent.<CraneItemExtension>ext(CraneItemExtension.class);
	}

	static CraneItemExtension tryOf(Agent agent) {
		return agent.<CraneItemExtension>tryExt(CraneItemExtension.class);
	}

	static {
		// The static initializer registers the factory when the class loads, so of and tryOf can
		// then obtain the extension for an agent.
		com.miremex.engine.AgentExtensionFactory.register(CraneItemExtension.class, new com.miremex.engine.AgentExtensionFactory<CraneItemExtension>() {
			@Override
			public CraneItemExtension create(Agent agent) {
				return new CraneItemExtension(agent);
			}
		});
	}
}
