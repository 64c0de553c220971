/*
 * Shows one library's properties (name, three-part version, provider, description, library icon)
 * and an ordered, checkable table of active object class entries, and writes each edit to the
 * model as a command on MireMexWorkspace's command stack. init binds the library and its model and
 * registers a transaction listener and a property-change listener. createPartControl builds the
 * sections and then calls refreshFields, which copies model values into the widgets and rebuilds
 * the table rows through loadEntries. Text fields commit on focus loss, and table clicks, checks
 * and moves go through saveEntrySelection. Model events reach handleModelChange directly, or are
 * queued while a transaction runs and replayed when it ends; dispose undoes the registrations.
 */
package com.miremex.views.libraryeditor;

import com.miremex.ImageManager;
import com.miremex.actions.ActionUtilities;
import com.miremex.actions.file.OpenLibraryAction;
import com.miremex.actions.model.ExportLibraryAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.factory.WidgetFactory;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.resources.NewResourceReferenceCommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IModelChangeTransactionListener;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.library.AOCEntry;
import com.miremex.objectmodel.elements.library.OMAOCEntry;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.UserInputValidator;
import com.miremex.ui.DialogMessages;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.FileUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.EditorPart;

/**
 * isDirty always returns false and both save methods are empty, because every change is executed
 * as a command as soon as it is made, so the workbench has nothing to save for this part.
 */
public class LibraryEditor extends EditorPart {
  /**
   * One table row. checked mirrors the row's checkbox, and compareTo orders only by kind, with
   * active object rows first. Because Collections.sort is stable, sorting keeps the relative order
   * of rows of the same kind, which is the order the user arranged.
   */
  private static class ListItem implements Comparable {
    public static int ACTIVE_OBJECT_KIND = 0;
    public static int JAVA_CLASS_KIND = 1;

    public String label;
    public int kind;
    public Image icon;
    /**
     * Kept on the item because SWT holds check state in TableItem objects; after a refresh or
     * reorder the loops that follow tableViewer.refresh() copy this flag back onto whichever
     * TableItem now shows the row.
     */
    public boolean checked = false;

    public ListItem(String label, int kind, Image icon) {
      this.label = label;
      this.kind = kind;
      this.icon = icon;
    }

    /**
     * Only two kinds exist, so a different kind means one row is an active object and the other a
     * Java class. Example: active object vs Java class gives -1, Java class vs active object gives
     * 1, and two rows of the same kind give 0.
     */
    public int compareByKind(ListItem listItem) {
      if (this.kind != listItem.kind) {
        if (kind == ACTIVE_OBJECT_KIND) {
          return -1;
        } else {
          return 1;
        }
      }
      return 0;
    }

    /**
     * Disposes only an icon the item owns. The shared static defaultIcon is skipped and left
     * assigned, so callers that replace an icon must set the new one themselves afterwards, as
     * clearIcon16Listener does with defaultIcon.
     */
    public void disposeIcon() {
      if (icon != null && !icon.isDisposed() && !icon.equals(defaultIcon)) {
        icon.dispose();
        icon = null;
      }
    }

    @Override
    public int compareTo(Object o) {
      // A non-ListItem argument fails with ClassCastException at the cast.
      return compareByKind((ListItem) o);
    }
  }

  /**
   * Static, so it is created when the class is first loaded, and MireMexUIPlugin.getDefault() must
   * already return the running plugin at that moment.
   */
  protected static final ImageManager imageManager = new ImageManager(MireMexUIPlugin.getDefault().getBundle().getSymbolicName());

  private static WidgetFactory widgetFactory = new WidgetFactory();

  /**
   * One image shared by every editor instance and every row that has no custom icon.
   * ListItem.disposeIcon refuses to dispose it, and nothing in this class ever disposes it.
   */
  private static Image defaultIcon = imageManager.findImage("ActiveObject", ImageManager.ImageType.OBJECT).createImage();
  private static Image exportWizardIcon = imageManager.findImage("icons/etool16/export_wiz.gif").createImage();

  public static final Image ERROR_DECORATOR_IMAGE;
  public static final Image WARNING_DECORATOR_IMAGE;

  static {
    // Runs once when the class loads, before any editor builds sections with the shared
    // widgetFactory.
    widgetFactory.getColors().initializeSectionToolBarColors();

    ImageDescriptor errorImageDescriptor = imageManager.findImage("etool16/error_cue", ImageManager.ImageType.ROOT);
    // The decorator images are built from the display of the thread that loads the class, once per
    // class load, and are never disposed here.
    ERROR_DECORATOR_IMAGE = new Image(Display.getCurrent(), errorImageDescriptor.getImageData());

    ImageDescriptor warningImageDescriptor = imageManager.findImage("etool16/warning_cue", ImageManager.ImageType.ROOT);
    WARNING_DECORATOR_IMAGE = new Image(Display.getCurrent(), warningImageDescriptor.getImageData());
  }

  /**
   * True between the transaction listener's begin and end. While it is set, modelListener queues
   * events instead of handling them.
   */
  private boolean updating = false;
  
  // Model changes made during a transaction are queued and handled when it ends
  private final IModelChangeTransactionListener transactionListener = new IModelChangeTransactionListener() {
    @Override
    public void end() {
      updating = false;
      for (PropertyChangeEvent pendingEvent : pendingEvents) {
        handleModelChange(pendingEvent);
      }
    }
    
    @Override
    public void begin() {
      // Clearing here drops any events left from the previous transaction, so each replay covers
      // only the current one.
      updating = true;
      pendingEvents.clear();
    }
  };
  
  private final List<PropertyChangeEvent> pendingEvents = new ArrayList<>();
  /**
   * Registered on the model in init and removed in dispose. Each event is either queued in arrival
   * order or handled at once, depending on updating.
   */
  private final PropertyChangeListener modelListener = event -> {
    if (updating) {
      pendingEvents.add(event);
    } else {
      handleModelChange(event);
    }
  };
  
  /**
   * Input of tableViewer and the displayed row order. Move buttons swap positions in this Vector,
   * and saveEntrySelection then writes the checked active object rows in this order.
   */
  private final Vector<ListItem> entries = new Vector<>();
  /**
   * Two-way map between rows and entries. Rows for classes not yet in the library map to fresh
   * AOCEntry objects created by loadEntries or addEntry. itemByEntry.size() is also the row count
   * that updateMoveButtons checks against.
   */
  private final HashMap<ListItem, OMAOCEntry> entryByItem = new HashMap<>();
  private final HashMap<OMAOCEntry, ListItem> itemByEntry = new HashMap<>();
  private final HashMap<ListItem, OMJavaClass> javaClassByItem = new HashMap<>();

  private OMModel model;
  private OMLibrary library;

  private CTabFolder tabFolder;
  private CTabItem tabItem;
  private Composite contentComposite;
  /**
   * Set to false only when name validation returns an error; a warning leaves it as it was.
   * nameFocusListener reads it to either commit or revert.
   */
  private boolean nameValid = true;

  private Text nameText;
  private Text buildText;
  private Text minorText;
  private Text majorText;
  private Text providerText;
  private Text descriptionText;
  private Text iconFileText;

  private TableViewer tableViewer;
  private Table table;
  private TableColumn column;

  private Button moveUpButton;
  private Button moveDownButton;

  private Text icon32Text;
  private Text icon16Text;
  private Link icon16Link;
  private Button icon16BrowseButton;
  private Link icon32Link;
  private Button icon32BrowseButton;

  private Button iconClearButton;
  private Button icon16ClearButton;
  private Button icon32ClearButton;

  @Override
  public void doSave(IProgressMonitor monitor) {
  }

