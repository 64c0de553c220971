/*
 * Builds the SWT widgets for one palette page and lets the palette view filter them during a
 * search. The constructor builds, inside the view's page container, a root composite holding a
 * PageButton and a category container, then fills the container with a GraphicsCompositeBuilder,
 * which creates the scrolled items area and one category per model category. Whether the page
 * takes space depends on whether it is the view's active page and on compact mode. search,
 * closeSearch and removeItem act on the categories the builder created and show or hide the page's
 * widgets.
 */
package com.miremex.views.palette;

import com.miremex.components.palletecomposites.GraphicsCategory;
import com.miremex.components.palletecomposites.GraphicsCompositeBuilder;
import com.miremex.components.palletecomposites.IGraphicsItem;
import com.miremex.components.palletecomposites.PaletteConstants;
import com.miremex.components.tooltip.IToolTipManager;
import com.miremex.components.tooltip.ToolTipManager;
import com.miremex.templates.ElementTemplate;
import com.miremex.views.palette.model.ElementItem;
import com.miremex.views.palette.model.LibraryItem;
import com.miremex.views.palette.model.PalettePage;

import java.util.List;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class Page {
	final IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode( "com.miremex.ui" );	

	private PaletteView paletteView;
	private PalettePage palettePage;
	private GraphicsCompositeBuilder graphicsBuilder;
	private PageButton pageButton;

	private Composite categoryContainer;

	public Page(PaletteView paletteView, PalettePage palettePage) {
		this.paletteView = paletteView;
		this.palettePage = palettePage;
		buildUi();
	}

	private void buildUi() {
		Composite rootComposite = new Composite(paletteView.getPageContainer(), 8);
		// Attaches the model page to its root widget, so code holding the composite can get the
		// page back through getData.
		rootComposite.setData(palettePage);

		GridData rootData = new GridData();
		rootData.grabExcessHorizontalSpace = true;
		// Only the active page in normal mode takes leftover vertical space; in compact mode no
		// page grabs it, and each is sized by its content.
		rootData.grabExcessVerticalSpace = palettePage == paletteView.getActivePage() && !paletteView.isCompactMode();
		rootData.horizontalAlignment = SWT.FILL;
		rootData.verticalAlignment = SWT.FILL;
		// Inactive pages request zero height, except in compact mode, which shows every page.
		rootData.heightHint = paletteView.isCompactMode() || palettePage == paletteView.getActivePage() ? SWT.DEFAULT : 0;
		rootComposite.setLayoutData(rootData);

		rootComposite.setBackground(PaletteConstants.COLOR_WHITE);

		GridLayout rootLayout = new GridLayout ();
		rootLayout.numColumns = 1;
		rootLayout.marginHeight=0;
		rootLayout.marginBottom=0;
		rootLayout.marginWidth=0;
		rootLayout.horizontalSpacing=0;
		rootLayout.verticalSpacing=0;

		rootComposite.setLayout(rootLayout);

		pageButton = new PageButton(paletteView, palettePage, rootComposite);

		categoryContainer = new Composite(rootComposite, SWT.NONE);
		categoryContainer.setBackground(PaletteConstants.COLOR_WHITE);
		GridData categoryData = new GridData();
		categoryData.horizontalAlignment=SWT.FILL;
		categoryData.verticalAlignment=SWT.BEGINNING;
		categoryData.grabExcessHorizontalSpace=true;
		categoryData.grabExcessVerticalSpace=true;
		// Uses the same rule as the root's heightHint: an inactive page's categories get zero
		// height unless the view is in compact mode.
		categoryData.heightHint=paletteView.isCompactMode() || palettePage == paletteView.getActivePage() ? SWT.DEFAULT : 0;
		categoryData.horizontalIndent = 0;
		categoryData.verticalIndent = 0;
		categoryContainer.setLayoutData(categoryData);

		GridLayout grid = new GridLayout();
		grid.marginHeight=4;
		grid.marginWidth=0;
		grid.horizontalSpacing=0;
		grid.verticalSpacing=0;
		grid.numColumns=1;
		categoryContainer.setLayout(grid);

		graphicsBuilder = new GraphicsCompositeBuilder(categoryContainer, SWT.NONE);
		// The two type checks are independent: an item that is both a LibraryItem and an
		// ElementItem would get two tooltips, and an item of neither type gets none.
		graphicsBuilder.setToolTipManager(new IToolTipManager() {
			@Override
			public void addToolTip(Control control, IGraphicsItem item) {
				if (item instanceof LibraryItem) {
					ToolTipManager.createToolTip(control, ((LibraryItem)item).getActiveObjectClass(), item.getName());
				}
				if(item instanceof ElementItem)
				{
					ToolTipManager.createToolTip(control, ((ElementItem)item).getElementClass(), item.getName());
				}				
			}
		});
		graphicsBuilder.addItemsComposite();
		// Categories are added after the items composite exists; getScrolledComposite and
		// getItemsComposite below read what these two calls built.
		graphicsBuilder.addCategoriesComposites(palettePage, palettePage.getLayout(), paletteView, false, new String[0]);

		ScrolledComposite scrolledComposite = graphicsBuilder.getScrolledComposite();
		// Key listening is hooked on the scrolled area, which is where keyboard focus sits while
		// browsing items.
		paletteView.hookKeyListener(scrolledComposite);
		GridData scrData = new GridData();
		scrData.horizontalAlignment=SWT.FILL;
		scrData.verticalAlignment=SWT.BEGINNING;
		scrData.grabExcessHorizontalSpace=true;
		scrData.grabExcessVerticalSpace=true;
		scrData.horizontalIndent = 0;
		scrData.verticalIndent = 0;
		scrolledComposite.setLayoutData(scrData);

		Composite composite = graphicsBuilder.getItemsComposite();

		// Items sit in one column with no margins or spacing, so categories stack flush.
		GridLayout layout = new GridLayout ();
		layout.numColumns = 1;
		layout.marginBottom=0;
		layout.marginTop=0;
		layout.marginLeft=0;
		layout.marginRight=0;
		layout.marginHeight=0;
		layout.marginWidth=0;
		layout.verticalSpacing=0;
		layout.horizontalSpacing=0;
		composite.setLayout(layout);		
	}

	public void search(String text) {
		boolean isSearched = false;
		// |= does not short-circuit, so every category runs its search and updates its own filter
		// even after an earlier one has matched.
		for (GraphicsCategory category : (List<GraphicsCategory>) (List) graphicsBuilder.getGraphicsCategories()) {
			isSearched |= category.search(text); 			
		}
		// A page that does not appear in search stays hidden even with matches: if one category
		// returns true but isShowInSearch is false, isSearched becomes false.
		isSearched &= palettePage.isShowInSearch();

		pageButton.setVisible(isSearched);
		// With a zero heightHint a hidden container takes no space, and a matching page goes back
		// to its natural height; the new hint takes effect at the parent's next layout.
		categoryContainer.setVisible(isSearched);
		((GridData)categoryContainer.getLayoutData()).heightHint = isSearched ? SWT.DEFAULT : 0;
	}

	/**
	 * Undoes search: each category clears its filter, and both widgets are shown again at natural
	 * height whatever the last search found.
	 */
	public void closeSearch() {
		for (GraphicsCategory graphicsCategory : (List<GraphicsCategory>) (List) graphicsBuilder.getGraphicsCategories()) {
			graphicsCategory.closeSearch();
		}
		pageButton.setVisible(true);
		categoryContainer.setVisible(true);
		((GridData)categoryContainer.getLayoutData()).heightHint = SWT.DEFAULT;
	}

	/**
	 * The element is passed to every category, so it is removed wherever it appears on this page.
	 */
	public void removeItem(ElementTemplate element) {
		for (GraphicsCategory graphicsCategory : (List<GraphicsCategory>) (List) graphicsBuilder.getGraphicsCategories()) {
			graphicsCategory.removeItem(element);
		}
	}
}
