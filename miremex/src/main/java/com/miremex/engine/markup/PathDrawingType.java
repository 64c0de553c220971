package com.miremex.engine.markup;

 /**Specifies how path is drawn*/
public enum PathDrawingType {

	/**Draws the path as a dashed line*/
	PATH_DASHEDLINE,

	/**Draws the path as a solid line*/
	PATH_LINE,

	/**Draws the path as a road*/
	PATH_ROAD,

	/**Draws the path as number of railroad tracks*/
	PATH_RAILROAD,

	/**Draws the path as a conveyor belt*/
	PATH_CONVEYOR

}
