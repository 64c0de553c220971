/*
 * Lets the user pick a graphics item from a 3D or 2D palette page, or choose none, and shows the
 * chosen item's image in a preview canvas beside a scrolled category list. The radio buttons
 * switch the active page in the DefaultGraphicsView; the GraphicsCompositeBuilder then rebuilds
 * that page's category composites, and a default item is chosen from the host model or the
 * template ComponentSpec. Each selection is written back to that page's value holder on the host,
 * along with a per-page pending flag. The pages are loaded only by the first refresh() call.
 * dispose releases item resources, any collected resources and the preview image.
 */
package com.miremex.ui;

import com.miremex.components.ComponentUtils;
import com.miremex.components.palletecomposites.GraphicsCategory;
import com.miremex.components.palletecomposites.GraphicsCompositeBuilder;
import com.miremex.components.palletecomposites.IGraphicsItem;
import com.miremex.components.palletecomposites.IGraphicsPage;
import com.miremex.components.palletecomposites.IResourceCollector;
import com.miremex.components.palletecomposites.layout.ListLayout;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

@SuppressWarnings("restriction")
public class GraphicsItemChooser extends Composite
{
	/**
	 * Holds the pages keyed by AnimationContainerType, plus the active page and the selected item;
	 * it is created in createControls.
	 */
	private DefaultGraphicsView pageManager;

	private Set<Resource> resources = new HashSet<Resource>();
	/**
	 * Each item loaded in loadPage gets this collector, so the resources it reports end up in the
	 * set. The collector's dispose removes a resource from the set before freeing it, so dispose()
	 * will not visit it again. Null resources are ignored.
	 */
	IResourceCollector resourceCollector = new IResourceCollector()
	{
		@Override
		public void collect(Resource resource)
		{
			if (resource != null)
			{
				resources.add(resource);
			}
		}

		@Override
		public void dispose(Resource resource)
		{
			if (resource != null)
			{
				resources.remove(resource);
				if (!resource.isDisposed())
				{
					resource.dispose();
				}
			}
		}
	};

	private Label headerLabel;

	private GraphicsCompositeBuilder graphicsBuilder;
	private GridLayout itemsLayout;

	private ValidatedControls selectionFilter;

	private ValidatedWizardPage modelContext;

	/**
	 * Recomputed from the host's library usage on every refresh. It supplies fallback items and,
	 * in template mode, the one enabled category.
	 */
	private ComponentSpec templateItems;

	private Button noneButton;
	private Button page3DButton;
	private Button page2DButton;

	/**
	 * Cleared by the first paint event and not read anywhere else here.
	 */
	public boolean firstLoad = true;

	private boolean needsInit = true;
	/**
	 * Per-page pending flags. storeSelection writes them and hasPendingSelection reads them, so
	 * each page keeps its own state.
	 */
	private boolean selected2D;
	private boolean selected3D;

	private Canvas previewCanvas = null;
	/**
	 * An image whose larger side is below this many pixels is shown at double size in the preview.
	 */
	private int previewMaxSize = 100;
	private Image previewImage;

	public GraphicsItemChooser(Composite parent, ValidatedWizardPage modelContext)
	{
		super(parent, SWT.NONE);
		this.modelContext = modelContext;
		this.selectionFilter = new ValidatedControls(true);

		FormLayout layout = new FormLayout();
		layout.marginWidth = 15;
		layout.marginHeight = 15;
		setLayout(layout);

		createControls();
	}

	@Override
	public void dispose()
	{
		// Each item first releases its own resources. Then any collected resource that is still
		// undisposed is freed, then the preview image, and only then the widget tree.
		for (IGraphicsPage graphicsPage : pageManager.getPageMap().values())
		{
			for (IGraphicsItem item : graphicsPage.getItems())
			{
				item.disposeResources();
			}
		}
		for (Resource resource : resources)
		{
			if (!resource.isDisposed())
			{
				resource.dispose();
			}
		}
		if (previewImage != null && !previewImage.isDisposed())
		{
			previewImage.dispose();
		}
		super.dispose();
	}

