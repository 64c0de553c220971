/*
 * Maps each JDBC column type the table editor supports to a default pixel width and a configurer
 * that registers NatTable display converters, cell editors, validators and styles for one column.
 * Every registration is keyed by the config label "COLUMN_" plus the column index, so a grid
 * column gets these settings only if its cells carry that label. valueOf(DatabaseJDBCType) picks
 * the constant and falls back to STRING, and configRegistry runs that constant's configurer.
 * Static caches, filled on first use, hold the shared checkbox painter and the empty image.
 */
package com.miremex.views.database.editor;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.database.util.DatabaseJDBCType;
import com.miremex.views.database.editor.configuration.ALCustomTextCellEditor;
import com.miremex.views.database.editor.configuration.TimestampCellEditor;
import com.miremex.views.database.editor.converter.DoubleDisplayConverter;
import com.miremex.views.database.editor.converter.DoubleEditorConverter;
import com.miremex.views.database.editor.converter.FloatDisplayConverter;
import com.miremex.views.database.editor.converter.FloatEditorConverter;
import com.miremex.views.database.editor.converter.IntegerDisplayConverter;
import com.miremex.views.database.editor.converter.IntegerEditorConverter;
import com.miremex.views.database.editor.converter.LongDisplayConverter;
import com.miremex.views.database.editor.converter.LongEditorConverter;
import com.miremex.views.database.editor.converter.TimestampDisplayConverter;
import com.miremex.views.database.editor.validator.FloatDataValidator;
import com.miremex.views.database.editor.validator.IntDataValidator;

