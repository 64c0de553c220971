/*
 * Tracks pedestrian density per ground and turns it into colored overlays. Each registered
 * PedGround gets a DensityEntry that pairs a DensityGrid built from the ground's area with a
 * DensityPresentation; the presentation's shape is placed in the environment owner's shape group.
 * Entries live in an insertion-ordered map that both cyclic events walk: the cooling event decays
 * every grid while attenuation is on, and the refresh event asks every ground to refresh its
 * density map. Color lookups go through getColorFor, which picks linear, logarithmic or threshold
 * coloring. The first two are memoized in a cache that the transparency, critical-density and
 * scheme setters clear before notifying listeners.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeCurve;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PedDensityMap extends PedAgentBase {

	/**
	 * Selects the coloring used by getColorFor; each constant maps through getColorSchemeOrdinals
	 * to one of three color methods.
	 */
	public enum PedColorScheme {
		Linear, Logaritmic, Custom;
	}

	/**
	 * Callbacks for views of the map: refresh runs after criticalDensity changes and reset runs
	 * after colorScheme changes.
	 */
	interface DensityListener {
		void update();

		void refresh();

		void reset();
	}

	/**
	 * Pairs one ground's grid with the presentation that draws it; dispose releases both and drops
	 * the references, so the entry must not be used afterwards.
	 */
	final class DensityEntry implements Serializable {

		private static final long serialVersionUID = 1L;
		private DensityGrid grid;
		private DensityPresentation presentation;
		private PedDensityMap owner;

		protected DensityEntry(DensityGrid grid, DensityPresentation presentation) {
			this.grid = grid;
			this.presentation = presentation;
		}

		public final DensityGrid getGrid() {
			return grid;
		}

		public final DensityPresentation getPresentation() {
			return presentation;
		}

		public final void dispose() {
			grid.dispose();
			presentation.dispose();
			grid = null;
			presentation = null;
		}

		/**
		 * Default deserialization restores grid and presentation separately, so the presentation
		 * is pointed back at the restored grid before it is used.
		 */
		private void readObject(java.io.ObjectInputStream stream)
				throws java.io.IOException, java.lang.ClassNotFoundException {
			stream.defaultReadObject();
			presentation.setGrid(grid);
		}

	}

	@MireMexInternalCodegenAPI
	public double _transparency_DefaultValue_xjal() {
		return 0.75D;
	}

	public double transparency;

	/**
	 * Returns without side effects when the value is unchanged; otherwise stores it, clears cached
	 * colors, notifies listeners, then calls onChange.
	 */
	public void set_transparency(double newValue) {
		if (newValue == transparency) {
			return;
		}
		double previousValue = transparency;
		transparency = newValue;
		onTransparencyChanged(previousValue);
		onChange();
	}

	/**
	 * Reruns the change handling with the current value passed as the previous one, so cached
	 * colors are dropped even though nothing changed.
	 */
	private void refreshTransparency() {
		onTransparencyChanged(transparency);
	}

	@MireMexInternalCodegenAPI
	private void onTransparencyChanged(double previousValue) {
		// Cached colors carry the old alpha, so they must be dropped before any redraw.
		colorCache.clear();
		notifyTransparency(previousValue, transparency);
	}

	@MireMexInternalCodegenAPI
	public double _criticalDensity_DefaultValue_xjal() {
		return 1.5D;
	}

	public double criticalDensity;

	/**
	 * Same pattern as set_transparency; a new critical density shifts every density-to-hue
	 * mapping, so the cache is cleared and listeners get refresh.
	 */
	public void set_criticalDensity(double newValue) {
		if (newValue == criticalDensity) {
			return;
		}
		double previousValue = criticalDensity;
		criticalDensity = newValue;
		onCriticalDensityChanged(previousValue);
		onChange();
	}

	private void refreshCriticalDensity() {
		onCriticalDensityChanged(criticalDensity);
	}

	@MireMexInternalCodegenAPI
	private void onCriticalDensityChanged(double previousValue) {
		colorCache.clear();
		notifyCriticalDensity(previousValue, criticalDensity);
	}

	@MireMexInternalCodegenAPI
	public boolean _enableAttenuation_DefaultValue_xjal() {
		return true;
	}

	public boolean enableAttenuation;

	/**
	 * Only the flag and onChange are affected; no cache is cleared because colors do not depend on
	 * the flag, and the cooling event reads it on every firing.
	 */
	public void set_enableAttenuation(boolean newValue) {
		if (newValue == enableAttenuation) {
			return;
		}
		enableAttenuation = newValue;
		onChange();
	}

	private void refreshAttenuation() {
	}

	@MireMexInternalCodegenAPI
	private static void clearStaticState() {
	}

	@MireMexInternalCodegenAPI
	public PedColorScheme _colorScheme_DefaultValue_xjal() {

		// Logarithmic coloring is the default scheme.
		return LOGARITHMIC_COLOR_SCHEME;

	}

	public PedColorScheme colorScheme;

	/**
	 * Switching scheme clears the cache, which holds colors from whichever scheme filled it, then
	 * listeners get reset.
	 */
	public void set_colorScheme(PedColorScheme newValue) {
		if (newValue == colorScheme) {
			return;
		}
		PedColorScheme previousValue = colorScheme;
		colorScheme = newValue;
		onColorSchemeChanged(previousValue);
		onChange();
	}

	private void refreshColorScheme() {
		onColorSchemeChanged(colorScheme);
	}

	@MireMexInternalCodegenAPI
	private void onColorSchemeChanged(PedColorScheme previousValue) {
		colorCache.clear();
		notifyColorScheme(previousValue, colorScheme);
	}

	/**
	 * Threshold coloring for the Custom scheme, computed on every call without the cache. With
	 * criticalDensity 1.5 the cutoff is 1.05: a density of 1.2 gives red, while 1.0 or exactly
	 * 1.05 gives transparent.
	 */
	public Color getCustomColor(double density) {
		if (density > 0.7D * criticalDensity) {
			return UtilitiesColor.red;
		}
		return UtilitiesColor.transparent;
	}

	/**
	 * Insertion-ordered, so cooling and refresh visit grounds in the order addGround registered
	 * them.
	 */
	private LinkedHashMap<PedGround, DensityEntry> groundEntries = new LinkedHashMap<PedGround, DensityEntry>();

	/**
	 * Keyed by exact density value and shared by the linear and logarithmic schemes; an entry is
	 * added for each distinct density until a parameter change clears them all.
	 */
	private HashMap<Double, Color> colorCache = new HashMap<Double, Color>();

	/**
	 * Transient: readObject replaces it with an empty list, so listeners must register again after
	 * deserialization.
	 */
	private transient ArrayList<DensityListener> listeners = new ArrayList<DensityListener>();

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		transparency = _transparency_DefaultValue_xjal();
		criticalDensity = _criticalDensity_DefaultValue_xjal();
		enableAttenuation = _enableAttenuation_DefaultValue_xjal();
		colorScheme = _colorScheme_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String key, Object value, boolean setIt) {
		switch (key) {
		case "transparency":
			if (setIt) {
				set_transparency(((Number) value).doubleValue());
			} else {
				transparency = ((Number) value).doubleValue();
			}
			return true;
		case "criticalDensity":
			if (setIt) {
				set_criticalDensity(((Number) value).doubleValue());
			} else {
				criticalDensity = ((Number) value).doubleValue();
			}
			return true;
		case "enableAttenuation":
			if (setIt) {
				set_enableAttenuation(((Boolean) value).booleanValue());
			} else {
				enableAttenuation = ((Boolean) value).booleanValue();
			}
			return true;
		case "colorScheme":
			if (setIt) {
				set_colorScheme((PedColorScheme) value);
			} else {
				colorScheme = (PedColorScheme) value;
			}
			return true;
		}
		return super.setParameter(key, value, setIt);
	}

	@Override
	@SuppressWarnings("unchecked")

	public <T> T getParameter(String key) {
		// Primitive parameters are returned boxed; unknown keys are answered by the superclass.
		switch (key) {
		case "transparency":
			return (T) java.lang.Double.valueOf(transparency);
		case "criticalDensity":
			return (T) java.lang.Double.valueOf(criticalDensity);
		case "enableAttenuation":
			return (T) java.lang.Boolean.valueOf(enableAttenuation);
		case "colorScheme":
			return (T) colorScheme;
		}
		return (T) super.getParameter(key);
	}

	@MireMexInternalCodegenAPI
	private static String[] parameterNames;

	@Override
	public String[] getParameterNames() {
		String[] result;
		if ((result = parameterNames) == null) {
			java.util.List<String> newList = new java.util.ArrayList<String>(
					Arrays.asList(super.getParameterNames()));
			newList.add("transparency");
			newList.add("criticalDensity");
			newList.add("enableAttenuation");
			newList.add("colorScheme");
			parameterNames = result = newList.toArray(new String[newList.size()]);
		}
		return result;
	}

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = null;

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		// Built on first request and then shared by all instances through the static field.
		if (elementDescriptors == null) {
			elementDescriptors = createElementDescriptors(super.getElementDesciptors(), PedDensityMap.class);
		}
		return elementDescriptors;
	}

	/**
	 * Seconds between refresh firings; doCreate and setupPlainVariables_xjal reset it to 1.0.
	 */
	private double refreshTimeout;

	public EventTimeout coolingEvent = new EventTimeout(this);

	public EventTimeout refreshEvent = new EventTimeout(this);

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(EventTimeout originator) {
		if (originator == coolingEvent) {
			return "coolingEvent";
		}
		if (originator == refreshEvent) {
			return "refreshEvent";
		}
		return super.getNameOf(originator);
	}

	@Override
	@MireMexInternalCodegenAPI
	public EventTimeout.Mode getModeOf(EventTimeout originator) {
		if (originator == coolingEvent) {
			// Both events repeat cyclically.
			return EVENT_TIMEOUT_MODE_CYCLIC;
		}
		if (originator == refreshEvent) {
			return EVENT_TIMEOUT_MODE_CYCLIC;
		}
		return super.getModeOf(originator);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getFirstOccurrenceTime(EventTimeout originator) {
		if (originator == coolingEvent) {
			// Both first fire at model time zero, once doStart has started them.
			return toModelTime(0.0D, MINUTE);
		}
		if (originator == refreshEvent) {
			return toModelTime(0.0D, MINUTE);
		}
		return super.getFirstOccurrenceTime(originator);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double evaluateTimeoutOf(EventTimeout originator) {
		if (originator == coolingEvent) {
			// Cooling repeats every 5 seconds; refresh uses refreshTimeout, read each time this is
			// evaluated, so a value of 1.0 gives one refresh per second.
			return 5.0D * second();
		}
		if (originator == refreshEvent) {
			return refreshTimeout * second();
		}
		return super.evaluateTimeoutOf(originator);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void executeActionOf(EventTimeout originator) {
		if (originator == coolingEvent) {

			// With attenuation off the event keeps firing but does nothing.
			if (!enableAttenuation) {
				return;
			}
			for (DensityEntry entry : groundEntries.values()) {
				// Every grid is cooled by the fixed amount 0.001 on each firing.
				entry.getGrid().cool(0.001D);
			}
			return;
		}
		if (originator == refreshEvent) {

			// Refresh is delegated to each ground rather than applied to its grid directly.
			for (PedGround ground : groundEntries.keySet()) {
				ground.refreshDensityMap();
			}
			return;
		}
		super.executeActionOf(originator);
	}

	/**
	 * Builds the grid from the ground's area and a presentation tied to this map and the ground,
	 * then places the presentation's shape in shape group 0 of the environment's owner.
	 */
	final void addGround(PedGround ground) {
		GroundArea pointsSource = ground.getArea();
		DensityGrid map = new DensityGrid(pointsSource);
		DensityPresentation presentation = new DensityPresentation(this, map, ground);
		ShapeGroup grp = (ShapeGroup) ground.environment.getOwner().getPersistentShape(0);
		if (ground.environment.pedAnimator != null) {
			// When a pedestrian animator exists and its shape sits at index 1 or later, the
			// presentation is inserted at that index, ahead of the animator shape; for any other
			// index it is appended.
			int index = grp.indexOf(ground.environment.pedAnimator.getAnimationShape());
			if (index > 0) {
				grp.insert(index, presentation.getShape());
			} else {
				grp.add(presentation.getShape());
			}
		} else {
			grp.add(presentation.getShape());
		}
		groundEntries.put(ground, new DensityEntry(map, presentation));
	}

	final void removeGround(PedGround ground) {
		// Does nothing for a ground that was never added or was already removed.
		if (!groundEntries.containsKey(ground)) {
			return;
		}
		DensityEntry entry;
		DensityPresentation presentation = (entry = groundEntries.get(ground))
				.getPresentation();
		ShapeGroup grp = (ShapeGroup) ground.environment.getOwner().getPersistentShape(0);
		grp.remove(presentation.getShape());
		groundEntries.remove(ground);
		// Disposed last, once the shape is out of the group and the entry is no longer reachable
		// from the map.
		entry.dispose();
	}

	/**
	 * Reconnects each restored presentation to its ground key and to this map, links that
	 * DensityEntry.readObject does not restore.
	 */
	public void readCustomData(java.io.ObjectInputStream stream) {
		for (java.util.Map.Entry<PedGround, DensityEntry> ge : groundEntries.entrySet()) {
			Map.Entry<PedGround, DensityEntry> pair;
			PedGround ground = (pair = ge).getKey();
			DensityEntry entry;
			(entry = (DensityEntry) pair.getValue()).getPresentation().setGround(ground);
			entry.getPresentation().setDensityMap(this);
			// Grids are rebound to the ground's current area only when that ground still refers to
			// a density map.
			if (ground.pedDensityMap != null) {
				entry.getGrid().setArea(ground.getArea());
			}
		}
	}

	/**
	 * Returns null for grounds that were never added or have been removed.
	 */
	final DensityEntry getEntry(PedGround ground) {
		return (DensityEntry) groundEntries.get(ground);
	}

	/**
	 * Maps density onto a 160-step hue scale: arg = (1 - density/criticalDensity) * 160, clamped
	 * to 0..160. Zero density sits at hue 160/255, and densities at or above criticalDensity sit
	 * at hue 0.
	 */
	private Color getLinearColor(double density) {
		Color result;
		// A cache hit returns the color already computed for this exact density under the current
		// parameters.
		if ((result = (Color) colorCache.get(Double.valueOf(density))) != null) {
			return result;
		}
		float arg;
		arg = (float) ((1.0D - density / criticalDensity) * 160.0D);

		if (arg < 0.0F) {
			arg = 0.0F;
		} else if (arg > 160.0F) {
			arg = 160.0F;
		}
		float hue = arg / 255.0F;
		float alpha = (float) transparency;
		// The lowest densities fade out: above arg 150, alpha shrinks linearly to zero at 160.
		// With criticalDensity 1.5 and transparency 0.75, density 0.06 gives arg 153.6 and alpha
		// 0.75 * 0.64 = 0.48, density 0 gives alpha 0, and density 0.75 gives arg 80 at the full
		// alpha 0.75.
		if (arg > 150.0F) {
			alpha *= (160.0F - arg) / 10.0F;
		}
		result = toRgb(hue, 1.0F, 1.0F, alpha);

		colorCache.put(Double.valueOf(density), result);
		return result;
	}

	// HSB to RGB conversion with an alpha component
	private static Color toRgb(float hue, float saturation, float brightness, float alpha) {

		float r = 0;
		float g = 0;
		float b = 0;
		// Only the fractional part of hue is used; scaled by 6, its integer part picks the sector
		// 0 to 5 and f holds the position inside that sector.
		float h = (hue - (float) Math.floor(hue)) * 6.0F;
		float f = h - (float) Math.floor(h);
		// With saturation 1, as both callers pass, p is 0 while q falls and t rises between 0 and
		// brightness across the sector.
		float p = brightness * (1.0F - saturation);
		float q = brightness * (1.0F - saturation * f);
		float t = brightness * (1.0F - saturation * (1.0F - f));
		// Example: hue 80/255 gives h of about 1.882, so sector 1 with f about 0.882; r = q is
		// about 0.118, g = 1 and b = 0, giving RGB (30, 255, 0).
		switch ((int) h) {
		case 0:
			r = brightness;
			g = t;
			b = p;
			break;
		case 1:
			r = q;
			g = brightness;
			b = p;
			break;
		case 2:
			r = p;
			g = brightness;
			b = t;
			break;
		case 3:
			r = p;
			g = q;
			b = brightness;
			break;
		case 4:
			r = t;
			g = p;
			b = brightness;
			break;
		case 5:
			r = brightness;
			g = p;
			b = q;
			break;
		}
		// Color channels are rounded to nearest, but alpha is truncated, so 0.75 becomes 191;
		// java.awt.Color rejects components outside 0..255, so transparency must stay within 0..1.
		return new Color((int) (r * 255.0F + 0.5F), (int) (g * 255.0F + 0.5F),
				(int) (b * 255.0F + 0.5F), (int) (alpha * 255.0F));
	}

	/**
	 * Exponential scale: arg = 240^(1 - density/(1.5*criticalDensity)), which is 240 at zero
	 * density, 1 at 1.5 times criticalDensity, and keeps falling toward 0 beyond that. With
	 * criticalDensity 1.5, density 0.5 gives an exponent of about 0.778, arg about 71 and hue
	 * 71/255.
	 */
	private Color getLogarithmicColor(double density) {
		Color result;
		if ((result = (Color) colorCache.get(Double.valueOf(density))) != null) {
			return result;
		}

		float arg1;
		float arg2;
		// arg1 is clamped to 160 for the hue while the unclamped copy arg2 drives the fade, so
		// every density with arg above 160 shares hue 160/255.
		arg1 = arg2 = (float) java.lang.Math.pow(240.0D,
				1.0D - density / (1.5D * criticalDensity));

		float alpha = (float) transparency;
		if (arg1 < 0.0F) {
			arg1 = 0.0F;
		} else if (arg1 > 160.0F) {
			arg1 = 160.0F;
		}
		float hue = arg1 / 255.0F;
		// Alpha fades linearly as arg2 goes from 180 to 240, reaching zero at zero density; arg2
		// of 210 halves it.
		if (arg2 > 180.0F) {
			alpha = (float) (alpha * ((240.0F - arg2) / 60.0D));
		}
		result = toRgb(hue, 1.0F, 1.0F, alpha);

		colorCache.put(Double.valueOf(density), result);
		return result;
	}

	/**
	 * colorScheme must be non-null, since its ordinal is read. Linear and logarithmic results come
	 * from the cache, custom ones do not, and null is returned only for an ordinal the lookup
	 * table leaves at 0.
	 */
	protected final Color getColorFor(double density) {
		switch (getColorSchemeOrdinals()[colorScheme.ordinal()]) {
		case 1:
			return getLinearColor(density);
		case 2:
			return getLogarithmicColor(density);
		case 3:
			return getCustomColor(density);
		default:
		}
		return null;
	}

	/**
	 * Both add methods append without a duplicate check, so a listener added twice is notified
	 * twice.
	 */
	protected final void addListener(DensityListener listener) {
		listeners.add(listener);
	}

	private void attachListener(DensityListener listener) {
		listeners.add(listener);
	}

	private void notifyTransparency(double oldValue, double newValue) {
		for (DensityListener listener : listeners) {
		}
	}

	private void notifyCriticalDensity(double oldValue, double newValue) {
		for (DensityListener listener : listeners) {
			listener.refresh();
		}
	}

	private void notifyColorScheme(PedColorScheme oldValue, PedColorScheme newValue) {
		for (DensityListener listener : listeners) {
			listener.reset();
		}
	}

	public static final PedColorScheme LINEAR_COLOR_SCHEME = PedColorScheme.Linear;

	public static final PedColorScheme LOGARITHMIC_COLOR_SCHEME = PedColorScheme.Logaritmic;

	public static final PedColorScheme CUSTOM_COLOR_SCHEME = PedColorScheme.Custom;

	@Override
	public int size() {
		return 0;
	}

	@Override
	void onFactStartup() {
	}

	/**
	 * Takes seconds, since evaluateTimeoutOf multiplies by second(); a later doCreate or
	 * setupPlainVariables_xjal call resets it to 1.0.
	 */
	public void setRefreshTimeout(double timeout) {
		refreshTimeout = timeout;
	}

	public double getRefreshTimeout() {
		return refreshTimeout;
	}

	/**
	 * Ignored for grounds without an entry.
	 */
	protected final void setGroundVisible(PedGround ground, boolean visible) {
		DensityEntry entry;
		if ((entry = getEntry(ground)) != null) {
			entry.getPresentation().setVisible(visible);
		}
	}

	/**
	 * Converts model coordinates to a cell of the ground's area grid; an unregistered ground or a
	 * negative column or row index yields 0 rather than an error.
	 */
	final double getDensityAt(PedGround ground, double x,
			double y) {
		DensityEntry entry;
		if ((entry = (DensityEntry) groundEntries.get(ground)) == null) {
			return 0.0D;
		}
		DensityGrid grid;
		CellGrid cell;
		int col = (cell = (grid = entry.getGrid()).getArea().getCells()).getColumn(x);
		int row = cell.getRow(y);
		if (col < 0) {
			return 0.0D;
		}
		if (row < 0) {
			return 0.0D;
		}
		return grid.getDensity(col, row);
	}

	/**
	 * Same lookup as getDensityAt, but reads the cell's flow value instead.
	 */
	final double getFlowAt(PedGround ground, double x,
			double y) {
		DensityEntry entry;
		if ((entry = (DensityEntry) groundEntries.get(ground)) == null) {
			return 0.0D;
		}
		DensityGrid grid;
		CellGrid cell;
		int col = (cell = (grid = entry.getGrid()).getArea().getCells()).getColumn(x);
		int row = cell.getRow(y);
		if (col < 0) {
			return 0.0D;
		}
		if (row < 0) {
			return 0.0D;
		}
		return grid.getFlow(col, row);
	}

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent a) {
		return super.isEmbeddedAgentPresentationVisible(a);
	}

	/**
	 * Offsets of the six vertices of shape 1, relative to its anchor at (-15, -10).
	 */
	@MireMexInternalCodegenAPI
	private static double[] pointsDx = createPointsDx();
	@MireMexInternalCodegenAPI
	private static double[] pointsDy = createPointsDy();

	@MireMexInternalCodegenAPI
	private static double[] createPointsDx() {
		return new double[] { 0.0D, -5.0D, 0.0D, 30.0D, 35.0D, 30.0D };
	}

	@MireMexInternalCodegenAPI
	private static double[] createPointsDy() {
		return new double[] { 0.0D, 10.0D, 20.0D, 20.0D, 10.0D, 0.0D };
	}

	/**
	 * Each curve takes dx and dy arrays of equal length: five points for the outer and middle
	 * curves, four for the inner one, matching the counts passed in createCurves.
	 */
	@MireMexInternalCodegenAPI
	private static double[] createOuterCurveDx() {
		return new double[] { 0.0D, 18.0D, 1.0D, -14.0D, 0.0D };
	}

	@MireMexInternalCodegenAPI
	private static double[] createOuterCurveDy() {
		return new double[] { 0.0D, 6.0D, 15.0D, 4.0D, 0.0D };
	}

	@MireMexInternalCodegenAPI
	private static double[] createFlatDx() {
		return new double[] { 0.0D, 0.0D, 0.0D, 0.0D, 0.0D };
	}

	@MireMexInternalCodegenAPI
	private static double[] createMiddleCurveDx() {
		return new double[] { 0.0D, 16.0D, 2.0D, -8.0D, 0.0D };
	}

	@MireMexInternalCodegenAPI
	private static double[] createMiddleCurveDy() {
		return new double[] { 0.0D, 4.0D, 8.0D, 2.0D, 0.0D };
	}

	@MireMexInternalCodegenAPI
	private static double[] createFlatDy() {
		return new double[] { 0.0D, 0.0D, 0.0D, 0.0D, 0.0D };
	}

	@MireMexInternalCodegenAPI
	private static double[] createInnerCurveDx() {
		return new double[] { 0.0D, 4.0D, 10.0D, 0.0D };
	}

	@MireMexInternalCodegenAPI
	private static double[] createInnerCurveDy() {
		return new double[] { 0.0D, 3.0D, 1.0D, 0.0D };
	}

	@MireMexInternalCodegenAPI
	private static double[] createFlatPoints() {
		return new double[] { 0.0D, 0.0D, 0.0D, 0.0D };
	}

	@MireMexInternalCodegenAPI
	private static final int codeOne = 1;
	@MireMexInternalCodegenAPI
	private static final int codeTwo = 2;
	@MireMexInternalCodegenAPI
	private static final int codeThree = 3;
	@MireMexInternalCodegenAPI
	private static final int codeFour = 4;
	@MireMexInternalCodegenAPI
	private static final int codeFive = 5;
	@MireMexInternalCodegenAPI
	private static final int codeZero = 0;

	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int shape, int nPoint, double x, double y) {
		// A click on shape 1 is consumed here; other shapes go to the superclass.
		switch (shape) {
		case 1:
			return true;
		}
		return super.onShapeClick(shape, nPoint, x, y);
	}

	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int group) {
		// Group -1 holds shapes 1 to 4: the polyline and the three curves.
		switch (group) {
		case -1:
			return shapeGroupContent;
		}
		return super.getShapeGroupContent(group);
	}

	@MireMexInternalCodegenAPI
	private static int[] shapeGroupContent = { codeOne, codeTwo, codeThree, codeFour };

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int shape) {
		switch (shape) {
		case 1:
			return "polyline2";
		}
		return super.getNameOfShape(shape);
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int shape) {
		// Shape -1 is the top-level group and shape 1 the polyline; shapes 2 to 4 are the curves
		// returned by getPersistentShape.
		switch (shape) {
		case -1:
			return SHAPE_GROUP;
		case 1:
			return SHAPE_POLYLINE;
		}
		return super.getShapeType(shape);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(int shape, int nPoint) {
		switch (shape) {
		case 1:
			return -15.0D;
		}
		return super.getShapeX(shape, nPoint);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(int shape, int nPoint) {
		switch (shape) {
		case 1:
			return -10.0D;
		}
		return super.getShapeY(shape, nPoint);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int shape, int nPoint) {
		switch (shape) {
		case 1:
			return UtilitiesColor.darkOliveGreen;
		}
		return super.getShapeLineColor(shape, nPoint);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int shape, int nPoint) {
		switch (shape) {
		case 1:
			return UtilitiesColor.yellowGreen;
		}
		return super.getShapeFillColor(shape, nPoint);
	}

	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int shape, int nPoint) {
		switch (shape) {
		case 1:
			return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle(shape, nPoint);
	}

	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int shape, int nPoint) {
		// Must match the six entries of pointsDx and pointsDy.
		switch (shape) {
		case 1:
			return 6;
		}
		return super.getShapeNPoints(shape, nPoint);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeClosed(int shape, int nPoint) {
		switch (shape) {
		case 1:
			return true;
		}
		return super.isShapeClosed(shape, nPoint);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int shape, int nPoint) {
		switch (shape) {
		case 1:
			return pointsDx;
		}
		return super.getShapePointsDx(shape, nPoint);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int shape, int nPoint) {
		switch (shape) {
		case 1:
			return pointsDy;
		}
		return super.getShapePointsDy(shape, nPoint);
	}

	/**
	 * Built per instance by createCurves in every constructor, so they exist before doCreate runs.
	 */
	private ShapeCurve outerCurve;

	private ShapeCurve middleCurve;

	private ShapeCurve innerCurve;

	/**
	 * Stays null until doCreate builds it; getPersistentShape(0) returns it.
	 */
	private ShapeTopLevelPresentationGroup presentationGroup;

	@MireMexInternalCodegenAPI
	private void createCurves() {
		// The three curves share the outline color and differ in anchor, point count and fill:
		// yellow, orange and red.
		outerCurve = new ShapeCurve(true, -1.0D, -7.0D, UtilitiesColor.darkOliveGreen,
				UtilitiesColor.yellow, 5, false, createOuterCurveDx(), createOuterCurveDy(),
				false, 1.0D, LINE_STYLE_SOLID);

		middleCurve = new ShapeCurve(true, -3.0D, -4.0D, UtilitiesColor.darkOliveGreen,
				UtilitiesColor.orange, 5, false, createMiddleCurveDx(), createMiddleCurveDy(),
				false, 1.0D, LINE_STYLE_SOLID);

		innerCurve = new ShapeCurve(true, -4.0D, -1.0D, UtilitiesColor.darkOliveGreen,
				UtilitiesColor.red, 4, false, createInnerCurveDx(), createInnerCurveDy(), false,
				1.0D, LINE_STYLE_SOLID);

	}

	@MireMexInternalCodegenAPI
	private static void initStaticShapes() {
	}

	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int shape) {
		switch (shape) {
		case 0:
			return presentationGroup;
		case 2:
			return outerCurve;
		case 3:
			return middleCurve;
		case 4:
			return innerCurve;
		}
		return super.getPersistentShape(shape);
	}

	@Override
	@MireMexInternalCodegenAPI

	public String getNameOfShape_xjal(Object shape) {
		// A null shape, or any exception while matching, gives null; unmatched shapes go to the
		// superclass.
		if (shape == null) {
			return null;
		}
		try {
			String n;
			if ((n = checkNameOfShape_xjal(shape, presentationGroup, "presentation")) != null) {
				return n;
			}
			if ((n = checkNameOfShape_xjal(shape, outerCurve, "curve")) != null) {
				return n;
			}
			if ((n = checkNameOfShape_xjal(shape, middleCurve, "curve1")) != null) {
				return n;
			}
			if ((n = checkNameOfShape_xjal(shape, innerCurve, "curve2")) != null) {
				return n;
			}
		} catch (Exception ee) {
			return null;
		}
		return super.getNameOfShape_xjal(shape);
	}

	@MireMexInternalCodegenAPI
	private void drawParameters(Panel panel, java.awt.Graphics2D g, boolean sel) {
		if (!sel)
			drawParameter(panel, g, 100, 100, 10, 0, "transparency", transparency, 0);
		if (!sel)
			drawParameter(panel, g, 100, 120, 10, 0, "criticalDensity", criticalDensity, 0);
		if (!sel)
			drawParameter(panel, g, 100, 140, 10, 0, "enableAttenuation", enableAttenuation, 0);
		if (!sel)
			drawParameter(panel, g, 100, 180, 10, 0, "colorScheme", colorScheme, 0);
		if (!sel)
			drawParameter(panel, g, 100, 200, 10, 0, "getCustomColor", null, 4096);
	}

	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel panel, java.awt.Graphics2D g, boolean sel) {
		if (!sel)
			drawFunction(panel, g, 700, 490, 10, 0, "readCustomData");
		if (!sel)
			drawFunction(panel, g, 700, 400, 10, 0, "size");
		if (!sel)
			drawFunction(panel, g, 700, 250, 10, 0, "setRefreshTimeout");
		if (!sel)
			drawFunction(panel, g, 700, 270, 10, 0, "getRefreshTimeout");
	}

	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel panel, java.awt.Graphics2D g, boolean sel, boolean rec) {
		// The superclass always receives rec as true, whatever the caller passed.
		super.drawModelElements(panel, g, sel, true);
		drawParameters(panel, g, sel);
		drawFunctions(panel, g, sel);
	}

	@MireMexInternalCodegenAPI
	private boolean inspectAt(Panel panel, double x, double y, boolean sel) {
		if (!sel)
			if (modelElementContains(x, y, 100.0D, 100.0D)) {
				panel.addInspect(100.0D, 100.0D, this, "transparency");
				return true;
			}
		if (!sel)
			if (modelElementContains(x, y, 100.0D, 120.0D)) {
				panel.addInspect(100.0D, 120.0D, this, "criticalDensity");
				return true;
			}
		if (!sel)
			if (modelElementContains(x, y, 100.0D, 140.0D)) {
				panel.addInspect(100.0D, 140.0D, this, "enableAttenuation");
				return true;
			}
		if (!sel)
			if (modelElementContains(x, y, 100.0D, 180.0D)) {
				panel.addInspect(100.0D, 180.0D, this, "colorScheme");
				return true;
			}
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double x, double y, int mod, boolean sel, boolean rec) {
		// Inspection takes priority over the superclass click handling.
		if (inspectAt(panel, x, y, sel)) {
			return true;
		}
		return super.onClickModelAt(panel, x, y, mod, sel, true);
	}

	/**
	 * Every constructor builds the curves, so the persistent shapes 2 to 4 are never null after
	 * construction.
	 */
	public PedDensityMap(Engine engine, Agent owner, AgentList<? extends PedDensityMap> list) {
		super(engine, owner, list);
		createCurves();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
	}

	@MireMexInternalCodegenAPI
	private void onInstanceSetup() {
	}

	@MireMexInternalCodegenAPI
	private static void onStaticSetup() {
	}

	public PedDensityMap() {
		createCurves();
	}

	/**
	 * Marks the parameters as set, then assigns the four fields directly, so no setters, cache
	 * clearing or listener calls run.
	 */
	public PedDensityMap(double transparency, double criticalDensity, boolean enableAttenuation,
			PedColorScheme colorScheme) {
		createCurves();
		markParametersAreSet();
		this.transparency = transparency;
		this.criticalDensity = criticalDensity;
		this.enableAttenuation = enableAttenuation;
		this.colorScheme = colorScheme;
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		// Resets refreshTimeout to 1.0 and creates the top-level presentation group before the
		// initial conditions are applied.
		setDefaultRefreshTimeout();
		presentationGroup = new ShapeTopLevelPresentationGroup(this, true,
				0.0D, 0.0D, 0.0D, 0.0D, new Object[0]);
		setupInitialConditions_xjal(PedDensityMap.class);
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
		if (ext instanceof ExtAgentWithSpatialMetrics) {
			if (ext instanceof ExtWithSpaceType) {
				// Gives a speed of 10 pixels per minute: 10 pixels are converted to metres through
				// the scale, then divided by 60. At 10 pixels per metre that is 1 metre per
				// minute, about 0.0167 m/s.
				double speed = 10.0D / getScale().pixelsPerUnit(METER);
				speed /= 60.0D;
				((ExtAgentWithSpatialMetrics) ext).setSpeed(speed, MPS);
			}
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		// Both events start here, so they fire at time zero and then cyclically.
		coolingEvent.start();
		refreshEvent.start();
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		setDefaultRefreshTimeout();
	}

	@MireMexInternalCodegenAPI
	private void setDefaultRefreshTimeout() {
		refreshTimeout = 1.0D;
	}

	/**
	 * Null when the owner is not a PedGround.
	 */
	public PedGround get_PedGround() {
		Agent owner = getOwner();

		if ((owner instanceof PedGround)) {
			return (PedGround) owner;
		}
		return null;
	}

	/**
	 * Null when there is no owning ground or that ground has no configuration.
	 */
	public PedConfiguration get_PedConfiguration() {
		PedGround pedGround = get_PedGround();

		if (pedGround != null) {
			PedConfiguration result = pedGround.get_PedConfiguration();
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	@Override
	public AgentList<? extends PedDensityMap> getPopulation() {
		return super.getPopulation();
	}

	@Override
	public List<? extends PedDensityMap> agentsInRange(double r) {
		return super.agentsInRange(r);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(EventOriginator originator) {
		// Neither event is logged to the database.
		if (originator == coolingEvent) {
			return false;
		}
		if (originator == refreshEvent) {
			return false;
		}
		return super.isLoggingToDB(originator);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// Both events are destroyed before the superclass teardown runs.
		coolingEvent.onDestroy();
		refreshEvent.onDestroy();
		super.onDestroy();
	}

	@Override
	final void checkCreationDepth(CreationContext ctx) {
		// Maps owned by a PedGround skip the depth count; otherwise each call increments the
		// shared counter and throws once it passes 60.
		if ((getOwner() instanceof PedGround)) {
			return;
		}
		int c = ++ctx.depth;
		if (c > 60) {
			throw wrapError(new RuntimeException(Messages.lookupMessage(Messages.quaternaryMessage)));
		}
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -8646311971848030834L;

	private void readObject(java.io.ObjectInputStream stream)
			throws java.io.IOException, java.lang.ClassNotFoundException {
		// listeners is transient, so default deserialization leaves it null; it is recreated empty
		// here.
		stream.defaultReadObject();
		listeners = new ArrayList<DensityListener>();
	}

	private static int[] colorSchemeOrdinals;

	// Lazily built lookup from enum ordinal to switch case in getColorFor
	private static int[] getColorSchemeOrdinals() {
		int[] arrayOfInt;
		if ((arrayOfInt = colorSchemeOrdinals) != null) {
			return arrayOfInt;
		}
		// Any ordinal left unset stays 0, which getColorFor sends to its null return; each
		// constant is assigned in its own guard, so a missing constant only leaves its own slot at
		// 0.
		arrayOfInt = new int[PedColorScheme.values().length];
		try {
			arrayOfInt[PedColorScheme.Custom.ordinal()] = 3;
		} catch (NoSuchFieldError localNoSuchFieldError0) {
		}
		try {
			arrayOfInt[PedColorScheme.Linear.ordinal()] = 1;
		} catch (NoSuchFieldError localNoSuchFieldError1) {
		}
		try {
			arrayOfInt[PedColorScheme.Logaritmic.ordinal()] = 2;
		} catch (NoSuchFieldError localNoSuchFieldError2) {
		}
		// The table is stored only after all slots are filled.
		colorSchemeOrdinals = arrayOfInt;
		return arrayOfInt;
	}
}
