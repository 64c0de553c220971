package com.miremex.libraries.enterprise;

import com.miremex.engine.Agent;
import com.miremex.engine.Utilities;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeRectangle;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * A unit of an object from the MireMex class library, which can be <i>seized</i> by other
 * objects from the class library. The most common example of such a unit is a <i>resource
 * unit</i> in a process model.
 * <p>
 * This class is intended to equip its instances additionally with graphical attributes that may be used in the 
 * animation to manifest the busy/idle state of such a resource unit. This is achieved by associating with an 
 * instance two shapes - a <i>basic</i> and <i>other</i> shape, 
 * to be shown when the instance is respectively idle and busy.
 * <p>
 * It also keeps home location data for units of a NetworkResourcePool.
 */
public class ResourceUnit extends AnimatableItem {
	
	/**
	 * Returns the pool this unit belongs to.
	 * @return the owning pool
	 */
	public Agent getResourcePool() {
		return pool;
	}
	
	/**
	 * Gets the current state of this unit - busy or not
	 * @return true if this unit is busy
	 */
	public boolean isBusy() {
		return busy;
	}

	/**
	 * Returns the average utilization of this resource unit since last stats-reset (or since the initialization).
	 * To obtain non-zero results, you should call this method after the simulation runs for some time.
	 * Remember to call {@link #resetStats()} to reset statistics if warm-up period is used.
	 * 
	 * @return the value of utilization, from 0 to 1
	 */
	public double getUtilization() {
		double t = pool.time();
		double dt = t - timeLastUpdate;
		// A busy period still running counts up to now. Example: stats started at 0, 30 busy by
		// time 80, busy since 80, now 100 gives (30+20)/100 = 0.5.
		double tbusy = totalBusyTime + (busy ? dt : 0); 
		// zidz covers a zero-length window, such as the moment of resetStats().
		return Utilities.zidz(tbusy, t - timeStartStatistics);
	}
	
	/**
	 * Resets the statistics of this resource unit (e.g. after the warm-up period).
	 * <br>Sets time of the statistics-start to the current time.
	 * <br>Sets totalBusyTime to 0.
	 */
	public void resetStats() {
		timeStartStatistics = pool.time();
		totalBusyTime = 0;
		// Moving timeLastUpdate drops busy time from before the reset. The busy flag is kept, so a
		// running busy period counts from now.
		timeLastUpdate = timeStartStatistics;
	}
	
	/**
	 * Returns the string representation of this resource unit.
	 * @return a string describing the unit
	 */
	@Override
	public String toString() {
		return Messages.format(Messages.RESOURCE_UNIT_TOSTR, pool.getFullName(),
				busy ? Messages.get(Messages.RESOURCE_UNIT_TOSTR_BUSY) : Messages.get(Messages.RESOURCE_UNIT_TOSTR_IDLE),
				Utilities.format(getUtilization()));
	}

	public void setNetworkHomeLocation(ShapeRectangle home){
		networkData.home = home;
	}
	public ShapeRectangle getNetworkHomeLocation(){
		return networkData.home;
	}

	/**
	 * Sets the object attached to this unit.
	 * 
	 * To be used with NetworkResourcePool only.
	 *
	 * @param e the attached entity
	 */
	public void setNetworkAttached(Entity e){
		networkData.attachedTo = e;
	}

	/**
	 * Returns true if this unit is attached to an object.
	 * 
	 * To be used with NetworkResourcePool only.
	 * 
	 * @return true if an object is attached
	 */
	public boolean isNetworkAttached(){
		// The unit counts as attached exactly when attachedTo is non-null.
		if(networkData.attachedTo != null)
			return true;
		
		return false;
	}
	
	/**
	 * Allows to set home position for this resource unit.
	 * Unlike setNetworkHomeLocation() allows to set arbitrary position instead of a specific
	 * shape location.
	 *
	 * To be used with NetworkResourcePool only.
	 * 
	 * @param x
	 * @param y
	 */
	public void setNetworkHomePosition(double x, double y){
		// z defaults to 0.
		setNetworkHomePosition(x, y, 0);
	}

	/**
	 * Allows to set home position for this resource unit.
	 * Unlike setNetworkHomeLocation() allows to set arbitrary position instead of a specific
	 * shape location.
	 *
	 * To be used with NetworkResourcePool only.
	 * 
	 * @param x
	 * @param y
	 * @param z
	 */
	public void setNetworkHomePosition(double x, double y, double z){
		networkData.x = x;
		networkData.y = y;
		networkData.z = z;
	}
	
	public double getNetworkHomeX() {
		return networkData.x;
	}

	public double getNetworkHomeY() {
		return networkData.y;
	}

	public double getNetworkHomeZ() {
		return networkData.z;
	}

