/*
 * Holds string identifiers for menus, actions and status-line fields as static constants. Every
 * value is distinct, dotted and begins with com.miremex.action, and the class has no state or
 * logic.
 */
package com.miremex.actions;

public class ActionsConstants {

  /**
   * Menu identifiers; the value of ORDER_MENU uses the word arrange rather than order.
   */
  public static final String GROUPING_MENU = "com.miremex.actions.menu.grouping";
  public static final String TEMPLATES_MENU = "com.miremex.actions.menu.templates";
  public static final String EXISTING_GROUPS_MENU = "com.miremex.actions.menu.existinggroups";
  public static final String ORDER_MENU = "com.miremex.actions.menu.arrange";
  public static final String ALIGN_MENU = "com.miremex.actions.menu.align";
  public static final String TRANSFORM_MENU = "com.miremex.actions.menu.transform";
  public static final String VIEW_MENU = "com.miremex.actions.menu.view";
  public static final String SELECT_MENU = "com.miremex.actions.menu.select";

  /**
   * Template actions for applying, removing and saving, each under the template segment.
   */
  public static final String APPLY_TEMPLATE_ACTION = "com.miremex.actions.template.apply";
  public static final String REMOVE_TEMPLATE_ACTION = "com.miremex.actions.template.remove";
  public static final String SAVE_TEMPLATE_ACTION = "com.miremex.actions.template.save";

  /**
   * Selection actions for selecting everything, a group's contents, or walls.
   */
  public static final String SELECT_ALL_ACTION = "com.miremex.actions.select.selectall";
  public static final String SELECT_GROUP_CONTENTS_ACTION =
      "com.miremex.actions.select.selectgroupcontents";
  public static final String SELECT_WALLS_ACTION = "com.miremex.actions.select.selectwalls";

  /**
   * Z-order steps, running from fully to the front, through one step each way, to fully to the
   * back.
   */
  public static final String BRING_TO_FRONT_ACTION = "com.miremex.actions.zorder.bringtofront";
  public static final String BRING_FORWARD_ACTION = "com.miremex.actions.zorder.bringforward";
  public static final String SEND_BACKWARD_ACTION = "com.miremex.actions.zorder.sendbackward";
  public static final String SEND_TO_BACK_ACTION = "com.miremex.actions.zorder.sendtoback";

  /**
   * Alignment identifiers: three horizontal (left, center, right), then three vertical (top,
   * center, bottom).
   */
  public static final String HORIZONTAL_ALIGN_LEFT = "com.miremex.actions.align.horizontalleft";
  public static final String HORIZONTAL_ALIGN_CENTER =
      "com.miremex.actions.align.horizontalcenter";
  public static final String HORIZONTAL_ALIGN_RIGHT = "com.miremex.actions.align.horizontalright";
  public static final String VERTICAL_ALIGN_TOP = "com.miremex.actions.align.verticaltop";
  public static final String VERTICAL_ALIGN_CENTER = "com.miremex.actions.align.verticalcenter";
  public static final String VERTICAL_ALIGN_BOTTOM = "com.miremex.actions.align.verticalbottom";

  /**
   * Status-line field categories, named coordinates and hide.
   */
  public static final String STATUS_CATEGORY_COORDINATES_FIELD =
      "com.miremex.actions.status.coordinates";
  public static final String STATUS_CATEGORY_HIDE_FIELD = "com.miremex.actions.status.hide";

  /**
   * Editing actions for shadows, datasets, adding or removing shapes, and creating or joining
   * groups.
   */
  public static final String CREATE_SHADOW_ACTION = "com.miremex.actions.edit.createshadow";
  public static final String CREATE_DATASET_ACTION = "com.miremex.actions.edit.createdataset";
  public static final String ADD_REMOVE_SHAPES_ACTION =
      "com.miremex.actions.edit.addremoveshapes";
  public static final String REMOVE_FROM_GROUP_ACTION =
      "com.miremex.actions.edit.removeshapesfromgroup";
  public static final String CREATE_GROUP_ACTION = "com.miremex.actions.edit.creategroup";
  public static final String ADD_TO_GROUP_ACTION = "com.miremex.actions.edit.addtogroup";

  /**
   * Conversion actions whose targets are walls, network elements and rail elements.
   */
  public static final String CONVERT_TO_WALLS_ACTION = "com.miremex.actions.edit.converttowalls";
  public static final String CONVERT_TO_NETWORK_ELEMENTS_ACTION =
      "com.miremex.actions.edit.converttonetworkselements";
  public static final String CONVERT_TO_RAIL_ELEMENTS_ACTION =
      "com.miremex.actions.edit.converttorailelements";

