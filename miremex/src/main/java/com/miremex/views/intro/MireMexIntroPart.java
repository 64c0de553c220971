/*
 * Builds the product's welcome screen: a scaled background image, a logo, a show-on-startup
 * checkbox and a row of tabs that swap stacked pages. Each tab is a PageLink that owns a text
 * hyperlink and an image hyperlink. Selecting a tab updates activeLink, restyles both tabs and
 * raises the matching page container in a StackLayout; pages are found by child index, so the
 * creation order of containers must match the index constants. While the part is open it replaces
 * the global Find handler. Disposing the page area puts the old handler back and stores the last
 * tab in preferences, which createPartControl reads on the next start.
 */
package com.miremex.views.intro;

import com.miremex.actions.help.SupportServicesAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.DatabaseLabels;
import com.miremex.ui.LicenseManager;
import com.miremex.util.FileUtils;

import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.internal.intro.impl.IntroPlugin;
import org.eclipse.ui.intro.IIntroPart;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.part.IntroPart;
import org.osgi.framework.Bundle;

public class MireMexIntroPart extends IntroPart {
  /**
   * Images and colors are created once, when the class loads, and are shared by every instance;
   * loading at that point needs the platform product and the plugin to be available.
   */
  private static final Image backgroundImage = loadImage("background.jpg");
  private static final Image pageBackgroundImage = loadImage("pageBackground.png");
  private static final Image logoImage = loadImage("miremex.png");
  private static final Image feedbackImage = loadImage("feedback.png");
  private static final Image gettingStartedImage = loadImage("gettingStarted.png");
  private static final Image gettingStartedActiveImage = loadImage("gettingStartedActive.png");
  private static final Image professionalImage = loadImage("professional.png");
  private static final Image professionalActiveImage = loadImage("professionalActive.png");
  private static final Image samplesImage = loadImage("samples.png");
  private static final Image samplesActiveImage = loadImage("samplesActive.png");
  private static final Image compactTabImage = loadImage("compactTab.png");
  private static final Image compactInactiveTabImage = loadImage("compactInactiveTab.png");

  /**
   * A null device makes SWT use the default display.
   */
  private static final Color blackColor = new Color(null, 0, 0, 0);
  private static final Color linkColor = new Color(null, 255, 255, 255);
  private static final Color gradientEndColor = new Color(null, 255, 255, 255);
  private static final Color greenColor = new Color(null, 0x4c, 0x76, 0x20);
  private static final Color blueColor = new Color(null, 0x21, 0x4a, 0x99);
  private static final Color brownColor = new Color(null, 0x8f, 0x58, 0x17);
  /**
   * Set by the static block below from the license edition; editions not listed there get black.
   */
  private static Color backgroundColor;
  static {
    // background color depends on the product edition
    switch (LicenseManager.getEdition()) {
      case 56:
        backgroundColor = brownColor;
        break;
      case 74:
        backgroundColor = blueColor;
        break;
      case 1232:
        backgroundColor = greenColor;
        break;
      default:
        backgroundColor = blackColor;
    }
  }
  /**
   * Vertical gradient over 40 pixels, the same height as the header band that the page paint
   * listener fills at the top of each page.
   */
  private static final Pattern headerPattern = new Pattern(null, 0, 0, 0, 40, linkColor, gradientEndColor);

  /**
   * Each index is both a position in links and, for the first three, the position of the page
   * container among pagesComposite's children.
   */
  private static final int gettingStartedIndex = 0;
  private static final int professionalIndex = 1;
  private static final int samplesIndex = 2;

  private static final int feedbackIndex = 3;

  private static final int compactIndex = 4;

  private Composite linksComposite;
  private Composite pagesComposite;

  private PageLink[] links;
  private PageLink activeLink;
  private Composite rootComposite;

