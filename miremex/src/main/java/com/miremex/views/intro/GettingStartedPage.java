/*
 * Builds an intro page from gettingStarted.xml. It first draws a heading image and two vertical
 * bar images with a FormLayout, then reads the XML into an XMLMemento and lays out its section
 * elements in three columns bounded by the bars. A section becomes one of three things: a
 * LinkGroup of icon and hyperlink rows, a bare image panel, or, for id HELP, an image panel with
 * an ImageLinkRow under it. Within a column each placed section becomes the top attachment of the
 * next, so sections stack in document order. Clicking a link dispatches on the resource prefix.
 * Per-section icons are disposed either right away when unused or by dispose listeners on the
 * widgets that draw them.
 */
package com.miremex.views.intro;

import com.miremex.actions.createnew.NewModelAction;
import com.miremex.actions.help.MiremexHelpUtils;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.internal.intro.impl.IntroPlugin;
import org.eclipse.ui.intro.IIntroPart;

public class GettingStartedPage implements MireMexIntroPage {
	private static final String SECTION_TAG = "section";
	private static final String ATTR_ICON = "itemIcon";
	public static final String ATTR_RESOURCE = "resource";
	public static final String ATTR_TITLE = "title";
	public static final String NODE_LINK = "link";
	private static final String ATTR_COLUMN = "column";
	private static final String COLUMN_LEFT = "left";
	private static final String COLUMN_CENTER = "center";
	private static final String COLUMN_RIGHT = "right";
	public static final String URL_HELP = "help:";
	private static final String PREFIX_MODELS = "models:";
	private static final String PREFIX_ACTIONS = "actions:";
	private static final String PREFIX_CLOUD = "cloud:";

	/**
	 * Shared by every text hyperlink the page creates; being static, it is not tied to any one
	 * page instance.
	 */
	private static final Color LINK_COLOR = new Color(null, 0x39, 0x6F, 0xA4);

	/**
	 * Loaded once when the class is initialised and drawn by paint listeners; unlike per-section
	 * icons, no dispose listener on this page frees them.
	 */
	private static final Image TEXT_IMAGE = MireMexIntroPart.loadImage("gettingStartedText.png");
	private static final Image BAR_IMAGE = MireMexIntroPart.loadImage("verticalBar.png");

