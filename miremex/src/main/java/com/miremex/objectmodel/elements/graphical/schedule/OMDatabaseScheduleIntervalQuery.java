/*
 * A database table query that names the columns to read as schedule intervals. Its start, end and
 * value columns match OMInterval's start, end and value getters.
 */
package com.miremex.objectmodel.elements.graphical.schedule;

import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseTableQuery;
import com.miremex.objectmodel.elements.references.IReference;

public interface OMDatabaseScheduleIntervalQuery extends OMDatabaseTableQuery {

  /**
   * Each column is held as an IReference to an OMAbstractDatabaseColumn rather than as the column
   * object.
   */
  IReference<OMAbstractDatabaseColumn> getEndColumn();

  void setEndColumn(IReference<OMAbstractDatabaseColumn> endColumnRef);

  IReference<OMAbstractDatabaseColumn> getStartColumn();

  void setStartColumn(IReference<OMAbstractDatabaseColumn> startColumnRef);

  IReference<OMAbstractDatabaseColumn> getValueColumn();

  void setValueColumn(IReference<OMAbstractDatabaseColumn> valueColumnRef);
}