  @Override
  public void doSaveAs() {
  }

  /**
   * The input must be a LibraryEditorInput. With assertions disabled, another input type fails at
   * the cast instead. Both listeners added here are removed in dispose.
   */
  @Override
  public void init(IEditorSite site, IEditorInput input) {
    setSite(site);
    setInput(input);
    assert input instanceof LibraryEditorInput;
    LibraryEditorInput editorInput = (LibraryEditorInput) input;
    library = editorInput.getLibrary();
    model = library.getModel();
    MireMexWorkspace.getWorkspace().addTransactionListener(transactionListener);
    ModelUtilities.addPropertyChangeListener(model, modelListener);
  }

  @Override
  public boolean isDirty() {
    return false;
  }

  @Override
  public boolean isSaveAsAllowed() {
    return false;
  }

  /**
   * Gives the composite a span-column grid layout, then fill data that grabs space both ways and a
   * white background.
   */
  protected static void partCompositeLayout(Composite composite, int span) {
    compositeLayout(composite, span);
    setFillLayoutData(composite, 0);
  }

  /**
   * A span of zero or less leaves GridData's default span of one. The background comes from the
   * parent's display, so the composite must already have a parent.
   */
  private static void setFillLayoutData(Composite composite, int columnHorizontalSpan) {
    GridData gd = new GridData();
    if (columnHorizontalSpan > 0) {
      gd.horizontalSpan = columnHorizontalSpan;
    }
    gd.horizontalAlignment = GridData.FILL;
    gd.grabExcessHorizontalSpace = true;
    gd.grabExcessVerticalSpace = true;
    gd.verticalAlignment = GridData.FILL;
    composite.setLayoutData(gd);
    composite.setBackground(composite.getParent().getDisplay().getSystemColor(SWT.COLOR_WHITE));
  }

  /**
   * Same column count as requested, with 10 pixel side margins, 5 pixel top and bottom margins and
   * 6 pixel spacing both ways.
   */
  protected static void compositeLayout(Composite composite, int span) {
    GridLayout sectionLayout = new GridLayout();
    sectionLayout.numColumns = span;

    sectionLayout.marginWidth = 10;
    sectionLayout.marginHeight = 5;

    sectionLayout.horizontalSpacing = 6;
    sectionLayout.verticalSpacing = 6;
    composite.setLayout(sectionLayout);
  }

  /**
   * Default margins, and fills horizontally only; the content composite does not grab vertical
   * space.
   */
  private static void setGridLayoutWithData(Composite composite, int span) {
    GridLayout sectionLayout = new GridLayout();
    sectionLayout.numColumns = span;
    composite.setLayout(sectionLayout);
    GridData gd = new GridData();
    gd.horizontalAlignment = SWT.FILL;
    gd.grabExcessHorizontalSpace = true;
    composite.setLayoutData(gd);
  }

  /**
   * nameArea has 6 columns, and each row is padded to exactly 6 cells with spacer labels. The hint
   * takes 5 plus a spacer; name takes label 1, text 4, spacer 1; version takes label 1 plus
   * versionArea 5; provider takes 1, 4 and a spacer; the description hint takes 6; the description
   * row takes 1, 4 and a spacer. Removing a spacer shifts every later control by a cell.
   */
  private void createNameSection(Composite parent) {
    Section nameSection = widgetFactory.createSection(parent, Section.TITLE_BAR);
    nameSection.setText(DialogMessages.generalSectionTitle);
    partCompositeLayout(nameSection, 1);

    Composite nameArea = new Composite(nameSection, SWT.NONE);
    partCompositeLayout(nameArea, 6);
    nameSection.setClient(nameArea);

    GridData gridData = new GridData();
    gridData.horizontalSpan = 5;
    gridData.verticalIndent = 10;

    Label nameLabel = new Label(nameArea, SWT.NONE);
    nameLabel.setText(DialogMessages.generalSectionHint);
    nameLabel.setBackground(nameArea.getBackground());
    nameLabel.setLayoutData(gridData);

    Label spaceLabel = new Label(nameArea, SWT.NONE);

    Label nameLabel2 = new Label(nameArea, SWT.NONE);
    nameLabel2.setText(DialogMessages.nameLabel);
    nameLabel2.setForeground(widgetFactory.getColors().getColor("org.eclipse.ui.forms.TB_TOGGLE"));
    nameLabel2.setBackground(nameArea.getBackground());

    GridData nameTextGridData = new GridData();
    nameTextGridData.horizontalSpan = 4;
    nameTextGridData.grabExcessHorizontalSpace = true;
    nameTextGridData.horizontalAlignment = GridData.FILL;

    nameText = new Text(nameArea, SWT.SINGLE | SWT.BORDER);

    ControlDecoration nameDecoration = new ControlDecoration(nameText, SWT.TOP | SWT.LEFT);
    nameText.addFocusListener(nameFocusListener);
    // Validates on each change, including programmatic setText calls from refreshFields and from
    // nameFocusListener's revert. A null or OK status clears the decoration and marks the name
    // valid. A warning shows the warning image but keeps nameValid unchanged. Any other severity
    // shows the error image and blocks the commit on focus loss.
    nameText.addModifyListener(event -> {
      IStatus status = UserInputValidator.validatePropertyValue(library, "Name", nameText.getText());
      if (status == null || status.isOK()) {
        nameValid = true;
        nameDecoration.hide();
        nameDecoration.hideHover();
      } else {
        if (status.getSeverity() == IStatus.WARNING) {
          if (status.getSeverity() == IStatus.WARNING) {
            nameDecoration.setImage(WARNING_DECORATOR_IMAGE);
          }
        } else {
          nameDecoration.setImage(ERROR_DECORATOR_IMAGE);
          nameValid = false;
        }
        nameDecoration.showHoverText(status.getMessage());
        nameDecoration.show();
      }
    });
    nameText.setLayoutData(nameTextGridData);

    Label spaceLabel2 = new Label(nameArea, SWT.NONE);
    Label versionLabel = new Label(nameArea, SWT.NONE);
    versionLabel.setText(DialogMessages.versionLabel);
    versionLabel.setForeground(widgetFactory.getColors().getColor("org.eclipse.ui.forms.TB_TOGGLE"));
    versionLabel.setBackground(nameArea.getBackground());

    // Five zero-spacing columns hold major, dot, minor, dot and build, so the dots sit tight
    // against the three 15 pixel wide fields.
    GridLayout versionLayout = new GridLayout();
    versionLayout.numColumns = 5;
    versionLayout.marginHeight = 0;
    versionLayout.marginWidth = 0;
    versionLayout.horizontalSpacing = 0;

    GridData versionGridData = new GridData();
    versionGridData.grabExcessHorizontalSpace = true;
    versionGridData.horizontalAlignment = GridData.FILL;
    versionGridData.horizontalSpan = 5;

    Composite versionArea = new Composite(nameArea, SWT.NONE);
    versionArea.setBackground(nameArea.getBackground());
    versionArea.setLayout(versionLayout);
    versionArea.setLayoutData(versionGridData);

    GridData versionTextGridData = new GridData();
    versionTextGridData.widthHint = 15;

    majorText = new Text(versionArea, SWT.SINGLE | SWT.BORDER);
    majorText.setBackground(versionArea.getBackground());
    majorText.addFocusListener(majorFocusListener);
    majorText.setLayoutData(versionTextGridData);

    GridData dotLabelGridData = new GridData();
    dotLabelGridData.horizontalIndent = 1;
    Label dotLabel = new Label(versionArea, SWT.NONE);
    dotLabel.setText(".");
    dotLabel.setBackground(versionArea.getBackground());
    dotLabel.setLayoutData(dotLabelGridData);

    // A fresh GridData for each control, because SWT layout data objects must not be shared
    // between controls.
    versionTextGridData = new GridData();
    versionTextGridData.widthHint = 15;

    minorText = new Text(versionArea, SWT.SINGLE | SWT.BORDER);
    minorText.setBackground(versionArea.getBackground());
    minorText.addFocusListener(minorFocusListener);
    minorText.setLayoutData(versionTextGridData);


    dotLabelGridData = new GridData();
    dotLabelGridData.horizontalIndent = 1;

    dotLabel = new Label(versionArea, SWT.NONE);
    dotLabel.setText(".");
    dotLabel.setBackground(versionArea.getBackground());
    dotLabel.setLayoutData(dotLabelGridData);

    versionTextGridData = new GridData();
    versionTextGridData.widthHint = 15;

    buildText = new Text(versionArea, SWT.SINGLE | SWT.BORDER);
    buildText.setBackground(versionArea.getBackground());
    buildText.addFocusListener(buildFocusListener);
    buildText.setLayoutData(versionTextGridData);

    Label providerLabel = new Label(nameArea, SWT.NONE);
    providerLabel.setText(DialogMessages.providerLabel);
    providerLabel.setForeground(widgetFactory.getColors().getColor("org.eclipse.ui.forms.TB_TOGGLE"));
    providerLabel.setBackground(nameArea.getBackground());

    GridData providerGridData = new GridData();
    providerGridData.horizontalSpan = 4;
    providerGridData.grabExcessHorizontalSpace = true;
    providerGridData.horizontalAlignment = GridData.FILL;

    providerText = new Text(nameArea, SWT.SINGLE | SWT.BORDER);
    providerText.addFocusListener(providerFocusListener);
    providerText.setLayoutData(providerGridData);

    Label spaceLabel3 = new Label(nameArea, SWT.NONE);

    GridData descriptionGridData = new GridData();
    descriptionGridData.horizontalSpan = 6;
    descriptionGridData.verticalIndent = 10;

    Label descriptionLabel = new Label(nameArea, SWT.NONE);
    descriptionLabel.setText(DialogMessages.descriptionHint);
    descriptionLabel.setBackground(nameArea.getBackground());
    descriptionLabel.setLayoutData(descriptionGridData);

    GridData descriptionLabelGridData = new GridData();
    descriptionLabelGridData.verticalAlignment = SWT.BEGINNING;

    descriptionLabel = new Label(nameArea, SWT.NONE);
    descriptionLabel.setText(DialogMessages.descriptionLabel);
    descriptionLabel.setForeground(widgetFactory.getColors().getColor("org.eclipse.ui.forms.TB_TOGGLE"));
    descriptionLabel.setBackground(nameArea.getBackground());
    descriptionLabel.setLayoutData(descriptionLabelGridData);

    GridData descriptionTextGridData = new GridData();
    descriptionTextGridData.horizontalSpan = 4;
    descriptionTextGridData.grabExcessHorizontalSpace = true;
    descriptionTextGridData.horizontalAlignment = GridData.FILL;
    descriptionTextGridData.heightHint = 150;

    descriptionText = new Text(nameArea, SWT.MULTI | SWT.WRAP | SWT.BORDER);
    descriptionText.addFocusListener(descriptionFocusListener);
    descriptionText.setLayoutData(descriptionTextGridData);

    Label spaceLabel4 = new Label(nameArea, SWT.NONE);
  }

