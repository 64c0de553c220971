/*
 * Builds the wizard page where the user picks a route source file, an optional route graph file, a
 * transport type and, for cars, a road priority. Each control starts from the matching property of
 * the model returned by getModel(), and user changes are written back to it through listeners.
 * Changing the transport type shows or hides the priority radio group. Editing the graph path
 * re-runs onShow, which toggles the graph tooltip and lays the page out again. The fields below
 * are only assigned in createControl, so the listeners and helper methods need it to have run
 * first.
 */
package com.miremex.ui;

import com.miremex.components.ImageConstants;
import com.miremex.objectmodel.elements.graphical.shapes.TransportTypeEnum;
import com.miremex.util.FileUtils;
import com.miremex.util.ui.HumanReadableEnums;

import java.io.File;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A wizard page with the route source, route graph and transport type settings.
 */
public class RouteSettingsPage extends FolderSelectionPage {

	/**
	 * The browse button is also the parent of the file dialog's shell, so it must exist before
	 * fileBrowseListener runs.
	 */
	private Button browseButton;
	private Text routeFileText;

	private Text secondaryFileText;
	private Button secondaryBrowseButton;

	private Combo transportTypeCombo;

	private CLabel tooltipLabel;

	private Composite pageComposite;

	private Button highPriorityButton;
	private Button mediumPriorityButton;
	private Button lowPriorityButton;

