/*
 * One table row held as an object array that is read and written by column index, with a flag
 * marking rows not yet stored.
 */
package com.miremex.views.database.editor.data;

import com.miremex.database.util.DatabaseJDBCType;
import com.miremex.database.util.DatabaseUtils;

public class Record implements Cloneable {

  /**
   * Built with no values, so its array is empty; the override returns null for any index instead
   * of throwing out of bounds.
   */
  public static final Record NOT_LOADED = new Record() {
    @Override
    public Object getValue(int index) {
      return null;
    }
  };

  private boolean isNew;
  private final Object[] values;

  public Record(Object... values) {
    // A caller that passes an existing array shares it with this record, because varargs hands
    // that same array in.
    this.values = values;
  }

  public Object getValue(int index) {
    return values[index];
  }

  public void setValue(int index, Object value, DatabaseJDBCType type) {
    // The value stored is whatever DatabaseUtils.autoConvert returns for the column type, not the
    // raw argument.
    this.values[index] = DatabaseUtils.autoConvert(value, type);
  }

  public void setNullValue(int index) {
    this.values[index] = null;
  }

  public boolean isNew() {
    return isNew;
  }

  public void setNew(boolean isNew) {
    this.isNew = isNew;
  }

  @Override
  public Record clone() {
    // The copy gets its own array, but the values inside are shared, and its new flag starts
    // false.
    return new Record(values.clone());
  }
}