	public void refresh()
	{
		// Rebuilt on every call, so a change to library usage alters the fallback item and the
		// enabled template category.
		templateItems = WizardPageBuilder.createDefaultType(modelContext.getHost().libraryUsage.getValue());
		// On the first call only, both pages are loaded and the 3D sections collapsed. The 3D page
		// is activated to match the radio button that starts out selected.
		if (needsInit)
		{
			loadPage(AnimationContainerType.PAGE_2D, "/resources/pictures.xml");
			ItemPalettePage page3D = loadPage(AnimationContainerType.PAGE_3D, "/resources/3dobjects.xml");
			GraphicsCompositeBuilder.collapseSections(page3D);
			pageManager.activatePageFor(AnimationContainerType.PAGE_3D);
			needsInit = false;
		}
		if (noneButton.getSelection())
		{
			clearSelection();
		}
		else
		{
			AnimationContainerType pageType = pageManager.getActivePageKey();
			// The current selection is kept only when this page has a pending flag. Otherwise a
			// default is chosen from the model or the template.
			boolean hasPendingSelection = hasPendingSelection(pageType);
			IGraphicsItem selectedItem;
			if (pageManager.getSelectedItem() != null && hasPendingSelection)
				selectedItem = pageManager.getSelectedItem();
			else
				selectedItem = selectDefaultItem(pageType, hasPendingSelection);
			if (selectedItem != null)
			{
				updateScrolling();
				scrollToSelectedItem(true);
			}
		}
		// updateItemsLayout disposes and rebuilds the category composites, so scrolling is
		// computed again afterwards. The second scroll does not expand the category again.
		updateItemsLayout();
		updateScrolling();
		if (pageManager.getSelectedItem() != null) scrollToSelectedItem(false);
	}

	/**
	 * Needs a non-null selected item, which every caller checks first. The origin starts at the
	 * category header. If the item's bottom edge would fall below the visible height, the origin
	 * moves down by the item's offset. Example: header at y 40 with height 20, item at y 300 with
	 * height 50, viewport 250: itemOriginY is 320, itemLowerY is 370, and the origin becomes 360.
	 * With a viewport of 400 the origin stays at 40.
	 */
	private void scrollToSelectedItem(boolean expandCategory)
	{
		IGraphicsItem selectedItem = pageManager.getSelectedItem();
		GraphicsCategory selectedCategory = graphicsBuilder.getGraphicsCategories().stream()
				.filter(cat -> cat.getCategoryName().equals(selectedItem.getCategory())).findFirst().orElse(null);
		if (selectedCategory == null) return;
		if (expandCategory) selectedCategory.setCollapsed(false);
		if (!selectedCategory.isCollapsed())
		{
			Control itemControl = selectedCategory.getItemControl(selectedItem);
			int origin = selectedCategory.getHeaderComposite().getLocation().y;
			int itemOriginY = itemControl.getLocation().y
					+ selectedCategory.getHeaderComposite().getBounds().height;
			int itemLowerY = itemOriginY + itemControl.getBounds().height;
			int visibleSpaceY = graphicsBuilder.getScrolledComposite().getBounds().height;
			if (itemLowerY > visibleSpaceY) origin += itemOriginY;
			graphicsBuilder.getScrolledComposite().setOrigin(0, origin);
		}
	}

	/**
	 * Only the 2D and 3D keys are handled; any other page type throws.
	 */
	private boolean hasPendingSelection(AnimationContainerType pageType)
	{
		boolean pendingSelection;
		switch (pageType)
		{
		case PAGE_2D:
			pendingSelection = selected2D;
			break;
		case PAGE_3D:
			pendingSelection = selected3D;
			break;
		default:
			throw new RuntimeException("Unknown page type");
		}
		return pendingSelection;
	}

	/**
	 * The host model's item for the page comes first. The template item is used when that value is
	 * null or the page has no pending flag. The pending flag is passed through to setSelectedItem
	 * unchanged. Finding nothing clears the selection.
	 */
	private IGraphicsItem selectDefaultItem(AnimationContainerType pageType, boolean hasPendingSelection)
	{
		IGraphicsItem selectedItem = getModelItem(pageType, modelContext);
		if ((selectedItem == null || !hasPendingSelection) && templateItems != null)
			selectedItem = findItemByName(pageManager, pageType, templateItems);
		if (selectedItem != null)
		{
			pageManager.selectItem(selectedItem);
			setSelectedItem(selectedItem, hasPendingSelection);
		}
		else clearSelection();
		return selectedItem;
	}

