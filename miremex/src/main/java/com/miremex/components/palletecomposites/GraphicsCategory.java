/*
 * Builds and runs one collapsible category of a palette page: a header canvas and a body composite
 * holding one canvas per item, both placed in the items composite shared by the
 * GraphicsCompositeBuilder. createAll must run first, because the other methods use the body, the
 * header and the collapse menu that it creates. Collapse state is kept only as the body's GridData
 * heightHint, where 0 means collapsed, and it is saved to instance preferences under the key
 * "pageName.categoryName". Item controls are created lazily by populateItems when the category is
 * first expanded or searched. The itemControls map then drives search, removal and the menus.
 */
package com.miremex.components.palletecomposites;

import com.miremex.components.palletecomposites.layout.GraphicsLayout;
import com.miremex.internal.util.FileUtils2;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.templates.ElementTemplate;
import com.miremex.templates.ElementTemplateManger;
import com.miremex.templates.ElementTemplatePropertySource;
import com.miremex.templates.SaveTemplateDialog;
import com.miremex.ui.PaletteMessages;
import com.miremex.util.ErrorHandlingUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.PlatformUI;

public class GraphicsCategory {

  /**
   * This is the same preference node the builder reads. Each key is a page name and a category
   * name joined by a dot, and its boolean value is the stored collapsed flag.
   */
  private static final IEclipsePreferences preferences = InstanceScope.INSTANCE
      .getNode("com.miremex.ui");
  GraphicsCompositeBuilder compositeBuilder;
  GraphicsPage page;
  String categoryName;
  IGraphicsView view;
  Composite itemsComposite;
  ScrolledComposite scrolledComposite;
  private GraphicsLayout layout;

  private Composite bodyComposite;
  private Canvas headerCanvas;
  private Menu collapseMenu;
  /**
   * Set only by populateItems, which does not check it itself. Its callers test it so that item
   * controls are never created twice.
   */
  private boolean itemsLoaded = false;
  /**
   * Maps each item to its holder composite. The search loop iterates over it, and removeItem uses
   * its size to decide whether the whole category is disposed.
   */
  Map<IGraphicsItem, Control> itemControls = new HashMap<IGraphicsItem, Control>();

  public GraphicsCategory(GraphicsCompositeBuilder compositeBuilder, GraphicsPage page,
      String categoryName, IGraphicsView view, GraphicsLayout layout) {
    this.compositeBuilder = compositeBuilder;
    this.page = page;
    this.categoryName = categoryName;
    this.view = view;
    this.layout = layout;
    itemsComposite = compositeBuilder.getItemsComposite();
    scrolledComposite = compositeBuilder.getScrolledComposite();
  }

  public String getCategoryName() {
    return categoryName;
  }

  public Control getItemControl(IGraphicsItem item) {
    return itemControls.get(item);
  }

  public Composite getHeaderComposite() {
    return headerCanvas;
  }

  /**
   * The body must exist before the header because createHeaderCanvas calls
   * moveAbove(bodyComposite). The header must exist before the menu and painter are attached to
   * it. The siblings list is kept by reference, so the collapse actions act on whatever categories
   * it holds when the menu opens.
   */
  public void createAll(final List<GraphicsCategory> siblings, boolean collapsed) {
    bodyComposite = new Composite(itemsComposite, SWT.NONE);
    bodyComposite.setData(categoryName);
    bodyComposite.setBackground(PaletteConstants.COLOR_WHITE);
    bodyComposite.setLayout(layout.getItemsLayout());
    GridData data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    data.grabExcessHorizontalSpace = true;
    data.verticalIndent = 0;
    // A height hint of 0 makes the body take no space. isCollapsed reads this same value back, so
    // this line also fixes the initial collapsed state.
    data.heightHint = collapsed? 0: SWT.DEFAULT;
    bodyComposite.setLayoutData(data);

    createHeaderCanvas();
    createCollapseMenu(siblings);
    addHeaderPainter(categoryName, headerCanvas);

    if (!collapsed) {
      populateItems();
    }

  }

  /**
   * Restores the header and body heights after a search from the stored preference. The item
   * visibility set by search is not touched here.
   */
  public void closeSearch() {
    String category = page.getPageName() + "." + categoryName;
    // When no value is stored, only the category named by
    // PaletteMessages.collapsedByDefaultCategory counts as collapsed.
    boolean collapsed = preferences.getBoolean(category,
        PaletteMessages.collapsedByDefaultCategory.equals(categoryName));
    // restore sections state from preferences
    boolean open = !collapsed;
    ((GridData) headerCanvas.getLayoutData()).heightHint = isDefault() ? 0
        : PaletteConstants.COLLAPSE_BUTTON_HEIGHT;

    ((GridData) bodyComposite.getLayoutData()).heightHint = open ? SWT.DEFAULT : 0;
  }

