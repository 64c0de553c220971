/*
 * Builds an SWT wizard-page panel that signs the user in to a cloud service, lists their cloud
 * models and collects publishing options, writing each choice into the wizard page's model so the
 * wizard can update its buttons. The constructor creates all widgets once and sorts them into
 * control lists (login, signed-in, alert, auth status, name, preview) whose visibility is flipped
 * as groups by setSignedInView and onSignOut. Sign-in goes through logIn with a password form, or
 * through a browser link when external authentication is supported; success reloads the model
 * list, selects a matching model and then checks authorization. Picking the first combo entry
 * means creating a new model, which reveals the name and preview controls and validates the name
 * against the loaded models. Preview images are rendered to files and cached per element in
 * imagePaths, and the label provider deletes the unselected ones when it is disposed.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.actions.cloud.ALCloudManager;
import com.miremex.actions.cloud.ALCloudPreferences;
import com.miremex.actions.cloud.CloudEntrypoint;
import com.miremex.actions.cloud.CloudRestHandler;
import com.miremex.actions.cloud.LoginALCloudBrowserAction;
import com.miremex.actions.model.CloudExpirationDateException;
import com.miremex.actions.model.UnsupportedCloudAPIVersionException;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.cloud.service.miremex_8_8_1.api.project.ModelDto;
import com.miremex.cloud.util.ExceptionUtils;
import com.miremex.components.util.CompositeDropAreaPainter;
import com.miremex.components.util.FormDatas;
import com.miremex.internal.util.ElementImageExporter;
import com.miremex.objectmodel.elements.IModelElement;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * UI to log in to MireMex Cloud and select a cloud model.
 */
public class CloudLoginComposite extends Composite {
    /**
     * Shared wizard page whose model receives every state change; after changes the code calls
     * getWizard().getContainer().updateButtons() so the wizard re-evaluates its buttons.
     */
    private final StatusWizardPage wizardPage;
    /**
     * Cloud models from the last reloadModelList, sorted by name ignoring case. Combo index n maps
     * to models.get(n - 1) because index 0 is the new-model entry. The list is empty before
     * sign-in, so nameExists returns false until then.
     */
    private List<ModelDto> models = new ArrayList<>();
	/**
	 * Controls visible before login
	 */

    private List<Control> loginControls = new ArrayList<>();
    /**
	 * Controls for signed in state
	 */
    private List<Control> signedInControls = new ArrayList<>();
    /**
	 * Controls with messages when user can't sign in
	 */
    private List<Control> alertControls = new ArrayList<>();
    /**
	 * Controls indicating user that signed in
	 */
    private List<Control> authStatusControls = new ArrayList<>();
    /**
	 * Controls for setting name of the new model
	 */
    private List<Control> nameControls = new ArrayList<>();
    /**
	 * Controls for new model preview
	 */
    private List<Control> previewControls = new ArrayList<>();
    /**
	 * Reference to the warning label, to make it available inside {@link #showWarning()}
	 */
    private Label warningIcon;
    /**
     * Sits beside warningIcon; hideWarning, showWarning and showVersionWarning each rewrite its
     * text and selection listeners.
     */
    private Link warningLink;
    /**
	 * Field with user login
	 */
    private Text userNameField;
    /**
	 * Field with password
	 */
    private Text passwordField;
    /**
	 * Field with name of the new model
	 */
    private Text modelNameField;
    /**
     * Shows the error image and tooltip set by validateName, or no image when the name is
     * accepted.
     */
    private Label nameStatusIcon;

	/**
	 * Contains cloud models
	 */
    private CCombo modelCombo;
    private Label modelLabel;
	/**
	 * Label for the alert on login page
	 */
    private Label alertLabel;

	/**
	 * Checkbox for the "remember me" option
	 */
    private Button rememberCheckbox;

	/**
	 * Login button
	 */
    private Button loginButton;
	/**
	 * Username label for signed-in view
	 */
    private Label userLabel;

    /**
     * Caption of the preview table; part of previewControls, so it is shown and hidden with the
     * table and canvas.
     */
    private Label tableLabel;
	/**
	 * Allows to pick preview picture for the new model
	 */
    private TableViewer objectTableViewer;
    /**
     * Backing table of objectTableViewer; arrangeControls fixes its height at 83 next to the
     * 100-pixel-high preview canvas.
     */
    private Table objectTable;
	/**
	 * Shows preview picture
	 */
    private Composite previewCanvas;
    /**
     * Owned by this composite. It is disposed when a newly loaded image replaces it or when the
     * preview canvas is disposed.
     */
    private Image previewImage;
    /**
     * Path of the preview image currently shown, set through setPreviewPath; the label provider's
     * dispose keeps this file and deletes the other cached previews.
     */
    private String imagePath;
    /**
     * Path of the root object's rendered preview; stays null when rendering fails, and
     * loadPreviewImage returns early while it is null.
     */
    private String previewPath;

	/**
	 * Stores paths to cached preview images of model elements
	 */
    private Map<OMAbstractContainerElement, String> imagePaths = new HashMap<>();

	/**
	 * Checkbox to enable publishing on cloud
	 */
    private Button publishCheckbox;
    /**
     * Explanation under the publish checkbox; updateStatusHint hides it whenever the model says
     * the user is not logged in.
     */
    private Label statusHint;

	/**
	 * Checkbox to share the published model
	 */
    private Button sharedCheckbox;
    /**
     * Left anchor for modelCombo and modelNameField, so both start 10 pixels right of this label.
     */
    private Label nameLabel;
	/**
	 * Container for the browser login link
	 */
    private Composite loginContainer;
    /**
     * Horizontal separator between the sign-in area and the model area; arrangeAuthState
     * reattaches its top depending on the signed-in state.
     */
    private Label headingLabel;
    /**
     * Created only when the password form is built; the separator and modelLabel align to its left
     * edge.
     */
    private Label loginPromptLabel;
    /**
     * Text and visibility are set by setPublishHint: visible with an explanation for an existing
     * cloud model, hidden and empty for a new one.
     */
    private Label publishedHint;
    private Label publishStatusLabel;
    /**
     * True when the cloud supports external authentication. Computed once in the constructor and
     * used by buildLayout and logIn to choose between the browser-login link and the
     * username/password form.
     */
    private final boolean featureSupported;

