/*
 * Builds the parameter page of a model-type wizard: a table of parameters on the left and, on the
 * right, editors for the selected parameter's name, type, unit, value expression, option list with
 * weights, or histogram distribution. Widgets are created by reload, which loads the model's
 * options lists and then builds the layout. Selecting a row first saves the previously selected
 * parameter from the widgets through saveParameter, then shows the new one. Showing fires the type
 * combo's selection, which disposes and rebuilds the details panel for that type before
 * refreshParameter fills it. Rebuilt widgets leave earlier fields pointing at disposed controls,
 * so most steps check isAlive first.
 */
package com.miremex.ui;

import com.miremex.MireMexCorePlugin;
import com.miremex.ImageManager;
import com.miremex.actions.code_wizard.CodeWizardDialog;
import com.miremex.actions.code_wizard.RandomDistributionEntitiesProvider;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.ComponentUtils;
import com.miremex.components.ImageConstants;
import com.miremex.components.table.TableFactory;
import com.miremex.components.table.TableToolbarDecorator;
import com.miremex.internal.util.ReservedNames;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.OMRangeValue;
import com.miremex.objectmodel.elements.graphical.CustomDistributionDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.CustomDistributionTypeEnum;
import com.miremex.objectmodel.elements.graphical.OMCustomDistribution;
import com.miremex.objectmodel.elements.options.OMOption;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.indication.ElementNameValidation;
import com.miremex.objectmodel.support.indication.ValidationUtils;
import com.miremex.util.EnumUtils;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.MutablePair;
import com.miremex.util.ui.HumanReadableEnums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class ParameterEditor extends Composite {

	/**
	 * Owning wizard page; its host supplies the shared parameter list, the model, the model type
	 * and the useExistingClass flag that switches the editor to read-only.
	 */
	private ModelTypePage wizard;

	/**
	 * Taken by reference from the host, so adding or removing here changes the host's list. Row i
	 * of parameterTable shows parameters.get(i), and one extra "add parameter" row always sits
	 * last.
	 */
	private List<TableColumn2> parameters;

	private Text nameField;

	private Combo typeCombo;

	private String defaultName = "parameter";

	private Table optionTable;

	private Text expressionText;

	private Composite detailsPanel;

	private Table parameterTable;

	private Button expressionRadio;

	private Button customRadio;

	/**
	 * Collects validated text fields; the parameter table is disabled whenever it reports any
	 * field invalid, which stops the user from switching parameters with a bad name.
	 */
	private ValidatedControls validator;

	/**
	 * Added to the parameter column width in createParameterTable.
	 */
	private int rowHeight = 18;

	/**
	 * Cleared by disableEditing; while false, clicking the add row creates nothing.
	 */
	private boolean editable = true;

	private Composite optionsPanel;

	private Button customCheck;

	private List<Button> disabledButtons = new ArrayList<Button>();

	private Combo optionsListCombo;

	private CLabel warningLabel;

	/**
	 * Simple mode builds a value editor for each parameter type
	 */
	private boolean simpleMode;

	private Image wizardIcon;

	/**
	 * Parameter shown in the detail editors, or null when the add row or nothing is selected.
	 * saveParameter writes the widgets back into it before it changes.
	 */
	private TableColumn2 selected;

	/**
	 * Built together with valueByText in createNameAndTypeFields, mapping each ParameterType and
	 * each UnitType other than NONE to its combo text and back.
	 */
	private Map<Object, String> textByValue = new HashMap<Object, String>();

	/**
	 * A title found here is one of the built-in combo entries; a null lookup means the title is a
	 * custom type or options-list name.
	 */
	private Map<String, Object> valueByText = new HashMap<String, Object>();

	/**
	 * Runs when a parameter row is selected: the old parameter is saved before selected moves, so
	 * edits are not lost or written into the wrong parameter.
	 */
	private SelectionListener parameterSelectionListener = new SelectionAdapter() {

		public void widgetSelected(SelectionEvent event) {
			Table widget = (Table) event.widget;
			int selectionIndex = widget.getSelectionIndex();
			saveParameter(selected);
			// An index equal to parameters.size() is the add row, which has no parameter behind
			// it.
			if (selectionIndex >= 0 && selectionIndex < parameters.size()) {
				selected = parameters.get(selectionIndex);
			} else {
				selected = null;
			}
			// Only real parameter rows show details; the add row or an empty selection hides them
			// and clears the table selection, so the add row never stays highlighted.
			if (selectionIndex != widget.getItemCount() - 1 && selectionIndex >= 0) {
				showParameter(selected);
				removeButton.setEnabled(!wizard.getHost().useExistingClass.getValue());
			} else {
				removeButton.setEnabled(false);
				hideDetails();
				widget.setSelection(-1);
			}
		}
	};

	/**
	 * Added to the type combo so pending edits are stored before a type change rebuilds the
	 * details panel.
	 */
	private FocusListener focusListener = new FocusAdapter() {

		@Override
		public void focusGained(FocusEvent event) {
			saveParameter(selected);
		}
	};

	/**
	 * Rebuilds the details panel after a type choice. applyTypeChange runs first so the new title
	 * and unit type are on selected before layouts that read them are built.
	 */
	private SelectionListener typeSelectionListener = new SelectionAdapter() {

		public void widgetSelected(SelectionEvent event) {
			Combo widget = (Combo) event.widget;
			applyTypeChange();
			resetOptionsEditor();
			// Old detail widgets are disposed here; the fields that pointed at them become dead
			// until recreated below.
			ComponentUtils.disposeCompositeChildren(detailsPanel);
			setDetailsVisible(true);
			// The last combo item is Labels.otherType, added after all enum texts; choosing it
			// shows optionsListCombo, where a custom type name is entered.
			boolean isOptionsList = widget.getSelectionIndex() == widget.getItemCount() - 1;
			if (isOptionsList) {
				optionsListCombo.setVisible(true);
			} else {
				optionsListCombo.setVisible(false);
			}
			// Simple mode builds a full value editor per type. The other branches build only an
			// options table for option lists, or one value field for agent-type-only and
			// single-agent models; population models get no field.
			if (simpleMode) {
				updateValueEditor(widget.getText());
			} else if (!isOptionsList && ParameterType.OPTION_LIST.getText().equals(widget.getText())) {
				Control sourceControls = null;
				// With an existing class the source choice is not offered, so the options table
				// sits at the top of the panel.
				if (!wizard.getHost().useExistingClass.getValue()) {
					sourceControls = createOptionsSourceControls();
				}
				createOptionsTable(detailsPanel, 0, sourceControls);
				detailsPanel.layout();
			} else {
				ModelType modelType = wizard.getHost().agentType.getValue();
				if (modelType != ModelType.POPULATION) {
					Text field;
					if (modelType == ModelType.AGENT_TYPE_ONLY) {
						field = createAgentTypeField(detailsPanel);
					} else {
						field = createSingleAgentField(detailsPanel);
					}
					field.setText(selected.getDefaultValue());
					detailsPanel.layout();
				}
			}
			// Fills the freshly built widgets from the parameter's stored values.
			refreshParameter(selected);
		}
	};

	private Text singleAgentText;

	/**
	 * Option cells are editable only while a new list is being defined or the custom-distribution
	 * check is on. The click point is tested against each column's cell bounds of the selected row
	 * to find which cell to edit.
	 */
	private MouseListener optionMouseListener = new MouseAdapter() {

		@Override
		public void mouseDown(MouseEvent event) {
			if (!useOptionsSource && (!isAlive(customCheck) || !customCheck.getSelection())) {
				return;
			}
			Table widget = (Table) event.widget;
			int selectionIndex = widget.getSelectionIndex();
			if (selectionIndex < 0) {
				return;
			}
			TableItem item = widget.getItem(selectionIndex);
			Point point = new Point(event.x, event.y);
			for (int i = 0; i < widget.getColumnCount(); i++) {
				Rectangle bounds = item.getBounds(i);
				if (bounds.contains(point)) {
					editCell(widget, item, bounds, i);
				}
			}
		}
	};

	/**
	 * Clicking the last row inserts a new parameter just above it. Example: with two parameters
	 * there are three rows; clicking index 2 gives itemCount 3 == 2 + 1, a row is inserted at 2,
	 * the add row moves to 3 and row 2 is selected.
	 */
	private MouseListener addRowListener = new MouseAdapter() {

		@Override
		public void mouseDown(MouseEvent event) {
			if (!editable) {
				return;
			}
			Table widget = (Table) event.widget;
			int itemCount = widget.getItemCount();
			int selectionIndex = widget.getSelectionIndex();
			if (itemCount == selectionIndex + 1) {
				TableItem item = new TableItem(widget, SWT.NONE, itemCount - 1);
				// New parameters start with a unique name and the title "double".
				TableColumn2 column = new TableColumn2.TableColumnBuilder(newOptionName())
						.withTitle("double")
						.build();
				parameters.add(column);
				item.setText(0, column.getName());
				widget.setSelection(selectionIndex);
			}
		}
	};

	/**
	 * Model options lists keyed by name, rebuilt from the model on each reload.
	 */
	private Map<String, NamedList> optionsLists;

	/**
	 * Lists defined only inside this editor by parameters, keyed by list name; filled by
	 * findSharedOptionsList and pruned in loadOptionsSource when no other parameter uses them.
	 */
	private Map<String, NamedList> localOptionsLists = new HashMap<String, NamedList>();

	private Text optionsNameText;

	private Combo optionsCombo;

	private Combo sourceCombo;

	/**
	 * True while the source combo shows the "new options list" entry; option cells can then be
	 * edited even without the custom check.
	 */
	private boolean useOptionsSource;

	/**
	 * Switching between a new and an existing list drops the parameter's option/weight pairs,
	 * since they belonged to the previous source.
	 */
	private SelectionListener sourceSelectionListener = new SelectionAdapter() {

		public void widgetSelected(SelectionEvent event) {
			Combo widget = (Combo) event.widget;
			useOptionsSource = widget.getText().equals(DialogMessages.newOptionsList);
			optionsNameText.setVisible(useOptionsSource);
			optionsCombo.setVisible(!useOptionsSource);
			// clear parameters on source selection change
			selected.getParameters().clear();
			// A new list starts from the now empty pairs; an existing list is picked by name and
			// its selection event is fired so selectOptionsList loads its options.
			if (useOptionsSource) {
				showOptionPairs(optionTable, selected);
			} else {
				selectMatchingOption(selected);
				notifyWidget(optionsCombo, SWT.Selection);
			}
		}
	};

	/**
	 * Loads the options of the list chosen in optionsCombo into the selected parameter.
	 */
	private SelectionListener optionSelectionListener = new SelectionAdapter() {

		public void widgetSelected(SelectionEvent event) {
			Combo widget = (Combo) event.widget;
			String optionsName = widget.getText();
			selectOptionsList(optionsName);
		}
	};

	private Label noOptionsLabel;

	private Composite histogramPanel;

	private TableToolbarDecorator<OMRangeValue, OMRangeValue> histogramToolbar;

	private Text agentTypeText;

	private Button removeButton;

	private Image hintIcon;

	private Button wizardButton;

	/**
	 * Style flag passed to every ColumnWeightData built in setColumnWeights.
	 */
	private int weightStyle = SWT.NONE;

	private Composite tablePanel;

	private Combo unitCombo;

	private Text cellEditor;

	/**
	 * Only stores state and loads the two icons; no widgets exist until reload is called.
	 */
	public ParameterEditor(Composite parent, ModelTypePage wizard, boolean simple) {
		super(parent, SWT.NONE);
		this.wizard = wizard;
		simpleMode = simple;
		validator = new ValidatedControls(true);
		parameters = wizard.getHost().parameters.getValue();
		ImageManager manager = new ImageManager(MireMexUIPlugin.getDefault().getBundle().getSymbolicName());
		// Copies of the image data are made into new images owned by this editor, which dispose
		// releases.
		hintIcon = new Image(
				Display.getCurrent(),
				manager.findImage("etool16/Hint_edit", ImageManager.ImageType.ROOT).getImageData());
		wizardIcon = new Image(
				Display.getCurrent(),
				manager.findImage("etool16/CodeWizard_edit", ImageManager.ImageType.ROOT).getImageData());
	}

	/**
	 * Builds a label plus a fixed-width text for an agent type. The label column is as wide as the
	 * widest of three labels plus 10 pixels, and the name and type fields are moved to the same
	 * left offset so all three line up.
	 */
	private Text createAgentTypeField(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(DialogMessages.agentTypeLabel);
		int width = ComponentUtils.getMaxLabelWidth(new String[] { DialogMessages.agentTypeLabel, DialogMessages.typeLabel, DialogMessages.alignmentLabel }) + 10;
		agentTypeText = new Text(parent, SWT.BORDER | SWT.SINGLE);
		FormData formData = new FormData();
		formData.top = new FormAttachment(agentTypeText, 0, SWT.CENTER);
		label.setLayoutData(formData);
		formData = new FormData();
		formData.left = new FormAttachment(0, width);
		formData.width = 150;
		formData.top = new FormAttachment(0, 5);
		agentTypeText.setLayoutData(formData);
		alignNameAndTypeFields(width);
		return agentTypeText;
	}

	/**
	 * Requires the FormData set in createNameAndTypeFields; does nothing if those widgets are
	 * gone.
	 */
	private void alignNameAndTypeFields(int width) {
		if (!isAlive(nameField) || !isAlive(typeCombo)) {
			return;
		}
		((FormData) nameField.getLayoutData()).left = new FormAttachment(0, width);
		((FormData) typeCombo.getLayoutData()).left = new FormAttachment(0, width);
		optionsPanel.layout();
	}

	/**
	 * Same layout as createAgentTypeField, but the value field stretches to the right edge of the
	 * panel.
	 */
	private Text createSingleAgentField(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(DialogMessages.valueLabel);
		int width = ComponentUtils.getMaxLabelWidth(new String[] { DialogMessages.valueLabel, DialogMessages.typeLabel, DialogMessages.alignmentLabel }) + 10;
		singleAgentText = new Text(parent, SWT.BORDER | SWT.SINGLE);
		FormData formData = new FormData();
		formData.top = new FormAttachment(singleAgentText, 0, SWT.CENTER);
		label.setLayoutData(formData);
		formData = new FormData();
		formData.left = new FormAttachment(0, width);
		formData.right = new FormAttachment(100);
		formData.top = new FormAttachment(0, 5);
		singleAgentText.setLayoutData(formData);
		alignNameAndTypeFields(width);
		return singleAgentText;
	}

	/**
	 * Chooses the simple-mode detail layout from the type text: unknown or "other" types get a
	 * plain value field, option-list types get the options source and table, int and double get
	 * the expression-or-histogram layout, boolean gets true/false/other choices.
	 */
	private void updateValueEditor(String text) {
		ParameterType type = toKind(text);
		if (type == null) {
			buildExpressionLayout();
			return;
		}
		if (isOptionsListType(text)) {
			buildOptionsSourceLayout();
			return;
		}
		switch (type) {
		case INT:
			buildCustomLayout();
			break;
		case DOUBLE:
			buildCustomLayout();
			break;
		case BOOLEAN:
			buildBooleanLayout();
			break;
		case OPTION_LIST:
			buildOptionsSourceLayout();
			break;
		case STRING:
			buildExpressionLayout();
			break;
		default:
			break;
		}
	}

	/**
	 * Maps combo text to a ParameterType. Any parameter with a unit type is treated as DOUBLE, and
	 * a text missing from valueByText gives null, which callers read as a custom type.
	 */
	private ParameterType toKind(String text) {
		if (text == Labels.otherType)
		{
			return null;
		}
		if (selected != null && selected.getUnitType() != UnitType.NONE) {
			return ParameterType.DOUBLE;
		}
		if (valueByText.get(text) == null) {
			return null;
		}
		return EnumUtils.getEnumByText(text, ParameterType.values());
	}

	/**
	 * Model lists are tried before local lists of the same name. The chosen list's options replace
	 * the parameter's pairs with every weight set to zero.
	 */
	private void selectOptionsList(String optionsName) {
		NamedList list = optionsLists.get(optionsName);
		if (list == null) {
			list = localOptionsLists.get(optionsName);
		}
		selected.setFormat(list);
		initOptionWeights(selected, list);
		showOptionPairs(optionTable, selected);
	}

	/**
	 * Entry point that creates the widgets; loadOptionsLists must come first because buildLayout
	 * fires a row selection that reads optionsLists.
	 */
	public void reload() {
		loadOptionsLists();
		buildLayout();
	}

	/**
	 * Picks the existing list whose Java-name prefix matches the parameter name's prefix, ignoring
	 * case; without a match the first entry is chosen.
	 */
	protected void selectMatchingOption(TableColumn2 column) {
		String value = ModelUtilities.getJavaNamePrefix(column.getName());
		int index = 0;
		for (String option : optionsCombo.getItems()) {
			if (value.equalsIgnoreCase(ModelUtilities.getJavaNamePrefix(option))) {
				optionsCombo.select(index);
				return;
			}
			index++;
		}
		optionsCombo.select(0);
	}

	/**
	 * Each option becomes a pair of its name and String.valueOf(0.0), that is "0.0", so a newly
	 * chosen list starts with zero weights.
	 */
	protected void initOptionWeights(TableColumn2 column, NamedList list) {
		double weight = 0;
		List<MutablePair<String, String>> weights = new ArrayList<MutablePair<String, String>>();
		for (String option : list.getItems()) {
			weights.add(new MutablePair<String, String>(option, String.valueOf(weight)));
		}
		column.setParameters(weights);
	}

	/**
	 * Converts each model options list through the host and keys it by its model name.
	 */
	private void loadOptionsLists() {
		optionsLists = new HashMap<String, NamedList>();
		for (OMOptionsList omList : wizard.getHost().getModel().getOptionsLists()) {
			optionsLists.put(omList.getName(), wizard.getHost().toOptionsInfo(omList));
		}
	}

	/**
	 * True when the type text is the OPTION_LIST text, or when optionsListCombo currently names an
	 * options list of the model, whatever type text was passed.
	 */
	private boolean isOptionsListType(String type) {
		OMOptionsList omList = null;
		if (isAlive(optionsListCombo)) {
			omList = ModelUtilities.findByName(wizard.getHost().getModel().getOptionsLists(), optionsListCombo.getText());
		}
		if (omList != null || ParameterType.OPTION_LIST.getText().equals(type)) {
			return true;
		}
		return false;
	}

	/**
	 * Only the texts "int" and "Integer" count; histograms for these hold integer values.
	 */
	private boolean isIntType(String type) {
		if (!"int".equals(type) && !"Integer".equals(type)) {
			return false;
		}
		return true;
	}

	public boolean isValid() {
		return !validator.isValid();
	}

	/**
	 * Apply changes from details panel to selected parameter
	 */
	public void refreshSelected() {
		saveParameter(selected);
	}

	/**
	 * Lays out title, parameter table, a vertical separator, the name/type panel to the right of
	 * it, and the details panel below that panel, stretching to the bottom.
	 */
	protected void buildLayout() {
		Composite composite = this;
		FormLayout layout = new FormLayout();
		layout.marginWidth = 15;
		composite.setLayout(layout);
		Label titleLabel = createHeaderLabel(composite);
		Table tableelem = createParameterTable(composite, titleLabel);
		Label sep2 = createFieldLabel(composite, tableelem, titleLabel);
		optionsPanel = new Composite(this, SWT.NONE);
		optionsPanel.setLayout(new FormLayout());
		FormData data = new FormData();
		data.left = new FormAttachment(sep2, 20);
		data.right = new FormAttachment(100, -15);
		data.top = new FormAttachment(tableelem, 0, SWT.TOP);
		optionsPanel.setLayoutData(data);
		detailsPanel = new Composite(this, SWT.NONE);
		detailsPanel.setLayout(new FormLayout());
		FormData div2Data3 = new FormData();
		div2Data3.top = new FormAttachment(optionsPanel, 5);
		div2Data3.left = new FormAttachment(optionsPanel, 0, SWT.LEFT);
		div2Data3.right = new FormAttachment(100, -15);
		div2Data3.bottom = new FormAttachment(100, 0);
		detailsPanel.setLayoutData(div2Data3);
		createNameAndTypeFields(optionsPanel);
		setDetailsVisible(false);
		if (wizard.getHost().useExistingClass.getValue()) {
			disableEditing();
		}
		// Table.select sends no selection event in SWT, so the listener is fired by hand to show
		// the first parameter.
		parameterTable.select(0);
		notifyWidget(parameterTable, SWT.Selection);
		layout();
	}

	private Label createHeaderLabel(Composite parent) {
		Label titleLabel = new Label(parent, SWT.NONE);
		titleLabel.setText(String.format(DialogMessages.parametersTitle, wizard.getHost().name.getValue()));
		FormData data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0);
		titleLabel.setLayoutData(data);
		return titleLabel;
	}

	/**
	 * The parameter column is width - 27 + rowHeight wide: 200 - 27 + 18 = 191 pixels normally,
	 * 250 - 27 + 18 = 241 in simple mode.
	 */
	private Table createParameterTable(Composite parent, Control titleLabel) {
		int width = 200;
		int offset = 27;
		if (simpleMode) {
			width = 250;
		}
		parameterTable = new Table(parent, SWT.BORDER | SWT.V_SCROLL | SWT.NO_SCROLL | SWT.FULL_SELECTION);
		parameterTable.setHeaderVisible(true);
		addColumn(parameterTable, width - offset + rowHeight, false, DialogMessages.parameterColumn);
		for (TableColumn2 c : parameters) {
			TableItem item = new TableItem(parameterTable, SWT.NONE);
			item.setText(0, c.getName());
		}
		// The table now mirrors the host's parameter list, so the host's pending-refresh flag is
		// cleared.
		wizard.getHost().refreshPending.setValue(false);
		TableItem item = new TableItem(parameterTable, SWT.NONE);
		item.setText(0, DialogMessages.addParameter);
		parameterTable.addMouseListener(addRowListener);
		parameterTable.addSelectionListener(parameterSelectionListener);
		// With an existing class the add row stays but shows no text.
		if (wizard.getHost().useExistingClass.getValue()) {
			item.setText(0, "");
		}
		removeButton = new Button(parent, SWT.PUSH | SWT.FLAT);
		removeButton.setImage(ImageConstants.REMOVE);
		removeButton.addMouseTrackListener(new MouseTrackListener() {

			@Override
			public void mouseHover(MouseEvent e) {
			}

			@Override
			public void mouseExit(MouseEvent e) {
				removeButton.setImage(ImageConstants.REMOVE);
			}

			@Override
			public void mouseEnter(MouseEvent e) {
				if (parameterTable.getSelectionIndex() != -1) {
					removeButton.setImage(ImageConstants.REMOVE_OVER);
				}
			}
		});
		removeButton.setEnabled(false);
		// Removes the same index from the table and from the parameter list, keeping rows and list
		// aligned. Example: removing index 0 of three rows leaves two, and index 0 is selected and
		// shown; if only the add row remains, details are hidden instead.
		removeButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				int currentIndex = parameterTable.getSelectionIndex();
				parameterTable.remove(currentIndex);
				parameters.remove(currentIndex);
				if (parameterTable.getItemCount() > 1) {
					int newIndex = (currentIndex != 0) ? currentIndex - 1 : 0;
					parameterTable.setSelection(newIndex);
					notifyWidget(parameterTable, SWT.Selection);
				} else {
					removeButton.setEnabled(false);
					hideDetails();
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(titleLabel, 15);
		data.bottom = new FormAttachment(removeButton, -5);
		parameterTable.setLayoutData(data);
		data = new FormData();
		data.left = new FormAttachment(0, 5);
		data.bottom = new FormAttachment(100, -3);
		removeButton.setLayoutData(data);
		return parameterTable;
	}

	/**
	 * Hides both the name/type panel and every detail widget. Passing false means selected is not
	 * read, so this works when it is null.
	 */
	private void hideDetails() {
		setDetailsVisible(false);
		for (Control control : detailsPanel.getChildren()) {
			control.setVisible(false);
		}
	}

	/**
	 * Makes the editor read-only for an existing class: the combos and name field are disabled,
	 * editable stops the add row, and the remove button is turned off.
	 */
	private void disableEditing() {
		for (Button b : disabledButtons) {
			b.setEnabled(false);
		}
		if (isAlive(nameField)) {
			nameField.setEnabled(false);
		}
		if (isAlive(typeCombo)) {
			typeCombo.setEnabled(false);
		}
		if (isAlive(optionsListCombo)) {
			optionsListCombo.setEnabled(false);
		}
		if (isAlive(sourceCombo)) {
			sourceCombo.setEnabled(false);
		}
		editable = false;
		removeButton.setEnabled(false);
	}

	private void addColumn(Table table, int width, boolean flexible, String text) {
		TableColumn column = new TableColumn(table, SWT.LEFT);
		column.setResizable(flexible);
		column.setWidth(width);
		column.setText(text);
		column.setAlignment(1);
	}

	/**
	 * Places a validated text over one cell of an options table. Column 0 holds option names,
	 * column 1 weights. The validator rejects any name already used by an option of a model
	 * options list.
	 */
	private void editCell(final Table table, final TableItem item, Rectangle bounds, final int column) {
		cellEditor = validator.createStyledText(table, SWT.BORDER, SWT.LEFT | SWT.TOP, item.getText(column), new WidgetStatusProvider() {
			@Override
			public IStatus validate(Widget widget) {
				// Validation can run after the editor was disposed on focus loss; it then reports
				// OK.
				if (!isAlive(cellEditor)) {
					return Status.OK_STATUS;
				}
				for (OMOptionsList optionsList : wizard.getHost().getModel().getOptionsLists()) {
					for (OMOption option : optionsList.getOptions()) {
						if (cellEditor.getText().equals(option.getName())) {
							return new Status(IStatus.ERROR, "com.miremex.core8", String.format("OptionsList %s already contains option with name %s", optionsList.getName(), option.getName()));
						}
					}
				}
				return Status.OK_STATUS;
			}
		});
		cellEditor.setBackground(table.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		cellEditor.setBounds(bounds);
		cellEditor.setEditable(true);
		cellEditor.selectAll();
		cellEditor.setFocus();
		// crucial option to grab all space of the column
		final TableEditor editor = new TableEditor(table);
		// TableEditor sizes the text to the full cell width.
		editor.grabHorizontal = true;
		editor.horizontalAlignment = SWT.RIGHT;
		editor.setEditor(cellEditor, item, column);
		// Names are copied into the row only while valid; a weight edit rechecks the 100 percent
		// total at once.
		cellEditor.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent modifyevent) {
				if (column == 0 && !validator.isValid()) {
					return;
				}
				item.setText(column, cellEditor.getText());
				if (column == 1) {
					//check if total weight is 100
					updateTotalWeight(table);
				}
			}
		});
		// Leaving the editor adds a blank row when the edited row is the last one and its option
		// name is not empty, so there is always a free row to type into; the editor is then
		// unregistered and disposed.
		cellEditor.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent focusevent) {
				String value = item.getText();
				int itemCount = table.getItemCount();
				int index = table.getSelectionIndex();
				if (value != null && !value.isEmpty() && itemCount - index <= 1) {
					new TableItem(table, SWT.NONE);
				}
				Control edit = editor.getEditor();
				if (edit != null) {
					validator.removeWidget(cellEditor);
					edit.dispose();
				}
			}
		});
		// Index 1 of the source combo is the existing-list entry. Option names of an existing
		// list, or of an existing class, cannot be edited; weights still can.
		boolean enteredSource = isAlive(sourceCombo) && sourceCombo.getSelectionIndex() == 1;
		if ((wizard.getHost().useExistingClass.getValue() || enteredSource) && column == 0 && table == optionTable) {
			cellEditor.setEditable(false);
		}
	}

	/**
	 * Sums column 1 as doubles; empty cells are skipped and unparsable text is logged and adds 0.
	 * Example: "60", "40" and "" give 100 and hide the warning; "60" and "abc" give 60 and show
	 * it.
	 */
	private boolean updateTotalWeight(Table table) {
		// check if total weight is 100
		double total = 0;
		for (TableItem i : table.getItems()) {
			double weight = 0;
			if (!i.getText(1).isEmpty()) {
				try {
					weight = Double.parseDouble(i.getText(1));
				} catch (NumberFormatException e) {
					ErrorHandlingUtils.log(MireMexCorePlugin.getDefault(), e);
				}
				total += weight;
			}
		}
		if (isAlive(warningLabel)) {
			warningLabel.setVisible(total != 100);
		}
		if (total == 100) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Vertical separator placed 20 pixels right of the parameter table, running from below the
	 * title to the bottom.
	 */
	private Label createFieldLabel(Composite parent, Control first, Control second) {
		Label label = new Label(parent, SWT.SEPARATOR | SWT.SHADOW_IN | SWT.VERTICAL);
		FormData data = new FormData();
		data.left = new FormAttachment(first, 20);
		data.top = new FormAttachment(second, 15);
		data.bottom = new FormAttachment(100, 0);
		label.setLayoutData(data);
		return label;
	}

	/**
	 * Builds the name field, the type combo with every ParameterType and UnitType text followed by
	 * the "other" entry, the options-list name combo and the unit combo.
	 */
	private void createNameAndTypeFields(Composite parent) {
		int v = 15;
		Label label1 = new Label(parent, SWT.NONE);
		label1.setText(DialogMessages.nameLabel);
		// The name is validated only while visible, so hidden details never block the wizard.
		nameField = validator.createStyledText(parent, SWT.BORDER, SWT.RIGHT | SWT.TOP, "", new WidgetStatusProvider() {
			@Override
			public IStatus validate(Widget widget) {
				if (!nameField.getVisible()) {
					return Status.OK_STATUS;
				}
				return validateName();
			}
		});
		// Typed names are mirrored into the selected table row, except for the add row; wizard
		// buttons are refreshed because validity may have changed.
		nameField.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent modifyevent) {
				Text e = (Text) modifyevent.widget;
				int index = parameterTable.getSelectionIndex();
				TableItem item = parameterTable.getItem(index);
				if (index >= 0 && index < parameterTable.getItemCount() - 1) {
					item.setText(0, e.getText());
				}
				// Disabling the table while the name is invalid keeps the invalid value from being
				// saved by a row switch.
				parameterTable.setEnabled(validator.isValid());
				wizard.getWizard().getContainer().updateButtons();
			}
		});
		Label label2 = new Label(parent, SWT.NONE);
		label2.setText(DialogMessages.typeLabel);
		typeCombo = new Combo(parent, SWT.READ_ONLY);
		typeCombo.addSelectionListener(typeSelectionListener);
		typeCombo.addFocusListener(focusListener);
		List<Object> textValues = new ArrayList<Object>();
		textByValue.clear();
		valueByText.clear();
		Collections.addAll(textValues, ParameterType.values());
		Collections.addAll(textValues, UnitType.values());
		// NONE is left out of the combo, so picking a unit entry always means a real unit type.
		textValues.remove(UnitType.NONE);
		for (Object value : textValues) {
			String text = ModelUtilities.getTextByValue(value);
			typeCombo.add(text);
			textByValue.put(value, text);
			valueByText.put(text, value);
		}
		// Must stay the last item: the listeners and selectedTypeText detect "other" by the last
		// index.
		typeCombo.add(Labels.otherType);
		optionsListCombo = new Combo(parent, SWT.BORDER);
		// Offered names come from ModelUtilities.getAOCsNames on the model.
		ModelUtilities.getAOCsNames(wizard.getHost().getModel(), false).stream().forEach(omoc -> optionsListCombo.add(omoc));
		unitCombo = new Combo(parent, SWT.READ_ONLY);
		// Finds the unit constant of the selected unit type whose readable text matches the combo
		// text and stores it on the parameter.
		unitCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				if (unitCombo.getText().equals("")) {
					return;
				}
				for (IUnitEnum unit : selected.getUnitType().getEnumClass().getEnumConstants()) {
					if (HumanReadableEnums.getText((Enum<?>) unit).equals(unitCombo.getText())) {
						selected.setUnit(unit);
						return;
					}
				}
			}
		});
		FormData data = new FormData();
		data.top = new FormAttachment(10);
		data.left = new FormAttachment(0);
		label1.setLayoutData(data);
		data = new FormData();
		data.left = new FormAttachment(label1, 10);
		data.width = 150;
		data.top = new FormAttachment(label1, 0, SWT.CENTER);
		nameField.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(label1, v);
		data.left = new FormAttachment(label1, 0, SWT.LEFT);
		label2.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(label2, 0, SWT.CENTER);
		data.left = new FormAttachment(nameField, 0, SWT.LEFT);
		data.right = new FormAttachment(nameField, 0, SWT.RIGHT);
		typeCombo.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(typeCombo, 0, SWT.CENTER);
		data.left = new FormAttachment(typeCombo, 10);
		data.right = new FormAttachment(100);
		optionsListCombo.setLayoutData(data);
		optionsListCombo.setVisible(false);
		data = new FormData();
		data.top = new FormAttachment(typeCombo, 0, SWT.CENTER);
		data.left = new FormAttachment(typeCombo, 10);
		unitCombo.setLayoutData(data);
		unitCombo.setVisible(false);
		layout();
	}

	/**
	 * Checks in order: a name already used by another parameter, a Java keyword or reserved name,
	 * then a valid Java identifier. The first failure is returned.
	 */
	private IStatus validateName() {
		String name = nameField.getText();
		boolean duplicated = false;
		if (selected != null) {
			for (TableColumn2 column : parameters) {
				if (selected != column) {
					if (name.equals(column.getName())) {
						duplicated = true;
					}
				}
			}
		}
		if (duplicated) {
			return new Status(IStatus.ERROR, "unknown", ErrorMessages.duplicateName);
		}
		if (ReservedNames.KEYWORDS.contains(name) || ReservedNames.RESERVED.contains(name)) {
			return new Status(IStatus.ERROR, "com.miremex.core8", 0, ErrorMessages.reservedName, null);
		}
		return ElementNameValidation.validateFieldNameForValidJavaIdentifier(name);
	}

	/**
	 * Shows or hides the name/type panel. The options-list combo shows only for titles outside the
	 * built-in texts and the unit combo only for unit types; with visible false selected is not
	 * read.
	 */
	private void setDetailsVisible(boolean visible) {
		for (Control c : this.optionsPanel.getChildren()) {
			if (c == optionsListCombo) {
				c.setVisible(visible && valueByText.get(selected.getTitle()) == null);
			} else
				if (c == unitCombo) {
					c.setVisible(visible && selected.getUnitType() != UnitType.NONE);
				} else {
					c.setVisible(visible);
				}
			}
		optionsPanel.layout();
	}

	/**
	 * Builds the expression row, labelled either by a radio that disables the histogram and custom
	 * radio when chosen, or by a plain label. Text and wizard button start disabled until the
	 * radio is selected.
	 */
	private Control createExpressionRow(Composite parent, boolean isRadio) {
		Control label;
		if (isRadio) {
			expressionRadio = new Button(parent, SWT.RADIO);
			expressionRadio.setText(DialogMessages.expressionLabel);
			expressionRadio.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent event) {
					if (((Button) event.widget).getSelection()) {
						if (isAlive(histogramPanel)) {
							ComponentUtils.setEnabled(histogramPanel, false);
						}
						expressionText.setEnabled(true);
						wizardButton.setEnabled(true);
						if (isAlive(customRadio)) {
							customRadio.setSelection(false);
						}
					}
				}
			});
			label = expressionRadio;
		} else {
			label = new Label(parent, SWT.RADIO);
			((Label) label).setText(DialogMessages.expressionLabel);
		}
		expressionText = new Text(parent, SWT.BORDER);
		expressionText.setEnabled(false);
		wizardButton = new Button(parent, SWT.PUSH);
		wizardButton.setImage(wizardIcon);
		wizardButton.setEnabled(false);
		wizardButton.setToolTipText(ActionsMessages.codeWizardTooltip);
		// The code wizard's result is inserted at the caret rather than replacing the expression.
		wizardButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				RandomDistributionEntitiesProvider provider = new RandomDistributionEntitiesProvider(wizard.getHost().getModel());
				CodeWizardDialog dialog = new CodeWizardDialog(provider);
				if (dialog.open() == Window.OK) {
					expressionText.insert(dialog.getResultString());
					expressionText.setFocus();
				}
			}
		});
		FormData data = new FormData();
		data.left = new FormAttachment(0);
		data.top = new FormAttachment(0, 15);
		label.setLayoutData(data);
		data = new FormData();
		data.left = new FormAttachment(label, 0, SWT.LEFT);
		data.top = new FormAttachment(label, 5);
		data.right = new FormAttachment(wizardButton, -5);
		expressionText.setLayoutData(data);
		data = new FormData();
		data.right = new FormAttachment(100);
		// On macOS the button is centered on the text; elsewhere it spans from below the label
		// down to the text's bottom edge.
		if ("macosx".equals(Platform.getOS())) {
			data.top = new FormAttachment(expressionText, 0, SWT.CENTER);
		} else {
			data.top = new FormAttachment(label, 4);
			data.bottom = new FormAttachment(expressionText, 1, SWT.BOTTOM);
		}
		wizardButton.setLayoutData(data);
		return expressionText;
	}

	/**
	 * Choosing the custom distribution enables the histogram and disables the expression;
	 * unselecting it hides the weight warning.
	 */
	private Control createCustomRadio(Composite parent, Control topLabel) {
		customRadio = new Button(parent, SWT.RADIO);
		customRadio.setText(DialogMessages.customDistributionLabel);
		customRadio.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Button button = (Button) event.widget;
				boolean enabled = button.getSelection();
				ComponentUtils.setEnabled(histogramPanel, enabled);
				if (button.getSelection()) {
					expressionText.setEnabled(false);
					wizardButton.setEnabled(false);
					expressionRadio.setSelection(false);
				} else {
					warningLabel.setVisible(false);
				}
			}
		});
		FormData data = new FormData();
		if (topLabel != null) {
			data.top = new FormAttachment(topLabel, 10);
		}
		data.left = new FormAttachment(0);
		customRadio.setLayoutData(data);
		return customRadio;
	}

	/**
	 * The check shows or hides the weight column by switching column weights and shows the warning
	 * only when checked and the weights do not total 100.
	 */
	private Control createCustomCheck(Composite parent, Control topLabel) {
		customCheck = new Button(parent, SWT.CHECK);
		customCheck.setText(DialogMessages.customDistributionLabel);
		customCheck.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event) {
				if (!isAlive(optionTable)) {
					return;
				}
				Button button = (Button) event.widget;
				boolean enabled = button.getSelection();
				// Weights {100, 0} leave the weight column with no share of the width, {50, 50}
				// split it evenly.
				if (!enabled && optionTable.getColumnCount() > 1) {
					setColumnWeights(optionTable, tablePanel, new int[] { 100, 0 });
				} else {
					setColumnWeights(optionTable, tablePanel, new int[] { 50, 50 });
				}
				tablePanel.layout();
				warningLabel.setVisible(button.getSelection() && !updateTotalWeight(optionTable));
			}
		});
		FormData data = new FormData();
		data.top = topLabel != null ? new FormAttachment(topLabel, 15) : new FormAttachment(0, 15);
		data.left = new FormAttachment(0);
		customCheck.setLayoutData(data);
		return customCheck;
	}

	/**
	 * Builds the histogram of ranges for selected. The distribution must exist, since it is typed
	 * as continuous with ranges before the table is built.
	 */
	private Control createHistogramSection(Composite parent, int v, Control topLabel) {
		Label label3 = new Label(parent, SWT.NONE);
		label3.setText(DialogMessages.distributionLabel);
		OMCustomDistribution distribution = selected.getDistribution();
		configureDistribution(selected);
		histogramToolbar = TableFactory.createHistogramTableToolbarDecorator(distribution);
		histogramPanel = histogramToolbar
				.setAction(() -> {})
				.setUpAction(null)
				.setDownAction(null)
				.buildComposite(parent);
		// Integer values are used only when the type combo reads "int" or "Integer".
		distribution.setIntegerValues(isIntType(typeCombo.getText()));
		histogramToolbar.setInput(distribution.getRanges());
		histogramToolbar.getTableViewer().refresh();
		FormData data = new FormData();
		data.left = new FormAttachment(0);
		data.top = new FormAttachment(topLabel, v);
		label3.setLayoutData(data);
		data = new FormData();
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.top = new FormAttachment(label3, v);
		data.bottom = new FormAttachment(100);
		histogramPanel.setLayoutData(data);
		return histogramPanel;
	}

	/**
	 * Builds the options table inside its own panel with a TableColumnLayout; the panel stops 30
	 * pixels above the bottom to leave room for the warning label.
	 */
	private Control createOptionsTable(Composite parent, int v, Control topLabel) {
		Label optionsLabel = new Label(parent, SWT.NONE);
		optionsLabel.setText(simpleMode ? DialogMessages.distributionLabel : Labels.optionsLabel);
		FormData data = new FormData();
		data.left = new FormAttachment(0);
		if (topLabel != null) {
			data.top = new FormAttachment(topLabel, 10);
		}
		optionsLabel.setLayoutData(data);
		tablePanel = new Composite(parent, SWT.NONE);
		tablePanel.setLayout(new FormLayout());
		data = new FormData();
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.top = new FormAttachment(optionsLabel, v);
		data.bottom = new FormAttachment(100, -30);
		tablePanel.setLayoutData(data);
		optionTable = new Table(tablePanel, SWT.BORDER | SWT.V_SCROLL | SWT.NO_SCROLL | SWT.FULL_SELECTION);
		optionTable.setHeaderVisible(true);
		optionTable.setLinesVisible(true);
		optionTable.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event) {
				selected.setOrder(optionTable.getSelectionIndex());
			}
		});
		optionTable.addMouseListener(optionMouseListener);
		data = new FormData();
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.top = new FormAttachment(0);
		data.bottom = new FormAttachment(100);
		optionTable.setLayoutData(data);
		// Starts with one empty row so there is a cell to click into.
		new TableItem(optionTable, SWT.NONE);
		// Widths of 0 are overridden by the column weights set below.
		addColumn(optionTable, 0, false, "Option");
		addColumn(optionTable, 0, false, "Total (%)");
		TableColumnLayout layout = new TableColumnLayout();
		tablePanel.setLayout(layout);
		// Only the option column is visible at first; the custom check reveals the weight column.
		setColumnWeights(optionTable, tablePanel, new int[] { 100, 0 });
		createWarningLabel(parent, tablePanel);
		return optionTable;
	}

	/**
	 * Needs tablePanel's layout to be a TableColumnLayout, as set in createOptionsTable; sample[i]
	 * is the weight of column i.
	 */
	private void setColumnWeights(Table table, Composite tablePanel, int[] sample) {
		for (int i = 0; i < sample.length; i++) {
			((TableColumnLayout) tablePanel.getLayout()).setColumnData(table.getColumn(i), new ColumnWeightData(sample[i], weightStyle, true));
		}
	}

	/**
	 * Hint-icon label under the given control, hidden until the weights are checked.
	 */
	private void createWarningLabel(Composite parent, Control optionTable) {
		warningLabel = new CLabel(parent, SWT.NONE);
		warningLabel.setImage(hintIcon);
		warningLabel.setText(DialogMessages.totalWeightWarning);
		FormData data = new FormData();
		data.top = new FormAttachment(optionTable, 5);
		data.left = new FormAttachment(0);
		warningLabel.setLayoutData(data);
		warningLabel.setVisible(false);
	}

	/**
	 * Fills name and type, then fires the type combo's selection so its listener rebuilds the
	 * details panel for this parameter's type before refreshing.
	 */
	private void showParameter(TableColumn2 column) {
		if (column == null)
			return;
		setTextIfAlive(nameField, column.getName());
		showTypeSelection(typeCombo, column);
		notifyWidget(typeCombo, SWT.Selection);
		refreshParameter(column);
		nameField.setFocus();
		nameField.selectAll();
	}

	/**
	 * Loads list sources only for option-list types when editing is allowed; the histogram, value
	 * text and source buttons are filled only in simple mode.
	 */
	public void refreshParameter(TableColumn2 column) {
		if (!wizard.getHost().useExistingClass.getValue() && isOptionsListType(column.getTitle())) {
			loadOptionsSource(column);
		}
		showOptionPairs(optionTable, column);
		if (!simpleMode) {
			return;
		}
		refreshHistogram(column);
		showValueText(expressionText, column);
		updateSourceButtons(column);
	}

	/**
	 * Sets up the source controls for an option-list parameter. All four source widgets must
	 * exist; they are hidden first and then shown according to the parameter's list.
	 */
	private void loadOptionsSource(TableColumn2 column) {
		if (!isOptionsListType(column.getTitle())) {
			return;
		}
		if (!isAlive(noOptionsLabel) || !isAlive(optionsNameText) || !isAlive(sourceCombo) || !isAlive(optionsCombo)) {
			return;
		}
		// cleanup
		hideOptionsSource();
		// When model limits force list sharing, the source choice is disabled and a parameter
		// without a list takes the shared one with zero weights.
		NamedList selectedList = column.getFormat();
		NamedList shared = findSharedOptionsList();
		if (shared != null) {
			sourceCombo.setEnabled(false);
			if (selectedList == null) {
				column.setFormat(shared);
				selectedList = shared;
				initOptionWeights(selected, selectedList);
			}
		} else {
			sourceCombo.setEnabled(true);
		}
		// remove option list if it is not used
		if (selectedList != null && !localOptionsLists.isEmpty()) {
			// The list is dropped from local lists by name when no other option-list parameter
			// holds the same list object.
			boolean used = optionsLists.keySet().contains(selectedList);
			if (!used) {
				for (TableColumn2 tc : parameters) {
					if (tc == selected) {
						continue;
					}
					if (tc.getTitle().equals(ParameterType.OPTION_LIST.getText())) {
						if (tc.getFormat() == selectedList) {
							used = true;
							break;
						}
					}
				}
			}
			if (!used) {
				localOptionsLists.remove(selectedList.getName());
			}
		}
		// Existing model lists come first in optionsCombo, then local lists.
		sourceCombo.setVisible(!optionsLists.isEmpty() || !localOptionsLists.isEmpty());
		noOptionsLabel.setVisible(optionsLists.isEmpty() && localOptionsLists.isEmpty());
		optionsCombo.removeAll();
		for (String s : optionsLists.keySet()) {
			optionsCombo.add(s);
		}
		for (String s : localOptionsLists.keySet()) {
			optionsCombo.add(s);
		}
		if (optionsCombo.getItemCount() > 0) {
			optionsCombo.select(0);
		}
		detailsPanel.layout();
		layout();
		// update visibility depending on format
		if (selectedList == null) {
			// Without a list, the parameter starts as a new list with a unique name; the source
			// combo is shown only if there are lists to choose from.
			if (optionsLists.isEmpty() && localOptionsLists.isEmpty()) {
				noOptionsLabel.setVisible(true);
			} else {
				sourceCombo.setVisible(true);
				sourceCombo.select(0);
			}
			optionsNameText.setVisible(true);
			optionsNameText.setText(uniqueOptionsName());
			return;
		}
		// With no lists to pick, the parameter's own list is shown as a new list by name.
		if (optionsLists.isEmpty() && localOptionsLists.isEmpty()) {
			noOptionsLabel.setVisible(true);
			optionsNameText.setVisible(true);
			optionsNameText.setText(selectedList.getName());
			return;
		}
		// A list found by name among model or local lists is shown as an existing list and
		// selected in optionsCombo; otherwise it is treated as a new list.
		sourceCombo.setVisible(true);
		if (optionsLists.keySet().contains(selectedList.getName()) || localOptionsLists.keySet().contains(selectedList.getName())) {
			sourceCombo.select(1);
			optionsCombo.setVisible(true);
			int index = 0;
			for (String s : optionsCombo.getItems()) {
				if (s.equals(column.getFormat().getName())) {
					optionsCombo.select(index);
					break;
				}
				index++;
			}
			return;
		}
		sourceCombo.select(0);
		optionsNameText.setVisible(true);
		String name = selectedList.getName();
		optionsNameText.setText(name);
	}

	/**
	 * Hides every source widget that still exists, without touching the stored list.
	 */
	void hideOptionsSource() {
		if (isAlive(noOptionsLabel)) {
			noOptionsLabel.setVisible(false);
		}
		if (isAlive(optionsNameText)) {
			optionsNameText.setVisible(false);
		}
		if (isAlive(optionsCombo)) {
			optionsCombo.setVisible(false);
		}
		if (isAlive(sourceCombo)) {
			sourceCombo.setVisible(false);
		}
	}

	/**
	 * Names taken by model lists and by the lists of option-list parameters are avoided. The
	 * default name has its first letter uppercased before a unique name is derived from it.
	 */
	private String uniqueOptionsName() {
		String name = DefaultNames.optionsList;
		Set<String> names = new HashSet<String>();
		for (NamedList option : optionsLists.values()) {
			names.add(option.getName());
		}
		for (TableColumn2 col : parameters) {
			if (col.getName().equals(name)) {
				continue;
			}
			if (col.getTitle().equals(ParameterType.OPTION_LIST.getText()) && col.getFormat() != null) {
				names.add(col.getFormat().getName());
			}
		}
		return ModelUtilities.getUniqueName(name.substring(0, 1).toUpperCase() + name.substring(1), names);
	}

	/**
	 * Derives a name from "parameter" that no existing parameter uses.
	 */
	private String newOptionName() {
		List<String> names = new ArrayList<String>();
		for (TableColumn2 p : parameters) {
			names.add(p.getName());
		}
		return ModelUtilities.getUniqueName(defaultName, names);
	}

	/**
	 * Writes the widgets back into the parameter. Option-list types and custom types are handled
	 * first; otherwise the model type picks the value source, and only population models branch on
	 * the parameter type.
	 */
	private void saveParameter(TableColumn2 parameter) {
		if (parameter == null)
			return;
		if (!isAlive(nameField)) {
			return;
		}
		String name = nameField.getText();
		String title = selectedTypeText();
		ParameterType type = toKind(title);
		// The title here may be a custom name from the options-list combo.
		if (isOptionsListType(title)) {
			applyOptionsValue(parameter, name, title);
			return;
		}
		ModelType modelType = wizard.getHost().agentType.getValue();
		// Custom types keep the options-list combo text as their title and the current value text
		// as default.
		if (type == null) {
			applyExpression(parameter, name, optionsListCombo.getText());
			return;
		}
		parameter.setName(name);
		parameter.setTitle(title);
		// Agent-type-only and single-agent models read their value from the field built for that
		// model type.
		if (modelType == ModelType.AGENT_TYPE_ONLY) {
			if (isAlive(agentTypeText)) {
				parameter.setDefaultValue(agentTypeText.getText());
			}
			parameter.setKind(ValueSourceType.EXPRESSION);
		} else
			if (modelType == ModelType.SINGLE_AGENT) {
				if (isAlive(singleAgentText)) {
					parameter.setDefaultValue(singleAgentText.getText());
				}
				parameter.setKind(ValueSourceType.SINGLE_AGENT);
			} else {
				switch (type) {
				case INT:
					applyCustomValue(selected, name, title);
					break;
				case DOUBLE:
					applyCustomValue(selected, name, title);
					break;
				case BOOLEAN:
					parameter.setDefaultValue(currentValueText());
					selected.setKind(ValueSourceType.EXPRESSION);
					break;
				case OPTION_LIST:
					applyOptionsValue(selected, name, title);
					break;
				case STRING:
					applyPlainValue(selected, name, title);
					break;
				default:
					applyNoneType(selected, name, title);
					break;
				}
			}
	}

	private void applyPlainValue(TableColumn2 parameter, String name, String type) {
		String value = currentValueText();
		parameter.setName(name);
		parameter.setTitle(type);
		parameter.setDefaultValue(value);
	}

	/**
	 * Stores value text and histogram ranges, then sets the kind from the radios and check.
	 */
	private void applyCustomValue(TableColumn2 parameter, String name, String type) {
		String value = currentValueText();
		parameter.setName(name);
		parameter.setTitle(type);
		parameter.setDefaultValue(value);
		applyDistribution(parameter);
		resolveSourceType(parameter);
	}

	private void applyExpression(TableColumn2 parameter, String name, String type) {
		String value = currentValueText();
		parameter.setName(name);
		parameter.setTitle(type);
		parameter.setDefaultValue(value);
	}

	/**
	 * Keeps the existing default value and marks that no value source is chosen.
	 */
	private void applyNoneType(TableColumn2 parameter, String name, String type) {
		parameter.setName(name);
		parameter.setTitle(type);
		parameter.setKind(ValueSourceType.NONE);
		parameter.setDefaultValue(parameter.getDefaultValue());
	}

	/**
	 * Saves an option-list parameter: pairs from the table, the list's source, a discrete
	 * distribution and a default value. The default is the option at the selected order, or the
	 * first when the order is out of range: with three options and order 5 it is the first.
	 */
	private void applyOptionsValue(TableColumn2 parameter, String name, String type) {
		// option list required values from table
		List<MutablePair<String, String>> options = readOptionPairs();
		parameter.setName(name);
		// An "other" type takes its title from the assigned list's name.
		if (type.equals("other")) {
			parameter.setTitle(parameter.getFormat().getName());
		} else {
			parameter.setTitle(type);
		}
		// Pairs are replaced only while the table exists, so a disposed table does not wipe stored
		// weights.
		if (isAlive(optionTable)) {
			parameter.setParameters(options);
		}
		resolveSourceType(parameter);
		applyOptionsSource(parameter);
		configureDistribution(parameter);
		if (options.size() > 0) {
			parameter.setDefaultValue(options.get(parameter.getOrder() < options.size() ? parameter.getOrder() : 0).getFirst());
		}
	}

	/**
	 * Picks the list from the first source whose widget is usable: the existing-list combo by
	 * name, a new list made from the parameter's option names, or, for an existing class, the
	 * model list named in the options-list combo.
	 */
	private void applyOptionsSource(TableColumn2 parameter) {
		if (isAlive(optionsCombo) && optionsCombo.isVisible()) {
			String optionsText = optionsCombo.getText();
			NamedList option = optionsLists.get(optionsText);
			if (option == null) {
				option = localOptionsLists.get(optionsText);
			}
			parameter.setFormat(option);
		} else
			if (isAlive(optionsNameText)) {
				String name = optionsNameText.getText();
				NamedList newList = new NamedList(name);
				for (MutablePair<String, String> pair : parameter.getParameters()) {
					newList.addItem(pair.getFirst());
				}
				parameter.setFormat(newList);
			} else
				if (wizard.getHost().useExistingClass.getValue() && isAlive(optionsListCombo)) {
					String type = optionsListCombo.getText();
					parameter.setFormat(optionsLists.get(type));
				}
	}

	/**
	 * Returns "" once the combo is disposed, and the options-list combo text when the "other"
	 * entry is chosen.
	 */
	private String selectedTypeText() {
		if (!isAlive(typeCombo)) {
			return "";
		}
		if (typeCombo.getSelectionIndex() == typeCombo.getItemCount() - 1) {
			return optionsListCombo.getText();
		}
		return typeCombo.getText();
	}

	/**
	 * The first live field wins: expression, then agent type, then single agent; with none alive
	 * the value is "".
	 */
	private String currentValueText() {
		if (isAlive(expressionText)) {
			return expressionText.getText();
		} else if (isAlive(agentTypeText)) {
			return agentTypeText.getText();
		} else if (isAlive(singleAgentText)) {
			return singleAgentText.getText();
		}
		return "";
	}

	/**
	 * Rows with no option name, such as the trailing blank row, are skipped; weights are kept as
	 * raw text.
	 */
	private List<MutablePair<String, String>> readOptionPairs() {
		List<MutablePair<String, String>> values = new ArrayList<MutablePair<String, String>>();
		if (isAlive(optionTable)) {
			for (TableItem item : optionTable.getItems()) {
				String option = item.getText(0);
				String weight = item.getText(1);
				if (option == null || option.isEmpty()) {
					continue;
				}
				values.add(new MutablePair<String, String>(option, weight));
			}
		} else {
			return values;
		}
		return values;
	}

	/**
	 * Copies the histogram's current ranges, or returns an empty list once the histogram panel is
	 * gone.
	 */
	private List<OMRangeValue> readHistogramRanges() {
		List<OMRangeValue> ranges = new ArrayList<OMRangeValue>();
		if (!isAlive(histogramPanel)) {
			return Collections.emptyList();
		}
		for (OMRangeValue range : histogramToolbar.getModelInput()) {
			ranges.add(range);
		}
		return ranges;
	}

	/**
	 * Creates a distribution when the parameter has none, then replaces its ranges with the
	 * histogram's.
	 */
	private void applyDistribution(TableColumn2 parameter) {
		OMCustomDistribution distribution = parameter.getDistribution();
		if (distribution == null) {
			distribution = OM8.newAME(OMCustomDistribution.class);
		}
		distribution.setRanges(readHistogramRanges());
		parameter.setDistribution(distribution);
		configureDistribution(parameter);
	}

	/**
	 * Stores the combo's type text as the title and derives the unit type from it: a UnitType
	 * entry sets that unit type, anything else sets NONE, which hides the unit combo.
	 */
	private void applyTypeChange() {
		if (selected == null) {
			return;
		}
		String type = selectedTypeText();
		selected.setTitle(type);
		Object value = valueByText.get(type);
		// valueByText holds both ParameterType and UnitType values, so membership tells which one
		// was picked.
		boolean unitTypeSelected = Arrays.asList(UnitType.values()).contains(value);
		UnitType unitType = unitTypeSelected ? (UnitType) value : UnitType.NONE;
		selected.setUnitType(unitType);
		updateUnitCombo(selected);
		configureDistribution(selected);
	}

	/**
	 * Option-list types get a discrete distribution defined by options, all others a continuous
	 * one defined by ranges. The parameter must already have a distribution.
	 */
	private void configureDistribution(TableColumn2 parameter) {
		OMCustomDistribution distribution = parameter.getDistribution();
		if (isOptionsListType(parameter.getTitle())) {
			distribution.setType(CustomDistributionTypeEnum.DISCRETE);
			distribution.setDefinitionType(CustomDistributionDefinitionTypeEnum.OPTIONS);
		} else {
			distribution.setType(CustomDistributionTypeEnum.CONTINUOUS);
			distribution.setDefinitionType(CustomDistributionDefinitionTypeEnum.RANGES);
		}
	}

	/**
	 * Derives the value source from the widgets. A checked expression radio beats the custom
	 * radio, which beats the option pairs; with no pairs and no radios the kind is NONE.
	 */
	private void resolveSourceType(TableColumn2 parameter) {
		ValueSourceType type = ValueSourceType.NONE;
		List<MutablePair<String, String>> options = parameter.getParameters();
		OMCustomDistribution distribution = parameter.getDistribution();
		if (options != null) {
			if (!isAlive(customCheck)) {
				type = ValueSourceType.OPTION_LIST;
			} else {
				type = customCheck.getSelection() ? ValueSourceType.CUSTOM_DISTRIBUTION : ValueSourceType.OPTION_LIST;
			}
		}
		if (distribution != null && isAlive(customRadio) && customRadio.getSelection()) {
			type = ValueSourceType.CUSTOM_DISTRIBUTION;
		}
		if (isAlive(expressionRadio) && expressionRadio.getSelection()) {
			type = ValueSourceType.EXPRESSION;
		}
		parameter.setKind(type);
	}

	/**
	 * Sends a synthetic event so listeners run after a programmatic change, which SWT setters do
	 * not report.
	 */
	private void notifyWidget(Widget widget, int type) {
		Event e = new Event();
		e.widget = widget;
		e.type = type;
		if (widget == null || widget.isDisposed()) {
			return;
		}
		widget.notifyListeners(type, e);
	}

	private boolean isAlive(Control control) {
		if (control == null || control.isDisposed())
			return false;
		return true;
	}

	private void setTextIfAlive(Text textField, String text) {
		if (isAlive(textField)) {
			textField.setText(text);
		}
	}

	/**
	 * Shows a parameter's title in the type combo. Built-in texts are selected directly;
	 * option-list parameters show the OPTION_LIST entry; anything else shows "other" with its name
	 * in the options-list combo.
	 */
	private void showTypeSelection(Combo typeCombo, TableColumn2 selected) {
		String type = selected.getTitle();
		if (isAlive(optionsListCombo)) {
			String listName = type;
			// The options-list combo shows the assigned list's name, or "String" when none is set.
			if (type.equals(ParameterType.OPTION_LIST.getText())) {
				if (selected.getFormat() != null) {
					listName = selected.getFormat().getName();
				} else {
					listName = "String";
				}
			}
			optionsListCombo.setText(listName);
		}
		if (!isAlive(typeCombo)) {
			return;
		}
		updateUnitCombo(selected);
		Object value = valueByText.get(type);
		if (value != null) {
			typeCombo.setText(type);
			optionsListCombo.setVisible(false);
		} else {
			if (selected.getKind() == ValueSourceType.OPTION_LIST) {
				typeCombo.setText(ParameterType.OPTION_LIST.getText());
			} else {
				typeCombo.setText(Labels.otherType);
				optionsListCombo.setVisible(true);
			}
		}
	}

	/**
	 * Refills the unit combo with the readable names of the unit type's constants and selects the
	 * one stored on the parameter.
	 */
	private void updateUnitCombo(TableColumn2 selected) {
		boolean unitTypeSelected = selected.getUnitType() != UnitType.NONE;
		unitCombo.setVisible(unitTypeSelected);
		if (!unitTypeSelected) {
			return;
		}
		unitCombo.removeAll();
		for (IUnitEnum unit : selected.getUnitType().getEnumClass().getEnumConstants()) {
			String unitText = HumanReadableEnums.getText((Enum<?>) unit);
			unitCombo.add(unitText);
			if (selected.getUnit() == unit) {
				unitCombo.setText(unitText);
			}
		}
	}

	/**
	 * Puts the default value into the text and syncs the expression radio: a stored value selects
	 * it, an empty one clears it; without the radio, all detail widgets are enabled.
	 */
	private void showValueText(Text text, TableColumn2 column) {
		if (!isAlive(text)) {
			return;
		}
		// Booleans in simple mode keep the value their own layout set.
		if (column.getTitle().equals(ParameterType.BOOLEAN.getText()) && simpleMode) {
			return;
		}
		String value = column.getDefaultValue();
		if (value == null || value.isEmpty()) {
			text.setText("");
			if (!isAlive(expressionRadio)) {
				for (Control c : detailsPanel.getChildren()) {
					c.setEnabled(true);
				}
			} else {
				expressionRadio.setSelection(false);
				notifyWidget(expressionRadio, SWT.Selection);
			}
		} else {
			text.setText(value);
			if (!isAlive(expressionRadio)) {
				for (Control c : detailsPanel.getChildren()) {
					c.setEnabled(true);
				}
			} else {
				expressionRadio.setSelection(true);
				notifyWidget(expressionRadio, SWT.Selection);
			}
		}
	}

	/**
	 * Loads the parameter's pairs into the table. Rows are added until there is one more than the
	 * pairs: with three pairs and one row the loop adds three, leaving a blank row; with five rows
	 * none are added.
	 */
	private void showOptionPairs(Table table, TableColumn2 column) {
		if (!isAlive(table)) {
			return;
		}
		List<MutablePair<String, String>> values = column.getParameters();
		table.clearAll();
		// No pairs means no weights to show, so the custom check is cleared and its listener hides
		// the weight column.
		if (isAlive(customCheck) && (values == null || values.isEmpty())) {
			customCheck.setSelection(false);
			notifyWidget(customCheck, SWT.Selection);
			return;
		}
		TableItem[] items = table.getItems();
		for (int i = 0; i <= values.size() - items.length; i++) {
			new TableItem(table, SWT.NONE);
		}
		int i = 0;
		for (MutablePair<String, String> option : values) {
			String key = option.getFirst() != null ? option.getFirst() : "";
			String nodigits = option.getSecond() != null ? option.getSecond() : "";
			table.getItem(i).setText(0, key);
			table.getItem(i++).setText(1, nodigits);
		}
		// The stored order is selected unless a custom distribution is being shown with the check.
		boolean custom = column.getKind() == ValueSourceType.CUSTOM_DISTRIBUTION;
		if (!isAlive(customCheck) || !custom) {
			int index = column.getOrder();
			int size = values.size();
			table.select(column.getOrder());
		}
		// Only simple mode has the custom check, so the weight sync below is skipped otherwise.
		if (!simpleMode) {
			return;
		}
		updateTotalWeight(table);
		customCheck.setSelection(custom);
		notifyWidget(customCheck, SWT.Selection);
	}

	/**
	 * Points the histogram at the parameter's ranges; the parameter must have a distribution.
	 */
	private void refreshHistogram(TableColumn2 column) {
		if (!isAlive(histogramPanel)) {
			return;
		}
		OMCustomDistribution distribution = column.getDistribution();
		histogramToolbar.setInput(distribution.getRanges());
		histogramToolbar.getTableViewer().refresh();
	}

	/**
	 * Sets the check and radios from the stored kind and fires each so its listener enables or
	 * disables the matching controls.
	 */
	private void updateSourceButtons(TableColumn2 column) {
		if (isAlive(customCheck)) {
			customCheck.setSelection(column.getKind() == ValueSourceType.CUSTOM_DISTRIBUTION);
			notifyWidget(customCheck, SWT.Selection);
		}
		if (isAlive(customRadio)) {
			customRadio.setSelection(column.getKind() == ValueSourceType.CUSTOM_DISTRIBUTION
					|| column.getKind() == ValueSourceType.OPTION_LIST);
			notifyWidget(customRadio, SWT.Selection);
		}
		if (isAlive(expressionRadio)) {
			expressionRadio.setSelection(column.getKind() == ValueSourceType.EXPRESSION
					|| column.getKind() == ValueSourceType.NONE);
			notifyWidget(expressionRadio, SWT.Selection);
		}
	}

	/**
	 * Expression row, custom radio under it, histogram and weight warning; the expression is
	 * selected first and fired to enable its text.
	 */
	private void buildCustomLayout() {
		Control expression = createExpressionRow(detailsPanel, true);
		Control custom = createCustomRadio(detailsPanel, expression);
		Control table = createHistogramSection(detailsPanel, 10, custom);
		createWarningLabel(detailsPanel, table);
		expressionRadio.setSelection(true);
		notifyWidget(expressionRadio, SWT.Selection);
		detailsPanel.layout();
		layout();
	}

	/**
	 * Offers true, false or another expression. The text holds the chosen value and is shown only
	 * for "other"; an empty value starts as randomTrue(0.5).
	 */
	private void buildBooleanLayout() {
		String defaultExpression = "randomTrue(0.5)";
		final Button trueButton = new Button(detailsPanel, SWT.RADIO);
		String value = selected.getDefaultValue();
		// Example: a stored "true" selects the true radio with the text hidden; "randomTrue(0.2)"
		// selects other and shows the text.
		if (value == null || value.isEmpty()) {
			value = defaultExpression;
		}
		trueButton.setText(Boolean.toString(true));
		final Button falseButton = new Button(detailsPanel, SWT.RADIO);
		falseButton.setText(Boolean.toString(false));
		final Button otherButton = new Button(detailsPanel, SWT.RADIO);
		otherButton.setText(Labels.otherValue);
		expressionText = new Text(detailsPanel, SWT.BORDER);
		expressionText.setText(value);
		expressionText.setVisible(false);
		// Keeps exactly one radio selected and writes the matching value into the text; picking
		// other resets it to the default expression.
		SelectionAdapter listener = new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				trueButton.setSelection(e.widget == trueButton);
				falseButton.setSelection(e.widget == falseButton);
				otherButton.setSelection(e.widget == otherButton);
				expressionText.setVisible(false);
				if (e.widget == trueButton) {
					expressionText.setText(Boolean.toString(true));
				} else if (e.widget == falseButton) {
					expressionText.setText(Boolean.toString(false));
				} else {
					expressionText.setVisible(true);
					expressionText.setText(defaultExpression);
					expressionText.setFocus();
					expressionText.selectAll();
				}
			}
		};
		trueButton.addSelectionListener(listener);
		falseButton.addSelectionListener(listener);
		otherButton.addSelectionListener(listener);
		if (value.equals(Boolean.toString(true))) {
			trueButton.setSelection(true);
		} else if (value.equals(Boolean.toString(false))) {
			falseButton.setSelection(true);
		} else {
			otherButton.setSelection(true);
			expressionText.setVisible(true);
			expressionText.setFocus();
			expressionText.selectAll();
		}
		FormData data = new FormData();
		data.top = new FormAttachment(0, 5);
		trueButton.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(trueButton, 5);
		falseButton.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(falseButton, 5);
		otherButton.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(otherButton, 0, SWT.CENTER);
		data.left = new FormAttachment(otherButton, 5);
		data.right = new FormAttachment(50);
		expressionText.setLayoutData(data);
		detailsPanel.layout();
		layout();
	}

	/**
	 * Single value row; the text starts disabled and is enabled by showValueText when no
	 * expression radio exists.
	 */
	private void buildExpressionLayout() {
		Label label = new Label(detailsPanel, SWT.RADIO);
		label.setText(DialogMessages.valueLabel);
		expressionText = new Text(detailsPanel, SWT.BORDER);
		expressionText.setEnabled(false);
		FormData data = new FormData();
		data.left = new FormAttachment(0);
		data.top = new FormAttachment(0, 15);
		label.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(label, 0, SWT.CENTER);
		data.left = new FormAttachment(label, 5);
		data.right = new FormAttachment(100, -5);
		expressionText.setLayoutData(data);
		detailsPanel.layout();
		layout();
	}

	/**
	 * If the source controls were never built, the check is placed 15 pixels from the top.
	 */
	private void buildOptionsSourceLayout() {
		if (!wizard.getHost().useExistingClass.getValue()) {
			createOptionsSourceControls();
		}
		Control customCheck = createCustomCheck(detailsPanel, sourceCombo);
		createOptionsTable(detailsPanel, 10, customCheck);
	}

	/**
	 * Builds the source chooser, starting on the new-list entry, with the label shown when there
	 * are no lists, the existing-list combo and the new list's name field.
	 */
	private Control createOptionsSourceControls() {
		sourceCombo = new Combo(detailsPanel, SWT.READ_ONLY);
		sourceCombo.add(DialogMessages.newOptionsList);
		sourceCombo.add(DialogMessages.existingOptionsList);
		sourceCombo.select(0);
		useOptionsSource = true;
		sourceCombo.addSelectionListener(sourceSelectionListener);
		noOptionsLabel = new Label(detailsPanel, SWT.NONE);
		noOptionsLabel.setText(DialogMessages.newOptionsList);
		optionsCombo = new Combo(detailsPanel, SWT.READ_ONLY);
		optionsCombo.setVisible(false);
		optionsCombo.addSelectionListener(optionSelectionListener);
		FormData data = new FormData();
		data.top = new FormAttachment(0, 15);
		sourceCombo.setLayoutData(data);
		String value = uniqueOptionsName();
		// The name must not clash with an offered existing list and must pass the model's
		// element-name rules; it is skipped while hidden.
		optionsNameText = validator.createStyledText(detailsPanel, SWT.BORDER, SWT.LEFT | SWT.TOP, value, new WidgetStatusProvider() {
			@Override
			public IStatus validate(Widget widget) {
				if (!optionsNameText.isVisible()) {
					return Status.OK_STATUS;
				}
				IStatus status = ValidationUtils.validateName(Arrays.asList(optionsCombo.getItems()), optionsNameText.getText());
				if (status == Status.OK_STATUS) {
					status = ElementNameValidation.elementNameValidation(OptionsList.class, optionsNameText.getText(), wizard.getHost().getModel());
				}
				return status;
			}
		});
		// Name changes update table enablement and wizard buttons like the parameter name field.
		optionsNameText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				parameterTable.setEnabled(validator.isValid());
				wizard.getWizard().getContainer().updateButtons();
			}
		});
		optionsNameText.setVisible(true);
		optionsNameText.setMessage("Test");
		data = new FormData();
		data.top = new FormAttachment(sourceCombo, 0, SWT.CENTER);
		data.left = new FormAttachment(sourceCombo, 0, SWT.LEFT);
		data.right = new FormAttachment(sourceCombo, 0, SWT.RIGHT);
		noOptionsLabel.setLayoutData(data);
		data = new FormData();
		data.left = new FormAttachment(sourceCombo, 15);
		data.top = new FormAttachment(sourceCombo, 0, SWT.CENTER);
		optionsCombo.setLayoutData(data);
		data = new FormData();
		data.left = new FormAttachment(optionsCombo, 0, SWT.LEFT);
		data.width = 150;
		data.top = new FormAttachment(optionsCombo, 0, SWT.CENTER);
		optionsNameText.setLayoutData(data);
		return sourceCombo;
	}

	/**
	 * Returns null when the model has no limits, or when one more options list would stay within
	 * the limit. Otherwise it returns a list to share: the first local list of another parameter,
	 * else the first model list.
	 */
	private NamedList findSharedOptionsList() {
		if (ModelLimitChecker.getInstance().hasNoLimits())
			return null;
		NamedList shared = null;
		// Side effect: every list held by another option-list parameter but not in the model is
		// recorded in localOptionsLists.
		for (TableColumn2 column : parameters) {
			if (column == selected) {
				continue;
			}
			// options list parameter with a list assigned that is not among the model's options lists
			if (column.getTitle().equals(ParameterType.OPTION_LIST.getText()) && column.getFormat() != null && !optionsLists.keySet().contains(column.getFormat().getName())) {
				localOptionsLists.put(column.getFormat().getName(), column.getFormat());
				if (shared == null) {
					shared = column.getFormat();
				}
			}
		}
		// Example: two model lists and one local list give 3, so the limit is checked for 4.
		int size = optionsLists.size() + localOptionsLists.size();
		if (ModelLimitChecker.getInstance().isWithinLimit(OMOptionsList.class, size + 1)) {
			return null;
		}
		if (shared == null) {
			shared = optionsLists.values().iterator().next();
		}
		return shared;
	}

	/**
	 * The old name field is about to be disposed with the details panel, so it leaves the
	 * validator and validity is recomputed from the remaining fields.
	 */
	private void resetOptionsEditor() {
		validator.removeWidget(optionsNameText);
		parameterTable.setEnabled(validator.isValid());
		wizard.getWizard().getContainer().updateButtons();
	}

	/**
	 * The two icons were created by this editor and are disposed together with it.
	 */
	@Override
	public void dispose() {
		super.dispose();
		hintIcon.dispose();
		wizardIcon.dispose();
	}

	public void onClose() {
	}

}
