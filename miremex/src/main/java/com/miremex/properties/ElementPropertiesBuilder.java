package com.miremex.properties;

import com.miremex.components.table.TableFactory;
import com.miremex.components.table.TableToolbarDecorator;
import com.miremex.internal.util.ElementPropertyBuilder;
import com.miremex.objectmodel.commands.ICommandStackListener;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.commands.resources.NewResourceReferenceCommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.references.IReferencable;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.OMParamValueStore;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.Font;
import com.miremex.objectmodel.elements.graphical.OMFont;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ReferencesAnnotationAnalyser;
import com.miremex.objectmodel.elements.references.OMVariableReference;
import com.miremex.objectmodel.elements.references.VariableReference;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.RateUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.UserInputValidator;
import com.miremex.objectmodel.metadata.PropertyEntry;
import com.miremex.objectmodel.metadata.util.WidgetType;
import com.miremex.objectmodel.support.propertysource.PropertyConstants;
import com.miremex.util.AMESelection;
import com.miremex.views.properties.tabbed.PropertySheetPage;
import java.lang.reflect.Type;
import java.lang.reflect.ParameterizedType;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Builds the editors of an element's properties from their entries: a row a level (an entry with
 * a left adjacent joins its row), each with the entry's label and the editor its widget names for
 * the property's type (a check box, a choice among an enum's constants or the model's agent types, a colour as #RRGGBB or
 * #AARRGGBB, a text for names, numbers and the variable a control links to, several lines for
 * code, a value with a choice of its unit, the name of what a reference names (not edited here), a font as "Dialog 12 bold" or from the font dialog, a
 * list in a table of {@link TableFactory}), and below it the code of its dynamic form where its
 * entry names one. A value typed is checked by {@link UserInputValidator} and set through the property change commands on the workspace's
 * command stack, so it is undone as any edit; a refused value stays in its editor, marked with
 * the check's message, and the property keeps its value. The editors follow the element's changes
 * and each command, undo and redo, and are shown, hidden, enabled or disabled as the entries' show
 * conditions say.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ElementPropertiesBuilder<T extends AbstractModelElement> implements ElementPropertyBuilder<T> {

	private T element;

	private PropertySheetPage source;

	private Composite parent;

	private final List<Editor> editors = new ArrayList<>();

	private final PropertyChangeListener listener = event -> refresh();

	/** shows the values again after each command, undo and redo: also those of the element's parts and children */
	private final ICommandStackListener commands = new ICommandStackListener() {
		@Override
		public void startExecution() {
		}

		@Override
		public void endExecution() {
			refresh();
		}

		@Override
		public void stackChanged() {
		}
	};

	/** one property's label and editor, and how the editor shows a value */
	private record Editor(PropertyEntry entry, Label label, Control control, Consumer<Object> show) {
	}

	@Override
	public void build(T element, List<PropertyEntry<T>> entries, PropertySheetPage source, Composite parent) {
		this.element = element;
		this.source = source;
		this.parent = parent;
		parent.setLayout(new GridLayout(2, false));
		for (List<PropertyEntry> level : PropertiesAnnotationAnalyser.transformToLevels((List<PropertyEntry>) (List) entries)) {
			Composite row = parent;
			if (level.size() > 1) {
				row = new Composite(parent, SWT.NONE);
				row.setLayout(new GridLayout(2 * level.size(), false));
				row.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			}
			for (PropertyEntry entry : level) {
				addEditor(entry, row);
			}
		}
		ModelUtilities.addPropertyChangeListener(element, listener);
		MireMexWorkspace.getCommandStack().addCommandStackListener(commands);
		refresh();
	}

	@Override
	public void dispose() {
		if (element != null) {
			ModelUtilities.removePropertyChangeListener(element, listener);
			MireMexWorkspace.getCommandStack().removeCommandStackListener(commands);
		}
	}

	/**
	 * Shows the property values again, and each editor as its show condition says.
	 */
	public void refresh() {
		if (editors.isEmpty() || editors.get(0).control().isDisposed()) {
			return;
		}
		AMESelection selection = new AMESelection(element);
		boolean layout = false;
		for (Editor editor : editors) {
			editor.show().accept(value(editor.entry()));
			boolean visible = editor.entry().getShowCondition().isVisible(selection) && owner(editor.entry().getPropertyName()) != null;
			layout |= visible != editor.control().getVisible();
			for (Control control : List.of(editor.label(), editor.control())) {
				control.setVisible(visible);
				((GridData) control.getLayoutData()).exclude = !visible;
			}
			editor.control().setEnabled(editor.entry().getShowCondition().isEnabled(selection));
		}
		if (layout) {
			parent.layout(true, true);
			source.relayout();
		}
	}

	private void addEditor(PropertyEntry entry, Composite row) {
		WidgetType widget = entry.getWidgetType();
		Class<?> type = entry.getField() == null ? null : entry.getField().getType();
		if (widget == null || type == null || PropertyConstants.isFakeProperty(entry.getPropertyName())) {
			return;
		}
		Label label = new Label(row, SWT.NONE);
		label.setText(PropertiesAnnotationAnalyser.getLabel(entry) + ":");
		label.setLayoutData(new GridData());
		Control control;
		Consumer<Object> show;
		TableToolbarDecorator<?, ?> table = table(entry, row);
		if (type == boolean.class || type == Boolean.class) {
			Button check = new Button(row, SWT.CHECK);
			check.addListener(SWT.Selection, event -> set(entry.getPropertyName(), check.getSelection(), null, check));
			control = check;
			show = value -> check.setSelection(Boolean.TRUE.equals(value));
		} else if (type == OMActiveObjectClass.class) {
			// the model's agent types by name, the name being the value the property source reads and sets
			Combo combo = new Combo(row, SWT.READ_ONLY);
			combo.addListener(SWT.Selection, event -> set(entry.getPropertyName(), combo.getText(), null, combo));
			control = combo;
			show = value -> {
				combo.setItems(element.getModel() == null ? new String[0]
						: element.getModel().getActiveObjectClasses().stream().map(OMActiveObjectClass::getName).toArray(String[]::new));
				combo.select(combo.indexOf(String.valueOf(value)));
			};
		} else if (type.isEnum()) {
			Object[] constants = type.getEnumConstants();
			Combo combo = new Combo(row, SWT.READ_ONLY);
			for (Object constant : constants) {
				combo.add(constant.toString());
			}
			combo.addListener(SWT.Selection, event -> set(entry.getPropertyName(), constants[combo.getSelectionIndex()], null, combo));
			control = combo;
			show = value -> combo.select(Arrays.asList(constants).indexOf(value));
		} else if (widget == WidgetType.COLOR_EDITOR_DUAL && type == Integer.class) {
			control = text(entry, row, ElementPropertiesBuilder::colorText, ElementPropertiesBuilder::color, true);
			show = value -> ((Text) control).setText(colorText(value));
		} else if (widget == WidgetType.EXCEL_ACCESS_RESOURCE_CHOOSER) {
			Composite chooser = pair(row);
			Text path = new Text(chooser, SWT.BORDER | SWT.SINGLE);
			path.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			org.eclipse.swt.widgets.Listener commit = event -> {
				String chosen = path.getText().trim();
				if (!chosen.equals(text(value(entry)))) {
					MireMexWorkspace.getCommandStack().execute(new NewResourceReferenceCommand(element, entry.getPropertyName(), chosen.isEmpty() ? null : chosen));
				}
			};
			path.addListener(SWT.DefaultSelection, commit);
			path.addListener(SWT.FocusOut, commit);
			Button browse = new Button(chooser, SWT.PUSH);
			browse.setText("...");
			browse.addListener(SWT.Selection, event -> {
				String chosen = new FileDialog(row.getShell(), SWT.OPEN).open();
				if (chosen != null) {
					path.setText(chosen);
					commit.handleEvent(event);
				}
			});
			control = chooser;
			show = value -> path.setText(text(value));
		} else if (IUnitValue.class.isAssignableFrom(type)) {
			Composite editor = pair(row);
			IUnitEnum[] units = units(entry);
			Combo unit = new Combo(editor, SWT.READ_ONLY);
			Text text = text(entry, editor, ElementPropertiesBuilder::text,
					typed -> unitValue(entry, typed, unit.getSelectionIndex() < 0 ? null : units[unit.getSelectionIndex()]), false);
			text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			unit.moveBelow(text);
			for (IUnitEnum constant : units) {
				unit.add(constant.name());
			}
			unit.addListener(SWT.Selection, event -> {
				if (value(entry) instanceof IUnitValue current) {
					set(entry.getPropertyName(), current.copy(units[unit.getSelectionIndex()]), null, unit);
				}
			});
			control = editor;
			show = value -> {
				text.setText(text(value));
				unit.select(Arrays.asList(units).indexOf(value instanceof IUnitValue current ? current.getUnit() : defaultUnit(units)));
			};
		} else if (OMFont.class.isAssignableFrom(type)) {
			Composite editor = pair(row);
			Text text = text(entry, editor, ElementPropertiesBuilder::fontText, ElementPropertiesBuilder::font, false);
			text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			Button choose = new Button(editor, SWT.PUSH);
			choose.setText("...");
			choose.addListener(SWT.Selection, event -> {
				FontDialog dialog = new FontDialog(row.getShell());
				if (value(entry) instanceof OMFont font) {
					dialog.setFontList(new FontData[] { new FontData(font.getName(), font.getSize(), font.getStyle()) });
				}
				FontData chosen = dialog.open();
				if (chosen != null) {
					text.setText(fontText(new Font(chosen.getName(), chosen.getHeight(), chosen.getStyle())));
					text.notifyListeners(SWT.DefaultSelection, new Event());
				}
			});
			control = editor;
			show = value -> text.setText(fontText(value));
		} else if (table != null) {
			control = table.buildComposite(row);
			show = value -> table.setInput((List) value);
		} else if (widget == WidgetType.COMBO && IReference.class.isAssignableFrom(type)) {
			List<OMAbstractModelElement> choices = new ArrayList<>();
			Combo combo = new Combo(row, SWT.READ_ONLY);
			combo.addListener(SWT.Selection, event -> set(entry.getPropertyName(), OM8.newReference((IReferencable) choices.get(combo.getSelectionIndex())), null, combo));
			control = combo;
			show = value -> {
				choices.clear();
				choices.addAll(choices(entry));
				combo.setItems(choices.stream().map(OMAbstractModelElement::getName).toArray(String[]::new));
				combo.select(value instanceof IReference reference ? choices.indexOf(reference.getElement()) : -1);
			};
		} else if (IReference.class.isAssignableFrom(type)) {
			Text name = new Text(row, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
			control = name;
			show = value -> name.setText(text(value));
		} else if (converts(type)) {
			control = text(entry, row, ElementPropertiesBuilder::text, text -> value(type, text), false);
			show = value -> ((Text) control).setText(text(value));
		} else {
			label.dispose();
			return;
		}
		if (control.getLayoutData() == null) {
			control.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		editors.add(new Editor(entry, label, control, show));
		addDual(entry, row);
	}

	/**
	 * Below the property's editor, the code of its dynamic form, which its dual property holds
	 * ({@link PropertyEntry#getDualPropertyName()}), where the element holds that property; it is
	 * shown when the property is.
	 */
	private void addDual(PropertyEntry entry, Composite row) {
		String dual = entry.getDualPropertyName();
		try {
			if (dual == null || !(ModelUtilities.getPropertyValue(element, dual) instanceof String)) {
				return;
			}
		} catch (IllegalArgumentException e) {
			return;
		}
		Label label = new Label(row, SWT.NONE);
		label.setText(PropertiesAnnotationAnalyser.getLabel(entry) + " code:");
		label.setLayoutData(new GridData());
		Text code = new Text(row, SWT.BORDER | SWT.SINGLE);
		code.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		org.eclipse.swt.widgets.Listener commit = event -> {
			if (!code.getText().equals(ModelUtilities.getPropertyValue(element, dual))) {
				set(dual, code.getText(), code.getText(), code);
			}
		};
		code.addListener(SWT.DefaultSelection, commit);
		code.addListener(SWT.FocusOut, commit);
		editors.add(new Editor(entry, label, code, value -> code.setText((String) ModelUtilities.getPropertyValue(element, dual))));
	}

	/**
	 * @return what a reference chosen in a combo may name: a column of the table that the
	 *         element's database query names, else the tables and views of the model's database
	 */
	private List<? extends OMAbstractModelElement> choices(PropertyEntry entry) {
		if (entry.getField().getGenericType() instanceof ParameterizedType reference && reference.getActualTypeArguments()[0] == OMAbstractDatabaseColumn.class) {
			return ModelUtilities.getPropertyValue(element, "DATABASE_QUERY_CODE_VALUE_TABLE_REFERENCE") instanceof IReference table
					&& table.getElement() instanceof OMAbstractDatabaseTable<?> columns ? columns.getColumns() : List.of();
		}
		List<OMAbstractModelElement> tables = new ArrayList<>();
		if (element.getModel() != null && element.getModel().getDatabase() != null) {
			tables.addAll(element.getModel().getDatabase().getAllTables());
			tables.addAll(element.getModel().getDatabase().getViews());
		}
		return tables;
	}

	/**
	 * @return a composite of the row for an editor of two parts side by side
	 */
	private static Composite pair(Composite row) {
		Composite pair = new Composite(row, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		pair.setLayout(layout);
		return pair;
	}

	/**
	 * @return the table of a list property, by the kind of its items (a generic kind by its class), that sets the property to
	 *         the list of its rows, or of the values of an experiment's parameters by the kind of its values; null for any
	 *         other property
	 */
	private TableToolbarDecorator<?, ?> table(PropertyEntry entry, Composite row) {
		if ((List.class.isAssignableFrom(entry.getField().getType()) || OMParamValueStore.class.isAssignableFrom(entry.getField().getType()))
				&& entry.getField().getGenericType() instanceof ParameterizedType list
				&& (list.getActualTypeArguments()[0] instanceof ParameterizedType item ? item.getRawType() : list.getActualTypeArguments()[0]) instanceof Class<?> itemType) {
			return TableFactory.createTableToolbarDecorator(element, itemType, rows -> set(entry.getPropertyName(), rows, null, row));
		}
		return null;
	}

	/**
	 * A text editor whose text is set on Enter or when it loses the focus; a colour is checked as
	 * the number it stands for.
	 */
	private Text text(PropertyEntry entry, Composite row, Function<Object, String> toText, Function<String, Object> toValue,
			boolean color) {
		boolean code = entry.getWidgetType() == WidgetType.CODE_EDITOR;
		Text text = new Text(row, SWT.BORDER | (code ? SWT.MULTI | SWT.V_SCROLL : SWT.SINGLE));
		if (code) {
			GridData size = new GridData(SWT.FILL, SWT.CENTER, true, false);
			size.heightHint = 3 * text.getLineHeight();
			text.setLayoutData(size);
		}
		org.eclipse.swt.widgets.Listener commit = event -> {
			if (!text.getText().equals(toText.apply(value(entry)))) {
				Object value;
				try {
					value = toValue.apply(text.getText());
				} catch (IllegalArgumentException e) {
					refuse(text, e.getMessage());
					return;
				}
				set(entry.getPropertyName(), value, !color ? text.getText() : value == null ? null : String.valueOf(value), text);
			}
		};
		text.addListener(SWT.DefaultSelection, commit);
		text.addListener(SWT.FocusOut, commit);
		return text;
	}

	/**
	 * Sets the property through its change command, once the typed text (if any) passes the check
	 * of user input.
	 */
	private void set(String name, Object value, String typed, Control control) {
		if (typed != null) {
			IStatus status = UserInputValidator.validatePropertyValue(element, name, typed);
			if (!status.isOK()) {
				refuse(control, status.getMessage());
				return;
			}
		}
		control.setBackground(null);
		control.setToolTipText(null);
		if (!Objects.equals(value, ((AbstractModelElement) owner(name)).getPropertySource().getPropertyValue(name))) {
			MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(owner(name), name, value));
		}
	}

	/**
	 * @return the element the property is read and set on: the element, or the element of its own
	 *         that a field of it marked ComplexProperty holds (a table function's database query),
	 *         whose related commands then follow the change; null when no field shown holds it (a
	 *         custom distribution's queries but the one of its definition type)
	 */
	private OMAbstractModelElement owner(String name) {
		PropertyEntry entry = ReferencesAnnotationAnalyser.getPropertyEntryList(element).getPropertyEntry(name);
		if (entry != null && !entry.getField().getDeclaringClass().isInstance(element)) {
			Object holder = ModelUtilities.complexPropertyHolder(element, name);
			return holder == null ? null : holder instanceof OMAbstractModelElement part ? part : element;
		}
		return element;
	}

	private static void refuse(Control control, String message) {
		control.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
		control.setToolTipText(message == null ? "" : message);
	}

	private Object value(PropertyEntry entry) {
		OMAbstractModelElement owner = owner(entry.getPropertyName());
		return owner == null ? null : ((AbstractModelElement) owner).getPropertySource().getPropertyValue(entry.getPropertyName());
	}

	/**
	 * @return the units of a property with a unit: those of its field's unit type, else of its
	 *         value's unit
	 */
	private IUnitEnum[] units(PropertyEntry entry) {
		Type type = entry.getField().getGenericType();
		if (type instanceof ParameterizedType unitValue && unitValue.getActualTypeArguments()[1] instanceof Class<?> units && units.isEnum()) {
			return (IUnitEnum[]) units.getEnumConstants();
		}
		IUnitEnum unit = ((IUnitValue) value(entry)).getUnit();
		return unit.getType().getEnumClass().getEnumConstants();
	}

	/**
	 * @return the unit a value typed with none chosen takes: the model's time unit for a time or a
	 *         rate, else the first unit
	 */
	private IUnitEnum defaultUnit(IUnitEnum[] units) {
		OMModel model = element.getModel();
		if (model != null && model.getModelTimeUnit() != null && units[0] instanceof TimeUnits) {
			return TimeUnits.valueOf(model.getModelTimeUnit());
		}
		if (model != null && model.getModelTimeUnit() != null && units[0] instanceof RateUnits) {
			return RateUnits.valueOf(model.getModelTimeUnit());
		}
		return units[0];
	}

	/**
	 * @return the value typed with its unit: code for a code property, else a number, which a
	 *         positive unit editor refuses below zero
	 * @throws IllegalArgumentException for a number that does not parse or is refused
	 */
	private Object unitValue(PropertyEntry entry, String text, IUnitEnum unit) {
		IUnitEnum chosen = unit != null ? unit : defaultUnit(units(entry));
		if (ICodeUnitValue.class.isAssignableFrom(entry.getField().getType())) {
			return new CodeUnitValue(text, chosen);
		}
		double value = Double.parseDouble(text.trim());
		if (value < 0 && entry.getWidgetType() == WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR) {
			throw new IllegalArgumentException(text + " < 0");
		}
		return new UnitValue(value, chosen);
	}

	private static boolean converts(Class<?> type) {
		return (type == String.class || ICodeValue.class.isAssignableFrom(type) || type == OMVariableReference.class || type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == double.class || type == Double.class || type == float.class);
	}

	private static String text(Object value) {
		if (value instanceof IReference reference) {
			return reference.getElementName() == null ? "" : reference.getElementName();
		}
		if (value instanceof ICodeValue code) {
			return code.getCode() == null ? "" : code.getCode();
		}
		if (value instanceof OMVariableReference variable) {
			return variable.getCompoundName();
		}
		if (value instanceof IUnitValue unitValue) {
			return String.valueOf(unitValue.getValue());
		}
		return value == null ? "" : String.valueOf(value);
	}

	/**
	 * @throws NumberFormatException (an IllegalArgumentException) for a number that does not parse
	 */
	private static Object value(Class<?> type, String text) {
		if (ICodeValue.class.isAssignableFrom(type)) {
			return new CodeValue(text);
		}
		if (type == OMVariableReference.class) {
			return text.isBlank() ? null : new VariableReference(text.trim());
		}
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(text.trim());
		}
		if (type == long.class || type == Long.class) {
			return Long.valueOf(text.trim());
		}
		if (type == double.class || type == Double.class) {
			return Double.valueOf(text.trim());
		}
		if (type == float.class) {
			return Float.valueOf(text.trim());
		}
		return text;
	}

	/**
	 * @return the font as its name and size, then bold and italic where it is; no font as empty
	 *         text
	 */
	static String fontText(Object value) {
		if (!(value instanceof OMFont font)) {
			return "";
		}
		return font.getName() + " " + font.getSize() + ((font.getStyle() & SWT.BOLD) != 0 ? " bold" : "")
				+ ((font.getStyle() & SWT.ITALIC) != 0 ? " italic" : "");
	}

	/**
	 * @return the font of a name and a size in points, then bold and italic where wanted ("Dialog
	 *         12 bold"), null for an empty text
	 * @throws IllegalArgumentException for any other text
	 */
	static Font font(String text) {
		if (text.isBlank()) {
			return null;
		}
		Matcher font = Pattern.compile("(.+?)\\s+(\\d+)((\\s+(bold|italic))*)").matcher(text.trim());
		if (!font.matches()) {
			throw new IllegalArgumentException(text);
		}
		return new Font(font.group(1), Integer.parseInt(font.group(2)),
				(font.group(3).contains("bold") ? SWT.BOLD : 0) | (font.group(3).contains("italic") ? SWT.ITALIC : 0));
	}

	/**
	 * @return the ARGB colour as #RRGGBB when opaque, else as #AARRGGBB; no colour as empty text
	 */
	public static String colorText(Object value) {
		if (!(value instanceof Integer color)) {
			return "";
		}
		return (color >>> 24) == 0xFF ? String.format("#%06X", color & 0xFFFFFF) : String.format("#%08X", color);
	}

	/**
	 * @return the ARGB colour of #RRGGBB (opaque) or #AARRGGBB, null for an empty text
	 * @throws IllegalArgumentException for any other text
	 */
	public static Integer color(String text) {
		String hex = text.trim();
		if (hex.isEmpty()) {
			return null;
		}
		if (!hex.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})")) {
			throw new IllegalArgumentException(text);
		}
		long value = Long.parseLong(hex.substring(1), 16);
		return (int) (hex.length() == 7 ? 0xFF000000L | value : value);
	}
}