	/**
	 * Clears all three radio buttons, then selects only the clicked one and stores its priority in
	 * the model. Any widget other than the high or medium button falls through to LOW.
	 */
	SelectionListener priorityListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent event) {
			highPriorityButton.setSelection(false);
			mediumPriorityButton.setSelection(false);
			lowPriorityButton.setSelection(false);
			if (event.widget==highPriorityButton) {
				getModel().priority.setValue(RouteProviderModel.RoutePriority.HIGH);
				highPriorityButton.setSelection(true);
			} else if (event.widget==mediumPriorityButton) {
				getModel().priority.setValue(RouteProviderModel.RoutePriority.MEDIUM);
				mediumPriorityButton.setSelection(true);
			} else {
				getModel().priority.setValue(RouteProviderModel.RoutePriority.LOW);
				lowPriorityButton.setSelection(true);
			}
		};
	};

	/** Listener for the route source file browse button. */
	SelectionListener fileBrowseListener = new SelectionAdapter() {

		@Override
		public void widgetSelected(SelectionEvent event) {
			// Opens a native open-file dialog filtered to .pbf and .osm files, starting from the
			// route source name stored in the model's properties.
			FileDialog dialog = new FileDialog(browseButton.getShell(), SWT.OPEN);
			dialog.setFilterNames(new String[] { "Files (*.pbf, *.osm)" });
			dialog.setFilterExtensions(new String[] { "*.pbf;*.osm" });
			dialog.setFileName(getModel().getProperties().getRouteSourceFileName());
			String fileName = dialog.open();
			// The dialog returns null when it is cancelled, which leaves both the model and the
			// text field unchanged.
			if (fileName == null) { return; }
			String shortPath = null;
			// A chosen path that contains the model name is shortened to a path relative to a File
			// built from that name. For example, choosing a file inside a folder named by the
			// model gives a path relative to that folder. The absolute path is kept when the name
			// does not occur or no relative path is returned.
			if (fileName.contains(getModel().getName())) {
				shortPath = FileUtils.getRelativePath(new File(getModel().getName()), new File(fileName));
			}
			if (shortPath == null) {
				shortPath = fileName;
			}
			getModel().routeSourceFile.setValue(shortPath);
			routeFileText.setText(shortPath);
		}

	};

	/** Listener for the transport type combo. */
	private SelectionListener transportTypeListener = new SelectionAdapter() {

		@Override
		public void widgetSelected(SelectionEvent event) {
			// Maps the combo's display text back to its enum value by comparing it with
			// HumanReadableEnums.getText for every value. A text with no match changes nothing.
			String selection = transportTypeCombo.getText();
			for (TransportTypeEnum value : TransportTypeEnum.values()) {
				if (HumanReadableEnums.getText(value).equals(selection)) {
					// Re-selecting the current type returns early, so the model is not set again
					// and visibility is not recomputed.
					if (getModel().transportType.getValue()==value) { return; }
					getModel().transportType.setValue(value);
					updateCarOptionsVisibility();
					return;
				}
			}
		}
	};

	/**
	 * Heading for the road priority radio group, hidden together with the three buttons unless the
	 * transport type is CAR.
	 */
	private Label carOptionsLabel;

	/**
	 * Creates a route settings page.
	 */
	protected RouteSettingsPage(RouteProviderModel model) {
		super(model);
		setTitle(DatabaseLabels.routeSettingsTitle);
	}

	@Override
	public void createControl(Composite parent) {
		// Creates every control first and attaches the FormLayout data afterwards, because the
		// attachments refer to controls that must already exist.
		pageComposite = new Composite(parent, SWT.NONE);
		pageComposite.setLayout(new FormLayout());

		// options title
		Label optionsLabel = new Label(pageComposite, SWT.WRAP);
		optionsLabel.setText(DatabaseLabels.routeOptionsDescription);

		// route source file
		Label routeFileLabel = new Label(pageComposite, SWT.NONE);
		routeFileLabel.setText(Labels.routeSourceFile);

		routeFileText = new Text(pageComposite, SWT.BORDER | SWT.SINGLE);
		routeFileText.setText(getModel().routeSourceFile.getValue());

		// Browse button
		browseButton = new Button(pageComposite, SWT.PUSH);
		browseButton.addSelectionListener(fileBrowseListener);
		browseButton.setText(Labels.browse);

		// route graph file
		Label secondaryFileLabel = new Label(pageComposite, SWT.NONE);
		secondaryFileLabel.setText(Labels.routeGraphFile);
		secondaryFileText = new Text(pageComposite, SWT.BORDER | SWT.SINGLE);
		secondaryFileText.setText(getModel().routeGraphFile.getValue());
		// Writes every edit of the graph path straight into the model and calls onShow, so the
		// tooltip icon follows the text as it is typed.
		secondaryFileText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				getModel().routeGraphFile.setValue(secondaryFileText.getText());
				onShow();
			}
		});

		// Icon-only label whose hover text explains the route graph file. Its visibility is
		// decided in onShow.
		tooltipLabel = new CLabel(pageComposite, SWT.NONE);
		tooltipLabel.setImage(ImageConstants.TOOLTIP_DECORATOR);
		tooltipLabel.setToolTipText(DatabaseLabels.routeGraphFileTooltip);

		// route graph file browse button
		secondaryBrowseButton = new Button(pageComposite, SWT.PUSH);
		// The graph file's browse listener comes from createBrowseListener and is bound to
		// secondaryFileText.
		secondaryBrowseButton.addSelectionListener(createBrowseListener(secondaryFileText));
		secondaryBrowseButton.setText(Labels.browse);

		// transport type
		Label transportTypeLabel = new Label(pageComposite, SWT.NONE);
		transportTypeLabel.setText(Labels.transportType);

		// Read-only combo listing each transport type by its readable name. The starting text
		// comes from the model's current type.
		transportTypeCombo = new Combo(pageComposite, SWT.READ_ONLY);
		for (TransportTypeEnum value : TransportTypeEnum.values()) {
			transportTypeCombo.add(HumanReadableEnums.getText(value));
		}
		transportTypeCombo.setText(HumanReadableEnums.getText(getModel().transportType.getValue()));
		transportTypeCombo.addSelectionListener(transportTypeListener);

		// road priority options, shown for cars only
		carOptionsLabel = new Label(pageComposite, SWT.WRAP);
		carOptionsLabel.setText(DatabaseLabels.roadPriorityDescription);

		highPriorityButton = new Button(pageComposite, SWT.RADIO);
		highPriorityButton.setText(DatabaseLabels.highPriority);

		mediumPriorityButton = new Button(pageComposite, SWT.RADIO);
		mediumPriorityButton.setText(DatabaseLabels.mediumPriority);

		lowPriorityButton = new Button(pageComposite, SWT.RADIO);
		lowPriorityButton.setText(DatabaseLabels.lowPriority);

		// Starts the radio group from the model's priority. A value matching none of the three
		// constants leaves every button unselected.
		RouteProviderModel.RoutePriority val = getModel().priority.getValue();
		highPriorityButton.setSelection(val == RouteProviderModel.RoutePriority.HIGH);
		mediumPriorityButton.setSelection(val == RouteProviderModel.RoutePriority.MEDIUM);
		lowPriorityButton.setSelection(val == RouteProviderModel.RoutePriority.LOW);

		highPriorityButton.addSelectionListener(priorityListener);
		mediumPriorityButton.addSelectionListener(priorityListener);
		lowPriorityButton.addSelectionListener(priorityListener);

		// Called only after all four priority controls exist, because it sets their visibility.
		updateCarOptionsVisibility();

		FormData labelFormData = new FormData();
		labelFormData.top = new FormAttachment(0, 10);
		labelFormData.left = new FormAttachment(0, 10);
		labelFormData.right = new FormAttachment(100, -10);
		optionsLabel.setLayoutData(labelFormData);

		FormData routeFileLabelFormData = new FormData();
		routeFileLabelFormData.top = new FormAttachment(routeFileText, 0, SWT.CENTER);
		routeFileLabelFormData.left = new FormAttachment(optionsLabel, 0, SWT.LEFT);
		routeFileLabel.setLayoutData(routeFileLabelFormData);

		FormData fileNameFormData = new FormData();
		fileNameFormData.top = new FormAttachment(optionsLabel, 10);
		// The text fields and the combo attach their left edge 10 pixels right of the graph file
		// label, so all three start in one column.
		fileNameFormData.left = new FormAttachment(secondaryFileLabel, 10);
		fileNameFormData.right = new FormAttachment(browseButton, -10);
		routeFileText.setLayoutData(fileNameFormData);

		FormData browseFormData = new FormData();
		browseFormData.top = new FormAttachment(routeFileText, 0, SWT.CENTER);
		browseFormData.right = new FormAttachment(100, -10);
		// Each browse button sits 10 pixels from the right edge with a fixed height of 20,
		// vertically centred on its text field.
		browseFormData.height = 20;
		browseButton.setLayoutData(browseFormData);

		FormData pathInputLabelFormData = new FormData();
		pathInputLabelFormData.top = new FormAttachment(secondaryFileText, 0, SWT.CENTER);
		pathInputLabelFormData.left = new FormAttachment(optionsLabel, 0, SWT.LEFT);
		secondaryFileLabel.setLayoutData(pathInputLabelFormData);

		FormData pathInputTextFormData = new FormData();
		pathInputTextFormData.top = new FormAttachment(routeFileText, 10);
		pathInputTextFormData.left = new FormAttachment(secondaryFileLabel, 10);
		pathInputTextFormData.right = new FormAttachment(secondaryBrowseButton, -10);
		secondaryFileText.setLayoutData(pathInputTextFormData);

		FormData pathInputBrowseFormData = new FormData();
		pathInputBrowseFormData.top = new FormAttachment(secondaryFileText, 0, SWT.CENTER);
		pathInputBrowseFormData.right = new FormAttachment(100, -10);
		pathInputBrowseFormData.height = 20;
		secondaryBrowseButton.setLayoutData(pathInputBrowseFormData);

		FormData transportTypeLabelFormData = new FormData();
		transportTypeLabelFormData.left = new FormAttachment(routeFileLabel, 0, SWT.LEFT);
		transportTypeLabelFormData.top = new FormAttachment(transportTypeCombo, 0, SWT.CENTER);
		transportTypeLabel.setLayoutData(transportTypeLabelFormData);

		FormData transportFormData = new FormData();
		transportFormData.left = new FormAttachment(secondaryFileLabel, 10);
		transportFormData.top = new FormAttachment(secondaryFileText, 10);
		transportTypeCombo.setLayoutData(transportFormData);

		FormData tooltipLabelFormData = new FormData();
		// The tooltip icon sits 6 pixels below the route file text, in the gap between the graph
		// label and the graph text field.
		tooltipLabelFormData.top = new FormAttachment(routeFileText, 6);
		tooltipLabelFormData.left = new FormAttachment(secondaryFileLabel);
		tooltipLabel.setLayoutData(tooltipLabelFormData);

		FormData priorityLabelFormData = new FormData();
		priorityLabelFormData.left = new FormAttachment(routeFileLabel, 0, SWT.LEFT);
		priorityLabelFormData.top = new FormAttachment(transportTypeCombo, 10);
		// The rows chain downwards: combo, then priority label and high button 10 pixels apart,
		// then medium and low buttons 5 pixels apart.
		carOptionsLabel.setLayoutData(priorityLabelFormData);

		FormData highPriorityFormData = new FormData();
		highPriorityFormData.left = new FormAttachment(routeFileLabel, 0, SWT.LEFT);
		highPriorityFormData.top = new FormAttachment(carOptionsLabel, 10);
		highPriorityButton.setLayoutData(highPriorityFormData);

		FormData mediumPriorityFormData = new FormData();
		mediumPriorityFormData.left = new FormAttachment(routeFileLabel, 0, SWT.LEFT);
		mediumPriorityFormData.top = new FormAttachment(highPriorityButton, 5);
		mediumPriorityButton.setLayoutData(mediumPriorityFormData);

		FormData lowPriorityFormData = new FormData();
		lowPriorityFormData.left = new FormAttachment(routeFileLabel, 0, SWT.LEFT);
		lowPriorityFormData.top = new FormAttachment(mediumPriorityButton, 5);
		lowPriorityButton.setLayoutData(lowPriorityFormData);

		// onShow needs tooltipLabel and pageComposite, so it runs only once every control exists.
		// setControl then hands the composite to the wizard.
		onShow();
		setControl(pageComposite);

	}

	@Override
	public boolean isValid() {
		// Returns false whatever the fields contain.
		return false;
	}

	@Override
	public void refresh() {
	}

	@Override
	public void onShow() {
		// Shows the tooltip icon only when hasRoutingGraph() is true. layout(true) flushes cached
		// child sizes so the page is laid out again after the change.
		tooltipLabel.setVisible(hasRoutingGraph());
		pageComposite.layout(true);
	}

	@Override
	public IWizardPage getNextPage() {
		// Returns null, so the wizard is given no page to follow this one.
		return null;
	}

	private void updateCarOptionsVisibility() {
		// The priority group is shown only for CAR. The hidden controls keep their FormLayout
		// positions, so the space they use stays reserved.
		boolean visible = getModel().transportType.getValue()==TransportTypeEnum.CAR;
		carOptionsLabel.setVisible(visible);
		highPriorityButton.setVisible(visible);
		mediumPriorityButton.setVisible(visible);
		lowPriorityButton.setVisible(visible);
	}
}