	/**
	 * Returns the first item on the page whose category and name both match, or null when either
	 * key is null or nothing matches.
	 */
	private static IGraphicsItem findItemByName(DefaultGraphicsView pageManager,
			AnimationContainerType pageType, ComponentSpec item)
	{
		IGraphicsPage page = pageManager.getPage(pageType);

		String catName = getItemCategory(pageType, item);
		String iconName = getItemName(pageType, item);
		if (catName != null && iconName != null)
		{
			for (IGraphicsItem page3dItem : page.getItems())
			{
				if (page3dItem.getCategory().equals(catName) && page3dItem.getName().equals(iconName))
				{
					return page3dItem;
				}
			}
		}
		return null;
	}

	private static IGraphicsItem getModelItem(AnimationContainerType pageType, ValidatedWizardPage modelContext)
	{
		IGraphicsItem modelItem;
		switch (pageType)
		{
		case PAGE_2D:
			// These are the same holders that storeSelection writes to, so a stored choice comes
			// back here on the next default lookup.
			modelItem = modelContext.getHost().pendingGraphicsItem.getValue();
			break;
		case PAGE_3D:
			modelItem = modelContext.getHost().graphicsItem.getValue();
			break;
		default:
			throw new RuntimeException("Unknown page type");
		}
		return modelItem;
	}

	/**
	 * 2D items are matched by tooltip as the category and picture label as the name; 3D items by
	 * label and description.
	 */
	private static String getItemCategory(AnimationContainerType pageType, ComponentSpec compSpec)
	{
		switch (pageType)
		{
		case PAGE_2D:
			return compSpec.getTooltip();
		case PAGE_3D:
			return compSpec.getLabel();
		default:
			throw new RuntimeException("Unknown page type");
		}
	}

	private static String getItemName(AnimationContainerType pageType, ComponentSpec compSpec)
	{
		switch (pageType)
		{
		case PAGE_2D:
			return compSpec.getPictureLabel();
		case PAGE_3D:
			return compSpec.getDescription();
		default:
			throw new RuntimeException("Unknown page type");
		}
	}

	public boolean isEmpty()
	{
		return !selectionFilter.isValid();
	}

	public ActiveObjectPaletteItem getSelection()
	{
		// Under the none option this returns null. If okToUse rejects the none button, the
		// selected item is returned whatever its state.
		if (!ComponentUtils.okToUse(noneButton) || !noneButton.getSelection()) return (ActiveObjectPaletteItem) pageManager.getSelectedItem();
		else return null;
	}