    /**
     * Builds every control, then signs in straight away when a login was remembered from an
     * earlier successful session.
     */
    public CloudLoginComposite(StatusWizardPage wizardPage, Composite composite) {
        super(composite, SWT.NONE);
        this.wizardPage = wizardPage;
		// Must be assigned before buildLayout runs, because buildLayout branches on it to create
		// either the password form or the browser link.
		featureSupported =
			ALCloudManager.INSTANCE.checkIsFeatureSupportedSafe(CloudEntrypoint.APIFeature.EXTERNAL_AUTH);
        // Children are positioned with FormDatas attachments, and reloadModelList later casts
        // their layout data to FormData, so this layout must be in place before buildLayout.
        FormDatas.applyLayout(this);
        buildLayout();

		// Auto sign-in needs all of: a non-empty stored login, remember-me on, and the model
		// already marked logged in; otherwise the user starts at the login controls.
		if (wizardPage.getModel().login.getValue() != null
			&& !wizardPage.getModel().login.getValue().isEmpty()
			&& wizardPage.getModel().rememberMe.getValue()
			&& wizardPage.getModel().loggedIn.getValue()
		) {
			logIn();
		}
    }

    /**
     * Creates each control once, in order: sign-in controls, signed-in status, alert, separator
     * and warnings, model combo, preview table and canvas, publish and share checkboxes, name
     * controls; then attaches positions and sets the tab order. Controls that depend on sign-in
     * start hidden.
     */
    private void buildLayout() {
		if (!featureSupported) {
			loginPromptLabel = new Label(this, SWT.NONE);
			loginPromptLabel.setText(Messages.loginPrompt);

			Link link = new Link(this, SWT.NONE);
			link.setText(" <a>" + Messages.registerLink + "</a>.");
			// Clicking the link opens the registration page returned by
			// CloudRestHandler.getRegisterURL.
			link.addListener(SWT.Selection, (event) -> UiUtils.openUrl(CloudRestHandler.getRegisterURL()));

			Label label = new Label(this, SWT.NONE);
			label.setText(Messages.userNameLabel);

			userNameField = new Text(this, SWT.BORDER);
			String storedLogin = wizardPage.getModel().login.getValue();
			// A null stored login becomes empty text, so the isEmpty checks below and in logIn
			// work on a string.
			userNameField.setText(storedLogin == null ? "" : storedLogin);

			Label label1 = new Label(this, SWT.NONE);
			label1.setText(CommonMessages.passwordLabel);

			passwordField = new Text(this, SWT.PASSWORD | SWT.BORDER);
			// When a login is already known, focus skips to the password field.
			if (!userNameField.getText().isEmpty()) {
				passwordField.setFocus();
			}
			// Enter and keypad Enter in the password field start the same logIn as the button.
			passwordField.addListener(SWT.KeyDown, (event) -> {
				if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
					logIn();
				}
			});

			rememberCheckbox = new Button(this, SWT.CHECK);
			rememberCheckbox.setText(Messages.rememberMe);
			rememberCheckbox.setSelection(wizardPage.getModel().rememberMe.getValue());

			loginButton = new Button(this, SWT.PUSH);
			loginButton.setText(Messages.logIn);
			loginButton.addListener(SWT.Selection, (event) -> logIn());

			// With remember-me on, the stored password is filled in and focus moves to the login
			// button, overriding the password focus set above.
			if (wizardPage.getModel().rememberMe.getValue()) {
				passwordField.setText(wizardPage.getModel().password.getValue());
				loginButton.setFocus();
			}

			// These controls are hidden together once signed in and shown again by onSignOut.
			loginControls.add(loginPromptLabel);
			loginControls.add(link);
			loginControls.add(label);
			loginControls.add(userNameField);
			loginControls.add(label1);
			loginControls.add(passwordField);
			loginControls.add(loginButton);
			loginControls.add(rememberCheckbox);

			// Prompt at top-left with the register link beside it; user name and password fields
			// side by side, 200 pixels wide; remember checkbox under the password, login button to
			// its right.
			FormDatas.attach(loginPromptLabel).toLeft(10).toTop(10);
			FormDatas.attach(link).atTopTo(loginPromptLabel, 0, SWT.CENTER).atLeftTo(loginPromptLabel);

			FormDatas.attach(label).toLeft(10).atTopTo(loginPromptLabel, 10);
			FormDatas.attach(userNameField).toLeft(10).atTopTo(label, 2).withWidth(200);
			FormDatas.attach(label1).atLeftTo(userNameField, 10).atTopTo(label, 0, SWT.TOP);
			FormDatas.attach(passwordField).atLeftTo(userNameField, 10).atTopTo(label1, 2).withWidth(200);
			FormDatas.attach(rememberCheckbox).atLeftTo(passwordField, 0, SWT.LEFT).atTopTo(passwordField, 2);
			FormDatas.attach(loginButton).atTopTo(passwordField, 0, SWT.CENTER).atLeftTo(passwordField, 10);
		}
		else {
			// With browser login only the container is in loginControls, so hiding it also hides
			// the link and hint inside it.
			loginContainer = createContainer(this);
			loginControls.add(loginContainer);
			createLoginLink(loginContainer);
			new Label(loginContainer, SWT.NONE).setText(Messages.browserLoginHint);
		}

    	// Signed-in user name and sign-out link start hidden; setSignedInView shows them after
    	// sign-in.
    	userLabel = new Label(this, SWT.NONE);
		Link signOutLink = new Link(this, SWT.NONE);
		signOutLink.setText(Messages.signOut);
		signOutLink.addListener(SWT.Selection, event -> onSignOut());
		authStatusControls.add(userLabel);
		authStatusControls.add(signOutLink);
		authStatusControls.forEach(control -> control.setVisible(false));

    	// Red-on-white alert text framed by alertComposite, which CompositeDropAreaPainter paints
    	// in red; both start hidden until showStatus fills the text and switches to the signed-out
    	// view.
    	alertLabel = new Label(this, SWT.WRAP);
		alertLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		alertLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
    	Composite alertComposite = new Composite(this,SWT.NONE);
    	alertComposite.addControlListener(
				new CompositeDropAreaPainter(3, Display.getCurrent().getSystemColor(SWT.COLOR_RED), null)
		);
		alertControls.add(alertComposite);
    	alertControls.add(alertLabel);
    	alertControls.forEach(control -> control.setVisible(false));

