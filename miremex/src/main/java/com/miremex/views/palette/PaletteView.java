/*
 * Runs an Eclipse view that shows palette pages as stacked sections in a vertically scrolled
 * container, with a navigation pane of page buttons on the left, a popup shell listing the same
 * pages, and a search bar kept hidden by a zero height hint. The pages list and the graphicsPages
 * map hold the same pages in the same order, and createContents turns them into one Page plus one
 * navigation and popup entry each. setActivePage sets each section's grid heights so that only the
 * active page expands unless compact mode is on, and then scrolls the navigation pane. Search mode
 * turns on compact mode and clears the active page, and leaving it restores the remembered page.
 * The resize listener recomputes scroller sizes and then reapplies the active page.
 */
package com.miremex.views.palette;

import com.miremex.components.palletecomposites.IGraphicsItem;
import com.miremex.components.palletecomposites.IGraphicsPage;
import com.miremex.components.palletecomposites.IGraphicsView;
import com.miremex.components.palletecomposites.PaletteConstants;
import com.miremex.components.palletecomposites.PaletteUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.internal.util.ModelRemovalSupport;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.PaletteMessages;
import com.miremex.views.palette.model.PaletteItem;
import com.miremex.views.palette.model.PalettePage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class PaletteView extends ViewPart
  implements IGraphicsView
{
  /**
   * Shared preference store; createPartControl reads the compact-mode key from it once.
   */
  protected static final IPreferenceStore PREFERENCES = MireMexPreferences.getPreferenceStore();
  
  /**
   * Page order here sets the order of sections and buttons; it also gives the button index used
   * for navigation scrolling and the first-page fallback.
   */
  protected List<PalettePage> pages = new ArrayList();
  
  /**
   * A LinkedHashMap keeps the insertion order of createContents, which matches the pages order, so
   * search and closeSearch visit pages in display order.
   */
  protected Map<PalettePage, Page> graphicsPages = new LinkedHashMap();
  
  /**
   * When true, setActivePage gives every section its natural height (heightHint -1) and none grabs
   * spare space; when false, only the active page is shown and stretched.
   */
  private boolean compactMode = false;
  
  /**
   * Null while search mode is on, so no section gets the active-only layout.
   */
  private PalettePage activePage = null;
  
  protected PaletteItem selectedItem = null;
  
  private PaletteItem activatedItem = null;
  
  private PalettePage hoveredPage = null;
  
  /**
   * Hooked on the page container by createPartControl, and on any other control passed to
   * hookKeyListener. A printable key replaces the search text with that one character, which fires
   * the search modify listener and so enters search mode.
   */
  private KeyListener keyListener = new KeyListener()
  {
    public void keyPressed(KeyEvent e)
    {
      // Characters at or below space (control keys and space itself) leave the text alone, but the
      // caret is still moved to index 1.
      if (e.character > ' ') {
        PaletteView.this.searchText.setText(Character.toString(e.character));
      }
      PaletteView.this.searchText.setSelection(1);
    }
    
    public void keyReleased(KeyEvent e) {}
  };
  private Listener resizeListener;
  private Action searchAction;
  private Composite searchBar;
  private Text searchText;
  private Composite pageContainer;
  private ScrolledComposite pageScroller;
  private NavigationPane navigationPane;
  private PopupShell popupShell;
  /**
   * Registered in init and removed in dispose. It reacts only to a "Child removed" event whose
   * source is a WorkspaceContext and whose old value is an OMModel.
   */
  private final PropertyChangeListener contextListener = new PropertyChangeListener()
  {
    public void propertyChange(PropertyChangeEvent evt)
    {
      if ((evt.getPropertyName().equals("Child removed")) && 
        ((evt.getOldValue() instanceof OMModel)) && 
        ((evt.getSource() instanceof WorkspaceContext))) {
        ModelRemovalSupport.onModelRemoved();
      }
    }
  };
  
  boolean isCollapsed()
  {
    return this.collapsed;
  }
  
  /**
   * Set by the move and resize listener in createPartControl.
   */
  boolean collapsed = false;
  
  private PalettePage pageBeforeSearch;
  
  /**
   * The parent is laid out only when the value actually changes, and before the field is assigned,
   * so code that reads isCollapsed during that layout still sees the previous value.
   */
  private void setCollapsed(boolean collapsed)
  {
    if (collapsed != this.collapsed) {
      this.pageScroller.getParent().layout();
    }
    this.collapsed = collapsed;
  }
  
  public PaletteView()
  {
    this.pageBeforeSearch = null;
  }
  
  public void hookKeyListener(Control control) {
    control.addKeyListener(this.keyListener);
  }
  
  Composite getPageContainer()
  {
    return this.pageContainer;
  }
  
  public PopupShell getPopupShell() {
    return this.popupShell;
  }
  
  /**
   * Walks three parents up: page container, then scroller, then the two-column container, then the
   * root composite that createPartControl received.
   */
  Composite getOuterContainer() {
    return this.pageContainer.getParent().getParent().getParent();
  }
  
  public PaletteItem getSelectedItem()
  {
    return this.selectedItem;
  }
  
  public PaletteItem getActivatedItem()
  {
    return this.activatedItem;
  }
  
  /**
   * Clears the activated item, repaints the whole page container, and for a non-null item scrolls
   * the active page's inner ScrolledComposite until the item is visible. The search expects this
   * nesting: page composite (data is the PalettePage), then child composites, then a
   * ScrolledComposite, then its content, then item controls whose data is the PaletteItem. The
   * mouse event is not read. A non-PaletteItem argument throws ClassCastException.
   */
  public void setSelectedItem(IGraphicsItem item, MouseEvent e)
  {
    this.selectedItem = ((PaletteItem)item);
    setActivatedItem(null);
    Rectangle clientArea = getPageContainer().getClientArea();
    // The true argument also repaints the children, so the old highlight disappears.
    getPageContainer().redraw(clientArea.x, clientArea.y, clientArea.width, clientArea.height, true);
    // Null only clears the selection; no scrolling is done.
    if (item == null) {
      return;
    }
    Composite comp; for (Control control : getPageContainer().getChildren()) {
      if (((control instanceof Composite)) && 
        (control.getData() != null) && ((control.getData() instanceof PalettePage)) && 
        (control.getData().equals(getActivePage())))
      {
        comp = (Composite)control;
        for (Control c : comp.getChildren()) {
          if ((c instanceof Composite)) {
            Composite composite = (Composite)c;
            for (Control c1 : composite.getChildren()) {
              if ((c1 instanceof ScrolledComposite)) {
                ScrolledComposite scrolledComposite = (ScrolledComposite)c1;
                for (Control c2 : ((Composite)scrolledComposite.getContent()).getChildren()) {
                  if ((c2.getData() instanceof PaletteItem)) {
                    PaletteItem item1 = (PaletteItem)c2.getData();
                    // Identity comparison: an equal but distinct item object is not matched.
                    if (item1 == item)
                    {
                      // The item and the scroller are both mapped to display coordinates so they
                      // can be compared even though they have different parents.
                      Point itemLoc = ((Composite)scrolledComposite.getContent()).toDisplay(c2.getLocation());
                      Point itemSize = c2.getSize();
                      Point loc = scrolledComposite.getParent().toDisplay(scrolledComposite.getLocation());
                      Point size = scrolledComposite.getSize();
                      Point offset = scrolledComposite.getOrigin();
                      // When the item is above the view, the origin moves up by the gap. Example:
                      // loc.y 100, itemLoc.y 80 and offset.y 40 give a new origin of 20.
                      if (itemLoc.y < loc.y) {
                        scrolledComposite.setOrigin(offset.x, offset.y + itemLoc.y - loc.y);
                      } else if (itemLoc.y + itemSize.y > loc.y + size.y) {
                        scrolledComposite.setOrigin(offset.x, offset.y + itemLoc.y + itemSize.y - loc.y - size.y);
                      }
                      // Stops at the first match, so only that match's scroller is adjusted.
                      return;
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Search mode forces compact mode on so that matches from every page show at once. Leaving it
   * sets compact mode to false, whatever the preference said. A heightHint of -1 shows the search
   * bar at its computed height, and 0 hides it.
   */
  private void setSearchMode(boolean enable) {
    this.searchAction.setChecked(enable);
    ((GridData)this.searchBar.getLayoutData()).heightHint = (enable ? -1 : 0);
    
    setCompactMode(enable);
    if (enable) {
      // The active page is remembered only on the first enable, because the active page is null
      // while searching and a second enable would otherwise overwrite it.
      if (this.pageBeforeSearch == null) {
        this.pageBeforeSearch = this.activePage;
      }
      setActivePage(null, true);
    } else {
      if (this.pageBeforeSearch == null) {
        // With no remembered page it falls back to the first page; if the pages list is empty,
        // next() throws NoSuchElementException.
        this.pageBeforeSearch = this.pages.iterator().next();
      }
      setActivePage(this.pageBeforeSearch, true);
      this.pageBeforeSearch = null;
    }
    if (enable) {
      this.searchText.setFocus();
    }
    if (!enable) {
      // Clearing the text fires the modify listener, which passes the empty text to every page's
      // search without re-entering search mode.
      this.searchText.setText("");
    }
    this.searchBar.getParent().layout();
    setMinSize();
  }
  
  /**
   * Calls the resize listener directly with a null event, which it never reads. It only works
   * after createPartControl has assigned the listener.
   */
  public void setMinSize() {
    this.resizeListener.handleEvent(null);
  }
  
  /**
   * Does nothing unless the search toggle is checked. Otherwise it hides the bar, leaves search
   * mode (which restores the remembered page), reapplies that page's layout, and tells every Page
   * to close its search.
   */
  protected void closeSearch() {
    if (!this.searchAction.isChecked()) {
      return;
    }
    this.searchText.setText("");
    ((GridData)this.searchBar.getLayoutData()).heightHint = 0;
    this.searchBar.getParent().layout();
    
    setSearchMode(false);
    // setSearchMode(false) has already restored activePage, so this reapplies the layout for that
    // page.
    setActivePage(this.activePage, true);
    for (Page page : this.graphicsPages.values()) {
      page.closeSearch();
    }
    getPageContainer().getParent().layout();
    setMinSize();
  }
  
  public void init(IViewSite site) throws PartInitException
  {
    super.init(site);
    
    // Paired with the removal in dispose; without it the listener would stay on the global context
    // after the view is closed.
    MireMexWorkspace.getGlobalContext().addPropertyChangeListener(this.contextListener);
  }
  
  public void dispose()
  {
    super.dispose();
    
    MireMexWorkspace.getGlobalContext().removePropertyChangeListener(this.contextListener);
  }
  
  /**
   * Builds the widgets in this order: the hidden search bar as the first row, then a two-column
   * container holding the navigation canvas and the page scroller, with the page container as the
   * scroller's content. The navigation pane and the popup shell must exist before createContents
   * registers pages with them, and resizeListener must be assigned before anything calls
   * setMinSize.
   */
  public void createPartControl(Composite parent) {
    this.searchAction = new Action(null, 2)
    {
      public void run() {
        // The action's checked state is the search-mode flag: toggling the toolbar button passes
        // the new state straight to setSearchMode.
        PaletteView.this.setSearchMode(PaletteView.this.searchAction.isChecked());
      }
    };
    this.searchAction.setImageDescriptor(PaletteConstants.SEARCH_IMAGE);
    this.searchAction.setToolTipText(PaletteMessages.searchToolTip);
    
    // Starting value only; entering or leaving search mode overwrites it.
    setCompactMode(PREFERENCES.getBoolean("MireMex.PaletteCompactMode"));
    
    GridLayout layout = new GridLayout(1, false);
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 0;
    layout.marginTop = 0;
    
    parent.setLayout(layout);
    parent.setBackground(PaletteConstants.COLOR_WHITE);
    
    parent.addDisposeListener(new DisposeListener()
    {
      public void widgetDisposed(DisposeEvent e) {
        // The popup is a separate shell, so it is closed explicitly when the view's composite is
        // disposed.
        if ((PaletteView.this.popupShell.getShell() != null) && (!PaletteView.this.popupShell.getShell().isDisposed())) {
          PaletteView.this.popupShell.getShell().close();
        }
      }
    });
    // Collapsed when the shell leaves little room beside the view or the view sits nearer the right edge
    Listener layoutListener = new Listener()
    {
      public void handleEvent(Event event) {
        Composite c = PaletteView.this.getOuterContainer();
        Shell s = c.getShell();
        Point p = c.getDisplay().map(c.getParent(), s, c.getLocation());
        int totalX = s.getSize().x;
        int compLeft = p.x;
        int parentX = c.getParent().getSize().x;
        // Space to the right of the view. Example: shell 1000, left edge 650, width 300 gives
        // compRight 50, which is less than 650, so the view is collapsed. A width of 960 or more
        // in that shell collapses it through the first test.
        int compRight = totalX - compLeft - parentX;
        if (totalX - parentX < 50)
        {
          PaletteView.this.setCollapsed(true);
        } else
          PaletteView.this.setCollapsed(compRight < compLeft);
      }
    };
    // A move or a resize can change which side the view sits on.
    parent.getParent().addListener(SWT.Move, layoutListener);
    parent.getParent().addListener(SWT.Resize, layoutListener);
    
    this.searchBar = new Composite(parent, SWT.NONE);
    GridData data = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
    data.horizontalAlignment = SWT.FILL;
    // Zero height keeps the bar invisible until search mode sets the hint to -1.
    data.heightHint = 0;
    this.searchBar.setLayoutData(data);
    this.searchBar.setBackground(PaletteConstants.SEARCH_BACKGROUND_COLOR);
    // Three columns: the label, the stretching text field, and the close icon.
    GridLayout g = new GridLayout(3, false);
    g.marginHeight = 8;
    g.marginWidth = 5;
    g.horizontalSpacing = 8;
    g.verticalSpacing = 2;
    this.searchBar.setLayout(g);
    
    Label l = new Label(this.searchBar, SWT.TRANSPARENT);
    GridData data3 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
    data3.horizontalIndent = 4;
    l.setLayoutData(data3);
    l.setText(PaletteMessages.searchLabel);
    l.setBackground(PaletteConstants.SEARCH_BACKGROUND_COLOR);
    
    this.searchText = new Text(this.searchBar, SWT.NONE);
    GridData textData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
    textData.horizontalAlignment = SWT.FILL;
    this.searchText.setLayoutData(textData);
    this.searchText.addKeyListener(new KeyListener()
    {
      public void keyReleased(KeyEvent e) {}
      
      public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.ESC) {
          PaletteView.this.closeSearch();
        }
      }
      
    });
    // Any non-blank text turns search mode on. Every change, blank or not, is then passed to each
    // Page, followed by a relayout and a size recompute.
    this.searchText.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e) {
        String text = PaletteView.this.searchText.getText();
        boolean textEmpty = (text == null) || (text.trim().length() == 0);
        if ((!textEmpty) && (!PaletteView.this.searchAction.isChecked())) {
          PaletteView.this.setSearchMode(true);
        }
        for (Page page : PaletteView.this.graphicsPages.values()) {
          page.search(text);
        }
        PaletteView.this.getPageContainer().getParent().layout();
        PaletteView.this.setMinSize();
      }
    });
    l = new Label(this.searchBar, 1082130432);
    l.setImage(PaletteConstants.CLOSE_IMAGE);
    l.setBackground(PaletteConstants.SEARCH_BACKGROUND_COLOR);
    l.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
    // Acts on mouse up, like the Escape key in the text field.
    l.addMouseListener(new MouseListener()
    {
      public void mouseUp(MouseEvent e) {
        PaletteView.this.closeSearch();
      }
      
      public void mouseDown(MouseEvent e) {}
      
      public void mouseDoubleClick(MouseEvent e) {}
    });
    Composite container = new Composite(parent, SWT.NONE);
    container.setBackground(PaletteConstants.COLOR_WHITE);
    GridData data2 = new GridData();
    data2.grabExcessVerticalSpace = true;
    data2.grabExcessHorizontalSpace = true;
    data2.horizontalAlignment = SWT.FILL;
    data2.verticalAlignment = SWT.FILL;
    
    container.setLayoutData(data2);
    
    // Two columns: the navigation canvas on the left and the page scroller on the right.
    layout = new GridLayout();
    layout.numColumns = 2;
    layout.verticalSpacing = 0;
    layout.horizontalSpacing = 2;
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    layout.marginTop = 0;
    container.setLayout(layout);
    Composite bar = new Canvas(container, SWT.NONE);
    bar.setBackground(PaletteConstants.COLOR_WHITE);
    data2 = new GridData();
    data2.horizontalAlignment = SWT.FILL;
    data2.verticalAlignment = SWT.FILL;
    data2.grabExcessVerticalSpace = true;
    bar.setLayoutData(data2);
    layout = new GridLayout();
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 0;
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    layout.marginTop = 0;
    layout.marginRight = 0;
    layout.marginLeft = 0;
    bar.setLayout(layout);
    this.navigationPane = new NavigationPane(bar, this);
    this.popupShell = new PopupShell(this);
    this.popupShell.createShell();
    // Takes two rows and grabs all spare space, so the scroller fills the container beside the
    // navigation bar.
    this.pageScroller = new ScrolledComposite(container, SWT.V_SCROLL);
    
    data2 = new GridData();
    data2.horizontalAlignment = SWT.FILL;
    data2.verticalAlignment = SWT.FILL;
    data2.grabExcessHorizontalSpace = true;
    data2.verticalSpan = 2;
    data2.grabExcessVerticalSpace = true;
    data2.horizontalIndent = 0;
    data2.verticalIndent = 0;
    
    this.pageScroller.setLayoutData(data2);
    
    this.pageContainer = new Composite(this.pageScroller, SWT.NONE);
    this.pageScroller.setContent(this.pageContainer);
    this.pageScroller.setExpandHorizontal(true);
    this.pageScroller.setExpandVertical(true);
    // Each arrow step scrolls 24 pixels.
    this.pageScroller.getVerticalBar().setIncrement(24);
    // In compact mode the content is sized to its computed height at the scroller's width, so the
    // outer scroller moves through all the sections, and a page step equals one client-area
    // height. Otherwise the minimum size is exactly the client area, so there is no outer
    // scrolling and each page's own scroller handles overflow. Clearing and then setting the
    // active page afterwards recomputes every section's heights for the new size.
    this.resizeListener = new Listener()
    {
      public void handleEvent(Event e) {
        PaletteView.this.popupShell.hideShell();
        Rectangle rect = PaletteView.this.pageScroller.getClientArea();
        Point s = PaletteView.this.pageContainer.computeSize(rect.width, -1);
        if (PaletteView.this.isCompactMode()) {
          PaletteView.this.pageContainer.setSize(s);
          PaletteView.this.pageScroller.setMinSize(s);
          if (PaletteView.this.pageScroller.getVerticalBar() != null) {
            PaletteView.this.pageScroller.getVerticalBar().setPageIncrement(PaletteView.this.pageScroller.getClientArea().height);
          }
        } else {
          PaletteView.this.pageScroller.setMinSize(new Point(rect.width, rect.height));
        }
        PalettePage activePage = PaletteView.this.activePage;
        // Manual is true, so the active page's scroller also takes focus on every resize.
        PaletteView.this.setActivePage(null, true);
        PaletteView.this.setActivePage(activePage, true);
      }
    };
    this.pageScroller.addListener(SWT.Resize, this.resizeListener);
    this.pageContainer.setBackground(PaletteConstants.COLOR_WHITE);
    layout = new GridLayout();
    layout.marginHeight = 2;
    layout.marginWidth = 2;
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 0;
    layout.numColumns = 1;
    this.pageContainer.setLayout(layout);
    // Relies on the navigation pane and popup shell created above.
    createContents();
    this.pageContainer.layout(true);
    this.pageContainer.redraw();
    
    hookKeyListener(this.pageContainer);
    PlatformUI.getWorkbench().getHelpSystem().setHelp(this.pageContainer, 
    
      "com.miremex.core.PaletteView");
  }
  
  public PalettePage getActivePage()
  {
    return this.activePage;
  }
  
  /**
   * For each child of the page container tagged with a PalettePage, it sets the section's
   * visibility and stretch from compact mode and the active page, resets its header, and sizes its
   * inner scroller. Child 0 must be the header and child 1 a composite whose child 0 is the
   * ScrolledComposite. It then repaints the navigation and popup buttons and scrolls the
   * navigation pane toward the active button.
   */
  public void setActivePage(IGraphicsPage p, boolean manual)
  {
    this.activePage = ((PalettePage)p);
    Control[] children; int j = (children = this.pageContainer.getChildren()).length; for (int i = 0; i < j; i++) { Control c = children[i];
      Object data = c.getData();
      if ((data != null) && ((data instanceof PalettePage)))
      {
        PalettePage page = (PalettePage)data;
        GridData data2 = (GridData)c.getLayoutData();
        data2.grabExcessVerticalSpace = ((!isCompactMode()) && (getActivePage() == data));
        data2.heightHint = ((isCompactMode()) || (getActivePage() == data) ? -1 : 0);
        
        c = ((Composite)c).getChildren()[0];
        // Each header's data is reset to STATE_DEFAULT and the header is repainted.
        c.setData(PaletteConstants.STATE_DEFAULT);
        c.redraw();
        Composite int2 = (Composite)c.getParent().getChildren()[1];
        ScrolledComposite scrolledComposite = (ScrolledComposite)int2.getChildren()[0];
        GridData gridData = (GridData)scrolledComposite.getLayoutData();
        Point s = getOuterContainer().computeSize(-1, -1);
        // In non-compact mode the active page's scroller gets the outer container's preferred
        // height as its hint; every other scroller uses its natural height.
        gridData.heightHint = ((!isCompactMode()) && (getActivePage() == data) ? s.y : -1);
        // Focus moves only when the change is manual, and only for the page that was passed in.
        if ((page == p) && (manual))
          scrolledComposite.forceFocus();
        GridData int2Gd = (GridData)int2.getLayoutData();
        int2Gd.heightHint = ((isCompactMode()) || (getActivePage() == data) ? -1 : 0);
      } }
    for (Control c : this.navigationPane.getComposite().getChildren()) {
      c.redraw();
    }
    for (Control c : this.popupShell.getShelCompositel().getChildren()) {
      c.redraw();
    }
    
    // Index of p in the pages list; it stays 0 when p is null or not found, so the first button's
    // position is used.
    int i = 0;
    for (int k = 0; k < this.pages.size(); k++) {
      PalettePage page = this.pages.get(k);
      if (page == p) {
        i = k;
        break;
      }
    }
    GridLayout layout = (GridLayout)this.navigationPane.getComposite().getLayout();
    Point size = this.navigationPane.getComposite().getSize();
    // pos is the bottom edge of button i inside the navigation pane.
    int pos = (i + 1) * PaletteConstants.PAGE_BUTTON_SIZE;
    int max = pos + layout.marginTop;
    // Scrolls when the bottom edge lies below the pane's visible height (a height of 0 is skipped)
    // or when it is not positive. Example: button size B, 5 buttons visible, 10 pages, i = 7 gives
    // r = ceil(8*5/10) = 4, so it scrolls by 4B - 8B - marginTop.
    if ((max <= 0) || ((max > size.y) && (size.y != 0))) {
      int r = (int)Math.ceil((i + 1) * (size.y / PaletteConstants.PAGE_BUTTON_SIZE) * 1.0D / this.pages.size());
      this.navigationPane.scrollDown(r * PaletteConstants.PAGE_BUTTON_SIZE - pos - layout.marginTop);
    }
    this.pageContainer.layout(true);
    this.pageContainer.redraw();
  }
  
  public void createContents()
  {
    // Page names are measured with the dialog font; the popup width becomes the widest name plus
    // 16 plus 35, and the GC is disposed afterwards.
    GC gc = new GC(Display.getCurrent());
    gc.setFont(PaletteConstants.DIALOG_FONT);
    
    int width = 0;
    for (PalettePage page : this.pages) {
      // One Page per PalettePage. Entries for the same page replace earlier map entries, and the
      // navigation and popup entries are added in list order.
      Page graphicsPage = new Page(this, page);
      this.graphicsPages.put(page, graphicsPage);
      width = Math.max(width, gc.textExtent(page.getPageName()).x);
      this.navigationPane.addPage(page);
      this.popupShell.addPage(page);
    }
    this.popupShell.setWidth(width + 16 + 35);
    gc.dispose();
    
    // Added after all the page buttons, so it always comes last in the pane.
    this.navigationPane.createBottomFiller();
  }
  
  public Composite getNavigationPane() {
    return this.navigationPane.getComposite();
  }
  
  /**
   * Paints a page header. The base is a GRAY1-to-GRAY2 gradient. The active page is painted over
   * in white with top and bottom lines. Any other page gets a white fill when state bit 0x100 is
   * set, then a right edge line shaded by two fainter lines (alpha 20 and 55), and a top line.
   */
  void paintPageTab(PalettePage page, PaintEvent e, Point size, int state)
  {
    // The one-pixel reduction keeps the right and bottom lines inside the control.
    int width = size.x - 1;
    int height = size.y - 1;
    Pattern p = new Pattern(e.gc.getDevice(), 0.0F, 0.0F, width, height, PaletteUtilities.GRAY1, PaletteUtilities.GRAY2);
    e.gc.setBackgroundPattern(p);
    e.gc.fillRectangle(0, 0, width, height);
    p.dispose();
    if (page == getActivePage()) {
      e.gc.setBackground(PaletteConstants.COLOR_WHITE);
      e.gc.fillRectangle(0, 0, width + 1, height + 1);
      e.gc.setForeground(PaletteUtilities.LINE_COLOR);
      e.gc.drawLine(0, 0, width, 0);
      e.gc.drawLine(0, height + 1, width, height + 1);
    } else {
      if ((state & 0x100) > 0) {
        e.gc.setBackground(ColorConstants.white);
        e.gc.fillRoundRectangle(0, 0, width, height + 1, 1, 1);
      }
      e.gc.setForeground(PaletteUtilities.LINE_COLOR);
      e.gc.drawLine(width, 0, width, height);
      e.gc.setAlpha(20);
      e.gc.drawLine(width - 2, 0, width - 2, height);
      e.gc.setAlpha(55);
      e.gc.drawLine(width - 1, 0, width - 1, height);
      e.gc.setAlpha(255);
      e.gc.drawLine(0, 0, width, 0);
    }
    // The widget foreground is left set for whatever the caller draws next.
    e.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
  }
  
  /**
   * Gives focus to the active page's inner scroller, using the same nesting as setActivePage.
   * Nothing happens before createPartControl, while pageContainer is still null, or when no page
   * is active.
   */
  public void setFocus() {
    if (this.pageContainer != null) {
      for (Control control : this.pageContainer.getChildren()) {
        Object data = control.getData();
        if ((data != null) && ((data instanceof PalettePage)))
        {
          PalettePage page = (PalettePage)data;
          if (page == getActivePage())
          {
            Composite int0 = (Composite)control;
            Composite int1 = (Composite)int0.getChildren()[1];
            ScrolledComposite scrolledComposite = (ScrolledComposite)int1.getChildren()[0];
            scrolledComposite.forceFocus();
          }
        }
      }
    }
  }
  
  public void addToFavorite(IGraphicsItem ga, boolean ask) {}
  
  public void removeFromFavorite(IGraphicsItem ga) {}
  
  /**
   * Replaces the page list and clears the map. Once the UI exists, it disposes all page,
   * navigation and popup controls and rebuilds them; before that only the list changes, and
   * createPartControl builds from it later. Only with keepSearch does setMinSize run, which also
   * reapplies the active page.
   */
  protected void setPages(Collection<PalettePage> pages, boolean keepSearch)
  {
    this.pages.clear();
    this.pages.addAll(pages);
    this.graphicsPages.clear();
    if (getPageContainer() != null) {
      Utilities.dispose(getPageContainer().getChildren());
      Utilities.dispose(this.navigationPane.getComposite().getChildren());
      Utilities.dispose(this.popupShell.getShelCompositel().getChildren());
      
      createContents();
      if (keepSearch) {
        setMinSize();
      }
      this.pageContainer.layout(true);
      this.pageContainer.redraw();
      this.navigationPane.getComposite().layout(true);
      this.navigationPane.getComposite().redraw();
    }
  }
  
  /**
   * Does nothing for a page not in the list. The setActivePage call runs over containers that have
   * already been emptied; setMinSize after createContents then reapplies it to the rebuilt
   * widgets.
   */
  protected void removePage(PalettePage page) {
    if (!this.pages.contains(page)) {
      return;
    }
    
    Utilities.dispose(getPageContainer().getChildren());
    Utilities.dispose(this.navigationPane.getComposite().getChildren());
    Utilities.dispose(this.popupShell.getShelCompositel().getChildren());
    
    this.pages.remove(page);
    this.graphicsPages.remove(page);
    if (page == getActivePage())
      setActivePage(this.pages.size() == 0 ? null : (IGraphicsPage)this.pages.get(0), true);
    createContents();
    setMinSize();
    
    this.pageContainer.layout(true);
    this.pageContainer.redraw();
    this.navigationPane.getComposite().layout(true);
    this.navigationPane.getComposite().redraw();
  }
  
  public Collection<PalettePage> getPages() {
    // Read-only view of the list, so callers see later changes but cannot make them.
    return Collections.unmodifiableCollection(this.pages);
  }
  
  /**
   * Rebuilds every page, navigation and popup control from the current list without changing which
   * pages exist, then restores focus to the active page's scroller.
   */
  public void recreateContents() {
    for (Control c : getPageContainer().getChildren()) {
      c.dispose();
    }
    for (Control c : this.navigationPane.getComposite().getChildren()) {
      c.dispose();
    }
    for (Control c : this.popupShell.getShelCompositel().getChildren()) {
      c.dispose();
    }
    createContents();
    this.pageContainer.layout(true);
    this.pageContainer.redraw();
    this.navigationPane.getComposite().layout(true);
    this.navigationPane.getComposite().redraw();
    setFocus();
  }
  
  public PalettePage getHoveredPage()
  {
    return this.hoveredPage;
  }
  
  public void setHoveredPage(PalettePage hoveredPage) {
    this.hoveredPage = hoveredPage;
  }
  
  public boolean isCompactMode()
  {
    return this.compactMode;
  }
  
  public void setCompactMode(boolean compactMode) {
    this.compactMode = compactMode;
  }
  
  /**
   * A non-PaletteItem argument throws ClassCastException; setSelectedItem passes null here to
   * clear it.
   */
  public void setActivatedItem(IGraphicsItem activatedItem)
  {
    this.activatedItem = ((PaletteItem)activatedItem);
  }
}
