/*
 * Builds the filter dropdown for one table column header: a two-row sort list, a "select all"
 * check row, a virtual check table of the column's distinct values loaded in batches, a loading
 * overlay label and OK/Cancel buttons. The current filter lives in a lazily created value holder,
 * and every change to it rebuilds a cached predicate that decides each value row's check state
 * when SWT asks for that row's data. Toggling rows or the select-all row rewrites the filter and
 * rebuilds the virtual rows. Sorting is sent to the sort header layer as a command after the
 * dropdown is torn down. The OK button has no action here; callers attach one through
 * addOkButtonPressedListener.
 */
package com.miremex.views.database.editor.filter;

import com.miremex.IValueHolder;
import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.ui.PartAdapter2;
import com.miremex.ui.Labels;
import com.miremex.ui.DialogMessages;
import com.miremex.views.database.editor.data.IBatchLoadedListener;
import com.miremex.views.database.editor.data.IBatchedList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.draw2d.Cursors;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.widgets.nattable.Messages;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.sort.SortDirectionEnum;
import org.eclipse.nebula.widgets.nattable.sort.SortHeaderLayer;
import org.eclipse.nebula.widgets.nattable.sort.command.SortColumnCommand;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.IStyle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;

public abstract class ALFilterNatCombo extends ALNatCombo {

    /**
     * One-row check list holding only the localized "select all" entry; its checked and grayed
     * state is derived from the filter type, not stored.
     */
    CheckboxTableViewer filterViewer;
    /**
     * Two fixed rows: index 0 sorts ascending and index 1 sorts descending; both the constructor
     * and the selection listener depend on this order.
     */
    private Table sortTable;
    private SortHeaderLayer sortHeaderLayer;
    /**
     * Header cell this dropdown belongs to: its column index gives the current sort direction, its
     * data value seeds the initial filter, and its width sets a minimum dropdown width.
     */
    private ILayerCell headerCell;
    /**
     * Overlay placed over the value table that reports the row range still loading; it is shown
     * only while the range at the table's top row is unloaded.
     */
    private Label rangeLabel;
    /**
     * Created on first use by getFilterDataHolder; read by the check providers, the SetData
     * handler and toggleValue.
     */
    private IValueHolder<FilterData> filterDataHolder;
    private Button okButton;
    private Button cancelButton;
    private IBatchLoadedListener batchLoadedListener;
    /**
     * Cached predicate over row text, replaced by the holder whenever the filter value changes, so
     * it always matches the current filter type.
     */
    private Predicate<String> selectionPredicate;

    /**
     * Creates the holder lazily, so any caller, including createSelectionPredicate, gets the same
     * instance.
     */
    public IValueHolder<FilterData> getFilterDataHolder() {
        if (filterDataHolder == null) {
            this.filterDataHolder = createFilterDataHolder();
        }
        return filterDataHolder;
    }

    /**
     * The anonymous holder stores the FilterData and keeps the enclosing class's
     * selectionPredicate in step with it, which is state the two share.
     */
    private IValueHolder<FilterData> createFilterDataHolder() {
        return new IValueHolder<FilterData>() {
            private FilterData value;

            public FilterData getFilterData() {
                return value;
            }

            public void setFilterData(FilterData value) {
                // Setting an equal value is a no-op, so repeated sets of the same filter don't
                // rebuild the predicate; the first set always runs because the stored value starts
                // as null.
                if (this.value == null || !this.value.equals(value)) {
                    this.value = value;
                    ALFilterNatCombo.this.selectionPredicate = createSelectionPredicate();
                }
            }

            @Override
            public void set(Object value) {
                setFilterData((FilterData) value);
            }

            @Override
            public Object get() {
                return getFilterData();
            }
        };
    }

    /**
     * sortTable must already exist when the row preselection below runs, so the dropdown controls
     * have to be created during the superclass constructor.
     */
    public ALFilterNatCombo(Composite parent, IStyle cellStyle, int style, int maxVisibleItems, Supplier<Image> imageProvider, SortHeaderLayer sortHeaderLayer, ILayerCell headerCell) {
        super(parent, cellStyle, style, maxVisibleItems, imageProvider);
        this.sortHeaderLayer = sortHeaderLayer;
        this.headerCell = headerCell;
        // Each finished batch rebuilds the virtual rows, so newly loaded values replace blank or
        // stale rows.
        batchLoadedListener = () -> refreshTable();
        // Preselects the row matching the current sort (ASC selects row 0, DESC selects row 1,
        // NONE selects nothing), mirroring the mapping in the sort table's selection listener.
        SortDirectionEnum direction = sortHeaderLayer.getSortModel().getSortDirection(headerCell.getColumnIndex());
        if (direction == SortDirectionEnum.ASC) {
            sortTable.select(0);
        }
        if (direction == SortDirectionEnum.DESC) {
            sortTable.select(1);
        }

        getBatchedList().addBatchLoadedListener(batchLoadedListener);
    }

