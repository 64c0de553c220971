/*
 * Builds the wizard page panel where the user names a new element, optionally names its population
 * or single agent, picks a simple-agent or database-table source with two radio buttons, and turns
 * flowchart library usage on or off. The constructor creates the widgets first, then
 * refreshControls copies the host model values from context.getHost() into them. Listeners write
 * widget changes back into the host values, and most of them call refreshControls or updateButtons
 * afterwards, so the model and the widgets stay in step. Both text fields get validators from
 * textFactory, and isNameValid reports the result.
 */
package com.miremex.ui;

import com.miremex.components.ComponentUtils;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.FlowChartsUsage;
import com.miremex.objectmodel.support.indication.ElementNameValidation;
import com.miremex.objectmodel.support.indication.ValidationUtils;
import com.miremex.util.ui.HumanReadableEnums;

import java.util.Arrays;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class ElementCreationComposite extends Composite {
	/**
	 * Stays true until the first paint moves focus to the name field; setting it back to true
	 * makes the next paint do that again.
	 */
	public boolean focusPending = true;
	private ModelWizardPage3 context;

	private ValidatedControls textFactory;

	public ElementCreationComposite(Composite parent, ModelWizardPage3 wizardPage) {
		super(parent, SWT.NONE);
		this.context = wizardPage;
		// Creates both name fields with their validators, so isNameValid depends on this object.
		textFactory = new ValidatedControls(true);
		// Widgets must exist before refreshControls runs, because it uses every widget field
		// directly.
		createControls();
		refreshControls();
	}

	public void refreshControls() {
		ModelType agentType = context.getHost().agentType.getValue();
		// With no agent type set, the widgets keep their creation defaults, such as the agent
		// description text.
		if (agentType == null) {
			return;
		}

		if (agentType == ModelType.POPULATION) {

			descriptionLabel.setText(DatabaseLabels.populationDescription);
		} else {
			descriptionLabel.setText(DatabaseLabels.agentDescription);
		}

		SourceType2 sourceType = context.getHost().sourceKind.getValue();
		// TEMPLATE also selects the simple-agent radio, because there are only two buttons to show
		// the three source kinds.
		simpleAgentButton.setSelection(
				sourceType == SourceType2.SIMPLE_AGENT || sourceType == SourceType2.TEMPLATE);
		databaseTableButton.setSelection(sourceType == SourceType2.DATABASE_TABLE);
		switch (sourceType) {
		case SIMPLE_AGENT:
		case DATABASE_TABLE:
			// No page is current while the dialog is still being built, so button updates are
			// skipped then.
			if (context.getWizard().getContainer().getCurrentPage() != null) {
				context.getWizard().getContainer().updateButtons();
			}
			break;
		default:
			break;
		}

		String modelName = context.getHost().name.getValue();
		// setText raises a Modify event, and nameModifyListener then calls refreshControls again;
		// skipping text that is already equal ends that cycle.
		if (!modelName.equals(nameText.getText())) {
			nameText.setText(modelName);
		}

		if (context.getHost().getOwnerClass() != null) {
			String preferredName = context.getHost().defaultName.getValue();
			// Same guard as the name field; parentNameText's listener would otherwise write
			// defaultName back and update the buttons again.
			if (!preferredName.equals(parentNameText.getText())) {
				parentNameText.setText(preferredName);
			}
		}

		// The parent name row is hidden only for AGENT_TYPE_ONLY.
		ComponentUtils.setControlsVisibilityHorizontally(
				agentType != ModelType.AGENT_TYPE_ONLY, new Control[] { parentNameText, parentNameLabel });

		Boolean initializedUsage = context.getHost().initialized.getValue();
		usageToggle.setSelection(initializedUsage);
		// The toggle is hidden when the element is table-bound, but its checked state is still
		// copied from the model.
		usageToggle.setVisible(!context.getHost().tableBound.getValue().booleanValue());

		usageLabel.setVisible(initializedUsage);
		usageLabel.redraw();

		usageCombo.setVisible(initializedUsage);
		// The item index is the value's position in FlowChartsUsage.values(), so the third enum
		// value selects the third item; a value not in that list gives -1.
		usageCombo.select(
				Arrays.asList(FlowChartsUsage.values()).indexOf(context.getHost().libraryUsage.getValue()));

		String parentLabel = "";
		// Types other than POPULATION and SINGLE_AGENT get an empty label.
		switch (agentType) {
		case POPULATION:
			parentLabel = DatabaseLabels.populationNameLabel;
			break;
		case SINGLE_AGENT:
			parentLabel = DatabaseLabels.agentNameLabel;
			break;
		default:
			break;
		}
		parentNameLabel.setText(parentLabel);

		// Both text fields start 10 px right of the wider label. For example, with nameLabel 40 px
		// wide and parentNameLabel 90 px wide, both fields attach to parentNameLabel.
		Control longestFoAttachTo = findWidestRowEnd(new Control[][] { { nameLabel }, { parentNameLabel } });

		((FormData) parentNameText.getLayoutData()).left = new FormAttachment(longestFoAttachTo, 10);
		((FormData) nameText.getLayoutData()).left = new FormAttachment(longestFoAttachTo, 10);

		// Layout data and visibility were just changed, so caches for all descendants are flushed
		// and the layout runs again.
		layout(true, true);
	}

	public boolean isNameValid() {
		return textFactory.isValid();
	}

	private void createControls() {
		Composite parent = this;

		// focus the name field on the first paint
		this.addListener(SWT.Paint, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (focusPending) {
					focusNameText();
					focusPending = false;
				}
			}
		});

		simpleAgentButton = new Button(parent, SWT.RADIO);
		simpleAgentButton.setText(DatabaseLabels.simpleAgentOption);

		databaseTableButton = new Button(parent, SWT.RADIO);
		databaseTableButton.setText(DatabaseLabels.databaseTableOption);

		descriptionLabel = new Label(parent, SWT.WRAP);
		descriptionLabel.setText(DatabaseLabels.agentDescription);
		descriptionLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));

		// Listeners
		SelectionAdapter typeSelectionListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any widget other than databaseTableButton counts as the simple-agent choice.
				SourceType2 createType = SourceType2.SIMPLE_AGENT;
				if (e.widget == databaseTableButton) {
					createType = SourceType2.DATABASE_TABLE;
				}
				context.getHost().sourceKind.setValue(createType);
				if (createType == SourceType2.TEMPLATE) {
					context.getHost().name.setValue(context.getHost().getOwnerClass().getFreeElementName(
							context.getHost().columnType.getValue().getName()));
				}
				refreshControls();
				// Selecting the whole name lets the user type over it right after changing the
				// source kind.
				nameText.setFocus();
				nameText.selectAll();
			}
		};
		simpleAgentButton.addSelectionListener(typeSelectionListener);
		databaseTableButton.addSelectionListener(typeSelectionListener);

		nameLabel = new Label(parent, SWT.NONE);
		nameLabel.setText(DatabaseLabels.nameLabel);

		nameText = textFactory.createText(parent, SWT.BORDER,
				"", new WidgetStatusProvider() {
					@Override
					public IStatus validate(Widget w) {
						// The name is checked as an ActiveObjectClass element name in the scope of
						// the owner class.
						return ElementNameValidation.elementNameValidation(ActiveObjectClass.class,
								nameText.getText(), context.getHost().getOwnerClass());
					}
				});
		nameText.addModifyListener(nameModifyListener);
		parentNameLabel = new Label(this, SWT.NONE);
		parentNameText = textFactory.createText(this, SWT.BORDER,
				"", new WidgetStatusProvider() {
					@Override
					public IStatus validate(Widget w) {
						// Without an owner class, any parent name is accepted.
						if (context.getHost().getOwnerClass() != null) {
							return ValidationUtils.validateName(context.getHost().getOwnerClass(),
									parentNameText.getText());
						}
						return Status.OK_STATUS;
					}
				});
		// Unlike nameText, this field's listener does not call refreshControls.
		parentNameText.addListener(SWT.Modify, textEventListener);
		usageLabel = new Label(parent, SWT.NONE);
		usageLabel.setText(DatabaseLabels.flowchartsUsageLabel);

		usageToggle = new Button(parent, SWT.CHECK);
		usageToggle.setText(DatabaseLabels.useFlowchartsOption);
		usageToggle.addSelectionListener(checkSelectionListener);

		usageCombo = new Combo(parent, SWT.READ_ONLY);
		// Items follow enum order, and values with no readable label are skipped.
		for (FlowChartsUsage usage : FlowChartsUsage.values()) {
			String label = HumanReadableEnums.getText(usage);
			if (label != null) {
				usageCombo.add(label);
			}

		}
		usageCombo.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Turns the shown label back into its enum value.
				context.getHost().libraryUsage
						.setValue(UILabelsProvider.getFlowChartsUsageByLabel(usageCombo.getText()));
			}
		});
		parent.setLayoutData(new FormData());

		FormLayout formLayout = new FormLayout();
		formLayout.marginWidth = 15;
		formLayout.marginHeight = 15;
		parent.setLayout(formLayout);

		FormData formData = new FormData();
		// Each label is centred vertically on its text field; the fields' left edges are set later
		// in refreshControls.
		formData.top = new FormAttachment(nameText, 0, SWT.CENTER);
		nameLabel.setLayoutData(formData);

		formData = new FormData();
		formData.width = 250;
		nameText.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(parentNameText, 0, SWT.CENTER);
		parentNameLabel.setLayoutData(formData);

		formData = new FormData();
		// From here down the rows stack: parent name 10 px below the name, radios 20 px below
		// that, then the description, then the usage row.
		formData.top = new FormAttachment(nameText, 10);
		formData.width = 250;
		parentNameText.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(parentNameText, 20);
		simpleAgentButton.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(simpleAgentButton, 10);
		databaseTableButton.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(databaseTableButton, 2);
		// The left and right attachments give the SWT.WRAP label a fixed width to wrap at: 17 px
		// from the left edge to 2 px short of the right.
		formData.left = new FormAttachment(0, 17);
		formData.right = new FormAttachment(100, -2);
		descriptionLabel.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(descriptionLabel, 20);
		usageToggle.setLayoutData(formData);

		formData = new FormData();
		// The label starts 5 px left of the checkbox's right edge, so it sits against the
		// checkbox.
		formData.left = new FormAttachment(usageToggle, -5);
		formData.top = new FormAttachment(usageToggle, 0, SWT.CENTER);
		usageLabel.setLayoutData(formData);

		formData = new FormData();
		formData.left = new FormAttachment(usageLabel, 10);
		formData.top = new FormAttachment(usageLabel, 0, SWT.CENTER);
		usageCombo.setLayoutData(formData);
	}

	/**
	 * Adds up the width of each row, counting a Text as 250 px to match its layout width and
	 * measuring other controls with computeSize, and returns the last control of the widest row.
	 * The array keeps the row index, the best row, the best width and the current width.
	 */
	private Control findWidestRowEnd(Control[][] data) {
		int[] dummyStruct = new int[4];// firstInt = counter, secondInt = remembered position,
										// thirdInt = remembered value, fourthInt = current row width
		for (Control[] controls : data) {
			dummyStruct[3] = 0;
			for (Control control : controls) {
				if (control instanceof Text) {
					dummyStruct[3] += 250;
				} else {
					dummyStruct[3] += control.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
				}
			}
			// The strict comparison keeps the earlier row when two widths tie; if every row is 0
			// px wide, row 0 is returned.
			if (dummyStruct[2] < dummyStruct[3]) {
				dummyStruct[2] = dummyStruct[3];
				dummyStruct[1] = dummyStruct[0];
			}
			dummyStruct[0]++;
		}
		return data[dummyStruct[1]][data[dummyStruct[1]].length - 1];
	}

	private void focusNameText() {
		// The paint listener can fire after disposal, so the field is checked first.
		if (nameText != null && !nameText.isDisposed()) {
			nameText.setFocus();
			nameText.selectAll();
		}
	}

	private Text parentNameText;
	private Text nameText;
	private Label nameLabel;

	private Label parentNameLabel;
	private Button simpleAgentButton;
	private Button databaseTableButton;
	private Label descriptionLabel;
	private Button usageToggle;
	private Label usageLabel;
	private Combo usageCombo;

	private Listener textEventListener = new Listener() {
		@Override
		public void handleEvent(Event event) {
			if (event != null) {
				if (event.widget != null && event.widget instanceof Text) {
					String text = ((Text) event.widget).getText();
					// Empty text leaves the previous defaultName in place, so clearing the field
					// does not clear the model value.
					if (text != null && text.length() != 0) {
						context.getHost().defaultName.setValue(text);
					}
				}
			}
			IWizardContainer wizardContainer = context.getWizard().getContainer();
			if (wizardContainer.getCurrentPage() != null) {
				wizardContainer.updateButtons();
			}
		}

	};

	private ModifyListener nameModifyListener = new ModifyListener() {
		@Override
		public void modifyText(ModifyEvent e) {
			Text text = (Text) e.widget;
			if (text.getText() != null) {
				// Unlike the parent name, an empty name is still written, and refreshControls then
				// leaves the field alone because the text matches.
				context.getHost().name.setValue(text.getText());
			}
			refreshControls();
			IWizardContainer wizardContainer = context.getWizard().getContainer();
			if (wizardContainer.getCurrentPage() != null) {
				wizardContainer.updateButtons();
			}
		}
	};

	private SelectionListener checkSelectionListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			Button checkBtn = (Button) e.widget;
			// refreshControls then shows or hides the usage label and combo to match.
			context.getHost().initialized.setValue(checkBtn.getSelection());
			refreshControls();
		}
	};

}
