package com.miremex.libraries.enterprise;

import com.miremex.engine.Utilities;

import java.io.Serializable;

/**
 * The class represents the position of an path entity along the path including accompanying information.
 * An entity's image offered to the animator is to be located and oriented in accordance with this information.
 * 
 */

public class Position implements Serializable{

	/**
	 * The x position
	 */
	public double x;
	/**
	 * The y position
	 */
	public double y;
	/**
	 * The z position
	 */
	public double z;

	/**
	 * The angle the object should be oriented to. 0 means pointing right.
	 */
	public double angle;

	/**
	 * The angle elevation the object should be oriented to. 
	 * 0 means the object should be oriented horizontally, along the path.
	 */
	public double angleVertical;
	
	/**
	 * The output order is x, y, z, angle, angleVertical. The angles are in radians, as
	 * PathPositionLocator fills them from Math.atan2.
	 */
	@Override
	public String toString(){
		return "(" +Utilities.format(x)+", "+Utilities.format(y)+", "+Utilities.format(z)+", "+Utilities.format(angle)+ ", "+Utilities.format(angleVertical)+")";
	}
	private static final long serialVersionUID = 6921794051887358864L;
}