	private void createControls()
	{
		addListener(SWT.Paint, new Listener()
		{
			@Override
			public void handleEvent(Event event)
			{
				if (firstLoad)
				{
					firstLoad = false;
				}
			}
		});

		headerLabel = new Label(this, SWT.NONE);
		headerLabel.setText(DialogMessages.njb);

		page3DButton = new Button(this, SWT.RADIO);
		page3DButton.setText(DialogMessages.jmn);
		// 3D starts out selected, which matches refresh activating PAGE_3D on its first call.
		page3DButton.setSelection(true);
		page3DButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				onPageButtonSelected(page3DButton, AnimationContainerType.PAGE_3D);
			}
		});

		page2DButton = new Button(this, SWT.RADIO);
		page2DButton.setText(DialogMessages.hlb);
		page2DButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				onPageButtonSelected(page2DButton, AnimationContainerType.PAGE_2D);
				// A radio group fires selection on both the button losing and the button gaining
				// selection. Only the gaining event expands the 2D page's first category, which
				// requires at least one category.
				if (!page2DButton.getSelection())
				{
					return;
				}
				graphicsBuilder.getGraphicsCategories().get(0).setCollapsed(false);
			}
		});

		noneButton = new Button(this, SWT.RADIO);
		noneButton.setText(DialogMessages.han);
		noneButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				if (!noneButton.getSelection())
				{
					return;
				}
				clearSelection();
			}
		});

		pageManager = new DefaultGraphicsView(this);

		graphicsBuilder = new GraphicsCompositeBuilder(this, SWT.BORDER);
		// The page manager and the builder share one scrolled composite, so page switches and
		// scrolling act on the same viewport.
		pageManager.setScrolledComposite(graphicsBuilder.getScrolledComposite());
		graphicsBuilder.addItemsComposite();
		Composite itemsComposite = graphicsBuilder.getItemsComposite();
		// A single column with no margins or spacing stacks the category composites flush.
		itemsLayout = new GridLayout();
		itemsLayout.numColumns = 1;
		itemsLayout.marginBottom = 0;
		itemsLayout.marginTop = 0;
		itemsLayout.marginLeft = 0;
		itemsLayout.marginRight = 0;
		itemsLayout.marginHeight = 0;
		itemsLayout.marginWidth = 0;
		itemsLayout.verticalSpacing = 0;
		itemsLayout.horizontalSpacing = 0;
		itemsComposite.setLayout(itemsLayout);

		previewCanvas = new Canvas(this, SWT.BORDER);
		previewCanvas.addPaintListener(new PaintListener()
		{
			@Override
			public void paintControl(PaintEvent e)
			{
				// The preview image is rebuilt from the selected item's getImage(1) on each paint,
				// and the previous one is disposed first. Example: a 40x30 image is scaled to
				// 80x60, while a 120x80 image is copied at full size. It is centred, so on a
				// 200-wide canvas an 80-wide image is drawn at x 60.
				if (pageManager != null && pageManager.getSelectedItem() != null && pageManager.getSelectedItem().getImage(1) != null)
				{
					org.eclipse.swt.graphics.Image selectedItemImage = pageManager.getSelectedItem().getImage(1);
					if (previewImage != null && !previewImage.isDisposed())
						previewImage.dispose();
					if (Math.max(selectedItemImage.getBounds().width, selectedItemImage.getBounds().height) < previewMaxSize)
						previewImage = new org.eclipse.swt.graphics.Image(Display.getCurrent(),
								selectedItemImage.getImageData().scaledTo(
										selectedItemImage.getBounds().width * 2, selectedItemImage.getBounds().height * 2));
					else
						previewImage = new org.eclipse.swt.graphics.Image(Display.getCurrent(), selectedItemImage.getImageData());
					e.gc.drawImage(previewImage, (previewCanvas.getClientArea().width - previewImage.getBounds().width) / 2, (previewCanvas.getClientArea().height - previewImage.getBounds().height) / 2);
				}
			}
		});

		// The header sits top-left with the three radios in a row after it, centred on it
		// vertically. The list fills the left half below the header, and the preview fills the
		// right half with a 20-pixel gap.
		FormData headerFormData = new FormData();
		headerLabel.setLayoutData(headerFormData);

		FormData threed = new FormData();
		threed.left = new FormAttachment(headerLabel, 25);
		threed.top = new FormAttachment(headerLabel, 0, SWT.CENTER);
		page3DButton.setLayoutData(threed);

		FormData twod = new FormData();
		twod.left = new FormAttachment(page3DButton, 10);
		twod.top = new FormAttachment(headerLabel, 0, SWT.CENTER);
		page2DButton.setLayoutData(twod);

		FormData none = new FormData();
		none.left = new FormAttachment(page2DButton, 10);
		none.top = new FormAttachment(headerLabel, 0, SWT.CENTER);
		noneButton.setLayoutData(none);

		FormData scrolledFD = new FormData();
		scrolledFD.left = new FormAttachment(0);
		scrolledFD.right = new FormAttachment(50, 0);
		scrolledFD.top = new FormAttachment(headerLabel, 10);
		scrolledFD.bottom = new FormAttachment(100, 0);

		graphicsBuilder.getScrolledComposite().setLayoutData(scrolledFD);

		FormData previewFD = new FormData();
		previewFD.left = new FormAttachment(50, 20);
		previewFD.top = new FormAttachment(headerLabel, 10);
		previewFD.right = new FormAttachment(100);
		previewFD.bottom = new FormAttachment(100);

		previewCanvas.setLayoutData(previewFD);

	}

	private ItemPalettePage loadPage(AnimationContainerType pageKey, String resourceName)
	{
		// Builds the page from the given resource path and registers it under the key. It then
		// hooks every item to the shared collector so that dispose() can free its resources.
		ItemPalettePage page = new ItemPalettePage(resourceName, null);
		pageManager.putPage(pageKey, page);
		for (IGraphicsItem item : page.getItems())
		{
			item.setResourceCollector(resourceCollector);
		}
		return page;
	}

	private void updateItemsLayout()
	{
		// Under none, only the "none" category is enabled and template items are hidden. In
		// TEMPLATE mode only the template's category for the active page is enabled, which needs
		// templateItems to have been set by refresh. Otherwise the enabled list stays empty.
		boolean hideTemplateItems = false;
		String[] enabledCategories = new String[0];
		if (noneButton.getSelection())
		{
			// none are enabled
			enabledCategories = new String[] {"none"};
			hideTemplateItems = true;
		}
		else
		{
			SourceType2 kind = modelContext.getHost().sourceKind.getValue();
			if (kind == SourceType2.TEMPLATE)
			{
				if (pageManager.getActivePage() == pageManager.getPage(AnimationContainerType.PAGE_2D) && templateItems.getTooltip() != null)
				{
					enabledCategories = new String[] {templateItems.getTooltip()};
				}
				if (pageManager.getActivePage() == pageManager.getPage(AnimationContainerType.PAGE_3D) && templateItems.getLabel() != null)
				{
					enabledCategories = new String[] {templateItems.getLabel()};
				}
				hideTemplateItems = templateItems.isVisible();
			}
		}
		// The old category composites are disposed before new ones are added, so repeated rebuilds
		// do not pile up children.
		if (graphicsBuilder.getItemsComposite() != null)
			ComponentUtils.disposeCompositeChildren(graphicsBuilder.getItemsComposite());
		ItemPalettePage activePage = (ItemPalettePage) pageManager.getActivePage();
		graphicsBuilder.addCategoriesComposites(activePage, new ListLayout(), pageManager, hideTemplateItems, enabledCategories);
		graphicsBuilder.getItemsComposite().layout(true, true);
		graphicsBuilder.getItemsComposite().redraw();
	}

	/**
	 * Records the pending flag for the active page. The page's holder is written only for a
	 * non-null selection, so clearing resets the flag but leaves the last model value in place.
	 */
	private void storeSelection(IGraphicsItem selection, boolean pendingSelection)

	{
		ValueHolder<IGraphicsItem> modelItem = null;
		switch (pageManager.getActivePageKey())
		{
		case PAGE_2D:
			selected2D = pendingSelection;
			modelItem = modelContext.getHost().pendingGraphicsItem;
			break;
		case PAGE_3D:
			selected3D = pendingSelection;
			modelItem = modelContext.getHost().graphicsItem;
			break;
		default:
			throw new RuntimeException("Unknown page type");
		}
		if (selection != null) modelItem.setValue(selection);
	}

	private void clearSelection()
	{
		// Selecting null resets the page manager. The layout is then rebuilt so that only the none
		// state is shown.
		pageManager.selectItem((IGraphicsItem) null);
		setSelectedItem(null, false);
		updateItemsLayout();
		updateScrolling();
	}

	private void updateScrolling()
	{
		graphicsBuilder.updatePageScrolling(graphicsBuilder.getScrolledComposite(), graphicsBuilder.getItemsComposite());
	}

	public void setSelectedItem(IGraphicsItem selection, boolean pendingSelection)
	{
		// Under none the page holders and flags are left untouched. selectedChoice is still set,
		// to null, so the host sees that nothing is chosen.
		if (!noneButton.getSelection())
		{
			storeSelection(selection, pendingSelection);
		}
		modelContext.getHost().selectedChoice.setValue(getSelection());

		if (previewCanvas != null && !previewCanvas.isDisposed())
		{
			previewCanvas.redraw();
		}
	}

	private void onPageButtonSelected(Button selectedButton, AnimationContainerType pageType)
	{
		// Skips the event sent to the radio that lost selection. For the new page, the layout is
		// rebuilt before choosing a default so the item's category control exists to scroll to.
		// With no default the view returns to the top.
		if (!selectedButton.getSelection())
		{
			return;
		}
		pageManager.activatePageFor(pageType);
		updateItemsLayout();
		if (selectDefaultItem(pageType, hasPendingSelection(pageType)) != null)
		{
			updateScrolling();
			scrollToSelectedItem(true);
		}
		else
		{
			graphicsBuilder.getScrolledComposite().setOrigin(0, 0);
		}
		updateScrolling();
	}

}