  /**
   * Ungroup is the only identifier under the group segment.
   */
  public static final String UNGROUP_ACTION = "com.miremex.actions.group.ungroup";

  public static final String EDIT_POINTS_ACTION = "com.miremex.actions.editpoints";

  /**
   * Locking has both an action id and a menu id.
   */
  public static final String LOCK_ACTION = "com.miremex.actions.locking.lock";
  public static final String LOCKING_MENU = "com.miremex.actions.menu.locking";

  /**
   * The convert menu id comes with two more conversion actions, whose targets are target lines and
   * areas.
   */
  public static final String CONVERT_MENU = "com.miremex.actions.menu.convert";
  public static final String CONVERT_TO_TARGET_LINES_ACTION =
      "com.miremex.actions.edit.converttotargetlines";
  public static final String CONVERT_TO_AREAS_ACTION = "com.miremex.actions.edit.converttoareas";

  /**
   * Control creation pairs an action id with a menu id, and both values sit under the edit segment
   * rather than menu.
   */
  public static final String CREATE_CONTROL_ACTION = "com.miremex.actions.edit.createcontrol";
  public static final String CREATE_CONTROL_MENU = "com.miremex.actions.edit.createcontrolmenu";

  /**
   * Chart creation also pairs an action id with a menu id under edit.
   */
  public static final String CREATE_CHART_ACTION = "com.miremex.actions.edit.createchart";
  public static final String CREATE_CHART_MENU = "com.miremex.actions.edit.createchartmenu";

  /**
   * Flowchart selection is filed under edit rather than select.
   */
  public static final String SELECT_FLOWCHART_ACTION =
      "com.miremex.actions.edit.selectflowchart";

  public static final String SPLIT_ACTION = "com.miremex.actions.edit.split";

  public static final String APPEND_POINTS_ACTION = "com.miremex.actions.edit.appendpoints";

  public static final String CONVERT_EMBEDDED_OBJECTS_ACTION =
      "com.miremex.actions.edit.convertembeddedobjects";

  public static final String CHANGE_SEGMENT_ACTION =
      "com.miremex.actions.edit.changesegment";

  public static final String EDIT_GIS_MAP_ACTION = "com.miremex.actions.edit.editgismap";

  /**
   * Variable-link handling: a menu id, followed by actions that create missing links and remove
   * unused ones.
   */
  public static final String FIX_VARIABLE_LINKS_MENU =
      "com.miremex.actions.edit.fixvariablelinksmenu";

  public static final String CREATE_MISSING_LINKS_ACTION =
      "com.miremex.actions.edit.createmissinglinks";

  public static final String REMOVE_UNUSED_LINKS_ACTION =
      "com.miremex.actions.edit.removeunusedlinks";

  /**
   * Routing pair: one action routes from the chosen point and the other routes to it.
   */
  public static final String ROUTE_FROM_HERE_ACTION = "com.miremex.actions.edit.routefromhere";
  public static final String ROUTE_TO_HERE_ACTION = "com.miremex.actions.edit.routetohere";

  /**
   * Actions for creating a flowchart block and for getting parameters from an object.
   */
  public static final String CREATE_FLOWCHART_BLOCK_ACTION = "com.miremex.actions.edit.createflowchartblock";
  public static final String GET_PARAMETERS_FROM_OBJECT_ACTION = "com.miremex.actions.edit.getparametersfromobject";

  /**
   * Menu id for choosing a level.
   */
  public static final String CHOOSE_LEVEL_MENU = "com.miremex.actions.menu.chooselevel";

  /**
   * CAD conversions, with one id for each target: path, road, markup, conveyor and wall.
   */
  public static final String CONVERT_CAD_TO_PATH = "com.miremex.actions.convertcadtopath";
  public static final String CONVERT_CAD_TO_ROAD = "com.miremex.action.convertcadtoroad";
  public static final String CONVERT_CAD_TO_MARKUP = "com.miremex.action.convertcadtomarkup";
  public static final String CONVERT_CAD_TO_CONVEYOR = "com.miremex.action.convertcadtoconveyor";
  public static final String CONVERT_CAD_TO_WALL = "com.miremex.action.convertcadtowall";

  /**
   * Chart creation from a template, kept separate from CREATE_CHART_ACTION.
   */
  public static final String CREATE_CHART_FROM_TEMPLATE = "com.miremex.action.createchartfromtemplate";
}
