package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * Markup with a blocked zone: a sector about its place, from a start angle over an angle (degrees),
 * that its moving parts keep out of.
 */
public interface IMarkupWithBlockedZone {

	double getBlockedZoneStartAngle();

	void setBlockedZoneStartAngle(double blockedZoneStartAngle);

	double getBlockedZoneAngle();

	void setBlockedZoneAngle(double blockedZoneAngle);
}
