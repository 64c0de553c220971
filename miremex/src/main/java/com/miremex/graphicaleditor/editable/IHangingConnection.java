package com.miremex.graphicaleditor.editable;

/**
 * A connection whose ends can be flagged as hanging.
 */
public interface IHangingConnection extends Connection
{
	
	public boolean isSourceHanging();
	public boolean isTargetHanging();
	public boolean isHanging();
	
	/**
	 * 
	 * @param on whether the connection is hanging
	 */
	
	public void setHanging(boolean on);
}
