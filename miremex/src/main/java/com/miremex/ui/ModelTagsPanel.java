/*
 * A wizard-page panel where the user picks categories, areas, simulation methods and free tags for
 * a model and types its description, stacked vertically in a form layout. Each tag widget gets its
 * suggestions from a cloud REST service, using the session cookies kept in the wizard settings. On
 * every content change a widget copies its tag names into its own list in those settings, namely
 * uploadErrors, publishErrors, modelMessages or modelWarnings, and asks the wizard container to
 * refresh its buttons. The description box writes into the settings on each edit. The static
 * obtainLicenseContent stands apart from the panel: it loops until one of several key modes yields
 * license content.
 */
package com.miremex.ui;

import com.miremex.actions.cloud.CloudRestHandler;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.util.FormDatas;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.intro.Tag;
import com.miremex.views.intro.TagState;
import com.miremex.views.intro.TaggedWidget;
import com.miremex.views.intro.searchers.ContextStringSearcher;
import com.miremex.views.intro.searchers.LazyStringSearcher;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URLEncoder;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Panel where the user can enter tags and description of the model.
 *
 */
public class ModelTagsPanel extends Composite {

	/**
	 * Owning wizard page. Its settings hold both the cookies used for REST calls and the lists
	 * that each widget writes into.
	 */
	private final SettingsWizardPage wizard;

	/**
	 * Tag preset into the categories widget and its settings list when isPleEdition is true.
	 */
	private static final String testModelsTag = "Test Models";

