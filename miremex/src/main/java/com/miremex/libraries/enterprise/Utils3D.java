/*
 * Picks one implementation when the class loads and routes every static create and check call
 * through that single instance. If all seven 3D shape classes and Utils3DImpl_xjal load, an
 * instance of that class is used; any Throwable leaves a plain Utils3D as the fallback. The
 * fallback builds 2D shapes that drop every z argument and prints the missing-libraries warning
 * only on its first creation call.
 */
package com.miremex.libraries.enterprise;

import com.miremex.engine.Locatable2D;
import com.miremex.engine.Locatable3D;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.awt.Color;

class Utils3D {

	private static final Utils3D instance;
	private boolean warning = true;
	
	static 
	{
		Utils3D impl = null;
		try
		{
			Class.forName("com.miremex.engine.presentation.Shape3DPolyLine");
			Class.forName("com.miremex.engine.presentation.Shape3DRectangle");
			Class.forName("com.miremex.engine.presentation.Shape3DLine");
			Class.forName("com.miremex.engine.presentation.Shape3DOval");
			Class.forName("com.miremex.engine.presentation.Shape3DObject");
			Class.forName("com.miremex.engine.presentation.Shape3DImage");
			Class.forName("com.miremex.engine.presentation.Shape3DText");
			Class<?> implClass = Class.forName("com.miremex.libraries.enterprise.Utils3DImpl_xjal");
			// The loaded class needs a no-argument constructor and must extend Utils3D for this
			// cast to succeed; if either fails, the catch block leaves impl null.
			impl = (Utils3D)implClass.newInstance();
		}
		catch(Throwable t) {}
		
		// The field is final and set only here, so the choice made at load time holds for the life
		// of the class.
		instance = (impl != null ? impl : new Utils3D());
	}

	private void displayWarning()
	{
		if(warning)
		{
			warning = false;
			System.err.println(Messages.get(Messages.WARNING_3D_LIBRARIES_REQUIRED_NOT_FOUND));
		}
	}
	
	static double getTopZ(Locatable2D s)
	{
		// A shape that is not 3D gives a height of 0; otherwise the result is z plus the z offset,
		// for example 2 + 1.5 = 3.5.
		if(!(s instanceof Locatable3D))return 0;
		Locatable3D l = (Locatable3D) s;
		return l.getZ() + l.getZOffset();
	}
	
	
	static ShapePolyLine create3DPolyLine(boolean ispublic, double x, double y, double z, java.awt.Color lineColor,
			java.awt.Color fillColor, int npoints, double[] dx, double[] dy, double[] dz, boolean closed,
			double zHeight, double lineWidth, LineStyle lineStyle)
	{
		return instance.invokeCreate3DPolyLine(
				 ispublic,  x,  y,  z,  lineColor, fillColor, npoints,  dx,  dy,  dz,  closed, zHeight,  lineWidth,  lineStyle);
	}
	
	ShapePolyLine invokeCreate3DPolyLine(boolean ispublic, double x, double y, double z, java.awt.Color lineColor,
			java.awt.Color fillColor, int npoints, double[] dx, double[] dy, double[] dz, boolean closed,
			double zHeight, double lineWidth, LineStyle lineStyle)
	{
		displayWarning();
		// The 2D fallback drops z, dz and zHeight and keeps the remaining arguments in the same
		// order.
		return new ShapePolyLine( ispublic,  x,  y, lineColor, fillColor, npoints,  dx,  dy,  closed,  lineWidth,  lineStyle);
	}
	

	static ShapeOval create3DOval(boolean ispublic, double x, double y, double z, double rotation, java.awt.Color lineColor,
			java.awt.Color fillColor, double radiusX, double radiusY, double zHeight, double lineWidth, LineStyle lineStyle)
	{
		return instance.invokeCreate3DOval(
				 ispublic,  x,  y,  z,  rotation,  lineColor,  fillColor,  radiusX,  radiusY,  zHeight,  lineWidth,  lineStyle);
	}
	
	
	ShapeOval invokeCreate3DOval(boolean ispublic, double x, double y, double z, double rotation, java.awt.Color lineColor,
			java.awt.Color fillColor, double radiusX, double radiusY, double zHeight, double lineWidth, LineStyle lineStyle)
	{
		displayWarning();
		return new ShapeOval( ispublic,  x,  y,  rotation,  lineColor,  fillColor,  radiusX,  radiusY,  lineWidth,  lineStyle);
	}
	

	
	static ShapeRectangle create3DRectangle(double z, double zHeight)
	{
		return instance.invokeCreate3DRectangle(z, zHeight);
	}
	
	ShapeRectangle invokeCreate3DRectangle(double z, double zHeight)
	{
		displayWarning();
		// In the fallback, z and zHeight are ignored and a default rectangle is returned.
		return new ShapeRectangle();
	}
	

	static boolean is3DShape(Shape shape)
	{
		return instance.invokeIs3DShape(shape); 
	}
	
	boolean invokeIs3DShape(Shape shape)
	{
		// A shape counts as 3D when its draw mode includes 3D, unless it is a top-level
		// presentation group.
		if ((shape.getDrawMode().has3D()) && !(shape instanceof ShapeTopLevelPresentationGroup))
			return true;
		
		return false;
	}
}
