/*
 * Paints each column header icon from the column's sort direction and whether a filter is active
 * on it. getImage reads the direction from the sort header layer's model and the column's entry in
 * the filter model. It then picks one of six images: ascending, descending or unsorted, each in a
 * plain form and a filtered form. The five images created in the constructor are disposed together
 * with the table widget.
 */
package com.miremex.views.database.editor.configuration;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.views.database.editor.filter.FilterData;
import com.miremex.views.database.editor.filter.FilterTypeEnum;
import com.miremex.views.database.editor.data.RowRecord;
import com.miremex.views.database.editor.filter.IFilterModel;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.ImagePainter;
import org.eclipse.nebula.widgets.nattable.sort.SortDirectionEnum;
import org.eclipse.nebula.widgets.nattable.sort.SortHeaderLayer;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class ALImagePainter extends ImagePainter {

  /**
   * This image comes from GUIHelper and is not among the images disposed with the table.
   */
  private Image defaultSortImage;
  private Image descendingImage;
  private Image ascendingImage;
  private Image filterDescendingImage;
  private Image filterAscendingImage;
  private Image filterImage;

  private SortHeaderLayer<RowRecord> sortHeaderLayer;
  private IFilterModel<RowRecord, FilterData> filterModel;

  public ALImagePainter(IFilterModel<RowRecord, FilterData> filterModel, Composite natTable,
                        SortHeaderLayer<RowRecord> sortHeaderLayer) {
    this.filterModel = filterModel;
    this.sortHeaderLayer = sortHeaderLayer;
    this.defaultSortImage = GUIHelper.getImage("down_2");
    ImageManager manager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
    // Each image is created from a descriptor found through ImageManager and is held by this
    // painter until the dispose listener releases it.
    this.descendingImage = manager.findImage("Descending", ImageManager.ImageType.VIEW).createImage();
    this.ascendingImage = manager.findImage("Ascending", ImageManager.ImageType.VIEW).createImage();
    this.filterDescendingImage = manager.findImage("FilterDescending", ImageManager.ImageType.VIEW).createImage();
    this.filterAscendingImage = manager.findImage("FilterAscending", ImageManager.ImageType.VIEW).createImage();
    this.filterImage = manager.findImage("Filter", ImageManager.ImageType.VIEW).createImage();
    natTable.addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(DisposeEvent e) {
        descendingImage.dispose();
        ascendingImage.dispose();
        filterDescendingImage.dispose();
        filterAscendingImage.dispose();
        filterImage.dispose();
      }
    });
  }

  @Override
  public Image getImage(ILayerCell cell, IConfigRegistry configRegistry) {
    // The same column index is the key for both the sort model and the filter map.
    SortDirectionEnum direction = sortHeaderLayer.getSortModel().getSortDirection(cell.getColumnIndex());
    FilterData filterData = filterModel.getFilterDataMap().get(cell.getColumnIndex());
    // A column counts as unfiltered when it has no filter entry or its filter type is ALL.
    boolean noFilter = filterData == null || filterData.getType() == FilterTypeEnum.ALL;
    if (noFilter) {
      if (direction == SortDirectionEnum.ASC) {
        return this.ascendingImage;
      } else if (direction == SortDirectionEnum.DESC) {
        return this.descendingImage;
      }
      return this.defaultSortImage;
    } else {
      // Example: a column sorted descending, with a filter of any type other than ALL, shows
      // filterDescendingImage.
      if (direction == SortDirectionEnum.ASC) {
        return this.filterAscendingImage;
      } else if (direction == SortDirectionEnum.DESC) {
        return this.filterDescendingImage;
      } else {
        // This covers a filtered column whose direction is neither ASC nor DESC.
        return this.filterImage;
      }
    }
  }
}