	private final static Color backgroundColor = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);

	/**
	 * Accepts a tag only when the whole string matches the shared tag restriction pattern.
	 * Otherwise it returns an error status carrying the invalid-tag message.
	 */
	private final Function<String, IStatus> tagValidator = (String tag) -> {
		return StringUtilities.TAGS_RESTRICTIONS_PATTERN.matcher(tag).matches() ?
				Status.OK_STATUS :
				new Status(IStatus.ERROR, "com.miremex.core8", DatabaseLabels.invalidTagMessage);
	};

	public ModelTagsPanel(SettingsWizardPage wizard, Composite parent) {
		super(parent, SWT.NONE);
		this.wizard = wizard;
		FormDatas.applyLayout(this, true, false);
		buildLayout();
	}

	/**
	 * Creates the label and control pairs in display order, then attaches each one across the full
	 * width. Each label sits 10 pixels below the previous control and each control 2 pixels below
	 * its label. The description box is fixed at 100 pixels high.
	 */
	private void buildLayout() {
		Label categoriesLabel = new Label(this, SWT.WRAP);
		categoriesLabel.setText(DatabaseLabels.categoriesLabel);
		final Control categories = createCategoriesControl();

		Label areasLabel = new Label(this, SWT.WRAP);
		areasLabel.setText(DatabaseLabels.areasLabel);
		final Control areas = createAreasControl();

		Label methodsLabel = new Label(this, SWT.WRAP);
		methodsLabel.setText(DatabaseLabels.simulationMethodsLabel);
		final Control methods = createMethodsControl();

		Label tagsLabel = new Label(this, SWT.WRAP);
		tagsLabel.setText(DatabaseLabels.tagsLabel);
		final Control tags = createTagsControl();

		Label descriptionLabel = new Label(this, SWT.WRAP);
		descriptionLabel.setText(DatabaseLabels.descriptionLabel);
		final Text descriptionText = new Text(this, SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		// The description starts from the stored value, and every edit writes the whole text back
		// into the settings, so no separate save step is needed.
		descriptionText.setText(wizard.getSettings().modelDescription.getValue());
		descriptionText.addModifyListener(event -> wizard.getSettings().modelDescription.setValue(descriptionText.getText()));

		FormDatas.attach(categoriesLabel).toLeft().toRight();
		FormDatas.attach(categories).toLeft().toRight().atTopTo(categoriesLabel, 2);
		FormDatas.attach(areasLabel).toLeft().toRight().atTopTo(categories, 10);
		FormDatas.attach(areas).toLeft().toRight().atTopTo(areasLabel, 2);
		FormDatas.attach(methodsLabel).toLeft().toRight().atTopTo(areas, 10);
		FormDatas.attach(methods).toLeft().toRight().atTopTo(methodsLabel, 2);
		FormDatas.attach(tagsLabel).toLeft().toRight().atTopTo(methods, 10);
		FormDatas.attach(tags).toLeft().toRight().atTopTo(tagsLabel, 2);
		FormDatas.attach(descriptionLabel).toLeft().toRight().atTopTo(tags, 10);
		FormDatas.attach(descriptionText).toLeft().toRight().atTopTo(descriptionLabel, 2).withHeight(100);
	}

	/**
	 * Free tags: suggestions come from fetchTagsAreas as the user types. New tags may be created
	 * and are checked by tagValidator. Changes are copied into modelWarnings.
	 */
	private Control createTagsControl() {
		TaggedWidget<Tag> widget = new TaggedWidget<>(
				this, SWT.BORDER, new ContextStringSearcher(ModelTagsPanel.this::fetchTagsAreas),
				"", false);
		widget.setBackground(backgroundColor);
		widget.enableTagCreation(Tag::new);
		widget.addContentChangedListener(createTagsUpdater(wizard.getSettings().modelWarnings.getValue()));
		widget.setValidator(tagValidator);
		return widget;
	}

	/**
	 * Simulation methods come from the tags/simulation-methods endpoint through a
	 * LazyStringSearcher. The widget is not editable, and changes go into modelMessages.
	 */
	private Control createMethodsControl() {
		TaggedWidget<Tag> widget = new TaggedWidget<>(
				this, SWT.BORDER, new LazyStringSearcher(() -> {
					return fetchObjects("tags/simulation-methods");
				}), "", false);
		widget.setBackground(backgroundColor);
		widget.addContentChangedListener(createTagsUpdater(wizard.getSettings().modelMessages.getValue()));
		widget.setEditable(false);
		return widget;
	}

	/**
	 * Areas work like free tags but query with type AREA, and changes go into publishErrors.
	 */
	private Control createAreasControl() {
		TaggedWidget<Tag> widget = new TaggedWidget<>(
				this, SWT.BORDER, new ContextStringSearcher(ModelTagsPanel.this::fetchAreas),
				"", false);
		widget.setBackground(backgroundColor);
		widget.enableTagCreation(Tag::new);
		widget.addContentChangedListener(createTagsUpdater(wizard.getSettings().publishErrors.getValue()));
		widget.setValidator(tagValidator);
		return widget;
	}

	/**
	 * Categories come from the tags/categories endpoint; the widget is not editable, and changes
	 * go into uploadErrors. When isPleEdition is true, the widget is preset to the testModelsTag
	 * value, and that name is also added to the settings list directly.
	 */
	private Control createCategoriesControl() {
		TaggedWidget<Tag> widget = new TaggedWidget<>(this, SWT.BORDER,
				new LazyStringSearcher(() -> {
					return fetchObjects("tags/categories");
				}), "", true);
		widget.setBackground(backgroundColor);
		widget.addContentChangedListener(createTagsUpdater(wizard.getSettings().uploadErrors.getValue()));
		widget.setEditable(false);
		widget.setState(widget.getState());
		if (LicenseManager.isPleEdition()) {
			widget.setState(new TagState<>("", Collections.singletonList(new Tag(testModelsTag))));
			wizard.getSettings().uploadErrors.getValue().add(testModelsTag);
		}
		return widget;
	}

	/**
	 * Fetches a string list from the given relative REST path with the wizard's cookies. An I/O
	 * failure is logged and yields an empty list, so the widget just shows no suggestions.
	 */
	private List<String> fetchObjects(String uri) {
		try {
			return CloudRestHandler.getObjects(uri, wizard.getSettings().cookies.getValue(), String.class);
		} catch (IOException ioe) {
			ErrorHandlingUtils.log(ioe);
			return Collections.emptyList();
		}
	}

	private List<String> fetchTagsAreas(String input) {
		return fetchTags(input, "TAG");
	}

	private List<String> fetchAreas(String input) {
		return fetchTags(input, "AREA");
	}

	/**
	 * Builds the query with only the user input URL-encoded. For example, input "heat flow" with
	 * type TAG gives tags?input=heat+flow&tagType=TAG. As in fetchObjects, an I/O failure gives an
	 * empty list.
	 */
	private List<String> fetchTags(String input, String type) {
		try {
			String query = new StringBuilder()
					.append("tags").append("?")
					.append("input").append("=").append(URLEncoder.encode(input, "UTF-8"))
					.append("&")
					.append("tagType").append("=").append(type).toString();
			return CloudRestHandler.getObjects(query, wizard.getSettings().cookies.getValue(), String.class);
		} catch (IOException ioe) {
			ErrorHandlingUtils.log(ioe);
			return Collections.emptyList();
		}
	}

	/**
	 * Returns a listener that replaces the contents of listToUpdate with the widget's current tag
	 * names. It keeps the same list object, so the settings still refer to it. It then calls
	 * updateButtons so the wizard re-checks whether the page is complete.
	 */
	public Consumer<TaggedWidget<Tag>> createTagsUpdater(final List<String> listToUpdate) {
		return (TaggedWidget<Tag> taggedWidget) -> {
			listToUpdate.clear();
			listToUpdate.addAll(taggedWidget.getTags().map(Tag::getName).collect(Collectors.toList()));
			wizard.getWizard().getContainer().updateButtons();
		};
	}

	/**
	 * Obtains the content of the current license, retrying until it is available.
	 *
	 * @return License content of the current license
	 */
	public static final LicenseContent obtainLicenseContent() {

		// The loop ends only when a branch assigns a non-null content. Each failure becomes an
		// exception that is handled by the retry prompt below.
		LicenseContent lc = null;

		while (lc == null) {
			try {
				// Key modes 1 and 4 take the content straight from the license manager.
				if (LicenseKeyConfig.getKeyMode() == 1 || LicenseKeyConfig.getKeyMode() == 4) {

					lc = LicenseManager.getLicense().getContent();

				} else if (LicenseKeyConfig.getKeyMode() == 3) {

					// Mode 3 gets a license object from the license-server manager and verifies
					// the signature over its message with the configured public key. It then
					// deserialises the license data, compares its hardware hash with this
					// machine's, and wraps the data in a new LicenseContent.
					com.miremex.internal.application.licenseserver.LicenseManager m = com.miremex.internal.application.licenseserver.LicenseManager.getInstance();
					License l = m.getLicense();

					byte[] lic = DatatypeConverter.parseHexBinary(l.getModelDataSignature());
					byte[] cdt = DatatypeConverter.parseHexBinary(l.getMessage());

					java.security.Signature signatureInstance = java.security.Signature.getInstance(new EncodedString(new long[]{-3324808917914538811L, -3115036010294539395L, 4790671793363594163L}).toString());
					PublicKey key = LicenseKeys.getPublicKey();
					if (key != null) {
						signatureInstance.initVerify(key);
						signatureInstance.update(cdt);
						if (!signatureInstance.verify(lic)) {
							throw new Exception();
						}
					}

					byte[] d = DatatypeConverter.parseHexBinary(l.getLicenseData());

					ByteArrayInputStream bais = new ByteArrayInputStream(d);
					ObjectInputStream ois = new ObjectInputStream(bais);
					LData data = (LData) ois.readObject();
					HIA hi = HIA.createInstance();
					if (!(hi == null || Arrays.equals(hi.getHash(), data.getHardwareInformationHash()))) {
						throw new Exception();
					}

					lc = new LicenseContent();
					lc.setExtra(data);

				} else if (LicenseKeyConfig.getKeyMode() == 2) {

					// Mode 2 works with the dongle under a class-wide lock, so only one thread
					// uses it at a time. It has the dongle sign a random challenge together with
					// this machine's hardware hash, checks the signature with SHA1withRSA, and
					// then reads the license content from the dongle.
					synchronized (Dongle.class) {
						DongleSession bs = new DongleSession(Dongle.find(DongleSession.VENDOR_CODE));
						StringBuilder sb = new StringBuilder();
						Random rand = new SecureRandom();
						// The challenge is 40 decimal digits, each drawn from 0 to 9 by
						// SecureRandom.
						for (int i = 0; i < 40; i++) {
							sb.append(rand.nextInt(10));
						}
						String req = sb.toString();
						SignedRequest sr = new SignedRequest(req.getBytes());
						sr.setHardwareHash(LicenseManager.hardwareHashBytes);
						bs.execute(sr);
						byte[] signed = sr.getSignature();
						java.security.Signature signatureInstance = java.security.Signature.getInstance("SHA1withRSA");
						PublicKey key = LicenseKeys.getPublicKey();
						if (key != null) {
							signatureInstance.initVerify(key);
							signatureInstance.update(req.getBytes());
							if (!signatureInstance.verify(signed)) {
								throw new Exception();
							}
						}

						ReadLicenseCommand lr = new ReadLicenseCommand(false);
						lr.setId(LicenseManager.hardwareHashBytes);
						bs.execute(lr);
						lc = lr.getLicenseContent();
					}

				} else {
					// Any other mode is raised as an error, so it goes through the same retry
					// prompt.
					throw new Exception(ErrorMessages2.unknownLicenseType);
				}
			} catch (Exception e) {

				// Each failure is logged and the user is asked how to proceed. The answer decides
				// whether the loop tries again.
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);

				switch (LicenseGuard.askRetry()) {
					// Choice 0 invokes a static method looked up by reflection, passing argument
					// 0. If that call fails, the error is logged and rethrown as
					// IllegalStateException, which leaves the loop.
					case 0:
						try {
							Class.forName(new EncodedString(new long[]{-4245313438466783589L, 3817369350433706829L, -1333480530263546341L}).toString()).getMethod(new EncodedString(new long[]{6302221240974918402L, 7343216803912882386L}).toString(), int.class).invoke(null, 0);
						} catch (Throwable t) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
							throw new IllegalStateException(t);
						}
						break;
					case 1: {
						// Choice 1 starts the activation flow in every mode except 2, then falls
						// through and retries. Any other choice retries at once.
						if (LicenseKeyConfig.getKeyMode() != 2) {
							LicenseGuard.runActivationFlow();
						}
					}
					default:
						break;
				}
			}
		}

		return lc;
	}

}