  /**
   * Loads the items if needed, shows or hides each one by name, and returns whether any item
   * matched. The filter is matched literally and without regard to case, at the start of the name
   * or just after a space. For example, "box" matches "Box" and "Text Box" but not "Checkbox". A
   * null or blank filter shows every item.
   */
  public boolean search(String filter) {
    if (!itemsLoaded) {
      populateItems();
    }
    Pattern pattern = filter == null? null :
        Pattern.compile("(?i)(?u)(.* )?" + Pattern.quote(filter) + ".*");
    // A blank but non-null filter still compiles a pattern, but empty short-circuits the match so
    // every item is accepted.
    boolean empty = filter == null || filter.trim().length() == 0;
    boolean match = false;
    for (IGraphicsItem item : itemControls.keySet()) {
      boolean accept = empty || pattern.matcher(item.getName()).matches();
      if (accept) {
        match = true;
      }
      Control control = itemControls.get(item);
      // make children visible/invisible during search
      item.setVisible(accept);
      control.setVisible(accept);
      // The layout data is rebuilt from page.getLayout(), not from the layout passed to the
      // constructor, after the item's visibility changes.
      control.setLayoutData(page.getLayout().getItemLayoutData(item));
    }
    // The header stays hidden for "_General" even on a match. A match forces the body open
    // whatever its stored state, and nothing is written to preferences.
    boolean visible = match && !isDefault();
    ((GridData) headerCanvas.getLayoutData()).heightHint =
        visible ? PaletteConstants.COLLAPSE_BUTTON_HEIGHT : 0;
    ((GridData) bodyComposite.getLayoutData()).heightHint = match ? SWT.DEFAULT : 0;
    return match;
  }

  /**
   * Creates a holder for every item that the page lists under this category. valueSet is passed
   * through addItem so that only the first item sets the scroll increment.
   */
  private void populateItems() {
    boolean valueSet = false;
    for (IGraphicsItem item : page.getCategories().get(categoryName)) {
      valueSet = addItem(item, layout, valueSet, view);
    }
    itemsLoaded = true;

  }

  /**
   * The default category gets a header of height 0, so it has no visible header. Hover enter and
   * exit store a Boolean in the canvas data, which addHeaderPainter reads to draw the highlight.
   */
  private Canvas createHeaderCanvas() {
    headerCanvas = new Canvas(itemsComposite, SWT.DOUBLE_BUFFERED);
    headerCanvas.setToolTipText(categoryName);
    headerCanvas.setBackground(PaletteConstants.COLOR_WHITE);
    headerCanvas.moveAbove(bodyComposite);

    GridData data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    data.grabExcessHorizontalSpace = true;
    if (isDefault()) {
      data.heightHint = 0;
    } else {
      data.heightHint = PaletteConstants.COLLAPSE_BUTTON_HEIGHT;
    }
    data.verticalIndent = 0;
    headerCanvas.setLayoutData(data);
    headerCanvas.addMouseTrackListener(new MouseTrackAdapter() {

      @Override
      public void mouseExit(MouseEvent e) {
        headerCanvas.setData(false);
        headerCanvas.redraw();
      }

      @Override
      public void mouseEnter(MouseEvent e) {
        headerCanvas.setData(true);
        headerCanvas.redraw();
      }
    });

    headerCanvas.addMouseListener(new MouseListener() {

      public void mouseUp(MouseEvent e) {
        // Only a left-button release toggles the category. Other buttons are left to the context
        // menu set by createCollapseMenu.
        if (e.button == 1) {
          setCollapsed(!isCollapsed());
          headerCanvas.redraw();
          // A relayout is needed for the changed heightHint to take effect, and updateScrolling
          // must follow it so the scroll minimum reflects the new total height.
          itemsComposite.layout();
          updateScrolling();
        }
      }

      public void mouseDown(MouseEvent e) {
      }

      public void mouseDoubleClick(MouseEvent e) {
      }
    });

    return headerCanvas;
  }

