/*
 * Creates the scrolled palette area and fills it with one GraphicsCategory per page category. The
 * constructor builds the ScrolledComposite. addItemsComposite must come next, because each
 * GraphicsCategory constructor reads the items composite from it. addCategoriesComposites then
 * decides each category's initial collapse state from preferences, the requested names and the
 * current selection. updatePageScrolling recomputes the scroll minimums and is called on resize
 * and after collapse changes.
 */
package com.miremex.components.palletecomposites;

import com.miremex.components.palletecomposites.layout.GraphicsLayout;
import com.miremex.components.tooltip.IToolTipManager;
import com.miremex.ui.PaletteMessages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class GraphicsCompositeBuilder {

  /**
   * This is the same node that GraphicsCategory writes collapse flags to.
   */
  public static final IEclipsePreferences preferences = InstanceScope.INSTANCE
      .getNode("com.miremex.ui");

  private ScrolledComposite scrolledComposite;
  private Composite parentComposite;
  private Composite itemsComposite;
  private List<GraphicsCategory> categories = new ArrayList<GraphicsCategory>();
  private IToolTipManager toolTipManager;



  public GraphicsCompositeBuilder(Composite parentComposite, int scrollHorizontal) {
    this.parentComposite = parentComposite;
    createScrolledComposite(scrollHorizontal);

  }

  /**
   * Returns this for chaining. The Resize listener keeps the scroll minimums correct when the
   * palette is resized.
   */
  public GraphicsCompositeBuilder addItemsComposite() {
    itemsComposite = new Composite(scrolledComposite, SWT.NONE);
    scrolledComposite.setContent(itemsComposite);
    scrolledComposite.setMinSize(0, 0);
    scrolledComposite.setExpandHorizontal(true);
    scrolledComposite.setExpandVertical(true);
    scrolledComposite.getVerticalBar().setIncrement(24);
    scrolledComposite.addListener(SWT.Resize, new Listener() {
      @Override
      public void handleEvent(Event event) {
        updatePageScrolling(scrolledComposite, itemsComposite);
      }
    });

    itemsComposite.setBackground(PaletteConstants.COLOR_WHITE);
    return this;
  }

  public Composite getItemsComposite() {
    return itemsComposite;
  }

  public ScrolledComposite getScrolledComposite() {
    return scrolledComposite;
  }

  /**
   * With names given and createAll true, only the listed categories are built. With createAll
   * false, every category is built but the listed ones are forced open. The collapse state starts
   * from the stored flag, default false, and is then overridden by the default-collapsed rule, a
   * listed name, or holding the selected item, in that order.
   */
  public GraphicsCompositeBuilder addCategoriesComposites(GraphicsPage page,
      GraphicsLayout layout, IGraphicsView view, boolean createAll, String... categoryNames) {

    categories.clear();

    final String pageName = page.getPageName();
    for (final String categoryName : page.getCategories().keySet()) {

      boolean existsInPalette = false;
      if (categoryNames.length != 0) {
        for (String name : categoryNames) {
          if (name.equals(categoryName)) {
            existsInPalette = true;
            break;
          }
        }

        if (createAll && !existsInPalette) {
          continue;
        }
      }

      String category = pageName +"." + categoryName;
      boolean collapsed = preferences
          .getBoolean(category, false);
      if (categoryNames.length == 0) {
        if (PaletteMessages.collapsedByDefaultCategory.equals(categoryName)) {

          // A null value means no flag was ever stored, which is different from a stored false.
          String preferenceCollapseValue = preferences.get(category, null);
          if (preferenceCollapseValue == null) {
            // collapse this section by default
            collapsed = true;
          }
        }
      }

      if (existsInPalette) {
        collapsed = false;
      }

      if (view.getSelectedItem() != null // expand section with selected item
          && view.getSelectedItem().getCategory().equals(categoryName)) {
        collapsed = false;
      }

      GraphicsCategory category1 = new GraphicsCategory(this, page, categoryName, view, layout);
      // The list is passed before this category is added. Because it is the same list object, it
      // holds every category by the time any menu opens.
      category1.createAll(this.categories, collapsed);
      this.categories.add(category1);
    }
    return this;
  }

  private void createScrolledComposite(int scrollHorizontal) {

    // Widens explicit width hints by the vertical bar's width. For example, wHint 200 with a
    // 17-pixel bar asks for 217.
    scrolledComposite = new ScrolledComposite(parentComposite, SWT.V_SCROLL | scrollHorizontal) {
      @Override
      public Point computeSize(int wHint, int hHint, boolean changed) {
        // reserve room for the vertical scroll bar
        return super.computeSize(wHint == SWT.DEFAULT ? wHint : wHint + getVerticalBar().getSize().x, hHint, changed);
      }
    };

  }

  /**
   * Sets a minimum height only when the client area is non-zero and the content is taller than it.
   * For example, a 300-high area with 500-high content gets a minimum of 500, which shows the
   * scroll bar, while 250-high content gets 0. The page increment is one visible height.
   */
  public void updatePageScrolling(ScrolledComposite scrolledComposite, Composite itemsComposite) {
    Rectangle r = scrolledComposite.getClientArea();
    Point pointLint = itemsComposite.computeSize(r.width, SWT.DEFAULT);
    scrolledComposite.setMinHeight((r.height == 0 || pointLint.y <= r.height) ? 0 : pointLint.y);
    scrolledComposite.setMinWidth(pointLint.x - 20);
    if (scrolledComposite.getVerticalBar() != null) {
      scrolledComposite.getVerticalBar().setPageIncrement(scrolledComposite.getClientArea().height);
    }
  }


  /**
   * Stores collapsed as true for every category of the page. This only affects categories built
   * later, not widgets that already exist.
   */
  public static void collapseSections(GraphicsPage page) {
    for (final String categoryName : page.getCategories().keySet()) {
      String category = page.getPageName() + "." + categoryName;
      preferences.putBoolean(category, true);
    }
  }
  
  public List<GraphicsCategory> getGraphicsCategories() {
    return categories;
  }

  public IToolTipManager getToolTipManager() {
    return toolTipManager;
  }

  public void setToolTipManager(IToolTipManager toolTipManager) {
    this.toolTipManager = toolTipManager;
  }
}