	@Override
	public void createControls(final Composite parent) {
		// INHERIT_FORCE makes children paint with the parent's background, so the transparent
		// canvases blend into the page.
		parent.setBackgroundMode(SWT.INHERIT_FORCE);

		parent.setLayout(new FormLayout());

		// The heading canvas is sized exactly to its image and placed 7% from the left edge and 40
		// pixels from the top.
		Composite textImage = new Canvas(parent, SWT.TRANSPARENT);
		FormData gd = new FormData(TEXT_IMAGE.getBounds().width, TEXT_IMAGE.getBounds().height);
		gd.left = new FormAttachment(7, 0);
		gd.top = new FormAttachment(0, 40);
		textImage.setLayoutData(gd);
		// On window systems other than win32 each canvas gets the page colour explicitly; on win32
		// it relies on the inherited background.
		if (!"win32".equals(Platform.getWS())) {
			textImage.setBackground(pageColor);
		}
		textImage.addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				e.gc.drawImage(TEXT_IMAGE, 0, 0);
			}
		});

		// The bars sit at 33% and 66% of the width, 30 pixels below the heading; the three columns
		// are attached to them, so moving a bar moves the column edges.
		Composite bar1 = new Canvas(parent, SWT.TRANSPARENT);
		gd = new FormData(BAR_IMAGE.getBounds().width, BAR_IMAGE.getBounds().height);
		gd.left = new FormAttachment(33, 0);
		gd.top = new FormAttachment(textImage, 30);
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

		Composite bar2 = new Canvas(parent, SWT.TRANSPARENT);
		gd = new FormData(BAR_IMAGE.getBounds().width, BAR_IMAGE.getBounds().height);
		gd.left = new FormAttachment(66, 0);
		gd.top = new FormAttachment(textImage, 30);
		bar2.setLayoutData(gd);
		if (!"win32".equals(Platform.getWS())) {
			bar2.setBackground(pageColor);
		}
		bar2.addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				e.gc.drawImage(BAR_IMAGE, 0, 0);
			}
		});

		// The URL is turned into a File via getFile, so the XML is read only when it resolves to a
		// readable local path. Any exception is logged and leaves memento null.
		XMLMemento memento = null;
		try {
			URL url = MireMexIntroPart.findIntroFile("gettingStarted.xml");
			File file = new File(url.getFile());
			if (file.canRead()) {
				FileInputStream in = new FileInputStream(file);
				try {
					memento = XMLMemento.createReadRoot(new InputStreamReader(in, "UTF-8"));
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}

		// Without the XML the page shows only the heading and the two bars.
		if (memento == null) {
			return;
		}

		IMemento[] sectionElements = memento.getChildren(SECTION_TAG);

		// Left column: from 7% to 25 pixels before bar1, starting 20 pixels below the heading.
		// Centre: from bar1 to 25 pixels before bar2. Right: from bar2 to 93%. The centre and
		// right columns start directly under the heading.
		addColumnSections(parent, sectionElements, COLUMN_LEFT, new FormAttachment(7, 0),
				new FormAttachment(bar1, -25), new FormAttachment(textImage, 20));

		addColumnSections(parent, sectionElements, COLUMN_CENTER, new FormAttachment(bar1, 0),
				new FormAttachment(bar2, -25), new FormAttachment(textImage, 0));

		addColumnSections(parent, sectionElements, COLUMN_RIGHT, new FormAttachment(bar2, 0),
				new FormAttachment(93, 0), new FormAttachment(textImage, 0));
	}

	/**
	 * Scans all sections for each column, keeping those whose column attribute matches. The top
	 * parameter is reassigned locally so each placed section becomes the anchor for the next one
	 * in the same column.
	 */
	private void addColumnSections(final Composite parent, IMemento[] sectionElements, String column,
			FormAttachment left, FormAttachment right, FormAttachment top) {
		for (IMemento sectionElement : sectionElements) {

			// A section with no column attribute yields null, which equals no column name, so it
			// is never shown.
			if (!column.equals(sectionElement.getString(ATTR_COLUMN))) {
				continue;
			}

			// Loaded before branching, so every branch must either dispose this icon or hand it to
			// a widget that disposes it.
			final Image icon = MireMexIntroPart.loadImage(sectionElement.getString(ATTR_ICON));

			if (sectionElement.getString("id") == null) {
				// section without id: all links share the section icon
				Map<String, String> links = new LinkedHashMap<String, String>();
				Map<String, Image> icons = new LinkedHashMap<String, Image>();
				for (IMemento linkElement : sectionElement.getChildren(NODE_LINK)) {
					String name = linkElement.getString(ATTR_TITLE);
					links.put(name, linkElement.getString(ATTR_RESOURCE));
					icons.put(name, icon);
				}

				final LinkGroup section = new LinkGroup(parent, sectionElement.getString(ATTR_TITLE), links, icons);
				// Every value in icons is the same Image instance, so the isDisposed check stops
				// the loop from disposing it more than once.
				section.addDisposeListener(new DisposeListener() {

					@Override
					public void widgetDisposed(DisposeEvent e) {
						for (Image image : icons.values()) {
							if (image != null && !image.isDisposed()) {
								image.dispose();
							}
						}
					}
				});
				FormData gd = new FormData();
				gd.left = left;
				gd.right = right;
				gd.top = top;
				section.setLayoutData(gd);
				// The next section in this column attaches 10 pixels below this one.
				top = new FormAttachment(section, 10);

			} else if ("HELP".equals(sectionElement.getString("id"))) {
				// help section
				IMemento linkMemento = sectionElement.getChild(NODE_LINK);
				Composite imagePanel = createImagePanel(sectionElement.getChild("image"), parent, left, right, top);

				Composite helpRow = new ImageLinkRow(parent, linkMemento.getString(ATTR_TITLE),
						linkMemento.getString(ATTR_RESOURCE), icon);
				helpRow.addDisposeListener(new DisposeListener() {

					@Override
					public void widgetDisposed(DisposeEvent e) {
						icon.dispose();
					}
				});
				FormData gd = new FormData();
				// The help row is placed 32 pixels in from the image panel's left edge and 5
				// pixels below the panel.
				gd.left = new FormAttachment(imagePanel, 32, SWT.LEFT);
				gd.right = right;
				gd.top = new FormAttachment(imagePanel, 5);
				helpRow.setLayoutData(gd);
				if (!"win32".equals(Platform.getWS())) {
					helpRow.setBackground(pageColor);
				}
			} else {
				// Sections with other ids do not use the section icon, so it is freed at once.
				icon.dispose();
				// sections with an id other than HELP
				IMemento imageElement = sectionElement.getChild("image");

				// Without an image child, each link carries its own icon taken from its own
				// itemIcon attribute.
				if (imageElement == null) {
					// link list with an icon per link
					Map<String, String> links = new LinkedHashMap<String, String>();
					Map<String, Image> icons = new LinkedHashMap<String, Image>();
					for (IMemento linkElement : sectionElement.getChildren(NODE_LINK)) {
						String name = linkElement.getString(ATTR_TITLE);
						links.put(name, linkElement.getString(ATTR_RESOURCE));
						icons.put(name, MireMexIntroPart.loadImage(linkElement.getString(ATTR_ICON)));
					}

					final LinkGroup section = new LinkGroup(parent, sectionElement.getString(ATTR_TITLE), links, icons);
					section.addDisposeListener(new DisposeListener() {

						@Override
						public void widgetDisposed(DisposeEvent e) {
							// Here each link has a distinct image, so each one is disposed exactly
							// once.
							for (Image image : icons.values()) {
								image.dispose();
							}
						}
					});
					FormData gd = new FormData();
					gd.left = left;
					gd.right = right;
					gd.top = top;
					section.setLayoutData(gd);

					top = new FormAttachment(section, 10);
				} else {
					// With an image child the section shows only that image; its links are not
					// used.
					Composite imagePanel = createImagePanel(imageElement, parent, left, right, top);

					top = new FormAttachment(imagePanel, 10);
				}
			}
		}
	}

	/**
	 * Creates a panel sized to the image, attached between left and right below top, that paints
	 * the image at its origin. The panel owns the image and disposes it with itself, and callers
	 * use the returned panel as the attachment for what follows.
	 */
	private Composite createImagePanel(IMemento imageElement, final Composite parent, FormAttachment left,
			FormAttachment right, FormAttachment top) {
		final Image image = MireMexIntroPart.loadImage(imageElement.getString("src"));

		Composite imagePanel = new Composite(parent, SWT.TRANSPARENT);
		FormData gd;
		gd = new FormData(image.getBounds().width, image.getBounds().height);
		gd.left = left;
		gd.right = right;
		gd.top = top;
		imagePanel.setLayoutData(gd);
		if (!"win32".equals(Platform.getWS())) {
			imagePanel.setBackground(pageColor);
		}
		imagePanel.addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				e.gc.drawImage(image, 0, 0);
			}
		});
		imagePanel.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (image != null && !image.isDisposed()) {
					image.dispose();
				}
			}
		});
		return imagePanel;
	}

	@Override
	public void resetView() {
		// nothing to do
	}

	/**
	 * Two-column grid: an optional header spanning both columns, then one icon cell and one
	 * hyperlink per entry. Icons are looked up by the same titles that key links.
	 */
	private class LinkGroup extends Composite {

		public LinkGroup(final Composite parent, String header, Map<String, String> links, final Map<String, Image> icons) {
			super(parent, SWT.TRANSPARENT);
			if (!"win32".equals(Platform.getWS())) {
				setBackground(pageColor);
			}
			GridLayout layout = new GridLayout();
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			layout.verticalSpacing = 4;
			layout.horizontalSpacing = 4;
			layout.makeColumnsEqualWidth = false;
			layout.numColumns = 2;
			this.setLayout(layout);

			GridData gd;
			// A null or empty title produces no header row.
			if (header != null && !header.isEmpty()) {
				CLabel headerLabel = new CLabel(this, SWT.TRANSPARENT);
				headerLabel.setFont(Fonts.headingFont);
				headerLabel.setText(header);
				headerLabel.setBackground(pageColor);
				gd = new GridData();
				gd.grabExcessHorizontalSpace = true;
				gd.horizontalAlignment = GridData.FILL;
				gd.horizontalSpan = 2;
				headerLabel.setLayoutData(gd);
			}

			for (final Map.Entry<String, String> entry : links.entrySet()) {

				final Image image = icons.get(entry.getKey());

				Control section;
				final Hyperlink hyperlink;
				final String title = entry.getKey();
				// Titles wrapped in percent signs on both sides, or empty titles, become
				// image-only links. For example, "Models" gives true, "%x" gives true, and "%x%"
				// gives false.
				boolean withImage = title.length() > 0 && (!title.startsWith("%") || !title.endsWith("%"));
				if (withImage) {
					Canvas imageCanvas = new Canvas(this, SWT.TRANSPARENT);
					section = imageCanvas;
					Rectangle bounds = image.getBounds();
					gd = new GridData();
					gd.widthHint = bounds.width;
					gd.heightHint = bounds.height;
					section.setLayoutData(gd);

					hyperlink = new Hyperlink(this, SWT.TRANSPARENT);
					hyperlink.setText(title);
					hyperlink.setForeground(LINK_COLOR);
					hyperlink.setUnderlined(true);
					gd = new GridData();
					gd.grabExcessHorizontalSpace = true;
					gd.horizontalAlignment = GridData.FILL;
					hyperlink.setLayoutData(gd);
				} else {
					// Reports the background image's size, so the grid gives the text-less link
					// exactly the image's area.
					hyperlink = new Hyperlink(this, SWT.TRANSPARENT) {
						@Override
						public Point computeSize(int wHint, int hHint, boolean changed) {
							if (this.getBackgroundImage() != null) {
								Rectangle bounds = this.getBackgroundImage().getBounds();
								return new Point(bounds.width, bounds.height);
							} else {
								return super.computeSize(wHint, hHint, changed);
							}
						}
					};
					section = hyperlink;
					hyperlink.setBackgroundImage(image);
					hyperlink.setText("");
					Rectangle bounds = image.getBounds();
					gd = new GridData();
					gd.widthHint = bounds.width;
					gd.minimumWidth = bounds.width;
					gd.heightHint = bounds.height;
					gd.minimumHeight = bounds.height;
					gd.grabExcessHorizontalSpace = true;
					gd.horizontalAlignment = GridData.FILL;
					gd.verticalAlignment = GridData.FILL;
					gd.horizontalSpan = 2;
					hyperlink.setLayoutData(gd);
				}

				// Draws the icon bottom-aligned with y equal to the control height minus the image
				// height; for example, a 20-pixel cell with a 16-pixel icon draws at y 4. On
				// window systems other than win32 it clears the cell with the page colour first.
				section.addPaintListener(new PaintListener() {

					@Override
					public void paintControl(PaintEvent e) {
						Point size = section.getSize();
						if (!"win32".equals(Platform.getWS())) {
							e.gc.setBackground(pageColor);
							e.gc.fillRectangle(0, 0, size.x, size.y);
						}
						e.gc.drawImage(image, 0, size.y - image.getBounds().height);
					}
				});

				// The resource string is stored as widget data and read back by the listener
				// below.
				hyperlink.setData(entry.getValue());
				hyperlink.addHyperlinkListener(new HyperlinkAdapter() {

					@Override
					public void linkActivated(HyperlinkEvent e) {
						// Prefixes are tested in order. help: opens the rest as a help page.
						// models: opens the samples page only when the current intro is a
						// MireMexIntroPart. actions: accepts only new_model and throws otherwise.
						// cloud: appends the rest to the MireMex.CloudHost preference. http and
						// https are launched as they are, and anything else does nothing.
						String datum = hyperlink.getData().toString();
						if (datum.startsWith(URL_HELP)) {
							MiremexHelpUtils.openHelpPage(hyperlink.getData().toString().substring(URL_HELP.length()));
						} else if (datum.startsWith(PREFIX_MODELS)) {
							String modelURL = datum.substring(PREFIX_MODELS.length());
							final IIntroPart miremexIntro = IntroPlugin.getIntro();
							if (miremexIntro instanceof MireMexIntroPart) {
								((MireMexIntroPart) miremexIntro)
										.showSamplesPageFromGettingStarted(modelURL);
							}
						} else if (datum.startsWith(PREFIX_ACTIONS)) {
							String actionURL = datum.substring(PREFIX_ACTIONS.length());
							if ("new_model".equals(actionURL)) {
								NewModelAction.createNewModel();
							} else {
								throw new RuntimeException("Internal error: invalid action: " + datum);
							}
						} else if (datum.startsWith(PREFIX_CLOUD)) {
							String cloudHost = MireMexPreferences.getPreferenceStore().getString("MireMex.CloudHost");
							Program.launch(cloudHost + datum.substring(PREFIX_CLOUD.length()));
						} else if (datum.startsWith("https:") || datum.startsWith("http:")) {
							Program.launch(datum);
						}
					}
				});
			}
		}
	}

	/**
	 * A single help hyperlink with the icon painted to its left, bottom-aligned; clicking acts
	 * only on help: resources.
	 */
	private class ImageLinkRow extends Composite {

		public ImageLinkRow(Composite parent, final String title, final String resource, final Image image) {
			super(parent, SWT.TRANSPARENT);
			addPaintListener(new PaintListener() {

				@Override
				public void paintControl(PaintEvent e) {
					Point size = getSize();
					e.gc.drawImage(image, 0, size.y - image.getBounds().height);
				}
			});

			GridLayout layout = new GridLayout();
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			setLayout(layout);

			GridData gd;

			Hyperlink section = new Hyperlink(this, SWT.TRANSPARENT);
			section.setText(title);
			section.setForeground(LINK_COLOR);
			section.setUnderlined(true);
			section.addHyperlinkListener(new HyperlinkAdapter() {

				@Override
				public void linkActivated(HyperlinkEvent e) {
					if (resource.startsWith(URL_HELP)) {
						MiremexHelpUtils.openHelpPage(resource.substring(URL_HELP.length()));
					}
				}
			});

			gd = new GridData();
			// The indent leaves room for the icon plus 4 pixels; for example, a 16-pixel icon
			// gives a 20-pixel indent.
			gd.horizontalIndent = image.getBounds().width + 4;
			section.setLayoutData(gd);
		}
	}
}
