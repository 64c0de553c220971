/*
 * Builds the professional-features page from professionalFeatures.xml. When the file can be read,
 * it draws a heading image and one bar, and to their right a vertically scrolling list of
 * features. Each feature is a twistie and a title link above a collapsible description. Clicking
 * either control toggles the description by switching its grid hints between zero and its natural
 * size, with the state kept as a Boolean in the description's widget data. After each toggle, and
 * whenever the scroller is resized, resizeListener recomputes the content size and the scroll
 * minimums, using the featureContainer field that createControls assigns.
 */
package com.miremex.views.intro;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Twistie;

public class ProfessionalPage implements MireMexIntroPage {
	/**
	 * Loaded once per class and drawn by paint listeners; no code here disposes them.
	 */
	private static final Image FEATURES_TEXT_IMAGE = MireMexIntroPart.loadImage("professionalFeaturesText.png");
	private static final Image BAR_IMAGE = MireMexIntroPart.loadImage("verticalBar.png");

	@Override
	public void createControls(final Composite parent) {
		// If the XML is missing or unreadable the method returns before setting a layout, so
		// nothing is created on the page.
		XMLMemento root = null;
		try {
			URL url = MireMexIntroPart.findIntroFile("professionalFeatures.xml");
			File file = new File(url.getFile());
			if (file.canRead()) {
				FileInputStream in = new FileInputStream(file);
				try {
					root = XMLMemento.createReadRoot(new InputStreamReader(in, "UTF-8"));
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}

		if (root == null) {
			return;
		}

		parent.setBackgroundMode(SWT.INHERIT_FORCE);
		parent.setLayout(new FormLayout());

		Composite imagePanel = new Canvas(parent, SWT.TRANSPARENT);
		FormData gd = new FormData(FEATURES_TEXT_IMAGE.getBounds().width, FEATURES_TEXT_IMAGE.getBounds().height);
		gd.left = new FormAttachment(7, 0);
		gd.top = new FormAttachment(0, 40);
		imagePanel.setLayoutData(gd);
		if (!"win32".equals(Platform.getWS())) {
			imagePanel.setBackground(pageColor);
		}
		imagePanel.addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				e.gc.drawImage(FEATURES_TEXT_IMAGE, 0, 0);
			}
		});