    /**
     * Sizes the dropdown parts and places the shell just below the text control; it returns early
     * once the shell is gone, so it can run after the dropdown closes.
     */
    @Override
    void refreshLayout() {
        if (dropdownShell == null || dropdownShell.isDisposed()) {
            return;
        }
        getSize();
        int MARGIN = dropdownTable.getGridLineWidth() * 2;

        // Falls back to three rows when no visible count is set; for example, 10 rows of height 20
        // with grid line width 1 give 10 * 20 + 2 = 202.
        int visibleItems = getVisibleItemCount() > 0 ? getVisibleItemCount() : 3;
        int tableHeight = visibleItems * dropdownTable.getItemHeight() + MARGIN;
        filterViewer.getTable().getColumn(0).pack();
        // The width must leave room for the two buttons plus 30 pixels of gaps, and it is later
        // widened to fit the packed sort text and the header cell.
        int tx = Math.max(dropdownTable.getBounds().width, getButtonWidth()*2 + 30);
        int selectionHeight = filterViewer.getTable().getItemHeight();

        sortTable.getColumn(0).pack();
        int width = Math.max(sortTable.getColumn(0).getWidth(), tx);
        // A table without a vertical scroll bar counts as zero width, so the header-width rule and
        // the overlay size still work.
        int verticalBarWidth = dropdownTable.getVerticalBar() == null ? 0 : dropdownTable.getVerticalBar().getSize().x;
        // make the dropdown at least as wide as the header cell
        if (headerCell != null) {
            width = Math.max(width, headerCell.getBounds().width + verticalBarWidth + 20);
        }

        // The overlay is narrower than the table by the scroll bar width, so the scroll bar stays
        // usable while a range loads.
        dropdownTable.setSize(width - 2, tableHeight);
        rangeLabel.setSize(width - 2 - verticalBarWidth, tableHeight);
        filterViewer.getTable().setSize(width, selectionHeight);
        filterViewer.getTable().getColumn(0).setWidth(width);
        // The sort table gets two rows of the filter row's height, which matches the three
        // selection heights added to the shell height below.
        sortTable.setSize(width, selectionHeight * 2);
        sortTable.getColumn(0).setWidth(width);
        int x = width - verticalBarWidth;
        Point p = text.toDisplay(text.getLocation());
        int scrollBarWidth = dropdownTable.getVerticalBar() == null ? 0 : 15;
        // Adds the margin only when the rows overflow maxVisibleItems; a negative maxVisibleItems
        // means no limit and never adds it.
        if (dropdownTable.getVerticalBar() != null && maxVisibleItems > -1 && dropdownTable.getItemCount() > maxVisibleItems) {
            x += MARGIN;
        }
        // The shell's height is the value table, plus two sort rows and one select-all row, plus
        // 20 pixels of gaps, plus the OK button; with 202, 20 and 25 that gives 202 + 60 + 20 + 25
        // = 307.
        dropdownShell.setBounds(p.x, p.y + text.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + 5, x + scrollBarWidth, tableHeight + selectionHeight * 3 + 20 + okButton.getBounds().height);
    }