import java.util.function.BiConsumer;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.convert.DefaultBooleanDisplayConverter;
import org.eclipse.nebula.widgets.nattable.data.convert.DefaultDisplayConverter;
import org.eclipse.nebula.widgets.nattable.data.convert.IDisplayConverter;
import org.eclipse.nebula.widgets.nattable.data.validate.DefaultNumericDataValidator;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.editor.CheckBoxCellEditor;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.CheckBoxPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public enum DatabaseTableEditorFieldType {
  /**
   * Boolean columns get a check-box editor in EDIT mode. In NORMAL mode they get the shared
   * painter, a boolean converter and centered alignment. Width is 30 pixels.
   */
  BOOLEAN(DatabaseJDBCType.BOOLEAN, 30, (register, index) -> {
    Style centeredStyle = new Style();
    centeredStyle.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, HorizontalAlignmentEnum.CENTER);

    register.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR,
      new CheckBoxCellEditor(), "EDIT", "COLUMN_" + index);
    register.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, createCheckBoxPainter(), "NORMAL",
      "COLUMN_" + index);
    register.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER,
        new DefaultBooleanDisplayConverter(),
        "NORMAL",
        "COLUMN_" + index);
    register.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, centeredStyle, "NORMAL",
      "COLUMN_" + index);
  }),

  /**
   * Text columns get only a plain display converter here, with no editor, validator or style
   * registered.
   */
  STRING(DatabaseJDBCType.VARCHAR, 200, (register, index) -> {
    register.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, new DefaultDisplayConverter(),
            "NORMAL", "COLUMN_" + index);
  }),
  /**
   * Width is measured rather than fixed: the ten-digit text of Integer.MAX_VALUE in the dialog
   * font, capped at 15 letter widths, plus 20. This runs during enum class initialization, so a
   * default Display must be obtainable at that point.
   */
  INTEGER(DatabaseJDBCType.INTEGER, computeColumnWidth(String.valueOf(Integer.MAX_VALUE)), (register, index) -> {
    register.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER,
      new IntegerDisplayConverter(), "NORMAL", "COLUMN_" + index);
    register.registerConfigAttribute(EditConfigAttributes.DATA_VALIDATOR,
      new IntDataValidator(), "NORMAL", "COLUMN_" + index);
    register.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, createRightAlignedStyle(), "NORMAL",
      "COLUMN_" + index);
    register.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR,
      new ALCustomTextCellEditor(new IntegerEditorConverter()), "EDIT", "COLUMN_" + index);
  }),
  /**
   * Integer, double and float columns follow the same pattern: a numeric display converter, a
   * validator, right alignment, and a text editor wrapping the matching editor converter.
   */
  DOUBLE(DatabaseJDBCType.DOUBLE, 150, (register, index) -> {
    register.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, new DoubleDisplayConverter(),
      "NORMAL",
      "COLUMN_" + index);
    register.registerConfigAttribute(EditConfigAttributes.DATA_VALIDATOR,
        new DefaultNumericDataValidator(),
        "NORMAL", "COLUMN_" + index);

    register.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, createRightAlignedStyle(),
            "NORMAL", "COLUMN_" + index);
    register.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR,
      new ALCustomTextCellEditor(new DoubleEditorConverter()), "EDIT", "COLUMN_" + index);
  }),
  FLOAT(DatabaseJDBCType.REAL, 150, (register, index) -> {
    register.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, new FloatDisplayConverter(), "NORMAL",
      "COLUMN_" + index);
    register.registerConfigAttribute(EditConfigAttributes.DATA_VALIDATOR, new FloatDataValidator(), "NORMAL",
      "COLUMN_" + index);
    register.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, createRightAlignedStyle(), "NORMAL",
      "COLUMN_" + index);
    register.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR,
      new ALCustomTextCellEditor(new FloatEditorConverter()), "EDIT", "COLUMN_" + index);
  }),
  /**
   * Timestamp columns use a dedicated converter and editor, with no validator or alignment style.
   */
  TIMESTAMP(DatabaseJDBCType.TIMESTAMP, 152, (register, index) -> {
    register.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, new TimestampDisplayConverter(),
      "NORMAL",
      "COLUMN_" + index);
    register.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, new TimestampCellEditor(), "EDIT",
      "COLUMN_" + index);
  }),
  /**
   * Long columns get a converter and a text editor but neither a validator nor right alignment.
   */
  LONG(DatabaseJDBCType.BIGINT, 150, (register, index) -> {
    register.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, new LongDisplayConverter(), "NORMAL",
      "COLUMN_" + index);
    register.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR,
      new ALCustomTextCellEditor(new LongEditorConverter()), "EDIT", "COLUMN_" + index);
  });

  /**
   * Set once per constant by the constructor; width is in pixels.
   */
  private BiConsumer<IConfigRegistry, Integer> configurer;
  private int width;
  private DatabaseJDBCType jdbcType;


  DatabaseTableEditorFieldType(DatabaseJDBCType jdbcType, int width, BiConsumer<IConfigRegistry, Integer> configurer) {
    this.jdbcType = jdbcType;
    this.width = width;
    this.configurer = configurer;
  }

  private static ICellPainter checkBoxPainter;

  /**
   * Builds the painter on the first call and returns the same instance on every later call, so all
   * boolean columns share it.
   */
  private static ICellPainter createCheckBoxPainter() {
    if (checkBoxPainter == null) {
      checkBoxPainter = new CheckBoxPainter() {
        @Override
        protected Image getImage(ILayerCell cell, IConfigRegistry configRegistry) {
          Boolean checkedValue = getCheckedValue(cell, configRegistry);

          // A null value is drawn with the empty image, so an unset boolean looks neither checked
          // nor unchecked.
          return checkedValue == null ? getEmptyImage() : super.getImage(cell, configRegistry);
        }

        private Boolean getCheckedValue(ILayerCell cell, IConfigRegistry configRegistry) {
          if (cell.getDataValue() instanceof Boolean) {
            return (Boolean) cell.getDataValue();
          } else {
            // Non-Boolean data is converted by the display converter registered for the cell's
            // display mode and labels. The cast requires that converter to return a Boolean or
            // null. Without a converter the value stays null.
            IDisplayConverter converter =
                configRegistry.getConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, cell.getDisplayMode(),
                  cell.getConfigLabels().getLabels());
            Boolean value = null;
            if (converter != null) {
              value = (Boolean) converter.canonicalToDisplayValue(cell, configRegistry, cell.getDataValue());
            }
            return value;
          }
        }
      };
    }

    return checkBoxPainter;
  }

  public void configRegistry(IConfigRegistry configRegistry, int index) {
    // Registers this type's settings for the given column index; for example, index 3 keys them to
    // "COLUMN_3".
    configurer.accept(configRegistry, index);
  }

  int getWidth() {
    return width;
  }

  private static Style createRightAlignedStyle() {
    Style style = new Style();
    style.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, HorizontalAlignmentEnum.RIGHT);
    return style;
  }

  private static int computeColumnWidth(String content) {
    // The GC is created on the default display and disposed after both measurements, which
    // releases its native resource.
    GC gc = new GC(Display.getDefault());
    // set the font, we will render with

    gc.setFont(JFaceResources.getDialogFont());
    Point extent = gc.textExtent(content);
    int MAX_CHARS = 15;
    // The cap is 15 times the width of "A". For example, if "A" is 8 pixels and the digits measure
    // 70, the result is 70 + 20 = 90. Text measuring 130 would be cut to 120 + 20 = 140.
    int xMax = gc.textExtent("A").x * MAX_CHARS;
    gc.dispose();

    // Never wider than MAX_CHARS chars,
    // longer content gets cut
    if (extent.x > xMax) {

      return xMax + 20;
    }

    return extent.x + 20;
  }

  /**
   * Overloads the enum's name-based valueOf with a lookup by JDBC type. It scans the constants
   * comparing by identity and returns STRING for any type without a constant, including null.
   */
  public static DatabaseTableEditorFieldType valueOf(DatabaseJDBCType jdbcType) {
    for (DatabaseTableEditorFieldType type : values()) {
      if (jdbcType == type.jdbcType) {
        return type;
      }
    }

    return STRING;
  }

  interface TriConsumer<S, V, I> {
    void accept(S param1, V param2, I param3);
  }

  private static Image emptyImage;

  public static Image getEmptyImage() {
    if (emptyImage == null) {
      // Loads the "EmptyImage" view image once through the plugin's ImageManager and keeps the
      // created SWT image for every later caller.
      emptyImage =
          ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle()).findImage("EmptyImage",
            ImageManager.ImageType.VIEW).createImage();

    }
    return emptyImage;
  }
}
