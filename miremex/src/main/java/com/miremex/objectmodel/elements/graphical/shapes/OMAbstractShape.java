/*
 * Common base for shapes placed on a level. It adds group membership, visibility and position
 * codes, replication, and on-click code. Each position and visibility property is stored as a
 * String code.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.IVisibleCode;
import com.miremex.objectmodel.elements.graphical.IXYCode;
import com.miremex.objectmodel.elements.graphical.controls.IReplicatable;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractLevelElement;

/** Interface providing access to the properties of OMAbstractShape objects */
public interface OMAbstractShape extends IGroupable, IVisibleCode, IXYCode
  , IReplicatable, OMAbstractLevelElement {
  
  /**
   * The group is an OMGroup, which itself extends OMAbstractShape, so groups can contain groups.
   */
  @Override
  OMGroup getGroup();
  
  String getOnClickCode();
  
  void setOnClickCode(String onClickCode);
  
  /**
   * Replication uses an ICodeValue, while the other code properties here are plain Strings.
   */
  @Override
  ICodeValue getReplicationCode();
  
  @Override
  void setReplicationCode(ICodeValue replicationCode);
  
  @Override
  String getVisibleCode();
  
  @Override
  void setVisibleCode(String visibleCode);
  
  @Override
  String getXCode();
  
  @Override
  void setXCode(String xCode);
  
  @Override
  String getYCode();
  
  @Override
  void setYCode(String yCode);
  
}
