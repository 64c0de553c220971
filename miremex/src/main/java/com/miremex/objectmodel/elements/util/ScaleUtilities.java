package com.miremex.objectmodel.elements.util;

import java.util.HashSet;
import java.util.Set;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.EoPresentationScaleTypeEnum;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.markup.OMScale;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3D;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * Converts lengths between pixels and length units for an element, through the scale of the agent
 * type that holds it. Where there is no scale, the default scale of a new {@link OMScale} applies:
 * 100 pixels for 10 metres.
 */
public final class ScaleUtilities {

	/** Pixels a metre of a new scale (100 pixels for 10 metres). */
	private static final double DEFAULT_PIXELS_PER_METER = 10;

	private ScaleUtilities() {
	}

	/**
	 * @return the scale that governs the element: the scale of its agent type, or the scale of the
	 *         parent agent type that it inherits; <code>null</code> where there is none
	 */
	public static OMScale getScale(OMAbstractModelElement element) {
		OMScale scale = element instanceof OMScale ? (OMScale) element : getOwnScale(element);
		OMScale parent = scale != null ? getParentRuler(scale) : null;
		return parent != null ? parent : scale;
	}

	private static OMScale getOwnScale(OMAbstractModelElement element) {
		OMAbstractContainerElement container = element instanceof OMActiveObjectClass ? (OMActiveObjectClass) element
				: ObjModelUtils.getParentContainer(element);
		return container instanceof OMActiveObjectClass ? ((OMActiveObjectClass) container).getScale() : null;
	}

	/**
	 * @return the scale of the parent agent type that the given scale inherits (following further
	 *         inheriting scales), or <code>null</code> where it does not inherit one
	 */
	public static OMScale getParentRuler(OMScale scale) {
		OMScale result = null;
		Set<OMScale> seen = new HashSet<>();
		for (OMScale current = scale; current != null && current.isInheritedFromParentAgentType() && seen.add(current);) {
			OMActiveObjectClass superClass = ObjModelUtils.getSuperClass(ObjModelUtils.getParentContainer(current));
			current = superClass != null ? superClass.getScale() : null;
			if (current != null && current != scale)
				result = current;
		}
		return result;
	}

	/**
	 * @return metres in one unit of the scale's length units
	 */
	public static double getMetricCoef(OMScale scale) {
		return toMeters(1, scale.getLengthUnits());
	}

	/**
	 * @return pixels in one unit of the scale's length units
	 */
	public static double getRulerScale(OMScale scale) {
		return getRulerScale(scale, scale);
	}

	/**
	 * @return pixels (of <code>unitsScale</code>) in one unit of the length units of <code>viewScale</code>
	 */
	public static double getRulerScale(OMScale unitsScale, OMScale viewScale) {
		return unitsScale.getCanonicalScale() * getMetricCoef(viewScale);
	}

	/**
	 * @return the short name of the scale's length units
	 */
	public static String getUnitsName(OMScale scale) {
		return engineUnits(scale.getLengthUnits()).formatName(false);
	}

	/**
	 * @return how much the content of an embedded object presentation is scaled: the explicitly
	 *         defined number, or the ratio of the scale where the presentation stands to the scale of
	 *         the embedded agent type
	 */
	public static double getEOPScale(OMEmbeddedObjectPresentation presentation) {
		if (presentation.getScaleType() == EoPresentationScaleTypeEnum.DEFINED_EXPLICITLY) {
			try {
				return Double.parseDouble(presentation.getScaleCode().trim());
			} catch (NumberFormatException | NullPointerException e) {
				return 1;
			}
		}
		Object embedded = presentation.getOwner() != null ? presentation.getOwner().getAocReference().getElement() : null;
		if (!(embedded instanceof OMActiveObjectClass))
			return 1;
		double inner = getPixelsPerMeter((OMActiveObjectClass) embedded);
		return inner != 0 ? getPixelsPerMeter(presentation) / inner : 1;
	}

	/**
	 * @return pixels a model unit (a metre) of the 3D object: its own scale times the pixels a metre
	 *         where it stands
	 */
	public static double getObject3DScale(OMObject3D object) {
		return object.getScale() * getPixelsPerMeter(object);
	}

	/**
	 * @return the length in pixels at the element's scale
	 */
	public static double toPixels(OMAbstractModelElement element, IUnitValue<Double, LengthUnits> length) {
		return toPixels(element, length.getValue(), length.getUnit());
	}

	/**
	 * @return the length in pixels at the element's scale
	 */
	public static double toPixels(OMAbstractModelElement element, double length, LengthUnits units) {
		return toMeters(length, units) * getPixelsPerMeter(element);
	}

	/**
	 * @return the pixels as a length in the units of <code>template</code>, at the element's scale
	 */
	public static IUnitValue<Double, LengthUnits> toUnits(double pixels, OMAbstractModelElement element,
			IUnitValue<Double, LengthUnits> template) {
		return toUnits(pixels, element, template.getUnit());
	}

	/**
	 * @return the pixels as a length in the given units, at the element's scale
	 */
	public static IUnitValue<Double, LengthUnits> toUnits(double pixels, OMAbstractModelElement element, LengthUnits units) {
		double metres = pixels / getPixelsPerMeter(element);
		return new UnitValue<>(engineUnits(LengthUnits.METER).convertTo(metres, engineUnits(units)), units);
	}

	private static double getPixelsPerMeter(OMAbstractModelElement element) {
		OMScale scale = getScale(element);
		return scale != null ? scale.getCanonicalScale() : DEFAULT_PIXELS_PER_METER;
	}

	private static double toMeters(double length, LengthUnits units) {
		return engineUnits(units).convertTo(length, com.miremex.engine.LengthUnits.METER);
	}

	private static com.miremex.engine.LengthUnits engineUnits(LengthUnits units) {
		return com.miremex.engine.LengthUnits.valueOf(units.name());
	}
}