	/**
	 * Sets the pool to which the unit belongs and resets the unit's state and statistics.
	 * 
	 * @param pool the owning pool
	 */
	void setResourcePool(Agent pool) {
		// The pool is type-checked before it is stored.
		if (!(pool instanceof ResourcePool) && !(pool instanceof NetworkResourcePool))
			pool.error("A resource unit can only belong to a ResourcePool or NetworkResourcePool object");
		this.pool = pool;
		// Reassigning a pool always restarts the unit as idle, with statistics starting at the
		// pool's current time.
		this.busy = false;
		this.timeStartStatistics = pool.time();
		this.totalBusyTime = 0;
		this.timeLastUpdate = timeStartStatistics;
	}
	
	/**
	 * Sets the new busy-state of the unit.
	 * 
	 * Selects between the <i>basic</i> and <i>other</i> shape
	 * objects, and updates internal statistics of this unit.
	 * <br>
	 * If a transition between busy & idle states occurs, i.e. if the value of
	 * <i>yes</i> is different from the current value of the state, and
	 * the <i>shape</i> is not equal to the <i>otherShape</i>, this method
	 * swaps the two.
	 * 
	 * This method should be invoked only from ResourcePool and NetworkResourcePool classes, when this object gets
	 * busy or idle.
	 * 
	 * @param yes the new busy-state
	 * @see #isBusy()
	 */
	void setBusy(boolean yes) {
		double t = pool.time();
		// The old state is read before it is overwritten, so busy time since the last update is
		// added only if the unit was busy.
		if(busy){
			totalBusyTime += t - timeLastUpdate;
		}
		timeLastUpdate = t;

		// Swapping only on a real transition keeps the idle shape in shape and the busy shape in
		// otherShape while idle, and the reverse while busy. When both are the same object, there
		// is nothing to swap.
		if (yes != busy && shape != otherShape) {
			Shape sh = shape;
			shape = otherShape;
			otherShape = sh;
		}
		
		busy = yes;
	}

	/**
	 * Sets the shape object of this unit. 
	 * Automatically sets the <i>otherShape</i> of this unit, if the latter
	 * hasn't been set yet.
	 * 
	 * For network resource units also makes them appear.
	 * 
	 * @param shape the new shape
	 */
	@Override
	public void setShape(Shape shape) {
		// make the unit appear when it gets its first shape
		if ((this.shape == null || otherShape == null) && shape != null){
			if (networkData != null && networkData.network != null)
				networkData.network.ensureNetworkItemIsShown(this);
			if (animator != null)
				animator.ensureItemIsShown(this);
		}
		// While busy, the idle shape sits in otherShape, so the new shape goes there. It is shown
		// directly only if nothing is shown yet.
		if(busy){
			setOtherShape(shape);
			if(this.shape == null){
				super.setShape(shape);
			}
		}
		else{
			super.setShape(shape);
			// With no busy shape set, the same shape is used for both states, which disables the
			// swap in setBusy.
			if(otherShape == null)
				setOtherShape(shape);
		}
	}

	/**
	 * Sets the shape to be swapped with the current one on busy-state changes.
	 * The shape is removed from its group and positioned at the origin.
	 * 
	 * @param otherShape the other shape
	 */
	void setOtherShape(Shape otherShape) {
		this.otherShape = otherShape;
		if(otherShape != null)
		{
		    UtilsInternal_xjal.removeFromGroup_xjal(otherShape);
			otherShape.setPos(0, 0);
		}
	}
	
	/**
	 * Returns the other shape object of this unit.
	 * @return the shape swapped in on busy-state changes
	 */
	Shape getOtherShape() {
		return otherShape;
	}

	/**
	 * Draws the unit, at its network home position if it is shown there.
	 * 
	 */
	@Override
	protected void draw(Panel panel, Graphics2D g, AffineTransform xform, double x, double y, double angle, boolean publicOnly) {
		// A network home x of positive infinity keeps the passed coordinates. Only x and y are
		// replaced, and the angle is passed through.
		if (networkData != null && networkData.shownStatic && networkData.location==networkData.home && networkData.x!=Double.POSITIVE_INFINITY){
			// home-shown;
			x = networkData.x;
			y = networkData.y;
		}
		super.draw(panel, g, xform, x, y, angle, publicOnly);
	}
	
	/**
	 * This is protected so ResourceUnitAggregated can assign it directly.
	 */
	protected Agent pool;
	
	private static final long serialVersionUID = -3230013263226582187L;

	/**
	 * Will be shown instead of <i>shape</i> every time the object becomes busy
	 */
	private Shape otherShape;

	/**
	 * Whether this unit is currently busy.
	 */
	private boolean busy;

	/**
	 * Time of the statistics-start.
	 */
	private double timeStartStatistics;

	/**
	 * Time of last state change.
	 */
	private double timeLastUpdate;

	/**
	 * Total time of being busy from timeStartStatistics to timeLastUpdate.
	 */
	private double totalBusyTime;	
}