		Composite bar1 = new Canvas(parent, SWT.TRANSPARENT);
		gd = new FormData(BAR_IMAGE.getBounds().width, BAR_IMAGE.getBounds().height);
		gd.left = new FormAttachment(33, 0);
		gd.top = new FormAttachment(imagePanel, 0, 10);
		bar1.setLayoutData(gd);
		if (!"win32".equals(Platform.getWS())) {
			bar1.setBackground(pageColor);
		}
		bar1.addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				e.gc.drawImage(BAR_IMAGE, 0, 0);
			}
		});

		// The scroller spans from 36% plus 10 pixels to the right edge, with 40-pixel margins at
		// top and bottom. Vertical expansion is off, so resizeListener sets the scroll height
		// itself through setMinHeight.
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.TRANSPARENT | SWT.V_SCROLL);
		gd = new FormData();
		gd.left = new FormAttachment(36, 10);
		gd.right = new FormAttachment(100, 0);
		gd.top = new FormAttachment(0, 40);
		gd.bottom = new FormAttachment(100, -40);
		scrolledComposite.setLayoutData(gd);
		scrolledComposite.setLayout(new GridLayout());
		scrolledComposite.setBackground(pageColor);
		scrolledComposite.setMinSize(0, 0);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(false);

		featureContainer = new Composite(scrolledComposite, SWT.TRANSPARENT);
		GridData containerData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		featureContainer.setLayoutData(containerData);
		if (!"win32".equals(Platform.getWS())) {
			featureContainer.setBackground(pageColor);
		}

		// In the two columns, twisties and spacer labels go in the first, titles and descriptions
		// in the second.
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 2;
		featureContainer.setLayout(layout);

		featureContainer.getClientArea();

		for (IMemento feature : root.getChildren("feature")) {

			// Each feature adds four cells in order: twistie, title link, spacer label,
			// description. This keeps the twistie beside the title and the description under it.
			final Twistie twistie = new Twistie(featureContainer, SWT.TRANSPARENT);
			twistie.setDecorationColor(headingColor);

			final Hyperlink hyperlink = new Hyperlink(featureContainer, SWT.TRANSPARENT);
			// Each feature must have a title child; its text becomes the link.
			hyperlink.setText(feature.getChild("title").getTextData());
			hyperlink.setFont(Fonts.largeFont);
			hyperlink.setForeground(headingColor);

			GridData gd2 = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			hyperlink.setLayoutData(gd2);

			Label label = new Label(featureContainer, SWT.TRANSPARENT);
			gd2 = new GridData(SWT.FILL, SWT.BEGINNING, false, false);
			// A zero height hint keeps the spacer from adding height to a collapsed feature.
			gd2.heightHint = 0;
			label.setLayoutData(gd2);

			final FormText formText = new FormText(featureContainer, SWT.TRANSPARENT | SWT.NO_BACKGROUND | SWT.WRAP | SWT.READ_ONLY);
			formText.setCapture(false);
			formText.setWhitespaceNormalized(false);
			formText.setForeground(blackColor);
			// The description is plain text, which parsing as markup would reject; bare URLs become links.
			formText.setText(((XMLMemento) feature.getChild("description")).getTextData().trim(), false, true);

			// Every description starts collapsed: zero hints, zero size, and data false.
			final GridData descriptionData = new GridData(SWT.FILL, SWT.BEGINNING, true, true);
			descriptionData.verticalIndent = 0;
			descriptionData.heightHint = 0;
			descriptionData.widthHint = 0;
			formText.setLayoutData(descriptionData);
			formText.setData(false);
			formText.setSize(0, 0);

			// Both the twistie and the title use this one listener, so either toggles the
			// description. Expanding measures the text at the container's client width and
			// releases the height hint; collapsing zeroes the size and the hints. The container is
			// then laid out again and the scroll extents are updated.
			HyperlinkAdapter listener = new HyperlinkAdapter() {

				@Override
				public void linkActivated(HyperlinkEvent e) {
					if ((Boolean) formText.getData()) {
						formText.setSize(0, 0);
						descriptionData.heightHint = 0;
						descriptionData.widthHint = 0;
						twistie.setExpanded(false);
						formText.setData(false);
					} else {
						Rectangle clientArea = featureContainer.getClientArea();
						Point size = formText.computeSize(clientArea.width, SWT.DEFAULT);
						formText.setSize(size);
						descriptionData.widthHint = size.x;
						descriptionData.heightHint = SWT.DEFAULT;
						twistie.setExpanded(true);
						formText.setData(true);
					}
					featureContainer.layout(true, false);
					// Passing null is fine because handleEvent never reads its event.
					resizeListener.handleEvent(null);
				}
			};

			hyperlink.addHyperlinkListener(listener);
			twistie.addHyperlinkListener(listener);
		}

		scrolledComposite.setContent(featureContainer);

		// The first manual call below sizes the content before any resize event arrives.
		scrolledComposite.addListener(SWT.Resize, resizeListener);
		Rectangle clientArea = featureContainer.getParent().getClientArea();
		Point size = featureContainer.computeSize(clientArea.width, SWT.DEFAULT);
		featureContainer.setSize(size);
		resizeListener.handleEvent(null);
		featureContainer.layout(true);

		featureContainer.setFocus();
	}

	@Override
	public void resetView() {
		// nothing to do
	}

	/**
	 * The right margin is set to one tenth of the viewport width; for example, 600 gives 60. The
	 * content is measured at the viewport width. The minimum height stays 0 when the viewport has
	 * no height yet or the content fits, so no scrolling is needed. Otherwise it is the content
	 * height, so the whole list is reachable. Each arrow click scrolls 24 pixels.
	 */
	private Listener resizeListener = new Listener() {

		@Override
		public void handleEvent(Event event) {
			ScrolledComposite parent = (ScrolledComposite) featureContainer.getParent();
			Rectangle clientArea = parent.getClientArea();
			((GridLayout) featureContainer.getLayout()).marginRight = clientArea.width / 10;
			Point size = featureContainer.computeSize(clientArea.width, SWT.DEFAULT);
			featureContainer.setSize(size);
			parent.setMinWidth(size.x);
			parent.setMinHeight((clientArea.height == 0 || size.y <= clientArea.height) ? 0 : size.y);
			parent.getVerticalBar().setIncrement(24);
		}
	};

	/**
	 * Assigned in createControls and read by the toggle listeners and resizeListener, which
	 * therefore depend on createControls having run.
	 */
	private Composite featureContainer;
}