		headingLabel = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);

		Color whiteColor = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);

		Label modelHint = new Label(this, SWT.NONE);
		modelHint.setText(Messages.selectModelHint);

		warningIcon = new Label(this, SWT.NONE);
		warningLink = new Link(this, SWT.NONE);
		// Called as soon as both warning widgets exist, because hideWarning touches both and
		// leaves them hidden until a warning is needed.
		hideWarning();

		modelLabel = new Label(this, SWT.NONE);
		modelLabel.setText(Messages.cloudModelLabel);

        modelCombo = new CCombo(this, SWT.BORDER | SWT.READ_ONLY);
		modelCombo.setBackground(whiteColor);
		// Index 0 is the new-model item and maps to null; index n maps to models.get(n - 1). For
		// example, with models [A, B] choosing index 2 selects B.
		modelCombo.addListener(SWT.Selection, event -> selectModel(
			modelCombo.getSelectionIndex() == 0 ? null : models.get(modelCombo.getSelectionIndex() - 1))
		);

		tableLabel = new Label(this, SWT.RIGHT);
		tableLabel.setText(Messages.previewLabel);
		objectTable = new Table(this, SWT.BORDER);
		objectTableViewer = new TableViewer(objectTable);
		objectTableViewer.setContentProvider(new ModelListContentProvider());
		objectTableViewer.setLabelProvider(new ModelLabelProvider());

		// Preview candidates are the run configuration's root active object class first, then
		// every non-ignored experiment whose active object class equals that root.
		OMModel root = wizardPage.getModel().getModel();
		List<OMAbstractContainerElement> elements = new ArrayList<>();
		OMActiveObjectClass rootObject = root.getRunConfiguration().getActiveObjectClass();
		elements.add(rootObject);
		elements.addAll(root.getExperiments().stream()
			.filter(ModelUtilities::notIgnored)
			.filter(e -> e.getActiveObjectClass().equals(rootObject))
			.collect(Collectors.toList()));
		// On selection, the element's cached image path is reused; if none exists the element is
		// rendered at the model frame size and the path is cached only when rendering succeeds. A
		// failed render passes null on to loadPreviewImage.
		objectTableViewer.addSelectionChangedListener(event -> {
			OMAbstractContainerElement element = (OMAbstractContainerElement)
				((IStructuredSelection)event.getSelection()).getFirstElement();
			String imagePath = imagePaths.get(element);
			if (imagePath == null) {
				File img = ElementImageExporter.renderToFile(
					element, element.getModel().getFrame().getWidth(), element.getModel().getFrame().getHeight()
				);

				if (img != null) {
					imagePath = img.toString();
					imagePaths.put(element, imagePath);
				}
			}
			loadPreviewImage(imagePath);
		});
		objectTableViewer.setInput(elements);

		previewCanvas = new Composite(this, SWT.BORDER);
		// Scales the whole image into a fixed 160 by 100 area at the top-left, matching the canvas
		// size set in arrangeControls; nothing is drawn when there is no image or it was disposed.
		previewCanvas.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				if (previewImage != null && !previewImage.isDisposed()) {
					Rectangle imageBounds = previewImage.getBounds();
					e.gc.setAntialias(SWT.ON);
					e.gc.drawImage(
						previewImage, 0, 0, imageBounds.width, imageBounds.height, 0, 0, 160, 100
					);
				}
			}
		});

		// Frees the last preview image together with the canvas, since replaced images are
		// disposed only in loadPreviewImage.
		previewCanvas.addDisposeListener(event -> {
			if (previewImage != null && !previewImage.isDisposed()) {
				previewImage.dispose();
			}
		});

		previewControls.add(tableLabel);
		previewControls.add(objectTable);
		previewControls.add(previewCanvas);
		previewControls.forEach(control -> control.setVisible(false));

		// The root preview is rendered at the root frame's size; on success its path becomes
		// previewPath and is cached so later selections of the root reuse the file.
		File preview = ElementImageExporter
			.renderToFile(rootObject, root.getFrame().getWidth(), root.getFrame().getHeight());

		if (preview != null) {
			previewPath = preview.toString();
			imagePaths.put(rootObject, previewPath);
		}

		// Selecting the root after previewPath is assigned lets the selection listener load the
		// root preview, since loadPreviewImage returns early while previewPath is null.
		objectTableViewer.setSelection(new StructuredSelection(rootObject));

		publishCheckbox = new Button(this, SWT.CHECK);
		publishCheckbox.setText(Messages.publishOnCloud);
		// Both checkboxes start from the wizard model's values, and their listeners write changes
		// straight back to it.
		publishCheckbox.setSelection(wizardPage.getModel().publishModel.getValue());
		publishCheckbox.addListener(SWT.Selection, event -> onPublishChanged());

		statusHint = new Label(this, SWT.WRAP);
		statusHint.setText(Messages.publishHint);

		sharedCheckbox = new Button(this, SWT.CHECK);
		sharedCheckbox.setText(Messages.shareModel);
		sharedCheckbox.setSelection(wizardPage.getModel().uploadSources.getValue());
		sharedCheckbox.addListener(SWT.Selection, event -> onSharedChanged());

		publishStatusLabel = new Label(this, SWT.WRAP);
		publishStatusLabel.setText(Messages.shareModel);
		publishStatusLabel.setVisible(false);
		publishedHint = new Label(this, SWT.WRAP);
		publishedHint.setVisible(false);

		// Model choice and publishing controls stay hidden until setSignedInView(true).
		signedInControls.add(warningIcon);
		signedInControls.add(warningLink);
		signedInControls.add(modelHint);
		signedInControls.add(modelLabel);
		signedInControls.add(modelCombo);
		signedInControls.add(publishCheckbox);
		signedInControls.add(statusHint);
		signedInControls.add(sharedCheckbox);
		signedInControls.forEach(control -> control.setVisible(false));

		nameLabel = new Label(this, SWT.NONE);
		nameLabel.setText(Messages.newModelName);

		modelNameField = new Text(this, SWT.BORDER);

		// Each edit revalidates the name and updates projectName and dependencyStatus in the
		// wizard model.
		modelNameField.addModifyListener(event -> validateName());

		nameStatusIcon = new Label(this, SWT.NONE);

		nameControls.add(nameLabel);
		nameControls.add(modelNameField);
		nameControls.add(nameStatusIcon);
		nameControls.forEach(control -> control.setVisible(false));

    	// Without a stored login, focus starts in the user name field; with browser login the
    	// field is null and this is skipped.
    	if (userNameField != null && userNameField.getText().isEmpty()) {
       		userNameField.setFocus();
    	}

		// The alert sits 20 pixels right of the login container or login button, centred on that
		// row and stretched to the right edge.
		if (featureSupported) {
			FormDatas.attach(alertLabel).atLeftTo(loginContainer, 20).atTopTo(loginContainer, 0, SWT.CENTER)
				.toRight(10);
		}
		else {
			FormDatas.attach(alertLabel).atLeftTo(loginButton, 20).atTopTo(passwordField, 0, SWT.CENTER).toRight(10);
		}
		// alertComposite is attached on all four sides to alertLabel with 10-pixel offsets so its
		// painted border frames the text.
		FormDatas.attach(alertComposite).atLeftTo(alertLabel, -10, SWT.LEFT).atTopTo(alertLabel, -10, SWT.TOP)
			.atBottomTo(alertLabel, -10, SWT.BOTTOM).atRightTo(alertLabel, -10, SWT.RIGHT);

		if (loginContainer != null) {
			FormDatas.attach(loginContainer).toLeft(5);
		}
		// Before sign-in the user label shares the password row; arrangeAuthState moves it to the
		// top once signed in.
		FormDatas.attach(userLabel).toLeft(10).atTopTo(passwordField, 0, SWT.TOP);
		FormDatas.attach(signOutLink).atLeftTo(userLabel, 10).atTopTo(userLabel, 0, SWT.CENTER);

		// The separator goes 20 pixels below the login container, or below the remember checkbox
		// in the password form; arrangeAuthState repeats the same choice on sign-out.
		if (loginContainer != null) {
			FormDatas.attach(headingLabel).atTopTo(loginContainer, 20).atLeftTo(loginPromptLabel, 0, SWT.LEFT)
				.toRight(10);
		}
		else {
			FormDatas.attach(headingLabel).atTopTo(rememberCheckbox, 20).atLeftTo(loginPromptLabel, 0, SWT.LEFT)
				.toRight(10);
		}

		FormDatas.attach(warningIcon).atTopTo(headingLabel, 20).toLeft(10);
		FormDatas.attach(warningLink).atTopTo(headingLabel, 20).atLeftTo(warningIcon, 10);
		FormDatas.attach(modelHint).atTopTo(warningLink, 20).toLeft(10);
		FormDatas.attach(modelLabel).atTopTo(modelCombo, 0, SWT.CENTER).atLeftTo(loginPromptLabel, 0, SWT.LEFT);
		FormDatas.attach(modelCombo).atTopTo(modelHint, 10).atLeftTo(nameLabel, 10).withWidth(130);

		// layout new model name and preview depending on whether new model is being created
		arrangeControls(true);

		// The status hint, share checkbox, publish status label and published hint chain below
		// publishCheckbox, whose own position is set by arrangeControls.
		FormDatas.attach(statusHint).atTopTo(publishCheckbox, 5).atLeftTo(publishCheckbox, 17, SWT.LEFT).toRight(10);
		FormDatas.attach(sharedCheckbox).atTopTo(statusHint, 15).atLeftTo(publishCheckbox, 0, SWT.LEFT);
		FormDatas.attach(publishStatusLabel)
			.atTopTo(sharedCheckbox, 0, SWT.CENTER).atLeftTo(sharedCheckbox, 17, SWT.LEFT);
		FormDatas.attach(publishedHint)
			.atTopTo(sharedCheckbox, 5).atLeftTo(sharedCheckbox, 17, SWT.LEFT).toRight(10);

		// Tab order lists the form controls first only when the form exists, then the combo, name
		// field and the two checkboxes.
		List<Control> tabControls = new ArrayList<>();
		if (!featureSupported) {
			tabControls.addAll(List.of(userNameField, passwordField, rememberCheckbox, loginButton));
		}
		tabControls.addAll(List.of(modelCombo, modelNameField, publishCheckbox, sharedCheckbox));
		setTabList(tabControls.toArray(Control[]::new));
    }

	/**
	 * With createModel the name row and preview row sit between the combo and the publish
	 * checkbox, and the root preview is reloaded; otherwise the publish checkbox moves up to 15
	 * pixels below modelLabel. layout(true, true) applies the new attachments to the whole tree.
	 */
	private void arrangeControls(boolean createModel) {
		if (createModel) {
			FormDatas.attach(nameLabel).toLeft(10).atTopTo(modelLabel, 15);
			FormDatas.attach(modelNameField).atTopTo(modelCombo, 10).atLeftTo(nameLabel, 10).withWidth(200);
			FormDatas.attach(nameStatusIcon).atTopTo(modelCombo, 10).atLeftTo(modelNameField, 10)
				.withWidth(20).withHeight(20);
			FormDatas.attach(tableLabel).toLeft(10).atTopTo(nameLabel, 15);
			FormDatas.attach(objectTable).atTopTo(modelNameField, 10).atLeftTo(tableLabel, 57).withHeight(83);
			FormDatas.attach(previewCanvas).atTopTo(modelNameField, 10).atLeftTo(objectTable, 10)
				.withWidth(160).withHeight(100);
			loadPreviewImage(previewPath);
			FormDatas.attach(publishCheckbox).atTopTo(objectTable, 15).atLeftTo(tableLabel, 0, SWT.LEFT);
		}
		else {
			FormDatas.attach(publishCheckbox).atTopTo(modelLabel, 15).atLeftTo(modelLabel, 0, SWT.LEFT);
		}
		layout(true, true);
	}

	/**
	 * Records the shown preview path and mirrors it into the wizard model's cloudUrl value.
	 */
	public void setPreviewPath(String path) {
		imagePath = path;
		wizardPage.getModel().cloudUrl.setValue(imagePath);
	}

	/**
	 * Loads the file into a new SWT Image; a load failure is logged and the current preview stays.
	 * Only after a successful load is the old image disposed, replaced, its path recorded and the
	 * canvas repainted. Nothing is loaded while previewPath is null.
	 */
	private void loadPreviewImage(String path) {
		if (previewPath == null) {
			return;
		}

		Image newImage = null;
		try {
			newImage = new Image(getDisplay(), path);
		}
		catch(Exception ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
		}

		if (newImage != null && !newImage.isDisposed()) {
			if (previewImage != null && !previewImage.isDisposed())
				previewImage.dispose();

			previewImage = newImage;
			setPreviewPath(path);
			previewCanvas.redraw();
		}
	}

	/**
	 * Signed in: the user label moves to the top and the separator goes 20 pixels below it. Signed
	 * out: the user label returns to the password row and the separator goes back below the login
	 * container or remember checkbox.
	 */
	private void arrangeAuthState(boolean signedIn) {
		if (signedIn) {
			FormDatas.attach(userLabel).toLeft(10).toTop(10);
			FormDatas.attach(headingLabel).atTopTo(userLabel, 20)
				.atLeftTo(loginPromptLabel, 0, SWT.LEFT).toRight(10);
		}
		else {
			FormDatas.attach(userLabel).toLeft(10).atTopTo(passwordField, 0, SWT.TOP);
			if (loginContainer != null) {
				FormDatas.attach(headingLabel).atTopTo(loginContainer, 20)
					.atLeftTo(loginPromptLabel, 0, SWT.LEFT).toRight(10);
			}
			else {
				FormDatas.attach(headingLabel).atTopTo(rememberCheckbox, 20)
					.atLeftTo(loginPromptLabel, 0, SWT.LEFT).toRight(10);
			}
		}
		layout(true, true);
	}

	/**
	 * Re-reads publishModel from the wizard model into the checkbox, then runs the same handling
	 * as a user click.
	 */
	public void refreshPublishState() {
		publishCheckbox.setSelection(wizardPage.getModel().publishModel.getValue());
		onPublishChanged();
	}

	/**
	 * Stores the checkbox state, lets the wizard re-evaluate its buttons, then refreshes the
	 * status hint.
	 */
	private void onPublishChanged() {
		wizardPage.getModel().publishModel.setValue(publishCheckbox.getSelection());
		wizardPage.getWizard().getContainer().updateButtons();
		updateStatusHint();
	}

	/**
	 * Also called from refreshModelState, so uploadSources follows the checkbox after each model
	 * selection, sign-out included.
	 */
	private void onSharedChanged() {
		wizardPage.getModel().uploadSources.setValue(sharedCheckbox.getSelection());
		wizardPage.getWizard().getContainer().updateButtons();
	}

	/**
	 * Hides the hint while the model says not logged in and leaves its visibility unchanged
	 * otherwise.
	 */
	private void updateStatusHint() {
		if (!wizardPage.getModel().loggedIn.getValue()) {
			statusHint.setVisible(false);
			return;
		}
	}

	/**
	 * Three outcomes: when dependencyCheck is off (existing model or signed out) projectName is
	 * cleared and the status is OK; an invalid name clears projectName with an error; otherwise
	 * the trimmed name is stored, with an error status if it matches a loaded model. Example: with
	 * a cloud model "Traffic", typing " traffic " is trimmed to "traffic", matches ignoring case
	 * and is stored with an error.
	 */
	private void validateName() {
		if (!wizardPage.getModel().dependencyCheck.getValue()) {
			wizardPage.getModel().projectName.setValue(null);
			wizardPage.getWizard().getContainer().updateButtons();
			wizardPage.getModel().dependencyStatus.setValue(Status.OK_STATUS);
			wizardPage.updateMessage();
			nameStatusIcon.setImage(null);
			return;
		}

		String name = modelNameField.getText();
		if (!UIUtils.isValidModelName(name)) {
			wizardPage.getModel().projectName.setValue(null);
			wizardPage.getWizard().getContainer().updateButtons();
			wizardPage.getModel().dependencyStatus.setValue(new Status(IStatus.ERROR, "com.miremex.core8", Messages.invalidModelName));
			wizardPage.updateMessage();
			nameStatusIcon.setImage(JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR));
			nameStatusIcon.setToolTipText(Messages.invalidModelName);
			return;
		}

		// Trimming happens after the validity check, so the duplicate check and the stored
		// projectName use the trimmed text.
		name = name.trim();
		if (nameExists(name)) {
			String message = String.format(Messages.modelNameExists, name);
			wizardPage.getModel().dependencyStatus.setValue(new Status(IStatus.ERROR, "com.miremex.core8", message));
			wizardPage.updateMessage();
			nameStatusIcon.setImage(JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR));
			nameStatusIcon.setToolTipText(message);
		}
		else {
			wizardPage.getModel().dependencyStatus.setValue(Status.OK_STATUS);
			wizardPage.updateMessage();
			nameStatusIcon.setImage(null);
		}

		// Reached for duplicate and unique names alike; a duplicate is reported through
		// dependencyStatus while projectName is still set.
		wizardPage.getModel().projectName.setValue(name);
		wizardPage.getWizard().getContainer().updateButtons();
	}

	/**
	 * Appends " (1)", " (2)" and so on until no loaded model matches. Example: local model
	 * "Traffic" with cloud models "Traffic" and "traffic (1)" tries "Traffic", then "Traffic (1)",
	 * and returns "Traffic (2)".
	 */
	private String uniqueModelName() {
		String prefix = wizardPage.getModel().getModel().getName();
		String name = prefix;
		int i = 1;
		while (nameExists(name)) {
			name = prefix + " (" + i + ")";
			i++;
		}
		return name;
	}

	/**
	 * Compares against the loaded cloud models ignoring case, so it always returns false while
	 * models is empty.
	 */
	private boolean nameExists(String candidate) {
		return models.stream().anyMatch(entity -> entity.name.equalsIgnoreCase(candidate));
    }

	/**
	 * Show new model options and input controls
	 */
	private void setNameFieldsVisible(boolean visible) {
		// The suggested name is filled in only when showing the fields; validateName runs
		// afterwards in both cases to refresh status and projectName.
		if (visible) {
			modelNameField.setText(uniqueModelName());
		}
		nameControls.forEach(control -> control.setVisible(visible));
		previewControls.forEach(control -> control.setVisible(visible));

		arrangeControls(visible);

		validateName();
	}

	/**
	 * Reads the current user name from the cloud manager; also called on sign-out and after failed
	 * sign-in through setSignedInView.
	 */
	private void updateUserLabel() {
		String userName = ALCloudManager.INSTANCE.getUserName();
		userLabel.setText(String.format(Messages.signedInAs, userName));
	}

    /**
     * In form mode the fields are first copied into the wizard model. An empty stored password
     * leads to refreshAuthorization; otherwise, if not already logged in, the session is signed
     * out and logInByEmail is called, its first value being the HTTP status. Success is decided by
     * the model's loggedIn flag; 401 and 403 refocus the fields, any other code is shown in the
     * alert, and the listed exceptions go to reportError.
     */
    private void logIn() {
		if (!featureSupported) {
			wizardPage.getModel().login.setValue(userNameField.getText());
			wizardPage.getModel().password.setValue(passwordField.getText());
			wizardPage.getModel().rememberMe.setValue(rememberCheckbox.getSelection());
		}

		try {
			int responseStatus = -1;
			if (wizardPage.getModel().password.getValue().isEmpty()) {
				responseStatus = ALCloudManager.INSTANCE.refreshAuthorization(wizardPage.getModel());
			}
			else if (!wizardPage.getModel().loggedIn.getValue()) {
				try {
					// signOut may throw GeneralSecurityException without declaring it
					if (false) {
						throw new GeneralSecurityException();
					}
					ALCloudManager.INSTANCE.signOut();
				}
				catch (GeneralSecurityException e) {
					ErrorHandlingUtils.log(e);
				}
				var loginStatus = ALCloudManager.INSTANCE.logInByEmail(wizardPage.getModel());
				responseStatus = loginStatus.getValue0();
			}

			// On success the model list is loaded before the signed-in view is shown, so the combo
			// is filled when it gets focus.
			if (wizardPage.getModel().loggedIn.getValue()) {
				reloadModelList();
				setSignedInView(true);
			}
			else if (responseStatus == 401 || responseStatus == 403) {
				if (wizardPage.getModel().login.getValue().isEmpty()) {
					passwordField.setText("");
					userNameField.selectAll();
					userNameField.setFocus();
				}
				else {
					if (passwordField != null) {
						passwordField.selectAll();
						passwordField.setFocus();
					}
				}
				if (!featureSupported) {
					showStatus(Messages.wrongCredentials, null);
				}
			}
			else {
				// Any other code is appended to the message, for example ": 500", or ": -1" when
				// neither login call was made.
				showStatus(Messages.loginFailed + ": " + responseStatus, null);
			}
		}
		catch (CloudExpirationDateException ex) {
			reportError(Messages.cloudExpired, ex);
		}
		catch (UnsupportedCloudAPIVersionException ex) {
			reportError(String.format(Messages.unsupportedApiVersion, CloudEntrypoint.getAPIVersion()), ex);
		}
		catch (GeneralSecurityException | IOException ex) {
			reportError(Messages.connectionError, ex);
		}
	}

	/**
	 * Clears the stored cookies and the loggedIn flag so the next logIn does not treat the session
	 * as active, then shows the message with the exception text as tooltip.
	 */
	private void reportError(String message, Exception ex) {
		ErrorHandlingUtils.log(ex);
		wizardPage.getModel().cookies.setValue("");
		wizardPage.getModel().loggedIn.setValue(false);
		if (passwordField != null) {
			passwordField.selectAll();
			passwordField.setFocus();
		}
		showStatus(message, ex.getLocalizedMessage());
	}

	/**
	 * Sizes the label to its text and switches to the signed-out view, which makes the alert
	 * visible. A null tooltip leaves any earlier tooltip in place.
	 */
	private void showStatus(String message, String tooltip) {
		alertLabel.setText(message);
		if (tooltip != null) {
			alertLabel.setToolTipText(tooltip);
		}
		alertLabel.setSize(alertLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		layout(true, true);
		setSignedInView(false);
	}

    /**
     * null means a new model: dependencyCheck on, share checkbox cleared and editable, name fields
     * shown. An existing model turns dependencyCheck off, hides the name fields, copies its
     * published flag into uploadSources and locks the share checkbox to it. dependencyCheck is set
     * before setNameFieldsVisible because validateName branches on it.
     */
    private void selectModel(ModelDto model) {
		if (model == null) {
			wizardPage.getModel().projectDto.setValue(null);
			wizardPage.getModel().dependencyCheck.setValue(true);
			modelCombo.setText(Messages.newModelItem);
			setPublishedState(false, true);
			setPublishHint(false, "");
			setNameFieldsVisible(true);
		}
		else {
			modelCombo.setText(model.name);
			wizardPage.getModel().projectDto.setValue(model);
			wizardPage.getModel().dependencyCheck.setValue(false);
			setNameFieldsVisible(false);
			wizardPage.getModel().uploadSources.setValue(model.published);
			setPublishedState(model.published, false);
			setPublishHint(true, Messages.existingModelHint);
		}
		refreshModelState();
	}

	private void setPublishedState(boolean published, boolean modelIsEmpty) {
		// shared option follows the published state and is editable only for a new model
		sharedCheckbox.setSelection(published);
		// layout(true) relayouts only this composite's direct children after the checkbox change.
		sharedCheckbox.setEnabled(modelIsEmpty);
		layout(true);
	}

	/**
	 * Sets both text and visibility so a hidden hint never keeps stale text.
	 */
	private void setPublishHint(boolean visible, String text) {
		publishedHint.setText(text);
		publishedHint.setVisible(visible);
	}

	/**
	 * onSharedChanged copies the share checkbox into uploadSources, so a new model ends up with
	 * uploadSources false.
	 */
	private void refreshModelState() {
		wizardPage.updateMessage();
		updateStatusHint();
		onSharedChanged();
	}

	/**
	 * Fetches the "models" collection with the given token and sorts it by name ignoring case; an
	 * IOException propagates to the caller.
	 */
	private List<ModelDto> fetchModels(final String authToken) throws IOException {
		List<ModelDto> list = CloudRestHandler.getObjects(
			"models", authToken, ModelDto.class
		);
		list.sort(StringUtilities.comparingIgnoringCase(model -> model.name));
		return list;
	}

	/**
	 * Replaces models and rebuilds the combo with the new-model item first, followed by names in
	 * the same order, keeping index n mapped to models.get(n - 1). Then selects the matching model
	 * and widens both fields: the wider preferred width plus 50, the name field 8 less. Example:
	 * combo 120 and field 90 give 170 and 162.
	 */
	private void reloadModelList() throws IOException {
		models = fetchModels(wizardPage.getModel().cookies.getValue());
		modelCombo.removeAll();

		wizardPage.getModel().projectDto.setValue(null);
		wizardPage.getModel().dependencyCheck.setValue(false);
		modelCombo.add(Messages.newModelItem);
		wizardPage.getModel().dependencyCheck.setValue(true);
		models.stream().forEach(model -> modelCombo.add(model.name));

		ModelDto match = findMatchingModel(wizardPage.getModel().getModel(), models);
		selectModel(match);

		int width = Math.max(
			modelCombo.computeSize(SWT.DEFAULT, SWT.DEFAULT, false).x,
			modelNameField.computeSize(SWT.DEFAULT, SWT.DEFAULT, false).x
		) + 50;
		((FormData)modelCombo.getLayoutData()).width = width;
		((FormData)modelNameField.getLayoutData()).width = width - 8;
	}

	/**
	 * Prefers a model whose uuid equals the local model's cloud uuid, then one with exactly the
	 * same name (case-sensitive), else null, which selects the new-model entry. The name search
	 * runs even when a uuid matches, since orElse evaluates its argument first.
	 */
	private ModelDto findMatchingModel(OMModel logicalModel, List<ModelDto> models) {
		return models.stream().filter(model -> model.uuid.equals(logicalModel.getCloudModelUuid()))
			.findFirst()
			.orElse(models.stream().filter(model -> model.name.equals(logicalModel.getName()))
				.findFirst()
				.orElse(null));
	}

	/**
	 * Flips the control groups; the alert is visible only in the signed-out view. When signed in,
	 * focus goes to the combo and authorization is checked. updateButtons is skipped when the
	 * wizard has no container yet.
	 */
	private void setSignedInView(boolean state) {
		updateUserLabel();
		signedInControls.forEach(control -> control.setVisible(state));
		alertControls.forEach(control -> control.setVisible(!state));
		loginControls.forEach(control -> control.setVisible(!state));
		authStatusControls.forEach(control -> control.setVisible(state));
		arrangeAuthState(state);
		if (state) {
			modelCombo.setFocus();
			checkAuthorization();
		}
		if (wizardPage.getWizard().getContainer() != null) {
			wizardPage.getWizard().getContainer().updateButtons();
		}
		updateStatusHint();
	}

	/**
	 * Clears any warning, then acts on the status from updateAuthorization. OK records the
	 * supported features, then either shows the Java 17 incompatibility warning and stops, or
	 * warns about an old API and sets an OK upload status. NOT_FOUND also shows the Java warning;
	 * other statuses and any exception set a generic error. The wizard buttons are refreshed in
	 * every case.
	 */
	private void checkAuthorization() {
		try {
			var side = ALCloudManager.INSTANCE.updateAuthorization();
			var status = side.getValue0();
			hideWarning();
			switch (status) {
				case OK:
					CloudEntrypoint.setSupportedFeatures(side.getValue1());
					if (!CloudEntrypoint.isJavaVersionSupported("17")) {
						showVersionWarning(incompatibleJavaStatus());
						break;
					}
					if (CloudEntrypoint.APIVersionIsOld()) {
						showWarning();
					}
					wizardPage.getModel().uploadStatus.setValue(Status.OK_STATUS);
					wizardPage.updateMessage();
					break;
				case NOT_FOUND:
					showVersionWarning(incompatibleJavaStatus());
					break;
				default:
					setStatus(genericErrorStatus());
			}
		}
		catch(Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			setStatus(genericErrorStatus());
		}
		finally {
			wizardPage.getWizard().getContainer().updateButtons();
		}
	}

	/**
	 * A failing signOut is only logged so the UI still resets. dependencyCheck is cleared before
	 * setNameFieldsVisible(false), so validateName takes its first branch and clears projectName.
	 * Unlike setSignedInView(false), the alert is hidden too.
	 */
	private void onSignOut() {
		try {
			ALCloudManager.INSTANCE.signOut();
		}
		catch (Exception e) {
			Logger.log(e);
		}

		wizardPage.getModel().dependencyCheck.setValue(false);
		wizardPage.getModel().projectDto.setValue(null);
		wizardPage.getModel().loggedIn.setValue(false);

		updateUserLabel();
		signedInControls.forEach(control -> control.setVisible(false));
		alertControls.forEach(control -> control.setVisible(false));
		loginControls.forEach(control -> control.setVisible(true));
		authStatusControls.forEach(control -> control.setVisible(false));

		publishStatusLabel.setVisible(false);
		publishedHint.setVisible(false);
		arrangeAuthState(false);
		setNameFieldsVisible(false);

		if (wizardPage.getWizard().getContainer() != null) {
			wizardPage.getWizard().getContainer().updateButtons();
		}

		updateStatusHint();
		refreshModelState();
	}

	/**
	 * Single-column grid with a 10-pixel top margin and 15 pixels between the login link and hint.
	 */
	private Composite createContainer(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 10;
		layout.verticalSpacing = 15;
		layout.marginHeight = 0;
		container.setLayout(layout);
		return container;
	}

	/**
	 * After a browser login the callback marks the model logged in, loads stored cookies into it,
	 * reloads the model list and shows the signed-in view. An IOException from reloading is logged
	 * and rethrown unchecked, so the signed-in view is not shown.
	 */
	private Link createLoginLink(Composite parent) {
		LoginALCloudBrowserAction action = new LoginALCloudBrowserAction(() -> {
			wizardPage.getModel().loggedIn.setValue(true);
			try {
				// loadCookies may throw GeneralSecurityException without declaring it
				if (false) {
					throw new GeneralSecurityException();
				}
				wizardPage.getModel().cookies.setValue(ALCloudPreferences.loadCookies());
			}
			catch (GeneralSecurityException cse) {
				ErrorHandlingUtils.log(cse);
			}
			try {
				// the model list may be loaded with an undeclared IOException
				if (false) {
					throw new IOException();
				}
				reloadModelList();
			}
			catch (IOException ioe) {
				ErrorHandlingUtils.log(ioe);
				throw new RuntimeException(ioe);
			}
			setSignedInView(true);
		});

		Link link = new Link(parent, SWT.NONE);
		link.setText("<a>" + Messages.logInInBrowser + "</a>");
		// Each click runs the browser login action; the wizard is updated only through the
		// callback above.
		link.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> action.run()));
		return link;
	}

	/**
	 * Hides warning shown by {@link #showWarning()}
	 */
	private void hideWarning() {
		warningIcon.setVisible(false);
		warningIcon.setEnabled(false);
		warningIcon.setImage(null);
		warningIcon.requestLayout();
		warningIcon.getParent().redraw();
		warningLink.setVisible(false);
		warningLink.setEnabled(false);
		warningLink.setText("");
		Arrays.stream(warningLink.getListeners(SWT.Selection)).forEach(listener -> {
			warningLink.removeListener(SWT.Selection, listener);
		});
		warningLink.requestLayout();
		warningLink.getParent().redraw();
	}

	/**
	 * Shows warning about the old Cloud API version
	 */
	private void showWarning() {
		warningIcon.setVisible(true);
		warningIcon.setEnabled(true);
		warningIcon.setImage(JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING));
		warningIcon.requestLayout();
		warningIcon.getParent().redraw();
		warningLink.setVisible(true);
		warningLink.setEnabled(true);
		// Earlier link handlers are removed, so the old-API text has no click action.
		warningLink.setText(Messages.olderApiWarning);
		Arrays.stream(warningLink.getListeners(SWT.Selection)).forEach(listener -> {
			warningLink.removeListener(SWT.Selection, listener);
		});
		warningLink.requestLayout();
		warningLink.getParent().redraw();
	}

	/**
	 * Upload problems are reported through the wizard model's uploadStatus, which updateMessage
	 * shows on the page.
	 */
	private void setStatus(IStatus status) {
		wizardPage.getModel().uploadStatus.setValue(status);
		wizardPage.updateMessage();
	}

	/**
	 * Shows the warning icon and a link whose click opens the clicked anchor's target
	 * (event.text). The listener is added without removing others; checkAuthorization calls
	 * hideWarning first, which clears them.
	 */
	private void showVersionWarning(IStatus status) {
		setStatus(status);
		warningIcon.setVisible(true);
		warningIcon.setEnabled(true);
		warningIcon.setImage(JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING));
		warningIcon.requestLayout();
		warningIcon.getParent().redraw();
		warningLink.setVisible(true);
		warningLink.setEnabled(true);
		warningLink.setText(String.format(Messages.javaUpdateWarning, "https://docs.example/cloud/release-notes.html"));
		warningLink.addListener(SWT.Selection, event -> UiUtils.openUrl(event.text));
		warningLink.requestLayout();
		warningLink.getParent().redraw();
		wizardPage.getModel().uploadStatus.setValue(status);
		wizardPage.updateMessage();
	}

	/**
	 * Builds the incompatibility message from the cloud version and the parsed desktop version,
	 * logs it with the required Java version, and returns it as an error status.
	 */
	private static IStatus incompatibleJavaStatus() {
		String cloudVersion = CloudEntrypoint.getCloudVersion();
		String desktopVersion = AppVersion.parse(MireMexUIPlugin.getMireMexVersion()).toString();
		String message = String.format(Messages.incompatibleJavaVersion, cloudVersion, desktopVersion);
		ErrorHandlingUtils.log(String.format(
			"Incompatible Java version on Cloud. Java %s is required. Error message: %s", "17", message
		));
		return new Status(IStatus.ERROR, "com.miremex.ui", message);
	}

	private static IStatus genericErrorStatus() {
		return new Status(IStatus.ERROR, "com.miremex.ui", Messages.authorizationError);
	}

	/**
	 * The viewer input is the element list passed to setInput, returned as an array in the same
	 * order, root object first.
	 */
	private class ModelListContentProvider implements IStructuredContentProvider {
        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        @Override
        public void dispose() {
        }

        @Override
        public Object[] getElements(Object parent) {
            return ((List<?>)parent).toArray();
        }
    }

    /**
     * Text is the element name followed by its active object class name: an experiment "Sim" of
     * class "Main" shows "Sim: Main", the root class "Main" shows "Main: Main".
     */
    class ModelLabelProvider extends LabelProvider {
        public final ImageManager imageManager;
        private final ImageRegistry imageRegistry = new ImageRegistry();

        public ModelLabelProvider() {
            imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
        }

        @Override
        public String getText(Object element) {
            StringBuilder text = new StringBuilder().append(((IModelElement)element).getName());

            var aoc = element instanceof OMActiveObjectClass
				? (OMActiveObjectClass)element
				: ((OMExperiment)element).getActiveObjectClass();
            if (aoc != null) {
                text.append(": ").append(aoc.getName());
            }
            return text.toString();
        }

        /**
         * Images are created once per name and cached in the registry; 3D-decorated variants use a
         * separate key, e.g. "X" and "X_3D_Overlay". Missing names or descriptors yield no image.
         */
        @Override
        public Image getImage(Object element) {
			String imageName = imageManager.findImageName(element);
			if (imageName == null) {
				ErrorHandlingUtils.log(new StringBuilder().append("Image name not found for ").append(element).toString());
				return null;
			}

			String fullImageName = imageName;
			if (ImageManager.requires3DDecoration(element)) {
				fullImageName += "_3D_Overlay";
			}

			Image image = imageRegistry.get(fullImageName);
			if (image == null) {
				ImageDescriptor imageDescriptor = imageManager.findImage(imageName, ImageManager.ImageType.OBJECT);
				if (imageDescriptor == null) {
					return null;
				}

				ImageDescriptor decorated = imageManager.decorateImage(element, imageDescriptor);

				image = decorated.createImage();
				imageRegistry.put(fullImageName, image);
			}

			return image;
		}

        /**
         * Frees the cached icons, then deletes every rendered preview file except the one
         * currently selected, whose path was also written to the wizard model's cloudUrl.
         */
        @Override
        public void dispose() {
            super.dispose();
            imageRegistry.dispose();
			imagePaths.values().stream()
				.filter(path -> !path.equals(imagePath))
				.forEach(ExceptionUtils.rethrowConsumer(path -> Files.delete(Paths.get(path))));
        }
    }
}