  /**
   * Tries four places in order and returns the first hit: the product bundle with the $nl$ prefix,
   * the product bundle without it, then the same two paths in this plugin's bundle. Returns null
   * when none match.
   */
  static URL findIntroFile(String fileName) {
    URL url = null;
    Bundle productBundle = Platform.getProduct().getDefiningBundle();
    url = FileUtils.findFile(productBundle, "$nl$/intro/" + fileName);
    if (url != null)
      return url;
    url = FileUtils.findFile(productBundle, "intro/" + fileName);
    if (url != null)
      return url;
    Bundle pluginBundle = MireMexUIPlugin.getDefault().getBundle();
    url = FileUtils.findFile(pluginBundle, "$nl$/intro/" + fileName);
    if (url != null)
      return url;
    url = FileUtils.findFile(pluginBundle, "intro/" + fileName);
    return url;
  }

  static Image loadImage(String fileName) {
    URL introFile = findIntroFile(fileName);
    // createImage(true) yields the default missing image instead of null when the file cannot be
    // read.
    ImageDescriptor imageDescriptor = ImageDescriptor.createFromURL(introFile);
    return imageDescriptor.createImage(true);
  }

  /**
   * Bound to the Find command while the intro is open. If the samples tab is already active it
   * moves focus to the samples search; otherwise it opens the samples tab at its first category.
   */
  private static final class FindAction extends Action {
    private final MireMexIntroPart part;

    FindAction(MireMexIntroPart part) {
      this.part = part;
    }

    @Override
    public void run() {
      if (part.activeLink == part.links[samplesIndex]) {
        Control control = part.pagesComposite.getChildren()[samplesIndex];
        Object data = control.getData();
        if (data instanceof SamplesPage) {
          SamplesPage page = (SamplesPage) data;
          page.setFocusToSearch();
        }
      } else {
        part.showSamplesPageFromControlMenu("/");
      }
    }
  }

  ;

  /**
   * Property listeners are ignored; nothing is registered.
   */
  public void addPropertyListener(IPropertyListener listener) {
  }

  public void init(IIntroSite site, IMemento memento) throws PartInitException {
    super.init(site, memento);

    // The existing handler is kept so restoreFindHandler can reinstate it when the page area is
    // disposed.
    previousFindHandler = site.getActionBars().getGlobalActionHandler("com.miremex.commands.FindCommand");
    findHandler = new FindAction(this);
    findHandler.setActionDefinitionId("com.miremex.commands.FindCommand");
    site.getActionBars().setGlobalActionHandler("com.miremex.commands.FindCommand", findHandler);
    IntroPlugin.getDefault().closeLaunchBar();
  }

  private IAction previousFindHandler = null;
  private IAction findHandler = null;

  /**
   * May reinstate null if no handler existed before init.
   */
  private void restoreFindHandler() {
    getIntroSite().getActionBars().setGlobalActionHandler("com.miremex.commands.FindCommand", previousFindHandler);
    findHandler = null;
    previousFindHandler = null;
  }

  /**
   * Nothing goes into the memento; the last tab is kept in the preference store by the dispose
   * listener instead.
   */
  public void saveState(IMemento memento) {
  }