  /**
   * Derived only from the body's heightHint. A body hidden by a search with no match therefore
   * also reports true here.
   */
  public boolean isCollapsed() {
    if (((GridData) bodyComposite.getLayoutData()).heightHint == 0) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isDefault() {
    return "_General".equals(categoryName);
  }

  /**
   * Expanding populates the items first so the body has content to show. For "_General" nothing is
   * resized and nothing is stored, but expanding still loads its items.
   */
  public void setCollapsed(boolean b) {
    if (!b && !itemsLoaded) {
      populateItems();
    }
    if (!isDefault()) {
      GridData layoutData = (GridData) bodyComposite.getLayoutData();
      if (b) {
        layoutData.heightHint = 0;
      } else {
        layoutData.heightHint = SWT.DEFAULT;
      }
      preferences.putBoolean(page.getPageName() + "." + categoryName, b);
    }
  }

  private void updateScrolling() {
    compositeBuilder.updatePageScrolling(scrolledComposite, itemsComposite);
  }

  /**
   * The menu is emptied and rebuilt each time it opens, so the add or remove choice follows the
   * item's current favorite status. Its collapse actions use the builder's current category list.
   * It is created with headerCanvas as the parent control but assigned to the item canvas by
   * addItem.
   */
  private Menu createFavoriteMenu(final IGraphicsItem item) {
    MenuManager popupMgr = new MenuManager("#FavoriteItems");
    popupMgr.addMenuListener(new IMenuListener() {

      @Override
      public void menuAboutToShow(final IMenuManager manager) {

        manager.removeAll();

        Action addFavoriteAction = new Action(PaletteMessages.addToFavorites) {

          @Override
          public void run() {
            page.getPaletteView().addToFavorite(item, false);
          }

        };

        Action removeFavoriteAction = new Action(PaletteMessages.removeFromFavorites) {

          @Override
          public void run() {
            page.getPaletteView().removeFromFavorite(item);
          }

        };

        final ActionContributionItem addContribItem = new ActionContributionItem(
            addFavoriteAction);
        final ActionContributionItem removeContribItem = new ActionContributionItem(
            removeFavoriteAction);

        if (item.isFavoriteItem()) {
          manager.add(removeContribItem);
        } else {
          manager.add(addContribItem);
        }
        manager.add(new Separator());
        addTemplateActions(item, manager);
        manager.add(new Separator());
        addCollapseActions(manager, compositeBuilder.getGraphicsCategories());
      }
    });

    Menu menu = popupMgr.createContextMenu(headerCanvas);
    menu.setEnabled(true);
    return menu;
  }

  /**
   * Adds the actions only when the item carries a template. A failure while reading or editing the template is
   * logged, and the template is left unchanged.
   */
  private void addTemplateActions(final IGraphicsItem item, IMenuManager manager) {
    final ElementTemplate template = item.getTemplate();
    if (template != null) {
      manager.add(new Action() {

        @Override
        public String getText() {
          return PaletteMessages.editTemplate;
        }

        @Override
        public void run() {
          try{
            // The dialog receives the changed properties and all template properties of the
            // element, together with the template's stored properties and name.
            OMAbstractModelElement templateElement = ElementTemplateManger
                .getTemplateElement(template);
            Set<ElementTemplatePropertySource.PropertyItem> modifiedProperties = ElementTemplatePropertySource
                .getChangedPropertiesForTemplate((AbstractModelElement) templateElement);
            Set<ElementTemplatePropertySource.PropertyItem> templates = ElementTemplatePropertySource.getPropertiesForTemplate(
                (AbstractModelElement) templateElement, false);
            
            SaveTemplateDialog dlg = new SaveTemplateDialog(
                templateElement, modifiedProperties, templates, template.getProperties(), 
                template.getName(), PlatformUI.getWorkbench().getDisplay().getActiveShell());
  
            // The template is rewritten only when the dialog is confirmed. Cancelling leaves it as
            // it was.
            if (dlg.open() == Window.OK) {
              ElementTemplateManger.editTemplate(
                  template, dlg.getTemplateName(), dlg.getSelectedProperties(), 
                  templateElement);
            }
          } catch (RuntimeException e) {
            ErrorHandlingUtils.log(e);
          }
        }
      });

      manager.add(new Action() {

        @Override
        public String getText() {
          return PaletteMessages.removeTemplate;
        }

        @Override
        public void run() {
          ElementTemplateManger.removeTemplate(template);
        }
      });
    }
  }

  /**
   * Matches by template identity (==) and handles only the first match. When the match is the
   * category's last control, the header, body and collapse menu are all disposed and the parent is
   * laid out again. Otherwise only that item's holder is disposed.
   */
  public void removeItem(ElementTemplate template) {
    for (IGraphicsItem item : itemControls.keySet()) {
      if (item.getTemplate() == template) {
        if (itemControls.size() == 1) {
          bodyComposite.dispose();
          headerCanvas.dispose();
          collapseMenu.dispose();

          itemsComposite.requestLayout();
        } else {
          itemControls.get(item).dispose();
          bodyComposite.requestLayout();
        }
        // Removing from the map during the keySet loop is only allowed because the method returns
        // right after. Continuing the loop would make the iterator throw
        // ConcurrentModificationException.
        itemControls.remove(item);
        return;
      }
    }
  }

  /**
   * The menu is kept in collapseMenu because addItem reuses it for the body and item canvases and
   * removeItem disposes it.
   */
  private Menu createCollapseMenu(final List<GraphicsCategory> categories) {
    MenuManager manager = new MenuManager("#Collapse");

    manager.addMenuListener(new IMenuListener() {

      public void menuAboutToShow(final IMenuManager manager) {

        manager.removeAll();
        addCollapseActions(manager, categories);
      }
    });

    collapseMenu = manager.createContextMenu(headerCanvas);
    headerCanvas.setMenu(collapseMenu);
    collapseMenu.setEnabled(true);
    return collapseMenu;
  }

  /**
   * Each action sets the state of every listed category first, then does one layout and one
   * scrolling update. This avoids relaying out after each category.
   */
  private void addCollapseActions(IMenuManager manager, final List<GraphicsCategory> categories) {
    Action collapseAllAction = new Action(PaletteMessages.collapseAll) {

      @Override
      public void run() {
        for (GraphicsCategory category : categories) {
          category.setCollapsed(true);
        }
        itemsComposite.layout();
        updateScrolling();
      }

    };

    Action expandAllAction = new Action(PaletteMessages.expandAll) {

      @Override
      public void run() {
        for (GraphicsCategory category : categories) {
          category.setCollapsed(false);
        }
        itemsComposite.layout();
        updateScrolling();
      }

    };

    Action collapseOthersAction = new Action(PaletteMessages.collapseOthers) {

      @Override
      public void run() {
        for (GraphicsCategory category : categories) {
          // For categories A, B and C opened from B's menu, A and C collapse and B expands.
          category.setCollapsed(category != GraphicsCategory.this);
        }
        itemsComposite.layout();
        itemsComposite.redraw();
        updateScrolling();
      }

    };

    final ActionContributionItem collapseAll = new ActionContributionItem(collapseAllAction);
    final ActionContributionItem expandAll = new ActionContributionItem(expandAllAction);
    final ActionContributionItem collapseOthers = new ActionContributionItem(collapseOthersAction);

    manager.add(collapseAll);
    manager.add(expandAll);
    manager.add(collapseOthers);
  }

  /**
   * The holder is registered in itemControls before its canvas is built, and it uses zero margins
   * and spacing so the canvas fills it. The method returns true once the scroll increment has been
   * set, so the caller passes true on to every later item.
   */
  private boolean addItem(final IGraphicsItem item, GraphicsLayout layout, boolean valueSet,
      final IGraphicsView view) {
    Composite itemHolder = new Composite(bodyComposite, SWT.LEFT_TO_RIGHT);
    itemHolder.setData(item);
    itemControls.put(item, itemHolder);
    itemHolder.setLayoutData(layout.getItemLayoutData(item));
    itemHolder.setBackground(PaletteConstants.COLOR_WHITE);
    GridLayout gridLayout = new GridLayout();
    gridLayout.marginTop = 0;
    gridLayout.marginLeft = 0;
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    gridLayout.horizontalSpacing = 0;
    gridLayout.verticalSpacing = 0;
    itemHolder.setLayout(gridLayout);
    Canvas canvas = createItemCanvas(item, itemHolder, layout, view);

    Map<?, ?> categories = page.getCategories();
    // A page whose only category is "_General" gets no collapse menu on the body or the canvas.
    // With the favorite feature on, the canvas gets the favorite menu in any case, and that menu
    // includes the collapse actions.
    if (!(categories.size() == 1 && categories.keySet().contains("_General"))) {
      bodyComposite.setMenu(collapseMenu);
      if (!FileUtils2.Features.FAVORITE_PALETTE.isEnabled()) {
        canvas.setMenu(collapseMenu);
      }
    }

    if (FileUtils2.Features.FAVORITE_PALETTE.isEnabled()) {
      // enable favorite menu
      canvas.setMenu(createFavoriteMenu(item));
    }

    // The first item's holder height becomes the scroll line increment, replacing the builder's
    // default of 24. That height comes from the size set in createItemCanvas when the layout fixes
    // item sizes.
    if (!valueSet) {
      compositeBuilder.getScrolledComposite().getVerticalBar().setIncrement(itemHolder.getSize().y);
      valueSet = true;
    }
    return valueSet;
  }

  /**
   * With a fixed item size, the holder, the canvas and the canvas's GridData width and height
   * hints are all pinned to the layout's size, so a later relayout keeps that size. A mouse press
   * selects the item, and a double click activates it only when it has a tool.
   */
  private Canvas createItemCanvas(final IGraphicsItem item, Composite itemHolder,
      GraphicsLayout layout, final IGraphicsView view) {
    final Canvas canvas = new Canvas(itemHolder, SWT.DOUBLE_BUFFERED);
    canvas.setLayoutData(layout.getItemCanvasLayoutData(null));
    canvas.setBackground(PaletteConstants.COLOR_WHITE);
    if (layout.isItemSizeFixed()) {
      Point p = layout.getItemSize(item);
      itemHolder.setSize(p);
      canvas.setSize(p);
      ((GridData) canvas.getLayoutData()).widthHint = p.x;
      ((GridData) canvas.getLayoutData()).heightHint = p.y;
    }

    // painter
    canvas.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
    canvas.setBackground(PaletteConstants.COLOR_WHITE);
    canvas.addPaintListener(layout.createItemPainter(view, item));

    if (item.isToolAccosiated()) {
      canvas.setToolTipText(PaletteMessages.toolItemToolTip);
    }

    canvas.addMouseListener(new MouseListener() {
      public void mouseDown(MouseEvent e) {
        view.setSelectedItem(item, e);
        canvas.redraw();
      }

      public void mouseUp(MouseEvent e) {
      }

      public void mouseDoubleClick(MouseEvent e) {
        if (item.isToolAccosiated()) {
          view.setActivatedItem(item);
        }
      }
    });

    canvas.addMouseTrackListener(new MouseTrackAdapter() {

      @Override
      public void mouseEnter(MouseEvent e) {
        canvas.setData(true);
        canvas.redraw();
      }

      @Override
      public void mouseExit(MouseEvent e) {
        canvas.setData(false);
        canvas.redraw();
      }

      @Override
      public void mouseHover(MouseEvent e) {
        if ((e.stateMask & SWT.MOD1) != 0) {
          canvas.getDisplay().map(canvas.getParent(), null,
              canvas.getLocation());
        }
      }
    });
    addDragSource(canvas, item, view);

    // The tooltip manager is optional and is set through the builder's setToolTipManager.
    if (compositeBuilder.getToolTipManager() != null) {
      compositeBuilder.getToolTipManager().addToolTip(canvas, item);
    }
    return canvas;
  }

  /**
   * dragStart builds the drag data and, when it is not null, stores it in the ObjectTransfer
   * singleton. dragSetData builds fresh data again on each request. After a completed drop, and
   * only with the favorite feature on, the item is added to favorites.
   */
  private void addDragSource(Canvas canvas, final IGraphicsItem item, final IGraphicsView view) {
    DragSource source = new DragSource(canvas, item.getDragOperations());
    source.setTransfer(new Transfer[] { ObjectTransfer.getInstance() });
    source.addDragListener(new DragSourceListener() {

      private Object dragData = null;

      public void dragStart(DragSourceEvent event) {
        event.doit = true;
        dragData = item.createDragData(view.getActivePage());
        if (dragData != null) {
          ((ObjectTransfer) ObjectTransfer.getInstance()).setObject(dragData);
        }

      }

      public void dragSetData(DragSourceEvent event) {
        event.data = item.createDragData(view.getActivePage());

      };

      public void dragFinished(DragSourceEvent event) {
        // DROP_NONE means the drag was cancelled or dropped nowhere, so favorites are left
        // unchanged.
        if (event.detail == DND.DROP_NONE) {
          return;
        }
        if (FileUtils2.Features.FAVORITE_PALETTE.isEnabled()) {
          view.addToFavorite(item, true);
        }
      }
    });

  }

  /**
   * Repaints the header from the current state on every paint event. The expanded border and fill
   * are drawn size.y + 5 high, which extends past the canvas bottom so their lower edge is clipped
   * off.
   */
  private void addHeaderPainter(final String categoryName, final Canvas canvas) {
    canvas.addPaintListener(new PaintListener() {
      public void paintControl(PaintEvent e) {
        boolean collapsed = isCollapsed();
        Point size = canvas.getSize();
        e.gc.setAntialias(SWT.ON);
        e.gc.setFont(PaletteConstants.DIALOG_SMALL_FONT);

        int dwelling = 5;
        int startOffset = 0;
        int borderOffset = 1;
        int width = size.x - 2;
        boolean hovered = canvas.getData() instanceof Boolean
            && ((Boolean) canvas.getData()).booleanValue();
        if (!collapsed) {
          // draw borders
          e.gc.setForegroundPattern(PaletteConstants.COLLAPSE_LINE_PATTERN);
          e.gc.drawRoundRectangle(startOffset, borderOffset, width, size.y + 5, dwelling, dwelling);
          e.gc.setBackgroundPattern(PaletteConstants.COLLAPSE_FILL_PATTERN);
          e.gc.fillRoundRectangle(startOffset + 2, borderOffset + 2, width - 3, size.y + 5,
              dwelling, dwelling);
        }

        // draw currently hovered cursor
        if (hovered) {
          // A vertical gradient running from the top to size.y - 1. The Pattern holds a native
          // resource, so it is disposed right after the fill.
          org.eclipse.swt.graphics.Pattern pattern = new org.eclipse.swt.graphics.Pattern(
              e.gc.getDevice(), 0, 0, 0, size.y - 1,
              PaletteUtilities.VISTA_COLOR_HIGH_GRADIENT_OVER,
              PaletteUtilities.VISTA_COLOR_LOW_GRADIENT_OVER);

          e.gc.setBackgroundPattern(pattern);
          e.gc.fillRoundRectangle(startOffset, borderOffset, width, size.y + 5, dwelling, dwelling);

          pattern.dispose();

          // border cursor drawing
          e.gc.setForeground(PaletteUtilities.VISTA_COLOR_BORDER_OVER);
          e.gc.drawRoundRectangle(startOffset, borderOffset, width, size.y - 3, dwelling, dwelling);
        }

        // draw arrow for collapsing
        e.gc.setForeground(PaletteConstants.COLOR_DARK_BLUE);
        e.gc.setBackground(PaletteConstants.COLOR_DARK_BLUE);

        // set transform for arrow
        int startPosition = 22;
        int markerMargin = 10;

        Transform tr = new Transform(Display.getCurrent());
        // Moves the origin to (11, size.y / 2) so the arrow polygon is drawn around that point.
        // The reverse translate and second setTransform restore the original position for the
        // text. The Transform holds a native resource, so it is disposed.
        tr.translate(startPosition / 2, size.y / 2);
        e.gc.setTransform(tr);
        e.gc.fillPolygon(collapsed ? PaletteConstants.ARROW_RIGHT : PaletteConstants.ARROW_DOWN);
        tr.translate(-startPosition / 2, -size.y / 2);
        e.gc.setTransform(tr);
        tr.dispose();

        String shortText = categoryName;
        // Removes one character at a time and appends "..." until the text fits in size.x - 32
        // pixels or no characters remain. When no characters remain, the text becomes "..." alone,
        // which is drawn even if it is still too wide.
        int availableWidth = size.x - startPosition - markerMargin;
        int textWidth = e.gc.textExtent(shortText).x;
        int length = shortText.length();
        while (textWidth > availableWidth && length > 0) {
          shortText = categoryName.substring(0, --length) + "...";
          textWidth = e.gc.textExtent(shortText).x;
        }

        // calculate text offset
        int textHeight = e.gc.textExtent(shortText).y;
        // Centers the text on COLLAPSE_BUTTON_HEIGHT, not on the canvas height. For example, a
        // button height of 24 with text 13 high gives (24 - 13 + 1) / 2 = 6.
        int offsetY = (PaletteConstants.COLLAPSE_BUTTON_HEIGHT - textHeight + 1) / 2;

        e.gc.drawText(shortText, startPosition, offsetY, true);

        int startX = startPosition + e.gc.textExtent(shortText).x + markerMargin;
        int y = size.y / 2;
        int endX = size.x - markerMargin;
        // transparency
        e.gc.setAlpha(50);

        // The faint separator line after the name is drawn only when collapsed, and only when at
        // least one pixel is left between the text end and the right margin.
        if (collapsed && startX < endX) {
          e.gc.drawLine(startX, y, endX, y);
        }

      }
    });
  }

}