    /**
     * Builds the whole dropdown: the shell and value table first, then the sort and select-all
     * rows and the buttons, then a FormLayout stack, the viewer providers and listeners, and a
     * final refreshLayout.
     */
    @Override
    protected void createDropdownControl(int style) {
        createDropdownShell(style);
        FormLayout formLayout = new FormLayout();
        formLayout.spacing = 0;
        formLayout.marginHeight = 0;
        formLayout.marginWidth = 0;
        dropdownShell.setLayout(formLayout);
        // Uses the cell's horizontal alignment so the select-all row lines up with the value rows.
        style |= SWT.NO_SCROLL | HorizontalAlignmentEnum.getSWTStyle(cellStyle) | SWT.FULL_SELECTION;
        filterViewer = CheckboxTableViewer.newCheckList(dropdownShell, style);
        new TableColumn(filterViewer.getTable(), SWT.NONE);

        sortTable = new Table(dropdownShell, SWT.NO_SCROLL | HorizontalAlignmentEnum.getSWTStyle(cellStyle) | SWT.FULL_SELECTION);
        sortTable.setBackground(cellStyle.getAttributeValue(CellStyleAttributes.BACKGROUND_COLOR));
        sortTable.setForeground(cellStyle.getAttributeValue(CellStyleAttributes.FOREGROUND_COLOR));
        sortTable.setFont(cellStyle.getAttributeValue(CellStyleAttributes.FONT));
        // Draws custom hover and selection bars; the hot branch is tested first, so a hovered row
        // that is also selected gets the hover look.
        sortTable.addListener(SWT.EraseItem, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                if ((event.detail & SWT.HOT) != 0)
                {
                    // paint the hot item bar
                    int clientWidth = sortTable.getClientArea().width;
                    GC gc = event.gc;
                    Color oldForeground = gc.getForeground();
                    Color oldBackground = gc.getBackground();

                    gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
                    gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION));
                    gc.fillGradientRectangle(0, event.y, clientWidth, event.height, true);
                    gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_TITLE_BACKGROUND));
                    gc.drawRectangle(0, event.y, clientWidth - 3, event.height - 1);

                    // restore the original colors
                    gc.setForeground(oldForeground);
                    // Restores the GC colors because SWT draws the row's text and image with the
                    // same GC after this erase step.
                    gc.setBackground(oldBackground);
                    // Clearing SELECTED stops SWT from drawing its native selection background
                    // over the gradient bar.
                    event.detail &= ~SWT.SELECTED;
                }
                else if ((event.detail & SWT.SELECTED) != 0)
                {
                    // paint the selection bar
                    int clientWidth = sortTable.getClientArea().width;
                    GC gc = event.gc;
                    Color oldForeground = gc.getForeground();
                    Color oldBackground = gc.getBackground();

                    gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
                    gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT));
                    gc.fillGradientRectangle(0, event.y, clientWidth, event.height, true);
                    gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT));
                    gc.drawRectangle(0, event.y, clientWidth - 3, event.height - 1);

                    // restore the original colors
                    gc.setForeground(oldForeground);
                    gc.setBackground(oldBackground);
                    event.detail &= ~SWT.SELECTED;
                }
            }
        });

        MireMexUIPlugin plugin = MireMexUIPlugin.getDefault();
        ImageManager iMgr = ImageManager.getInstance(plugin.getBundle());
        Image descendingImage = iMgr.findImage("SortDescending", ImageManager.ImageType.VIEW).createImage();
        // These images are created here and disposed by the sort table's dispose listener, so they
        // live exactly as long as the sort table.
        Image ascendingImage = iMgr.findImage("SortAscending", ImageManager.ImageType.VIEW).createImage();

        sortTable.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                descendingImage.dispose();
                ascendingImage.dispose();
            }

        });
        // Closes the dropdown and the combo before sending the sort command; headerCell and
        // sortHeaderLayer stay readable after dispose because they are plain fields.
        sortTable.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                int selectionIndex = sortTable.getSelectionIndex();
                hideDropdownControl();
                dropdownShell.dispose();
                dispose();
                SortDirectionEnum direction = sortHeaderLayer.getSortModel().getSortDirection(headerCell.getColumnIndex());
                // Choosing the direction that is already active clears the sort: with ASC active,
                // "Sort ascending" sends NONE and "Sort descending" sends DESC.
                if (selectionIndex == 0) {
                    sortHeaderLayer.doCommand(new SortColumnCommand(sortHeaderLayer, headerCell.getColumnPosition() - 1, direction == SortDirectionEnum.ASC ? SortDirectionEnum.NONE : SortDirectionEnum.ASC));
                } else {
                    sortHeaderLayer.doCommand(new SortColumnCommand(sortHeaderLayer, headerCell.getColumnPosition() - 1, direction == SortDirectionEnum.DESC ? SortDirectionEnum.NONE : SortDirectionEnum.DESC));
                }
            }
        });
        new TableColumn(sortTable, SWT.NONE);
        // Row order here defines the indexes 0 and 1 used by the constructor and the selection
        // listener.
        TableItem item1 = new TableItem(sortTable, SWT.NONE);
        item1.setText("Sort ascending");
        item1.setImage(ascendingImage);
        TableItem item2 = new TableItem(sortTable, SWT.NONE);
        item2.setImage(descendingImage);
        item2.setText("Sort descending");

        // OK only gets behavior through addOkButtonPressedListener; Cancel just hides the dropdown
        // and leaves the filter holder as it is.
        okButton = new Button(dropdownShell, SWT.NONE);
        okButton.setText(Labels.ok);
        cancelButton = new Button(dropdownShell, SWT.NONE);
        cancelButton.setText(Labels.cancel);
        cancelButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                hideDropdownControl();
            }
        });

        FormData sortTableLayout = new FormData();
        sortTableLayout.top = new FormAttachment(0);
        sortTableLayout.left = new FormAttachment(0);
        sortTableLayout.right = new FormAttachment(100);
        sortTable.setLayoutData(sortTableLayout);

        int sortTableItemHeight = sortTable.getItemHeight();
        FormData filterTableLayout = new FormData();
        // The select-all row starts right below the two sort rows.
        filterTableLayout.top = new FormAttachment(0, sortTableItemHeight * 2);
        filterTableLayout.left = new FormAttachment(0);
        filterTableLayout.right = new FormAttachment(100);
        filterViewer.getTable().setLayoutData(filterTableLayout);

        int filterItemHeight = filterViewer.getTable().getItemHeight();

        FormData tableLayout = new FormData();
        // The value table starts below the sort rows and the select-all row, and its height is
        // maxVisibleItems rows.
        tableLayout.top = new FormAttachment(0, sortTableItemHeight * 2 + filterItemHeight);
        tableLayout.left = new FormAttachment(0);
        tableLayout.right = new FormAttachment(100);
        tableLayout.height = dropdownTable.getItemHeight() * maxVisibleItems;
        dropdownTable.setLayoutData(tableLayout);

        FormData rangeLabelLayout = new FormData();
        // The overlay uses the table's top and height so it covers the rows being loaded; its
        // right edge stops 17 pixels short of the shell edge.
        rangeLabelLayout.top = new FormAttachment(0, sortTableItemHeight * 2 + filterItemHeight);
        rangeLabelLayout.left = new FormAttachment(0);
        rangeLabelLayout.right = new FormAttachment(100, -17);
        rangeLabelLayout.height = tableLayout.height;
        rangeLabel.setLayoutData(rangeLabelLayout);

        FormData okBtnLayout = new FormData();
        // Both buttons sit 10 pixels below the table; Cancel is 10 pixels from the right edge and
        // OK is 10 pixels left of Cancel, each getButtonWidth wide.
        okBtnLayout.top = new FormAttachment(0, tableLayout.height + sortTableItemHeight * 2 + filterItemHeight + 10);
        okBtnLayout.right = new FormAttachment(cancelButton, -10);
        int btnWidth = getButtonWidth();
        okBtnLayout.width = btnWidth;
        okButton.setLayoutData(okBtnLayout);

        FormData cancelBtnLayout = new FormData();
        cancelBtnLayout.top = new FormAttachment(0, tableLayout.height + sortTableItemHeight * 2 + filterItemHeight + 10);
        cancelBtnLayout.right = new FormAttachment(100, -10);
        cancelBtnLayout.width = btnWidth;
        cancelButton.setLayoutData(cancelBtnLayout);


        // The input must be a Collection, because getElements casts it; the input set below is a
        // one-item list.
        filterViewer.setContentProvider(new IStructuredContentProvider() {

            @Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

            }

            @Override
            public void dispose() {

            }

            @Override
            public Object[] getElements(Object inputElement) {
                return ((Collection)inputElement).toArray();
            }

        });

        filterViewer.setLabelProvider(new ILabelProvider() {

            @Override
            public void removeListener(ILabelProviderListener listener) {

            }

            @Override
            public boolean isLabelProperty(Object element, String property) {
                return false;
            }

            @Override
            public void dispose() {

            }

            @Override
            public void addListener(ILabelProviderListener listener) {

            }

            @Override
            public String getText(Object element) {
                return element.toString();
            }

            @Override
            public Image getImage(Object element) {
                return null;
            }
        });
        // The select-all row holds only the localized label string, which is also the element
        // passed to setGrayed in the check listener.
        String string = Messages.getString("FilterNatCombo.selectAll");
        List<Object> list = new ArrayList<>();
        list.add(string);
        filterViewer.setInput(list);
        filterViewer.getTable().setBackground(cellStyle.getAttributeValue(CellStyleAttributes.BACKGROUND_COLOR));
        filterViewer.getTable().setForeground(cellStyle.getAttributeValue(CellStyleAttributes.FOREGROUND_COLOR));
        filterViewer.getTable().setFont(cellStyle.getAttributeValue(CellStyleAttributes.FONT));

        // Checking select-all sets the filter to ALL and unchecking it sets NONE; refreshTable
        // then rebuilds the value rows so each row's check state is taken from the new predicate.
        filterViewer.addCheckStateListener(new ICheckStateListener() {

            @Override
            public void checkStateChanged(CheckStateChangedEvent event) {
                filterViewer.setGrayed(string, false);
                if (event.getChecked()) {
                    getFilterDataHolder().set(FilterData.ALL);
                } else {
                    getFilterDataHolder().set(FilterData.NONE);
                }
                refreshTable();
            }
        });
        // Check state follows the filter: ALL gives checked, NONE gives unchecked and grayed, and
        // a partial filter gives checked and grayed. A null filter shows as checked and not
        // grayed.
        filterViewer.setCheckStateProvider(new ICheckStateProvider() {

            @Override
            public boolean isGrayed(Object element) {
                FilterData filterData = (FilterData) getFilterDataHolder().get();
                if (filterData != null && filterData.getType() != FilterTypeEnum.ALL) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean isChecked(Object element) {
                FilterData filterData = (FilterData) getFilterDataHolder().get();
                if (filterData != null && filterData.getType() == FilterTypeEnum.NONE) {
                    return false;
                }
                return true;
            }
        });

        // Any change in the value rows can alter the filter type, so the select-all row's check
        // and gray state is recomputed.
        dropdownTable.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                filterViewer.refresh();
            }

        });

        refreshLayout();

    }

    /**
     * Both buttons use Cancel's preferred width plus 4, so the buttons must exist before this is
     * called.
     */
    private int getButtonWidth() {
        return cancelButton.computeSize(-1, -1).x + 4;
    }

    /**
     * Creates the shell, the loading overlay and the virtual value table, and wires lazy row
     * filling, row toggling and keys.
     */
    private void createDropdownShell(int style) {
        dropdownShell = new Shell(getShell(), SWT.NONE);
        installPartListener();
        Cursor originalCursor = dropdownShell.getCursor();
        rangeLabel = new Label(dropdownShell, SWT.CENTER);
        rangeLabel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        rangeLabel.setText(DialogMessages.loading);
        // The overlay shows a wait cursor while the pointer is over it and restores the shell's
        // original cursor when it leaves.
        rangeLabel.addMouseTrackListener(new MouseTrackAdapter() {
            @Override
            public void mouseExit(MouseEvent e) {
                dropdownShell.setCursor(originalCursor);
            }

            @Override
            public void mouseEnter(MouseEvent e) {
                dropdownShell.setCursor(Cursors.WAIT);
            }});
        // VIRTUAL makes rows empty until SWT sends SetData, so only rows that are looked at read
        // from the batched list.
        style |= SWT.NO_SCROLL | SWT.V_SCROLL | HorizontalAlignmentEnum.getSWTStyle(cellStyle) | SWT.FULL_SELECTION | SWT.VIRTUAL;
        dropdownTable = new Table(dropdownShell, style);

        dropdownTable.setBackground(cellStyle.getAttributeValue(CellStyleAttributes.BACKGROUND_COLOR));
        dropdownTable.setForeground(cellStyle.getAttributeValue(CellStyleAttributes.FOREGROUND_COLOR));
        dropdownTable.setFont(cellStyle.getAttributeValue(CellStyleAttributes.FONT));
        // Refreshes the overlay on every paint, so scrolling into a range that is not loaded shows
        // it and scrolling to a loaded one hides it.
        dropdownTable.addPaintListener(e -> updateRangeLabel());

        dropdownTable.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // A detail of SWT.CHECK means the row's check state changed. Any other selection replaces
                // the whole filter with just that row, but only when useCheckbox is set.
                boolean checkSelectionMode = e.detail != SWT.CHECK;

                // On a check change the item's new check state tells toggleValue whether the value
                // was included or excluded.
                TableItem item = (TableItem) e.item;
                if (!checkSelectionMode) {
                    toggleValue(item.getText(), item.getChecked());
                } else if (useCheckbox) {
                    // Replaces the whole filter with an ONLY_SPECIFIED set holding just the
                    // clicked value.
                    getFilterDataHolder().set(FilterDataFactory.createFilterData(FilterTypeEnum.ONLY_SPECIFIED, new LinkedHashSet<>(List.of(item.getText()))));
                    // refreshTable removes all items and drops the selection, so the row index is
                    // saved first and selected again afterwards.
                    int index = dropdownTable.indexOf(item);
                    refreshTable();
                    dropdownTable.select(index);
                }
                filterViewer.refresh();
            }

            // Keeps the filter in its shortest form: removing from the opposite list may empty it
            // and collapse to ALL or NONE, and adding until every row is listed collapses the same
            // way. With rows a, b, c and ALL_EXCEPT_SPECIFIED {a}: unchecking b gives {a, b}, and
            // unchecking c reaches 3 entries, not fewer than 3 rows, so the result is NONE. With
            // ALL_EXCEPT_SPECIFIED {a, b}, checking a gives ALL_EXCEPT_SPECIFIED {b}.
            private void toggleValue(String value, boolean checked) {
                FilterTypeEnum toAdd = checked ? FilterTypeEnum.ONLY_SPECIFIED : FilterTypeEnum.ALL_EXCEPT_SPECIFIED;
                FilterTypeEnum toRemove = checked ? FilterTypeEnum.ALL_EXCEPT_SPECIFIED : FilterTypeEnum.ONLY_SPECIFIED;
                // The filter is never null here, because filling rows through SetData already
                // called getSelectionProvider, which puts a default filter in the holder.
                FilterData filterData = (FilterData) getFilterDataHolder().get();
                FilterTypeEnum type = filterData.getType();
                FilterData res;
                LinkedHashSet<String> set = new LinkedHashSet<>(filterData.getValues());
                if (type == toRemove) {
                    set.remove(value);
                    if (!set.isEmpty()) {
                        res = FilterDataFactory.createFilterData(toRemove, set);
                    } else {
                        FilterTypeEnum resType = toRemove == FilterTypeEnum.ALL_EXCEPT_SPECIFIED
                                ? FilterTypeEnum.ALL
                                : FilterTypeEnum.NONE;
                        res = FilterDataFactory.createFilterData(resType, null);
                    }

                    getFilterDataHolder().set(res);
                } else {
                    set.add(value);
                    // Compares against the batched list's current size, so while batches are still
                    // loading a set can collapse only when it covers every known row.
                    if (set.size() < getBatchedList().size()) {
                        res = FilterDataFactory.createFilterData(toAdd, set);
                    } else {
                        FilterTypeEnum resType = toAdd == FilterTypeEnum.ONLY_SPECIFIED
                                ? FilterTypeEnum.ALL
                                : FilterTypeEnum.NONE;
                        res = FilterDataFactory.createFilterData(resType, null);
                    }
                    getFilterDataHolder().set(res);
                }
            }
        });

        // Fills the whole 64-row block that holds the requested item, which cuts down on SetData
        // calls while scrolling.
        dropdownTable.addListener(SWT.SetData, new Listener() {
            private final static int BATCH_SIZE = 64;

            public void handleEvent(Event event) {
                TableItem item = (TableItem) event.item;
                int indexStart = dropdownTable.indexOf(item);
                // Rounds down to the start of the block: index 130 gives 130 / 64 * 64 = 128, and
                // the end is min(192, item count), so with 150 items it fills rows 128 to 149.
                indexStart = indexStart / BATCH_SIZE * BATCH_SIZE;
                int indexEnd = Math.min(indexStart + BATCH_SIZE, dropdownTable.getItemCount());
                for (int i = indexStart; i < indexEnd; i++) {
                    TableItem currentItem = dropdownTable.getItem(i);
                    // A null entry shows as empty text, and that empty text is what the predicate
                    // tests for its check state.
                    String text = getBatchedList().get(i) == null ? "" : getBatchedList().get(i).toString();
                    currentItem.setText(text);
                    currentItem.setChecked(getSelectionProvider().test(text));
                }
            }
        });
        // The row count comes from the batched list's size; refreshTable sets it again after each
        // batch load.
        dropdownTable.setItemCount(getBatchedList().size());

        // Enter is swallowed, and F2 with freeEdit moves focus to the text field and closes the
        // dropdown.
        dropdownTable.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                // CR and keypad CR are ignored here
                if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
                    return;
                }

                // traversal out of dropdown list
                if (e.keyCode == SWT.F2) {
                    if (freeEdit) {
                        // free edit is allowed, set focus to text
                        text.forceFocus();

                        // stay in editing mode
                        hideDropdownControl();
                    }
                }
            }
        });
    }

    /**
     * Closes the dropdown when the editor that was active at creation loses activation; the
     * listener is removed when the shell is disposed, so the page stops calling into this combo.
     */
    private void installPartListener() {
        IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        PartAdapter2 partListener = new PartAdapter2() {
            @Override
            public void partDeactivated(IWorkbenchPartReference partRef) {
                if (activeEditor == partRef.getPart(false)) {
                    hideDropdownControl();
                }
            }
        };
        activePage.addPartListener(partListener);
        dropdownShell.addDisposeListener(e -> {activePage.removePartListener(partListener);});
    }

    /**
     * Builds the predicate lazily on first use; after that the holder replaces it on every filter
     * change.
     */
    public Predicate<String> getSelectionProvider() {
        if (selectionPredicate == null) {
            this.selectionPredicate = createSelectionPredicate();
        }
        return selectionPredicate;
    }

    /**
     * Removing all items and resetting the count discards the virtual rows' cached text and check
     * state, so SetData refills them from the current list and predicate; the top index is saved
     * and restored to keep the scroll position.
     */
    private void refreshTable() {
        if (dropdownTable.isDisposed()) {
            return;
        }
        int topIndex = dropdownTable.getTopIndex();
        dropdownTable.removeAll();
        dropdownTable.setItemCount(getBatchedList().size());
        dropdownTable.setTopIndex(topIndex);
        dropdownTable.layout(true);
        refreshLayout();
        updateRangeLabel();
    }

    /**
     * Treats the list as ranges of 50000 rows: top row range index 2 gives start 100000 and the
     * text "100000...150000", and the label is shown only while that range is not loaded.
     */
    private void updateRangeLabel() {
        int index = getBatchedList().getRangeIndex(dropdownTable.getTopIndex());
        boolean shouldShow = !getBatchedList().isRangeLoaded(index);
        int start = index * 50000;
        rangeLabel.setText(DialogMessages.loading + " " + start + "..." + (start + 50000));
        rangeLabel.setVisible(shouldShow);
    }

    /**
     * Sets a default filter first if none exists: the header cell's data value when it is a
     * FilterData, otherwise ALL.
     */
    private Predicate<String> createSelectionPredicate() {
        Object dataValue = headerCell.getDataValue();
        // Setting the holder here calls back into this method through setFilterData; that nested
        // call finds a non-null value and only builds a predicate, so the recursion stops after
        // one level.
        if (getFilterDataHolder().get() == null) {
            if (dataValue instanceof FilterData) {
                getFilterDataHolder().set((FilterData) dataValue);
            } else {
                getFilterDataHolder().set(FilterData.ALL);
            }
        }
        switch (((FilterData) getFilterDataHolder().get()).getType()) {
            case ONLY_SPECIFIED:
                // The two list-based predicates read the holder on every test, not a captured set,
                // so they always see the holder's current values.
                return s -> ((FilterData) getFilterDataHolder().get()).getValues().contains(s);
            case ALL_EXCEPT_SPECIFIED:
                return s -> !((FilterData) getFilterDataHolder().get()).getValues().contains(s);
            case ALL:
                return s -> true;
            case NONE:
                return s -> false;
            default:
                return s -> true;
        }
    }

    /**
     * Supplies the values shown in the table: its size sets the row count and the collapse limit
     * in toggleValue, and its entries give the row text.
     */
    abstract IBatchedList<?> getBatchedList();

    /**
     * okButton must already exist, so this works only after the dropdown controls have been
     * created.
     */
    public void addOkButtonPressedListener(SelectionListener listener) {
        okButton.addSelectionListener(listener);
    }

    /**
     * Unregisters the batch listener before the superclass dispose, so batches that finish later
     * don't call refreshTable on this combo.
     */
    @Override
    public void dispose() {
        getBatchedList().removeBatchSelectedListener(batchLoadedListener);
        super.dispose();
    }
}
