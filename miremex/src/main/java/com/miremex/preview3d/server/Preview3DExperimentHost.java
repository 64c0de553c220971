/*
 * Serves as the experiment host for the 3D preview, where the display always shows a single
 * presentable at a fixed full-window view. On the first request it builds a navigation point
 * centred at the origin and sized to the experiment window, disables back navigation and moves the
 * frame producer there. After that the same point is returned. setFrameProducer and setPresentable
 * must be called before the first getCurrentNavigationPoint, because both values are read at that
 * moment.
 */
package com.miremex.preview3d.server;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.FakeExperimentHost;
import com.miremex.engine.Presentable;
import com.miremex.engine.gui.NavigationPoint;
import com.miremex.engine.gui.SVGFrameProducer;
import com.miremex.engine.presentation.INavigationPoint;

public class Preview3DExperimentHost extends FakeExperimentHost {

	private SVGFrameProducer frameProducer;
	private Presentable presentable;
	private NavigationPoint navigationPoint;

	private Engine engine;

	public Preview3DExperimentHost(Engine engine) {
		super(engine);
		this.engine = engine;
	}

	@Override
	public INavigationPoint getCurrentNavigationPoint() {
		// The point is built once, so a presentable set after the first call is not picked up by
		// later calls.
		if(this.navigationPoint == null) {
			double centerX = 0;
			double centerY = 0;
			double width = engine.getExperiment().getWindowWidth();
			double height = engine.getExperiment().getWindowHeight();
			// The name stays an empty string for a non-Agent presentable and becomes null when no
			// presentable is set.
			String name = "";
			if(presentable == null)
				name = null;
			else if(presentable instanceof Agent)
				name = ((Agent)presentable).getName();
			this.navigationPoint = new NavigationPoint(presentable, centerX, centerY, width, height, false, name);
			// frameProducer is used directly here, so a null producer at this point throws.
			this.frameProducer.setBackEnabled(false);
			this.frameProducer.navigateTo(this.navigationPoint);
		}
		return this.navigationPoint;
	}

	@Override
	public SVGFrameProducer getFrameProducer() {
		return frameProducer;
	}

	public void setFrameProducer(SVGFrameProducer frameProducer) {
		this.frameProducer = frameProducer;
	}

	public void setPresentable(Presentable presentable) {
		this.presentable = presentable;
	}

	public Presentable getPresentable() {
		return presentable;
	}

	@Override
	public boolean has3D() {
		return true;
	}
}