  public void createPartControl(Composite parent) {
    rootComposite = new Composite(parent, SWT.DOUBLE_BUFFERED);
    FormLayout rootFormLayout = new FormLayout();
    rootComposite.setLayout(rootFormLayout);
    rootComposite.setBackground(backgroundColor);

    rootComposite.addPaintListener(new PaintListener() {
      public void paintControl(PaintEvent event) {
        Point compositeSize = rootComposite.getSize();
        // A zero width or height means nothing is visible, so painting stops early.
        if (compositeSize.x * compositeSize.y <= 0) {
          return;
        }
        Rectangle bgImageSize = backgroundImage.getBounds();
        // The image is never drawn narrower than its own width, and its height keeps the aspect
        // ratio. For a 1600x900 image in a 2000-pixel-wide part, width is 2000 and height is
        // 900*2000/1600 = 1125. In a 1200-pixel-wide part it is drawn unscaled and clipped.
        int width = Math.max(bgImageSize.width, compositeSize.x);
        int height = bgImageSize.height * width / bgImageSize.width;
        int destY = 0;

        event.gc.setAntialias(SWT.ON);
        event.gc.drawImage(backgroundImage, 0, 0, bgImageSize.width, bgImageSize.height, 0, destY, width,
            height);
      }
    });

    Canvas logoCanvas = new Canvas(rootComposite, SWT.TRANSPARENT);
    FormData formData = new FormData(logoImage.getBounds().width,
        logoImage.getBounds().height);
    // 11% of the parent's width, matching the 89% right edge of the controls, so content sits in
    // the middle 78%.
    formData.left = new FormAttachment(11, 0);
    formData.top = new FormAttachment(5, 10);
    logoCanvas.setLayoutData(formData);
    logoCanvas.setBackground(backgroundColor);
    logoCanvas.addPaintListener(new PaintListener() {
      public void paintControl(PaintEvent event) {
        event.gc.drawImage(logoImage, 0, 0);
      }
    });

    Composite controlsComposite = new Composite(rootComposite, SWT.TRANSPARENT);
    formData = new FormData();
    formData.right = new FormAttachment(89, 0);
    formData.top = new FormAttachment(5, 10);
    controlsComposite.setLayoutData(formData);
    controlsComposite.setLayout(new GridLayout(2, false));
    controlsComposite.setBackground(backgroundColor);

    final Button cbShowIntro = new Button(controlsComposite, SWT.TRANSPARENT | SWT.CHECK);
    cbShowIntro.setBackground(backgroundColor);
    final IPreferenceStore ps = MireMexPreferences.getPreferenceStore();
    // The checkbox mirrors the ShowIntro preference, and every change is written back at once.
    cbShowIntro.setSelection(ps.getBoolean("ShowIntro"));
    cbShowIntro.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        storeShowIntro();
      }

      public void widgetDefaultSelected(SelectionEvent e) {
        storeShowIntro();
      }