  /**
   * iconArea has 5 columns. The hint takes 4 plus a spacer; the library icon row is link, text,
   * browse, clear and a spacer; the table label takes 4 plus a spacer. The table spans 2 columns
   * and 2 rows, so each move button spans the remaining 3. The entry hint spans 5, and each icon
   * row is again link, text, browse, clear and a spacer.
   */
  private void createIconSection(Composite parent) {
    Section iconSection = widgetFactory.createSection(parent, Section.TITLE_BAR);
    iconSection.setText(DialogMessages.contentSectionTitle);
    partCompositeLayout(iconSection, 1);

    Composite iconArea = new Composite(iconSection, SWT.NONE);
    partCompositeLayout(iconArea, 5);
    iconSection.setClient(iconArea);

    GridData gridData = new GridData();
    gridData.horizontalSpan = 4;
    gridData.verticalIndent = 10;

    Label nameLabel = new Label(iconArea, SWT.NONE);
    nameLabel.setText(DialogMessages.libraryIconHint);
    nameLabel.setBackground(iconArea.getBackground());
    nameLabel.setLayoutData(gridData);

    Label spaceLabel = new Label(iconArea, SWT.NONE);

    Link link = new Link(iconArea, SWT.NONE);
    link.setBackground(iconArea.getBackground());
    link.setText(DialogMessages.smallIconLinkText);
    link.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {
      }
    });

    GridData gd = new GridData();
    gd.grabExcessHorizontalSpace = true;
    gd.horizontalAlignment = GridData.FILL;

    // Read-only; only the browse and clear listeners and refreshFields set its text.
    iconFileText = new Text(iconArea, SWT.SINGLE | SWT.BORDER);
    iconFileText.setEditable(false);
    iconFileText.setBackground(iconArea.getBackground());
    iconFileText.setLayoutData(gd);

    Button browseButton = new Button(iconArea, SWT.NONE);
    browseButton.setText(DialogMessages.browseButtonText);
    browseButton.addSelectionListener(browseIconListener);

    iconClearButton = new Button(iconArea, SWT.NONE);
    iconClearButton.setText(DialogMessages.clearButtonText);
    iconClearButton.addSelectionListener(clearIconListener);

    Label spaceLabel2 = new Label(iconArea, SWT.NONE);
    GridData gda = new GridData();
    gda.horizontalSpan = 4;
    gda.verticalIndent = 10;

    CLabel mapCLabel = new CLabel(iconArea, SWT.NONE);
    mapCLabel.setText(DialogMessages.entriesTableLabel);
    mapCLabel.setBackground(iconArea.getBackground());
    mapCLabel.setLayoutData(gda);

    Label spaceLabel1 = new Label(iconArea, SWT.NONE);

    table = new Table(iconArea, SWT.CHECK | SWT.BORDER);
    GridData tableGridData = new GridData();
    tableGridData.horizontalSpan = 2;
    tableGridData.verticalSpan = 2;
    tableGridData.grabExcessHorizontalSpace = true;
    tableGridData.horizontalAlignment = GridData.FILL;
    tableGridData.heightHint = 260;

    table.setLayoutData(tableGridData);

    column = new TableColumn(table, SWT.NONE);
    column.setResizable(true);

    // In a SWT.CHECK table, checkbox toggles also arrive as selection events, so each click or
    // check change runs saveEntrySelection. That method executes a command only when the checked
    // list actually differs from the stored one.
    table.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        saveEntrySelection();
      }
    });

    tableViewer = new TableViewer(table);
    // Icon controls are enabled only for active object rows, and the icon fields show the entry's
    // stored file names, or empty text when there are none. The explicit clear-button and
    // updateMoveButtons calls come after setIconControlsEnabled on purpose, so they override the
    // states it set from the previous field text.
    tableViewer.addSelectionChangedListener(event -> {
      IStructuredSelection selection = (IStructuredSelection) event.getSelection();
      ListItem listItem = (ListItem) selection.getFirstElement();
      if (listItem == null) {
        return;
      }
      boolean activeObject = listItem.kind == ListItem.ACTIVE_OBJECT_KIND;
      setIconControlsEnabled(activeObject);
      if (activeObject) {
        OMAOCEntry entry = entryByItem.get(listItem);
        String filename16 = entry.getIcon16FileName();
        String filename32 = entry.getIcon32FileName();
        icon16Text.setText(filename16 == null ? "" : filename16);
        icon16ClearButton.setEnabled(filename16 != null);
        icon32Text.setText(filename32 == null ? "" : filename32);
        icon32ClearButton.setEnabled(filename32 != null);
      }
      updateMoveButtons(entries.indexOf(listItem));
    });
    tableViewer.setContentProvider(new IStructuredContentProvider() {
      @Override
      public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // Sizes the only column to the widest label plus icon, plus 30 pixels. Example: a 120
        // pixel label with a 16 pixel icon gives 136, so the column is 166 wide. With null input
        // the width is 30. This runs only when the input is set in refreshFields, not on refresh.
        int width = 0;
        if (newInput != null) {
          Vector entries = (Vector) newInput;
          for (ListItem listItem : (Vector<ListItem>) entries) {
            int listItemWidth = getLabelWidth(listItem.label);
            if (listItem.icon != null) {
              listItemWidth += listItem.icon.getBounds().width;
            }
            if (listItemWidth > width) {
              width = listItemWidth;
            }
          }
        }
        column.setWidth(width + 30);
      }

      @Override
      public void dispose() {
      }

      @Override
      public Object[] getElements(Object inputElement) {
        // Returns a snapshot of the Vector in its current order, which the viewer shows unsorted.
        return (((Vector) inputElement).toArray());
      }
    });
    tableViewer.setLabelProvider(new LabelProvider() {
      @Override
      public String getText(Object element) {
        ListItem listItem = (ListItem) element;
        return listItem.label;
      }

      @Override
      public Image getImage(Object element) {
        ListItem listItem = (ListItem) element;
        return listItem.icon;
      }
    });
    // Either 4, meaning fill the cell, or buttonWidth. Both buttons use the same mode, so they
    // line up.
    int buttonSize = getButtonSizeMode(buttonWidth);
    GridData moveGridData = new GridData();
    moveGridData.horizontalSpan = 3;
    applyButtonSizing(moveGridData, buttonSize);
    moveUpButton = new Button(iconArea, SWT.NONE);
    moveUpButton.setText(DialogMessages.moveUpButtonText);
    moveUpButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Relies on a selected row at index 1 or more, which updateMoveButtons ensures by enabling
        // the button. Example: rows [A, B, C] with B selected become [B, A, C], and the up button
        // is then disabled for index 0. Checks are copied back from ListItem.checked, and the new
        // order is saved.
        IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
        ListItem listItem = (ListItem) selection.getFirstElement();
        int index = entries.indexOf(listItem);
        ListItem listItem2 = entries.get(index - 1);
        entries.set(index, listItem2);
        entries.set(index - 1, listItem);
        tableViewer.refresh();
        for (TableItem tableItem : table.getItems()) {
          tableItem.setChecked(((ListItem) tableItem.getData()).checked);
        }
        updateMoveButtons(index - 1);
        saveEntrySelection();
      }
    });
    moveUpButton.setLayoutData(moveGridData);
    moveGridData = new GridData();
    moveGridData.horizontalSpan = 3;
    moveGridData.verticalAlignment = SWT.BEGINNING;
    applyButtonSizing(moveGridData, buttonSize);
    moveDownButton = new Button(iconArea, SWT.NONE);
    moveDownButton.setText(DialogMessages.moveDownButtonText);
    moveDownButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Mirror of move up. Example: [A, B, C] with B selected becomes [A, C, B], and the down
        // button is then disabled because index 2 is the last row.
        IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
        ListItem listItem = (ListItem) selection.getFirstElement();
        int index = entries.indexOf(listItem);
        ListItem listItem2 = entries.get(index + 1);
        entries.set(index, listItem2);
        entries.set(index + 1, listItem);
        tableViewer.refresh();
        for (TableItem tableItem : table.getItems()) {
          tableItem.setChecked(((ListItem) tableItem.getData()).checked);
        }
        updateMoveButtons(index + 1);
        saveEntrySelection();
      }
    });
    moveDownButton.setLayoutData(moveGridData);

    GridData iconGridData = new GridData();
    iconGridData.horizontalSpan = 5;
    iconGridData.verticalIndent = 10;

    Label iconLabel = new Label(iconArea, SWT.NONE);
    iconLabel.setText(DialogMessages.entryIconsHint);
    iconLabel.setBackground(iconArea.getBackground());
    iconLabel.setLayoutData(iconGridData);

    // These six icon controls start enabled but are disabled by refreshFields until an active
    // object row is selected.
    icon16Link = new Link(iconArea, SWT.NONE);
    icon16Link.setBackground(iconArea.getBackground());
    icon16Link.setText(DialogMessages.smallIconLinkText);

    gd = new GridData();
    gd.grabExcessHorizontalSpace = true;
    gd.horizontalAlignment = GridData.FILL;

    icon16Text = new Text(iconArea, SWT.SINGLE | SWT.BORDER);
    icon16Text.setEditable(false);
    icon16Text.setBackground(iconArea.getBackground());
    icon16Text.setLayoutData(gd);
    icon16BrowseButton = new Button(iconArea, SWT.NONE);
    icon16BrowseButton.setText(DialogMessages.browseButtonText);
    icon16BrowseButton.addSelectionListener(browseIcon16Listener);
    icon16ClearButton = new Button(iconArea, SWT.NONE);
    icon16ClearButton.setText(DialogMessages.clearButtonText);
    icon16ClearButton.addSelectionListener(clearIcon16Listener);
    Label spaceLabel3 = new Label(iconArea, SWT.NONE);

    icon32Link = new Link(iconArea, SWT.NONE);
    icon32Link.setBackground(iconArea.getBackground());
    icon32Link.setText(DialogMessages.largeIconLinkText);
    gd = new GridData();
    gd.grabExcessHorizontalSpace = true;
    gd.horizontalAlignment = GridData.FILL;

    icon32Text = new Text(iconArea, SWT.SINGLE | SWT.BORDER);
    icon32Text.setEditable(false);
    icon32Text.setBackground(iconArea.getBackground());
    icon32Text.setLayoutData(gd);
    icon32BrowseButton = new Button(iconArea, SWT.NONE);
    icon32BrowseButton.setText(DialogMessages.browseButtonText);
    icon32BrowseButton.addSelectionListener(browseIcon32Listener);
    icon32ClearButton = new Button(iconArea, SWT.NONE);
    icon32ClearButton.setText(DialogMessages.clearButtonText);
    icon32ClearButton.addSelectionListener(clearIcon32Listener);

    Label spaceLabel4 = new Label(iconArea, SWT.NONE);
  }

  @Override
  public void createPartControl(Composite parent) {
    Color bgColor = parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
    setPartName(library.getName());
    tabFolder = new CTabFolder(parent, SWT.BOTTOM);
    tabItem = new CTabItem(tabFolder, SWT.NONE);
    tabItem.setText(DialogMessages.overviewTabText);

    ScrolledComposite scrolledComposite = new ScrolledComposite(tabFolder, SWT.V_SCROLL | SWT.H_SCROLL);
    scrolledComposite.addListener(SWT.Activate, event -> scrolledComposite.setFocus());
    // Each scroll step moves five times the default vertical increment.
    scrolledComposite.getVerticalBar().setIncrement(5 * scrolledComposite.getVerticalBar().getIncrement());
    contentComposite = new Composite(scrolledComposite, SWT.NONE);
    contentComposite.setBackground(bgColor);

    setGridLayoutWithData(contentComposite, 2);

    GridData gd = new GridData();
    gd.verticalIndent = 10;
    gd.horizontalIndent = 12;
    gd.horizontalSpan = 2;
    gd.grabExcessHorizontalSpace = true;
    gd.horizontalAlignment = GridData.FILL;

    Label libraryLabel = new Label(contentComposite, SWT.NONE);
    libraryLabel.setText(DialogMessages.libraryHeaderText);
    libraryLabel.setFont(JFaceResources.getHeaderFont());
    libraryLabel.setForeground(widgetFactory.getColors().getColor("org.eclipse.ui.forms.TB_TOGGLE"));
    libraryLabel.setBackground(contentComposite.getBackground());
    libraryLabel.setLayoutData(gd);

    Composite column1 = new Composite(contentComposite, SWT.NONE);
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 1;
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    column1.setLayout(gridLayout);
    column1.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
    column1.setBackground(contentComposite.getBackground());
    createNameSection(column1);
    createLinksSection(column1);
    createIconSection(contentComposite);

    scrolledComposite.setContent(contentComposite);
    // Scroll bars appear once the viewport is smaller than the content's preferred size; with both
    // expand flags set, the content stretches to fill a larger viewport.
    scrolledComposite.setMinSize(contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    scrolledComposite.setExpandHorizontal(true);
    scrolledComposite.setExpandVertical(true);

    refreshFields();
    tabItem.setControl(scrolledComposite);
    tabFolder.setSelection(0);
  }

  // Returns 4 (fill) when the longer move button label does not fit into the given width, the default button width otherwise
  private static int getButtonSizeMode(int defaultWidth) {
    // The longer label is picked by character count, and its pixel width is estimated as average
    // character width times length, using the display's default font.
    String baseMessage = DialogMessages.moveUpButtonText.length() > DialogMessages.moveDownButtonText.length()
        ? DialogMessages.moveUpButtonText : DialogMessages.moveDownButtonText;
    int widthHint = defaultWidth;
    int maxSize = 0;

    GC gc = new GC(Display.getCurrent());
    try {
      FontMetrics fontMetrics = gc.getFontMetrics();
      maxSize = fontMetrics.getAverageCharWidth() * baseMessage.length();
    } finally {
      gc.dispose();
    }

    // Example: an average character width of 7 and a 12 character label give 84, which is at least
    // 75, so the buttons fill their cells instead of taking a fixed width.
    if (maxSize >= widthHint) {
      return 4;
    }
    return buttonWidth;
  }

  /**
   * Mode 4 makes the button fill its cell. Any other value, whatever it is, sets the fixed 75
   * pixel width hint.
   */
  private static void applyButtonSizing(GridData gridData, int sizeMode) {
    switch (sizeMode) {
      case 4:
        gridData.horizontalAlignment = GridData.FILL;
        return;
      default:
        gridData.widthHint = buttonWidth;
    }
  }

  /**
   * The export link and its hint share a two-column composite. GridLayout clamps spans larger than
   * its column count, so the spans of 5 and 6 used here cover both columns.
   */
  private void createLinksSection(Composite parent) {
    Section section = widgetFactory.createSection(parent, Section.TITLE_BAR);
    section.setText(DialogMessages.exportSectionTitle);
    partCompositeLayout(section, 1);

    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    layout.marginHeight = 0;
    layout.marginWidth = 0;

    GridData gridData = new GridData();
    gridData.grabExcessHorizontalSpace = true;
    gridData.horizontalAlignment = GridData.FILL;
    gridData.horizontalSpan = 6;
    gridData.verticalIndent = 5;

    Composite composite = new Composite(section, SWT.NONE);
    partCompositeLayout(composite, 1);
    // Replaces the layout and layout data that partCompositeLayout just set, so only its white
    // background remains in effect.
    composite.setLayout(layout);
    composite.setLayoutData(gridData);
    section.setClient(composite);

    Link exportLink = new Link(composite, SWT.NONE);
    exportLink.setBackground(composite.getBackground());
    // Wrapping the whole text in an anchor makes all of it clickable and routes clicks to the
    // selection listener.
    exportLink.setText("<a>" + DialogMessages.exportLinkText + "</a>");
    exportLink.addSelectionListener(exportListener);

    GridData exportGD = new GridData();
    exportGD.horizontalSpan = 5;
    exportGD.verticalIndent = 10;

    Label exportLabel = new Label(composite, SWT.NONE);
    exportLabel.setText(DialogMessages.exportHint);
    exportLabel.setBackground(composite.getBackground());
    exportLabel.setLayoutData(exportGD);

    Label spaceLabel = new Label(composite, SWT.NONE);

    GridData openGD = new GridData();
    openGD.horizontalSpan = 6;
    openGD.horizontalIndent = 15;

    Label openLabel = new Label(composite, SWT.NONE);
    openLabel.setText(DialogMessages.openHint);
    openLabel.setBackground(composite.getBackground());
    openLabel.setLayoutData(openGD);

    layout = new GridLayout();
    layout.numColumns = 2;
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    layout.horizontalSpacing = 0;

    gridData = new GridData();
    gridData.grabExcessHorizontalSpace = true;
    gridData.horizontalAlignment = GridData.FILL;
    gridData.horizontalSpan = 6;
    gridData.horizontalIndent = 15;

    Composite openComposite = new Composite(composite, SWT.NONE);
    openComposite.setBackground(composite.getBackground());
    openComposite.setLayout(layout);
    openComposite.setLayoutData(gridData);

    Label label = new Label(openComposite, SWT.NONE);
    label.setText(DialogMessages.openLinkPrefix);
    label.setBackground(composite.getBackground());

    Link open = new Link(openComposite, SWT.NONE);
    open.setBackground(composite.getBackground());
    open.setText("<a>" + DialogMessages.openLinkText + "</a>");
    open.addSelectionListener(openListener);
  }

  /**
   * Rebuilds every row. The library's saved entries come first, in saved order and checked, using
   * their custom 16 pixel icon when it loads. Then each model active object class without an entry
   * is added unchecked, backed by a new AOCEntry. Icons from the previous rows are disposed first.
   * The nested loop compares every class against every saved entry.
   */
  private void loadEntries() {
    for (ListItem item : entries) {
      item.disposeIcon();
    }
    entries.clear();
    entryByItem.clear();
    itemByEntry.clear();

    for (OMAOCEntry entry : library.getAocEntries()) {
      ListItem item = new ListItem(entry.getActiveObjectClass().getName(), ListItem.ACTIVE_OBJECT_KIND, defaultIcon);
      item.checked = true;
      String icon16FileName = entry.getIcon16FileName();
      if (icon16FileName != null) {
        // Stored icon names are relative; makeAbsolutePath resolves them against the model,
        // matching the bare names that the browse listeners store.
        String iconPath = ActionUtilities.makeAbsolutePath(icon16FileName, library.getModel());
        try {
          Image image = new Image(contentComposite.getDisplay(), iconPath);
          // Any source size is drawn scaled onto a 16 by 16 image; for example, a 32 by 32 file is
          // halved. The original image is then disposed.
          Image resizedImage = new Image(contentComposite.getDisplay(), 16, 16);
          GC gc = new GC(resizedImage);
          gc.drawImage(image, 0, 0, image.getBounds().width, image.getBounds().height, 0, 0, 16, 16);
          gc.dispose();
          image.dispose();
          item.icon = resizedImage;
        } catch (SWTException swtException) {
          ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Active object class icon not found!! Replace with default icon.", swtException);
        }
      }
      entries.add(item);
      entryByItem.put(item, entry);
      itemByEntry.put(entry, item);
    }
    for (OMActiveObjectClass activeObjectClass : library.getModel().getActiveObjectClasses()) {
      boolean add = true;
      for (OMAOCEntry entry : library.getAocEntries()) {
        if (entry.getActiveObjectClass().equals(activeObjectClass)) {
          add = false;
          break;
        }
      }
      if (add) {
        AOCEntry entry = new AOCEntry(activeObjectClass);
        ListItem item = new ListItem(activeObjectClass.getName(), ListItem.ACTIVE_OBJECT_KIND, defaultIcon);
        entries.add(item);
        entryByItem.put(item, entry);
        itemByEntry.put(entry, item);
      }
    }
  }

  /**
   * With n = itemByEntry.size(), up is enabled for indexes 1 to n-1 and down for indexes below
   * n-1. Example with n = 3: index 0 enables only down, index 1 enables both, and index 2 enables
   * only up.
   */
  private void updateMoveButtons(int index) {
    moveUpButton.setEnabled(index > 0 && index < itemByEntry.size());
    moveDownButton.setEnabled(index < itemByEntry.size() - 1);
  }

  /**
   * A clear button is enabled only when the controls are enabled and its field holds a file name.
   * The move buttons are set to the same flag, so callers that need index-based move state call
   * updateMoveButtons afterwards.
   */
  private void setIconControlsEnabled(boolean enabled) {
    icon16Link.setEnabled(enabled);
    icon16Text.setEnabled(enabled);
    icon16BrowseButton.setEnabled(enabled);
    icon16ClearButton.setEnabled(icon16Text.getText().equals("") ? false : enabled);

    icon32Link.setEnabled(enabled);
    icon32Text.setEnabled(enabled);
    icon32BrowseButton.setEnabled(enabled);
    icon32ClearButton.setEnabled(icon32Text.getText().equals("") ? false : enabled);

    moveUpButton.setEnabled(enabled);
    moveDownButton.setEnabled(enabled);
  }

  /**
   * Walks the table items in displayed order and copies each checkbox into ListItem.checked, so
   * that later refreshes can restore it. The checked active object entries, in that order, become
   * the new value of "Library AOC entries". The command runs only when that list differs in
   * membership or order from the stored one, so clicks that change nothing add no command.
   */
  private void saveEntrySelection() {
    List<OMAOCEntry> entries = new ArrayList<>();
    List<OMJavaClass> javaClasses = new ArrayList<>();
    for (TableItem item : table.getItems()) {
      ListItem listItem = (ListItem) item.getData();
      listItem.checked = item.getChecked();
      if (item.getChecked()) {
        if (listItem.kind == ListItem.ACTIVE_OBJECT_KIND) {
          entries.add(entryByItem.get(listItem));
        } else {
          javaClasses.add(javaClassByItem.get(listItem));
        }
      }
    }
    if (!sameEntries(entries, (List<OMAOCEntry>) ModelUtilities.getPropertyValue(library, "Library AOC entries"))) {
      LibraryPropertyChangeCommand command = new LibraryPropertyChangeCommand(library, "Library AOC entries", entries);
      MireMexWorkspace.getCommandStack().execute(command);
    }
  }

  /**
   * Compares position by position with equals. The same entries in a different order count as
   * different; for example, [A, B] against [B, A] returns false. oldEntries must not be null.
   */
  private static boolean sameEntries(List<OMAOCEntry> newEntries, List<OMAOCEntry> oldEntries) {
    if (newEntries.size() != oldEntries.size()) {
      return false;
    } else {
      for (int i = 0; i < newEntries.size(); i++) {
        if (!newEntries.get(i).equals(oldEntries.get(i))) {
          return false;
        }
      }
      return true;
    }
  }

  /**
   * Commits a changed, valid name and updates the tab title. An invalid name is reverted to the
   * model value, and the modify listener then revalidates the restored text and resets the
   * decoration. The stored name must not be null, since equals is called on it.
   */
  private final FocusListener nameFocusListener = new FocusListener() {
    @Override
    public void focusLost(FocusEvent e) {
      String oldValue = (String) ModelUtilities.getPropertyValue(library, "Name");
      if (nameValid) {
        String newValue = nameText.getText();
        if (!oldValue.equals(newValue)) {
          LibraryPropertyChangeCommand command = new LibraryPropertyChangeCommand(library, "Name", newValue);
          MireMexWorkspace.getCommandStack().execute(command);
          setPartName(newValue);
        }
      } else {
        nameText.setText(oldValue);
      }
    }

    @Override
    public void focusGained(FocusEvent e) {
    }
  };

  /**
   * Integer.valueOf accepts an optional sign, as in "+2" or "-1". Empty text, text such as "1a"
   * and values outside the int range throw NumberFormatException, and the field is reset to the
   * stored value. The command runs only when the parsed value differs from the stored one.
   */
  private final FocusListener majorFocusListener = new FocusListener() {
    @Override
    public void focusLost(FocusEvent e) {
      Integer oldValue = (Integer) ModelUtilities.getPropertyValue(library, "Library version major");
      try {
        Integer convertedValue = Integer.valueOf(majorText.getText());
        if (!oldValue.equals(convertedValue)) {
          LibraryPropertyChangeCommand command = new LibraryPropertyChangeCommand(library, "Library version major",
              convertedValue);
          MireMexWorkspace.getCommandStack().execute(command);
        }
      } catch (NumberFormatException ex) {
        majorText.setText(String.valueOf(oldValue));
      }
    }

    @Override
    public void focusGained(FocusEvent e) {
    }
  };

  private final FocusListener minorFocusListener = new FocusListener() {
    @Override
    public void focusLost(FocusEvent e) {
      // Same parse, compare and revert steps as the major field, applied to the minor version.
      Integer oldValue = (Integer) ModelUtilities.getPropertyValue(library, "Library version minor");
      try {
        Integer convertedValue = Integer.valueOf(minorText.getText());  
        if (!oldValue.equals(convertedValue)) {
          LibraryPropertyChangeCommand command = new LibraryPropertyChangeCommand(library, "Library version minor",
              convertedValue);
          MireMexWorkspace.getCommandStack().execute(command);
        }
      } catch (NumberFormatException ex) {
        minorText.setText(String.valueOf(oldValue));
      }
    }

    @Override
    public void focusGained(FocusEvent e) {
    }
  };

  private final FocusListener buildFocusListener = new FocusListener() {
    @Override
    public void focusLost(FocusEvent e) {
      // Same parse, compare and revert steps as the major field, applied to the build number.
      Integer oldValue = (Integer) ModelUtilities.getPropertyValue(library, "Library version build");
      try {
        Integer convertedValue = Integer.valueOf(buildText.getText());
        if (!oldValue.equals(convertedValue)) {
          LibraryPropertyChangeCommand command = new LibraryPropertyChangeCommand(library, "Library version build",
              convertedValue);
          MireMexWorkspace.getCommandStack().execute(command);
        }
      } catch (NumberFormatException ex) {
        buildText.setText(String.valueOf(oldValue));
      }
    }

    @Override
    public void focusGained(FocusEvent e) {
    }
  };

  /**
   * Not validated, so any text, including empty text, is committed when it differs from the stored
   * provider.
   */
  private final FocusListener providerFocusListener = new FocusListener() {
    @Override
    public void focusLost(FocusEvent e) {
      String oldValue = (String) ModelUtilities.getPropertyValue(library, "Library provider");
      String newValue = providerText.getText();
      if (!oldValue.equals(newValue)) {
        LibraryPropertyChangeCommand command = new LibraryPropertyChangeCommand(library, "Library provider", newValue);
        MireMexWorkspace.getCommandStack().execute(command);
      }
    }

    @Override
    public void focusGained(FocusEvent e) {
    }
  };

  private final FocusListener descriptionFocusListener = new FocusListener() {
    @Override
    public void focusLost(FocusEvent e) {
      // Same plain compare-and-commit as the provider field; line breaks typed in the multi-line
      // field are kept in the value.
      String oldValue = (String) ModelUtilities.getPropertyValue(library, "Description");
      String newValue = descriptionText.getText();
      if (!oldValue.equals(newValue)) {
        LibraryPropertyChangeCommand command = new LibraryPropertyChangeCommand(library, "Description", newValue);
        MireMexWorkspace.getCommandStack().execute(command);
      }
    }

    @Override
    public void focusGained(FocusEvent e) {
    }
  };

  private final SelectionListener exportListener = new SelectionAdapter() {
    @Override
    public void widgetSelected(SelectionEvent e) {
      // Hands the bound library to the export action.
      ExportLibraryAction.export(library);
    }
  };

  private final SelectionListener openListener = new SelectionAdapter() {
    @Override
    public void widgetSelected(SelectionEvent e) {
      // The open action gets the tab folder's shell as its parent shell.
      OpenLibraryAction.open(tabFolder.getShell());
    }
  };

  /**
   * Fixed move-button width in pixels, also returned by getButtonSizeMode as the non-fill mode
   * value.
   */
  private final static int buttonWidth = 75;

  private final static String[] filterNames = { DialogMessages.imageFilesFilterName };
  /**
   * The two arrays are parallel: one filter name whose pattern lists three extensions separated by
   * semicolons, as FileDialog expects.
   */
  private final static String[] filterExtensions = { "*.jpg;*.png;*.gif" };

  /**
   * A cancelled dialog returns null, and nothing happens. Otherwise the file is copied into the
   * model folder under its own name, and only that bare name is stored through a resource
   * reference command wrapped in a library compound command.
   */
  private final SelectionListener browseIconListener = new SelectionAdapter() {
    @Override
    public void widgetSelected(SelectionEvent event) {
      FileDialog dialog = new FileDialog(tabFolder.getShell(), SWT.OPEN);
      dialog.setFilterNames(filterNames);
      dialog.setFilterExtensions(filterExtensions);
      String file = dialog.open();
      if (file != null) {
        File importedFile = new File(file);
        // The destination depends only on the file name, so files with the same name from
        // different folders map to the same copy.
        File copy = new File(model.getModelFolder() + File.separatorChar + importedFile.getName());
        FileUtils.copyResourceFile(copy, importedFile);
        iconFileText.setText(importedFile.getName());
        CompoundCommand command = new LibraryCompoundCommand(library);
        command.addCommand(new NewResourceReferenceCommand(library, "Library icon file name", importedFile.getName()));
        MireMexWorkspace.getCommandStack().execute(command);
        iconClearButton.setEnabled(true);
      }
    }
  };

  private final SelectionListener clearIconListener = new SelectionAdapter() {
    @Override
    public void widgetSelected(SelectionEvent event) {
      iconFileText.setText("");
      CompoundCommand command = new LibraryCompoundCommand(library);
      // The casts select the NewResourceReferenceCommand constructor that takes a Path, and the
      // null Path sets the library's icon reference to none.
      command.addCommand(new NewResourceReferenceCommand((OMAbstractModelElement) library, "Library icon file name", (Path) null));
      MireMexWorkspace.getCommandStack().execute(command);
      iconClearButton.setEnabled(false);
    }
  };

  /**
   * Same copy and store steps as the library icon, but applied to the selected row's entry under
   * "Icon 16". The row icon is replaced by the copied image as loaded; loadEntries scales it to 16
   * by 16 on the next reload.
   */
  private final SelectionListener browseIcon16Listener = new SelectionAdapter() {
    @Override
    public void widgetSelected(SelectionEvent event) {
      FileDialog dialog = new FileDialog(tabFolder.getShell(), SWT.OPEN);
      dialog.setFilterNames(filterNames);
      dialog.setFilterExtensions(filterExtensions);
      String file = dialog.open();
      if (file != null) {
        File importedFile = new File(file);
        String iconFileName = model.getModelFolder() + File.separatorChar + importedFile.getName();
        File copy = new File(iconFileName);
        FileUtils.copyResourceFile(copy, importedFile);

        Image image = new Image(event.display, iconFileName);

        // Reads the first selected table item, so a row must be selected; these buttons are
        // enabled only after an active object row is selected.
        TableItem tableItem = table.getSelection()[0];
        ListItem listItem = (ListItem) tableItem.getData();
        // Frees the row's previous custom icon before replacing it. The shared defaultIcon is left
        // alone.
        listItem.disposeIcon();
        listItem.icon = image;
        tableViewer.refresh();

        OMAOCEntry entry = entryByItem.get(listItem);
        icon16Text.setText(copy.getName());
        LibraryCompoundCommand command = new LibraryCompoundCommand(library);
        command.addCommand(new NewResourceReferenceCommand(entry, "Icon 16", copy.getName()));
        MireMexWorkspace.getCommandStack().execute(command);
        icon16ClearButton.setEnabled(true);
      }
    }
  };

  /**
   * Frees the row's custom icon, shows the shared defaultIcon again, and sets the entry's "Icon
   * 16" reference to a null Path.
   */
  private final SelectionListener clearIcon16Listener = new SelectionAdapter() {
    @Override
    public void widgetSelected(SelectionEvent event) {
      icon16Text.setText("");
      TableItem tableItem = table.getSelection()[0];
      ListItem listItem = (ListItem) tableItem.getData();
      listItem.disposeIcon();
      listItem.icon = defaultIcon;
      tableViewer.refresh();

      OMAOCEntry entry = entryByItem.get(listItem);
      LibraryCompoundCommand command = new LibraryCompoundCommand(library);
      command.addCommand(new NewResourceReferenceCommand((OMAbstractModelElement) entry, "Icon 16", (Path) null));
      MireMexWorkspace.getCommandStack().execute(command);
      icon16ClearButton.setEnabled(false);
    }
  };

  /**
   * The large icon is never drawn in the table, so clearing it changes only the text field, the
   * entry's "ICON 32" reference and the clear button.
   */
  private final SelectionListener clearIcon32Listener = new SelectionAdapter() {
    @Override
    public void widgetSelected(SelectionEvent event) {
      icon32Text.setText("");
      TableItem tableItem = table.getSelection()[0];
      ListItem listItem = (ListItem) tableItem.getData();
      OMAOCEntry entry = entryByItem.get(listItem);

      LibraryCompoundCommand command = new LibraryCompoundCommand(library);
      command.addCommand(new NewResourceReferenceCommand((OMAbstractModelElement) entry, "ICON 32", (Path) null));
      MireMexWorkspace.getCommandStack().execute(command);
      icon32ClearButton.setEnabled(false);
    }
  };

  /**
   * Same copy and store steps as the 16 pixel browse listener, but no row image is loaded, since
   * the table shows only 16 pixel icons.
   */
  private final SelectionListener browseIcon32Listener = new SelectionAdapter() {
    @Override
    public void widgetSelected(SelectionEvent event) {
      FileDialog dialog = new FileDialog(tabFolder.getShell(), SWT.OPEN);
      dialog.setFilterNames(filterNames);
      dialog.setFilterExtensions(filterExtensions);
      String file = dialog.open();
      if (file != null) {
        File importedFile = new File(file);
        String iconFileName = model.getModelFolder() + File.separatorChar + importedFile.getName();
        File copy = new File(iconFileName);
        FileUtils.copyResourceFile(copy, importedFile);

        TableItem tableItem = table.getSelection()[0];
        ListItem listItem = (ListItem) tableItem.getData();
        OMAOCEntry entry = entryByItem.get(listItem);
        icon32Text.setText(copy.getName());
        LibraryCompoundCommand command = new LibraryCompoundCommand(library);
        command.addCommand(new NewResourceReferenceCommand(entry, "ICON 32", copy.getName()));
        MireMexWorkspace.getCommandStack().execute(command);
        icon32ClearButton.setEnabled(true);
      }
    }
  };

  @Override
  public void setFocus() {
    // Each time the editor gets focus, all fields are reloaded from the model and the table rows
    // are rebuilt, which also disables the icon and move controls until a row is selected again.
    refreshFields();
  }

  /**
   * Order matters. The text fields are filled first, and setting nameText triggers validation.
   * loadEntries rebuilds the rows before setInput so the column width is measured from them, and
   * checks are applied only after the viewer has created the items. Finally the icon controls are
   * disabled because no row is selected. The library icon field shows only the final file-name
   * segment of the stored path.
   */
  private void refreshFields() {
    String name = (String) ModelUtilities.getPropertyValue(library, "Name");
    nameText.setText(name);
    setPartName(name);
    Integer major = (Integer) ModelUtilities.getPropertyValue(library, "Library version major");
    majorText.setText(String.valueOf(major));
    Integer minor = (Integer) ModelUtilities.getPropertyValue(library, "Library version minor");
    minorText.setText(String.valueOf(minor));
    Integer build = (Integer) ModelUtilities.getPropertyValue(library, "Library version build");
    buildText.setText(String.valueOf(build));
    String provider = (String) ModelUtilities.getPropertyValue(library, "Library provider");
    providerText.setText(provider);
    String description = (String) ModelUtilities.getPropertyValue(library, "Description");
    descriptionText.setText(description);
    String iconFileName = library.getIconFileName();

    if (iconFileName != null) {
      File iconFile = new File(iconFileName);
      iconFileText.setText(iconFile.getName());
    } else {
      iconFileText.setText("");
    }
    iconClearButton.setEnabled(!iconFileText.getText().equals(""));
    loadEntries();
    tableViewer.setInput(entries);
    for (TableItem item : table.getItems()) {
      item.setChecked(((ListItem) item.getData()).checked);
    }
    setIconControlsEnabled(false);
  }

  /**
   * Measures the text in the dialog font with a temporary GC on the default display. The result is
   * the text width, never below zero. The GC is disposed before returning.
   */
  public static int getLabelWidth(String text) {
    int maxLabelWidth = 0;
    GC gc = new GC(Display.getDefault());
    gc.setFont(JFaceResources.getDialogFont());
    Point size = gc.textExtent(text);
    if (size.x > maxLabelWidth) {
      maxLabelWidth = size.x;
    }
    gc.dispose();
    return maxLabelWidth;
  }

  /**
   * Creates a throwaway shell to measure an empty string in the label's font, adds one pixel, and
   * returns at least 16. Example: a 15 pixel font height gives 16, and a 20 pixel height gives 21.
   */
  public static int getHeight(CLabel label) {
    Shell shell = new Shell();
    GC gc = new GC(shell);
    gc.setFont(label.getFont());
    Point pt = gc.textExtent("");
    pt.y++;
    int height = Math.max(pt.y, 16);
    gc.dispose();
    shell.dispose();
    return height;
  }

  @Override
  public void dispose() {
    for (ListItem item : entries) {
      item.disposeIcon();
    }
    ModelUtilities.removePropertyChangeListener(model, modelListener);
    MireMexWorkspace.getWorkspace().removeTransactionListener(transactionListener);
    super.dispose();
  }
  
  /**
   * Finds the row by scanning itemByEntry for the class, then removes it from all three
   * structures. A class without a row changes nothing. Callers refresh the viewer and restore the
   * checks themselves.
   */
  private void removeEntry(OMActiveObjectClass aoc) {
    ListItem itemToRemove = null;
    for (OMAOCEntry entry : itemByEntry.keySet()) {
      if (entry.getActiveObjectClass().equals(aoc)) {
        itemToRemove = itemByEntry.get(entry);
        break;
      }
    }
    if (itemToRemove != null) {
      entries.remove(itemToRemove);
      OMAOCEntry aocEntry = entryByItem.get(itemToRemove);
      entryByItem.remove(itemToRemove);
      itemByEntry.remove(aocEntry);
    }
  }
  
  /**
   * Appends an unchecked row with the default icon, backed by a new AOCEntry. Callers sort
   * afterwards; since the sort is stable and compares only kind, the new row stays after the
   * existing active object rows.
   */
  private void addEntry(OMActiveObjectClass aoc) {
    ListItem item = new ListItem(aoc.getName(), ListItem.ACTIVE_OBJECT_KIND, defaultIcon);
    AOCEntry entry = new AOCEntry(aoc);
    entries.add(item);
    entryByItem.put(item, entry);
    itemByEntry.put(entry, item);
  }

  /**
   * Dispatches on the event's source and property name. Model "Child added" and "Child removed"
   * events add or drop rows for active object classes. "Name" events update the name field for
   * this library or relabel a class's row. "Exclude From Build" events remove or re-add a class's
   * row.
   */
  private void handleModelChange(PropertyChangeEvent event) {
    Object source = event.getSource();
    String propertyName = event.getPropertyName();
    if (source instanceof OMModel) {
      if (propertyName.equals("Child added")) {
        if (event.getNewValue() instanceof OMActiveObjectClass) {
          OMActiveObjectClass aoc = (OMActiveObjectClass) event.getNewValue();
          addEntry(aoc);
        }
        // Sorting and refreshing also run when the added child is not an active object class.
        Collections.sort(entries);
        tableViewer.refresh();
      }
      if (propertyName.equals("Child removed")) {
        if (event.getOldValue() instanceof OMActiveObjectClass) {
          OMActiveObjectClass aoc = (OMActiveObjectClass) event.getOldValue();
          removeEntry(aoc);
        }
        tableViewer.refresh();
        // Removing a row shifts the remaining rows onto different TableItems, so the stored checks
        // are copied back.
        for (TableItem tableItem : table.getItems()) {
          tableItem.setChecked(((ListItem) tableItem.getData()).checked);
        }
      }
    } else if ("Name".equals(propertyName)) {
      // Renames of other library instances are ignored. Setting the text here triggers the name
      // validation listener.
      if (source instanceof OMLibrary && source.equals(library)) {
        nameText.setText((String) event.getNewValue());
      }
      else if (source instanceof OMActiveObjectClass) {
        ListItem itemToChange = null;
        OMActiveObjectClass aoc = (OMActiveObjectClass) source;
        for (OMAOCEntry entry : itemByEntry.keySet()) {
          if (entry.getActiveObjectClass().equals(aoc)) {
            itemToChange = itemByEntry.get(entry);
            break;
          }
        }
        if (itemToChange != null) {
          itemToChange.label = aoc.getName();
          tableViewer.refresh();
        }
      }
    } else if ("Exclude From Build".equals(propertyName)) {
      // Excluding a class removes its row and then saves the selection, so a checked entry also
      // leaves the library's stored entries. Including a class again adds it as an unchecked row,
      // which changes nothing in the library until it is checked.
      if (source instanceof OMActiveObjectClass) {
        OMActiveObjectClass aoc = (OMActiveObjectClass) source;
        if (aoc.isExcludeFromBuild()) {
          removeEntry(aoc);
          tableViewer.refresh();
          for (TableItem tableItem : table.getItems()) {
            tableItem.setChecked(((ListItem) tableItem.getData()).checked);
          }
          saveEntrySelection();
        }
        else {
          addEntry(aoc);
          Collections.sort(entries);
          tableViewer.refresh();
        }
      }
    }
  }
}
