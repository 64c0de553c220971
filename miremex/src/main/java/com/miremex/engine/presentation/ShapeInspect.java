/*
 * Presents one named element of a presentable as an inspection window whose state is sent as SVG
 * attributes. The constructor uses reflection once to resolve the element's datasets, a display
 * name for each dataset and an optional units suffix. collectSvgAttributes sends size, name,
 * theme, anchor, editability and dataset names when flagged, and sends the element's text and
 * dataset data only when they change or on a full refresh. executeUserAction handles "close" and
 * "setvalue" commands, writing parsed values back through a public set_ method or straight to the
 * field. lastInfo and lastVersion record what was last sent, and change detection relies on them.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Dimension;
import com.miremex.engine.HyperArray;
import com.miremex.engine.IUnits;
import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.analysis.DataSet;
import com.miremex.engine.internal.ReflectionUtils;
import com.miremex.engine.InspectionWindowColorTheme;
import com.miremex.engine.Locatable2D;
import com.miremex.engine.internal.presentation.PresentationUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

public class ShapeInspect extends Shape {

	private static final long serialVersionUID = -4463364440627418093L;

	/**
	 * The model element to inspect.
	 */
	@MireMexCustomSerialization
	transient private Presentable presentable;

	private final String elementName;
	/**
	 * Text such as " : m" appended to the info, or null when the element is not numeric, has no
	 * units or the lookup failed; fixed at construction.
	 */
	private final String unitsSuffix;
	/**
	 * Info text last sent, so unchanged text is not resent on a partial refresh.
	 */
	transient private String lastInfo;

	/**
	 * Empty when no dataset field was found or its value was neither a DataSet nor a DataSet
	 * array.
	 */
	@MireMexCustomSerialization
	final private transient DataSet[] dataSets;
	/**
	 * Same length and order as dataSets; entries may stay null when cell names could not be built,
	 * and those are sent as "?".
	 */
	private final String[] datasetNames;
	/** The inspected object */
	private transient Object inspected;
	/**
	 * May be null, in which case no theme attribute is sent.
	 */
	private InspectionWindowColorTheme theme;
	private double width;
	private double height;
	/**
	 * One sync handler per dataset at the same index, created once in the constructor and reused
	 * on every refresh.
	 */
	private DataSet.SvgSynchronizationHandler[] svgHandlers;
	/**
	 * Sum of dataset versions when data was last sent; -1 before any send.
	 */
	transient private long lastVersion = -1;

	ShapeInspect(Presentable presentable, String elementName) {
		this.presentable = presentable;
		this.elementName = elementName;
		interactive = false;
		
		Object data = null;
		try {
			// Datasets live in a field named "_ds_" plus the element name; if the lookup throws,
			// data stays null and the element gets no datasets.
			data = ReflectionUtils.getFieldValue((Object)presentable, "_ds_"+elementName);
		} catch (Exception e) {
		}
		// A single DataSet is wrapped in an array so the rest of the class treats one or many
		// alike.
		if(data instanceof DataSet) {
			dataSets = new DataSet[]{(DataSet)data};
		} else if(data instanceof DataSet[]) {
			dataSets = (DataSet[])data;
		} else {
			dataSets = new DataSet[0];
		}
		svgHandlers = new DataSet.SvgSynchronizationHandler[dataSets.length];
		for(int i = 0; i < dataSets.length; i++) {
			svgHandlers[i] = dataSets[i].createSvgSyncHandler();
		}
		
		datasetNames = new String[dataSets.length];
		// One dataset takes the plain element name; several are named per cell of a HyperArray, in
		// the form elementName[i1,i2].
		if(dataSets.length == 1) {
			datasetNames[0] = elementName;
		} else {
			try {
				Object inst = ReflectionUtils.getFieldValue((Object) presentable, elementName);
				// If the field is not a HyperArray or anything throws, the names stay null.
				if(inst instanceof HyperArray) {
					StringBuilder name = new StringBuilder(elementName);
					Dimension[] dims = ((HyperArray)inst).getDimensions();
					// Index i is read as a mixed-radix number with the first dimension varying
					// fastest: with dimension sizes 2 and 3, i = 5 gives 5 % 2 = 1, then 5 / 2 = 2
					// and 2 % 3 = 2, so index-name positions 1 and 2.
					for(int i = 0; i < dataSets.length; i++) {
						int tmp = i;
						name.append('[');
						for(int j = 0; j < dims.length; j++) {
							Dimension dim = dims[j];
							name.append(dim.getIndexNameByPosition(tmp % dim.size()));
							if(j + 1 < dims.length) {
								name.append(',');
							}
							tmp /= dim.size();
						}
						name.append(']');
						datasetNames[i] = name.toString();
						// Cuts back to the bare element name so the builder can be reused for the
						// next index.
						name.delete(elementName.length(), name.length());
					}
				}
			} catch (Exception e) {
			}
		}

		String tmpUnitsSuffix = null;
		try {
			Class<?> fieldType = ReflectionUtils.getField(presentable, elementName).getType();
			// Units are looked up only for numeric fields, through a getUnitsOf_ method; any
			// failure leaves the suffix null.
			if (ReflectionUtils.isNumericType(fieldType)) {
				Method u = ReflectionUtils.getMethod((Object) presentable, "getUnitsOf_" + elementName, new Class[0]);
				IUnits units = (IUnits) u.invoke(presentable);
				tmpUnitsSuffix = units != null ? " : " + units.getName() : null;
			}
		} catch (Exception e) {
		}
		unitsSuffix = tmpUnitsSuffix;
	}

	/**
	 * An inspection window of the given element of the presentable, showing the inspected object
	 * (a shape, markup, agent, population or a {@link FakeInspectedShape}) in the color theme
	 */
	ShapeInspect(Presentable presentable, String elementName, Object inspected, InspectionWindowColorTheme theme) {
		this(presentable, elementName);
		this.inspected = inspected;
		this.theme = theme;
	}

	public String getInspectName() {
		return elementName;
	}

	public void setSize(double width, double height) {
		this.width = width;
		this.height = height;
		// Flags the size as changed so the next collectSvgAttributes sends width and height.
		markDirty(PresentationUtils.DIRTY_SIZE);
	}

	/**
	 * Stands for an inspected element that has no shape of its own: the element at a point of
	 * the presentation.
	 */
	public static final class FakeInspectedShape implements Locatable2D {

		private final double x;
		private final double y;
		/** the element, or null */
		private final Object element;

		public FakeInspectedShape(double x, double y, Object element) {
			this.x = x;
			this.y = y;
			this.element = element;
		}

		@Override
		public double getX() {
			return x;
		}

		@Override
		public double getY() {
			return y;
		}
	}

	@MireMexInternalAPI
	@Override
	public void executeUserAction(String actionType) {
		// Any action starting with "close" removes this window from its group; the only other
		// handled form is "setvalue " followed by the raw value text.
		if (actionType.startsWith("close")) {
			getGroup().remove(ShapeInspect.this);
			return;
		}
		final String setValuePrefix = "setvalue ";
		if (!actionType.startsWith(setValuePrefix)) {
			return;
		}
		String newValue = actionType.substring(setValuePrefix.length());

		// The descriptor with the same name supplies the value class used to parse the text.
		ModelElementDescriptorUtils[] descriptors = presentable.getModelElementsShape().getModelPrimitives().updateVisibility();

		for (ModelElementDescriptorUtils n : descriptors) {
			if (n.name.equals(elementName)) {
				Class<?> valueClass = n.getValueClass(presentable);

				Object nv = ReflectionUtils.parseValue(valueClass, newValue);

				try {
					// A public instance set_ method is preferred; if lookup, the modifier check or
					// the call throws, the field is written directly, and a failure there is
					// ignored.
					Method method = ReflectionUtils.getMethod((Object)presentable, "set_" + elementName, new Class[]{valueClass});
					int m = method.getModifiers();
					if (!Modifier.isPublic(m) || Modifier.isStatic(m)) {
						throw new Exception();
					}
					method.invoke(presentable, nv);
				} catch (Throwable t) {
					try {
						ReflectionUtils.setFieldValue(presentable, elementName, nv);
					} catch (Throwable tt) {
					}
				}
				break;
			}
		}
	}

	@Override
	public boolean contains(double x, double y) {
		return false;
	}

	@Override
	protected String getSvgTagName() {
		return "ShapeInspect";
	}

	@Override
	protected void collectSvgAttributes(List<String> propertyNames, List<String> propertyValues, boolean includeDefaults) {
		super.collectSvgAttributes(propertyNames, propertyValues, includeDefaults);

		// A full refresh adds the name, theme, anchor, editability and dataset-names attributes
		// and forces info and data to be resent.
		boolean fullRefresh = hasFlags(PresentationUtils.FULL_REFRESH);
		if (hasFlags(PresentationUtils.DIRTY_SIZE)) {
			PresentationUtils.addProperty(propertyNames, propertyValues, "width", width);
			PresentationUtils.addProperty(propertyNames, propertyValues, "height", height);
		}
		if (fullRefresh) {
			PresentationUtils.addProperty(propertyNames, propertyValues, "name", elementName);
			if (theme != null) {
				PresentationUtils.addProperty(propertyNames, propertyValues, "theme", theme.name());
			}
			if (inspected instanceof Locatable2D) {
				Locatable2D anchor = (Locatable2D) inspected;
				// Sent as "x,y", e.g. "10.0,20.0".
				PresentationUtils.addProperty(propertyNames, propertyValues, "anchor", anchor.getX() + "," + anchor.getY());
			}

			ModelElementDescriptorUtils[] descriptors = presentable.getModelElementsShape().getModelPrimitives().updateVisibility();

			for (ModelElementDescriptorUtils n : descriptors) {
				if (n.name.equals(elementName)) {
					// Only static parameters, variables and stocks whose value class is numeric,
					// String or boolean get an editable-as attribute.
					if (n.type == ModelElementTypeUtils.PARAMETER_STATIC || n.type == ModelElementTypeUtils.VARIABLE || n.type == ModelElementTypeUtils.STOCK) {
						Class<?> valueClass = n.getValueClass(presentable);

						if (valueClass != null) {
							String editableType = null;
							if (ReflectionUtils.isNumericType(valueClass)) {
								editableType = "number";
							} else if (valueClass.equals(String.class)) {
								editableType = "string";
							} else if (valueClass.equals(boolean.class) || valueClass.equals(Boolean.class)) {
								editableType = "boolean";
							}
							if (editableType != null) {
								PresentationUtils.addProperty(propertyNames, propertyValues, "editable-as", editableType);
							}
						}
					}
					break;
				}
			}
			StringBuilder datasetNamesStringBuilder = new StringBuilder();
			for(String datasetName : datasetNames) {
				// Names are joined with a space after each, null or empty ones shown as "?":
				// {"a[x]", null} gives "a[x] ? ".
				datasetNamesStringBuilder.append(datasetName == null || datasetName.equals("") ? "?" : datasetName).append(" ");
			}
			PresentationUtils.addProperty(propertyNames, propertyValues, "dataset-names", datasetNamesStringBuilder.toString());
		}

		String info;
		try {
			// Read fresh on each call; any exception, from the field read or from inspectOf,
			// yields "Info n/a".
			info = Utilities.inspectOf(ReflectionUtils.getFieldValue((Object) presentable, elementName));
			if (unitsSuffix != null) {
				info += unitsSuffix;
			}
		} catch (Exception e) {
			info = "Info n/a";
		}
		//Info is always sent on a full refresh
		if (fullRefresh || !info.equals(lastInfo)) {
			PresentationUtils.addProperty(propertyNames, propertyValues, "info", info);
			// Recorded so identical text is skipped on the next partial refresh.
			lastInfo = info;
		}

		if(dataSets.length > 0) {
			// The summed versions serve as a change signal: data is resent when the sum differs
			// from the last send or on a full refresh.
			long ver = 0;
			for(DataSet ds : dataSets) {
				ver += ds.getVersion();
			}
			if(ver != lastVersion || fullRefresh) {
				StringBuilder dataSetsValue = new StringBuilder();
				for(DataSet.SvgSynchronizationHandler handler : svgHandlers) {
					// Each handler's output is followed by a space, in dataset order.
					dataSetsValue.append(handler.pullSVGString(fullRefresh));
					dataSetsValue.append(" ");
				}
				PresentationUtils.addProperty(propertyNames, propertyValues, "data", dataSetsValue.toString());
				lastVersion = ver;
			}
		}
	}
}