      private void storeShowIntro() {
        boolean showIntro = cbShowIntro.getSelection();
        ps.setValue("ShowIntro", showIntro);
      }
    });

    Hyperlink showIntroLabel = new Hyperlink(controlsComposite, SWT.TRANSPARENT);
    showIntroLabel.setBackground(backgroundColor);
    showIntroLabel.setForeground(linkColor);
    showIntroLabel.setText(DatabaseLabels.showIntroOnStartup);
    showIntroLabel.addHyperlinkListener(new HyperlinkAdapter() {
      public void linkActivated(HyperlinkEvent e) {
        // Clicking the label toggles the checkbox in code; setSelection fires no selection event,
        // so the preference is stored here as well.
        boolean newShowIntro = !cbShowIntro.getSelection();
        cbShowIntro.setSelection(newShowIntro);
        ps.setValue("ShowIntro", newShowIntro);
      }
    });

    linksComposite = new Composite(rootComposite, SWT.TRANSPARENT);
    formData = new FormData();
    // The tab row starts 78 pixels right of the logo's left edge and 20 pixels below the logo.
    formData.left = new FormAttachment(11, 78);
    formData.right = new FormAttachment(89);
    formData.top = new FormAttachment(logoCanvas, 20);
    linksComposite.setLayoutData(formData);

    GridLayout linksLayout = new GridLayout();
    // With four columns, the four text labels created first fill row one and the four image links
    // fill row two, so each label sits above its image.
    linksLayout.numColumns = 4;
    linksLayout.makeColumnsEqualWidth = false;
    linksLayout.marginWidth = 0;
    linksLayout.marginHeight = 0;
    linksLayout.horizontalSpacing = 5;
    linksLayout.verticalSpacing = 0;
    linksComposite.setLayout(linksLayout);
    linksComposite.setBackground(backgroundColor);

    links = new PageLink[4];
    links[gettingStartedIndex] = new PageLink(DatabaseLabels.gettingStarted, gettingStartedImage, gettingStartedActiveImage, gettingStartedIndex);
    links[professionalIndex] = new PageLink(DatabaseLabels.professional, professionalImage, professionalActiveImage, professionalIndex);
    links[samplesIndex] = new PageLink(DatabaseLabels.samples, samplesImage, samplesActiveImage, samplesIndex);
    // Feedback has no page (index -1) and no active image. Its click runs the support action
    // instead of switching pages, so it never becomes activeLink.
    links[feedbackIndex] = new PageLink(DatabaseLabels.feedback, feedbackImage, null, -1) {
      public void linkActivated(HyperlinkEvent e) {
        SupportServicesAction action = new SupportServicesAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
        action.run();
      }
    };

    Hyperlink link;
    for (int i = 0; i < links.length; i++) {
      link = links[i].createLabel(linksComposite);
      // Index 3 is feedback, and it is pushed 50 pixels right in both rows to set it apart; the
      // GridData cast relies on createLabel having set GridData.
      if (i == 3) {
        ((GridData) link.getLayoutData()).horizontalIndent = 50;
      }
    }

    for (int i = 0; i < links.length; i++) {
      // Same indent as the label row, so the feedback image stays under its label.
      link = links[i].createImageLink(linksComposite);
      if (i == 3) {
        ((GridData) link.getLayoutData()).horizontalIndent = 50;
      }
    }

    pagesComposite = new Composite(rootComposite, SWT.TRANSPARENT);
    formData = new FormData();
    formData.left = new FormAttachment(11);
    formData.top = new FormAttachment(linksComposite);
    formData.bottom = new FormAttachment(95);
    formData.right = new FormAttachment(89);
    pagesComposite.setLayoutData(formData);
    // Hidden while the pages are built, then shown once they are in place.
    pagesComposite.setVisible(false);
    pagesComposite.setBackground(backgroundColor);
    pagesComposite.setLayout(new StackLayout());

    // Translating by the page height before filling means the image pattern is tiled from the
    // bottom edge of the page. Translating back restores the identity transform, so the 40-pixel
    // header gradient is drawn at the top. A new pattern is made and disposed on every paint.
    PaintListener paintListener = new PaintListener() {
      public void paintControl(PaintEvent e) {
        Point size = pagesComposite.getSize();
        Transform pageTransform = new Transform(null);
        try {
          pageTransform.translate(0, size.y);
          e.gc.setTransform(pageTransform);

          // Outside Windows the area is first filled with the background color so the rounded
          // corners do not show stale pixels.
          if (!Platform.WS_WIN32.equals(Platform.getWS())) {
            e.gc.setBackground(backgroundColor);
            e.gc.fillRectangle(0, -size.y, size.x, size.y);
          }
          Pattern pagePattern = new Pattern(e.gc.getDevice(), pageBackgroundImage);
          e.gc.setBackgroundPattern(pagePattern);

          e.gc.fillRoundRectangle(0, -size.y, size.x, size.y, 5, 5);
          pagePattern.dispose();

          pageTransform.translate(0, -size.y);
          e.gc.setBackgroundPattern(headerPattern);
          e.gc.setTransform(pageTransform);
          e.gc.fillRoundRectangle(0, 0, size.x, 40, 5, 5);
        } finally {
          pageTransform.dispose();
        }
      }
    };

    // create MireMex specific pages
    Composite gettingStartedContainer = new Composite(pagesComposite, SWT.TRANSPARENT);
    // Containers must be created in index order, as tab clicks look them up by child position.
    MireMexIntroPage gettingStartedPage = new GettingStartedPage();
    gettingStartedPage.createControls(gettingStartedContainer);
    gettingStartedContainer.setData(gettingStartedPage);

    Composite professionalContainer = new Composite(pagesComposite, SWT.TRANSPARENT);
    MireMexIntroPage professionalPage = new ProfessionalPage();
    professionalPage.createControls(professionalContainer);
    professionalContainer.setData(professionalPage);

    Composite samplesContainer = new Composite(pagesComposite, SWT.TRANSPARENT);
    MireMexIntroPage samplesPage = new SamplesPage(this);
    samplesPage.createControls(samplesContainer);
    samplesContainer.setData(samplesPage);

    // Outside Windows each page container paints its own background, so its background is reset
    // and the listener added to it. On Windows the shared container paints once behind all pages.
    if (!Platform.WS_WIN32.equals(Platform.getWS())) {
      Control[] children = pagesComposite.getChildren();
      for (Control child : children) {
        child.setBackground(null);
        child.addPaintListener(paintListener);
      }
    } else {
      pagesComposite.addPaintListener(paintListener);
    }
    pagesComposite.setVisible(true);
    pagesComposite.setFocus();
    pagesComposite.layout(true);

    // An unset preference gives an empty string, which matches no label and falls through to the
    // getting-started tab.
    String lastVisitedPart = ps.getString("MireMex.LastVisitedWelcomePagePart");

    if (lastVisitedPart.equals(DatabaseLabels.professional)) {
      links[professionalIndex].setSelected(true);
      activeLink = links[professionalIndex];
      ((StackLayout) pagesComposite.getLayout()).topControl = professionalContainer;
    } else if (lastVisitedPart.equals(DatabaseLabels.samples)) {
      links[samplesIndex].setSelected(true);
      activeLink = links[samplesIndex];
      // The saved category and subcategory are joined with a slash into one path before being
      // activated.
      Control page = pagesComposite.getChildren()[activeLink.pageIndex];
      ((StackLayout) pagesComposite.getLayout()).topControl = samplesContainer;
      if (page.getData() instanceof SamplesPage) {
        String category = ps.getString("MireMex.ExamplesPageCategory");
        String subCategory = ps.getString("MireMex.ExamplesPageSubCategory");
        SamplesPage pg = (SamplesPage) page.getData();
        pg.activateCategory(category + "/" + subCategory);
      }
      // Selecting changed the tab's font and image, so the row is laid out again.
      linksComposite.layout(true);
    } else {
      links[gettingStartedIndex].setSelected(true);
      activeLink = links[gettingStartedIndex];
      ((StackLayout) pagesComposite.getLayout()).topControl = gettingStartedContainer;
    }

    // Compact mode applies when the parent's client area is under 768 pixels high and a tab is
    // active. XOR with the last state means work is done only on a change: going from 800 to 700
    // switches every tab to compact images, and a further resize to 720 does nothing.
    Listener layoutListener = new Listener() {
      boolean wasCompact = false;

      public void handleEvent(Event event) {
        boolean compact = parent.getClientArea().height < 768 && activeLink != null;
        if (compact ^ wasCompact) {
          for (PageLink link : links) {
            link.setCompact(compact);
          }
          parent.layout(true, true);
          wasCompact = compact;
        }
      }
    };
    // Runs when the page area is disposed. It puts the old Find handler back and saves the active
    // tab's label, which is read on the next startup; feedback is never active, so it is never
    // saved.
    Listener saveListener = new Listener() {
      public void handleEvent(Event event) {
        restoreFindHandler();
        IPreferenceStore ps = MireMexPreferences.getPreferenceStore();
        if (activeLink == links[gettingStartedIndex]) {
          ps.setValue("MireMex.LastVisitedWelcomePagePart", DatabaseLabels.gettingStarted);
        } else if (activeLink == links[professionalIndex]) {
          ps.setValue("MireMex.LastVisitedWelcomePagePart", DatabaseLabels.professional);
        } else if (activeLink == links[samplesIndex]) {
          ps.setValue("MireMex.LastVisitedWelcomePagePart", DatabaseLabels.samples);
        }
      }

    };

    // Both resizing and first showing re-check compact mode.
    pagesComposite.addListener(SWT.Resize, layoutListener);
    pagesComposite.addListener(SWT.Show, layoutListener);
    pagesComposite.addListener(SWT.Dispose, saveListener);
  }

  public void setFocus() {
  }

  /**
   * One tab, made of a text hyperlink and an image hyperlink that both send clicks to this
   * listener. It tracks whether it is selected and compact so either setter can pick the right
   * image.
   */
  class PageLink extends HyperlinkAdapter {
    String text;
    Image image;
    Image activeImage;
    Hyperlink labelLink;
    Hyperlink imageLink;
    int pageIndex;
    private boolean selected;
    private boolean compact;
    /**
     * Outside Windows the default style is used; those links paint their own background in
     * createImageLink.
     */
    private final int hyperlinkStyle = !Platform.WS_WIN32.equals(Platform.getWS()) ? SWT.NONE :
        SWT.TRANSPARENT | SWT.CENTER;

    public PageLink(String text, Image image, Image activeImage, int pageIndex) {
      this.text = text;
      this.image = image;
      this.activeImage = activeImage;
      this.pageIndex = pageIndex;
    }

    Hyperlink createLabel(Composite parent) {
      labelLink = new Hyperlink(parent, hyperlinkStyle);
      labelLink.setBackground(backgroundColor);
      labelLink.setFont(Fonts.regularFont);
      labelLink.setForeground(linkColor);
      labelLink.setText(text);

      GridData gd = new GridData();
      gd.horizontalAlignment = SWT.CENTER;
      gd.verticalAlignment = SWT.BEGINNING;
      labelLink.setLayoutData(gd);
      labelLink.addHyperlinkListener(this);
      return labelLink;
    }

    Hyperlink createImageLink(Composite parent) {

      // Reports the background image's size as the preferred size, so the link is exactly as large
      // as its tab image.
      imageLink = new Hyperlink(parent, hyperlinkStyle) {
        @Override
        public Point computeSize(int wHint, int hHint, boolean changed) {
          if (getBackgroundImage() != null) {
            Rectangle bounds = getBackgroundImage().getBounds();
            return new Point(bounds.width, bounds.height);
          } else {
            return super.computeSize(wHint, hHint, changed);
          }
        }
      };
      imageLink.setBackground(backgroundColor);
      imageLink.setBackgroundImage(image);
      imageLink.setText("");

      // Size hints come from the normal image, and later image swaps do not change them.
      Rectangle bounds = image.getBounds();
      GridData gd = new GridData();
      gd.widthHint = bounds.width;
      gd.minimumWidth = bounds.width;
      gd.heightHint = bounds.height;
      gd.minimumHeight = bounds.height;
      gd.horizontalAlignment = SWT.FILL;
      gd.verticalAlignment = SWT.FILL;
      imageLink.setLayoutData(gd);
      imageLink.addHyperlinkListener(this);
      imageLink.addPaintListener(new PaintListener() {
        public void paintControl(PaintEvent e) {
          if (imageLink.getBackgroundImage() != null) {
            // Outside Windows the clipped area is cleared to the background color before the image
            // is drawn.
            if (!Platform.WS_WIN32.equals(Platform.getWS())) {
              Rectangle rect = e.gc.getClipping();
              e.gc.setBackground(backgroundColor);
              e.gc.fillRectangle(0, 0, rect.width, rect.height);
            }
            e.gc.drawImage(imageLink.getBackgroundImage(), 0, 0);
          }
        }
      });

      return imageLink;
    }

    /**
     * In compact mode a deselected tab gets the inactive tab image. Links without an active image,
     * such as feedback, keep their normal image when selected.
     */
    void setSelected(boolean selected) {
      // The compact flag here is the one last stored by setCompact.
      if (compact) {
        imageLink.setBackgroundImage(selected ? compactTabImage : compactInactiveTabImage);
      } else {
        imageLink.setBackgroundImage(selected && activeImage != null ? activeImage : image);
      }
      labelLink.setFont(selected ? Fonts.boldFont : Fonts.regularFont);
      this.selected = selected;
    }

    /**
     * As in setSelected, compact mode here gives unselected tabs the inactive tab image.
     */
    void setCompact(boolean compact) {
      if (compact) {
        imageLink.setBackgroundImage(selected ? compactTabImage : compactInactiveTabImage);
      } else {
        imageLink.setBackgroundImage(selected && activeImage != null ? activeImage : image);
      }
      // Stored so later setSelected calls choose compact or normal images.
      this.compact = compact;
    }

    /**
     * The previous tab is deselected before this one is selected, so only one tab is ever bold.
     * Every page's data is assumed to be an MireMexIntroPage.
     */
    public void linkActivated(HyperlinkEvent e) {
      if (activeLink != null) {
        activeLink.setSelected(false);
      }
      setSelected(true);
      activeLink = this;

      // The page is found by pageIndex among pagesComposite's children, which relies on creation
      // order.
      Control page = pagesComposite.getChildren()[pageIndex];
      StackLayout stackLayout = (StackLayout) pagesComposite.getLayout();
      stackLayout.topControl = page;
      linksComposite.layout(true);
      pagesComposite.layout(true);
      pagesComposite.setVisible(true);
      pagesComposite.setFocus();

      // resetView runs on every click, including a click on the tab that is already active.
      if (page.getData() != null) {
        MireMexIntroPage pg = (MireMexIntroPage) page.getData();
        pg.resetView();
      }
    }
  }

  /**
   * Performs the same tab switch as PageLink.linkActivated but without resetting the page, and
   * returns the samples container so callers can steer its category.
   */
  private Control activateSamplesTab() {
    PageLink link = links[samplesIndex];

    pagesComposite.setVisible(true);
    pagesComposite.setFocus();

    if (activeLink != null) {
      activeLink.setSelected(false);
    }
    link.setSelected(true);
    activeLink = link;
    Control page = pagesComposite.getChildren()[link.pageIndex];
    StackLayout stackLayout = (StackLayout) pagesComposite.getLayout();
    stackLayout.topControl = page;
    linksComposite.layout(true);
    pagesComposite.layout(true);

    return page;
  }

  public void showSamplesPageFromControlMenu(String category) {
    Control page = activateSamplesTab();

    if (page.getData() instanceof SamplesPage) {
      SamplesPage pg = (SamplesPage) page.getData();
      // A category of "/" stands for opening the first category.
      if ("/".equals(category)) {
        pg.activateFirstCategory();
      } else {
        pg.activateCategory(category);
      }
    }
  }

  public void showSamplesPageFromGettingStarted(String opt) {
    Control page = activateSamplesTab();
    if (page.getData() instanceof SamplesPage) {
      SamplesPage pg = (SamplesPage) page.getData();
      // A path containing a slash gets a trailing space unless it already ends in one, so "X/Y"
      // becomes "X/Y ". The category is then saved in preferences by the page.
      if (opt.contains("/") && !StringUtilities.endsWithSpace(opt)) {
        opt += " ";
      }
      pg.activateCategoryAndSaveInPreferences(opt);
    }
  }

  /**
   * Standby changes are ignored; the layout reacts only to resize and show events.
   */
  public void standbyStateChanged(boolean standby) {
  }

  public static void closeIntroIfActive() {
    IIntroPart part = PlatformUI.getWorkbench().getIntroManager().getIntro();
    // Does nothing when the workbench has no intro part open.
    if (part != null) {
      PlatformUI.getWorkbench().getIntroManager().closeIntro(part);
    }
  }
}
