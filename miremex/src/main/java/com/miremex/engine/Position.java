package com.miremex.engine;

/**
 * Class for representing the position of agents (Position) within spaces and networks.
 */
public class Position extends Point
{
	private static final long serialVersionUID = 4316108441410364051L;

	public double rotation;

	public double verticalRotation;

	/**
	 * Constructs an object with zero coordinates and rotation = 0.
	 */
	public Position()
	{
		super();
	}

	public Position(double x, double y, double z, double rotation, double verticalRotation)
	{
		super( x, y, z );
		this.rotation = rotation;
		this.verticalRotation = verticalRotation;
	}

	@MireMexCustomAliasProposal(params = { "latitude", "longitude", "rotation" })
	public Position( double latitude, double longitude, double rotation )
	{
		// Latitude and longitude go to Point's two-argument constructor; verticalRotation stays 0.
		super( latitude, longitude );
		this.rotation = rotation;
	}

	/**
	 * Constructs an object with specified location and rotation = 0.
	 *
	 * @param location Location that is copied to the new object.
	 */
	public Position(Point location)
	{
		super( location );
		// A Point that is really a Position also brings both rotations; a plain Point leaves them
		// at 0.
		if( location instanceof Position )
		{
			rotation = ((Position)location).rotation;
			this.verticalRotation = ((Position)location).verticalRotation;
		}
	}

	/**
	 * Constructs an object with specified coordinates.
	 *
	 * @param position Coordinates and rotation of the object.
	 */
	public Position(Position position)
	{
		super( position );
		this.rotation = position.rotation;
		this.verticalRotation = position.verticalRotation;
	}

	/**
	 * Constructs an object with specified location and rotation.
	 *
	 * @param location Location that is copied to the new object.
	 * @param rot Rotation.
	 * @param verticalRotation vertical rotation
	 */
	public Position(Point location, double rot, double verticalRotation)
	{
		// Position(Point) may copy rotations from the location, but the given values always
		// overwrite them.
		this( location );
		this.rotation = rot;
		this.verticalRotation = verticalRotation;
	}

	/**
	 * Sets the rotation value.
	 *
	 * @param rotation Rotation angle.
	 */
	public void setRotation(double rotation)
	{
		this.rotation = rotation;
	}

	/**
	 * Returns the rotation value.
	 *
	 * @return Rotation.
	 */
	public double getRotation()
	{
		return rotation;
	}

	/**
	 * Sets the vertical rotation value.
	 *
	 * @param verticalRotation Vertical rotation angle.
	 */
	public void setVerticalRotation(double verticalRotation)
	{
		this.verticalRotation = verticalRotation;
	}

	/**
	 * Returns the vertical rotation value.
	 *
	 * @return Vertical rotation.
	 */
	public double getVerticalRotation() { return verticalRotation; }


	/**
	 * Copies coordinates and both rotations, and returns this so calls can be chained.
	 */
	public Position setLocation( Position position )
	{
		super.setLocation( position );
		this.rotation = position.rotation;
		this.verticalRotation = position.verticalRotation;
		return this;
	}

	/**
	 * Method to set the position and rotation
	 * @param x - shape x-coordinate
	 * @param y - shape y-coordinate
	 * @param z - shape z-coordinate
	 * @param rotation - rotation
	 * @param verticalRotation vertical rotation angle
	 * @return this object
	 */
	public Position setPosition( double x, double y, double z, double rotation, double verticalRotation )
	{
		setLocation( x, y, z );
		this.rotation = rotation;
		this.verticalRotation = verticalRotation;
		return this;
	}

	@Override
	public Position clone()
	{
		return (Position) super.clone();
	}

	public Position clone( Position dst )
	{
		// With a non-null dst, that object is overwritten and returned and nothing new is made;
		// with null, a new copy is returned.
		return dst != null ? dst.setLocation( this ) : clone();
	}

	/**
	 * Method to print the location of the object
	 * @return String
	 */
	@Override
	public String toString()
	{
		return "(" + x + ", " + y + ", " + z + ", " + rotation + ", " + verticalRotation + ")";
	}
}
