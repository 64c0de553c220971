/*
 * Declares what every GIS markup element shares: a GIS map, a network of type OMGISNetwork, line
 * color, material, style and width, an OSM id, a title, a visible code and a read-only flag. Line
 * color, style and width each come as a typed value plus a separate String code accessor, so
 * implementations hold both forms side by side. OMGISPoint builds on it directly, and OMGISRegion
 * and OMGISRoute build on it through OMAbstractPointableGIS.
 */
package com.miremex.objectmodel.elements.graphical.markup.gis;

import com.miremex.objectmodel.elements.graphical.IReadOnly;
import com.miremex.objectmodel.elements.graphical.IVisibleCode;
import com.miremex.objectmodel.elements.graphical.markup.INetworkElement;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMGISNetwork;
import com.miremex.objectmodel.elements.graphical.shapes.ILineMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISMap;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;

public interface OMAbstractGISMarkup extends IReadOnly, IVisibleCode, INetworkElement<OMGISNetwork>, OMAbstractMarkup, ISearchableGISElement, ILineMaterialEnabled {

	/**
	 * Only a getter is declared for the map, so callers cannot reassign it through this interface.
	 */
	OMGISMap getGISMap();

	Integer getLineColor();

	void setLineColor(Integer comparableValue);

	String getLineColorCode();

	void setLineColorCode(String lineColorCode);

	MaterialEnum getLineMaterial();

	void setLineMaterial(MaterialEnum comparableValue);

	EnumLineStyle getLineStyle();

	void setLineStyle(EnumLineStyle comparableValue);

	String getLineStyleCode();

	void setLineStyleCode(String lineStyleCode);

	double getLineWidth();

	void setLineWidth(double lineWidth);

	String getLineWidthCode();

	void setLineWidthCode(String lineWidthCode);

	OMGISNetwork getNetwork();

	/**
	 * The id is a boxed Long, so unlike the primitive width and read-only flag it admits null.
	 */
	Long getOsmId();

	void setOsmId(Long osmId);

	boolean isReadOnly();

	void setReadOnly(boolean readOnly);

	String getTitle();

	void setTitle(String title);

	String getVisibleCode();

	void setVisibleCode(String visibleCode);

}
