/*
 * Builds the model elements and commands that an import wizard needs to turn a table or palette
 * item into an agent: an agent class, an embedded object that points at it, its presentation, one
 * parameter per table column, and any options lists and custom distributions the columns need.
 * Parameters are added straight into the population class, while options lists, distributions,
 * presentations and resources come back as ICommand lists or single commands for the caller to
 * run. Within one call, ensureOptionsList shares a list of queued names and a command list across
 * all columns, so each options list is queued once. createCustomDistribution reads that same
 * command list to find lists not yet in the model.
 */
package com.miremex.ui;

import com.miremex.MireMexCorePlugin;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.database.DatabaseImportSettings;
import com.miremex.graphics3d.Renderer;
import com.miremex.graphics3d.RendererRegistry;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.commands.CreateCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.FlowChartsUsage;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.graphical.CustomDistributionOptionValue;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectInitializationType;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMCustomDistribution;
import com.miremex.objectmodel.elements.graphical.OMCustomDistributionOptionValue;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.options.OMOption;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.resources.ResourceManager;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilitiesEx;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.objectmodel.elements.util.UnitUtilities;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.CloneSupport;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.FileUtils;
import com.miremex.util.IdGenerator;
import com.miremex.util.MutablePair;
import com.miremex.views.modeltree.commands.CloneCreator;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.PlatformUI;

public class ModelImportHelper
{
  /**
   * Appended to the parameter name to form the distribution name, so the prefix "people_age_"
   * becomes "people_age_distribution" before getFreeElementName makes it unique.
   */
  private static final String DISTRIBUTION_SUFFIX = "distribution";

  public static final int DIALOG_WIDTH = 780;
  public static final int DIALOG_HEIGHT = 470;

  /**
   * Nothing is copied when sourceModel is null or the element has no resources. An IOException is
   * logged and shown in an error dialog instead of being thrown, so callers carry on even if the
   * copy failed.
   */
  public static void copyResourceFiles(OMModel sourceModel, OMModel targetModel, OMAbstractModelElement element)
  {
    try
    {
      if (sourceModel != null && ResourceManager.hasResources(element))
      {
        ModelWorkSupport.getFor(targetModel).getResourceManager().copyFilesFromAME(sourceModel.getModelFolder(), element);
      }
    }
    catch (IOException e)
    {
      ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
      MessageDialog.openError(
              PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), ErrorMessages2.copyErrorTitle, ErrorMessages2.copyErrorMessage + e.getMessage());
    }
  }

  /**
   * Prepares the palette item's first child, copies its resources, clones it under the matching
   * parent in the target agent class and returns the commands that create the resources the clone
   * refers to. A null item gives an empty list. The position, auto scale and erased code fields
   * are set on the source element before cloning, so the clone inherits them.
   */
  public static List<ICommand> cloneElementCommands(OMActiveObjectClass targetAO, ActiveObjectPaletteItem sourceAO, OMModel targetModel)
  {
    if (sourceAO == null)
    {
      return Collections.emptyList();
    }

    OMAbstractModelElement elementToClone = sourceAO.getFirstChildElement();

    // Moving the source to the origin makes the clone land at the origin of the target class.
    if (elementToClone instanceof OMAbstractGraphicalElement)
    {
      ((OMAbstractGraphicalElement)elementToClone).setX(0);
      ((OMAbstractGraphicalElement)elementToClone).setY(0);

      // For model without auto scale, scale should be prescaled
      if (elementToClone instanceof Object3D || elementToClone instanceof Group)
      {
        List<Object3D> objects3d = ModelUtilities.get3DObjects(Arrays.asList(elementToClone));
        if (isAutoScaleEnabled())
        {
          objects3d.forEach((g) -> g.setAutoScale(true));
        }
        else
        {
          // Passes the element, a filter that selects Group elements and a pattern that matches a
          // whole-word getScale() call to eraseCodeFields.
          ModelUtilitiesEx.eraseCodeFields(
                  Arrays.asList(elementToClone), (e) -> e instanceof Group, Pattern.compile("\\bgetScale\\(\\)"));
        }
        // Each call overwrites the same length, width and height of the target class, so with
        // several 3D objects the last one whose file yields a valid renderer decides the
        // dimensions.
        objects3d.forEach((g) -> updateDimensionsFromFile(targetAO, g));
      }
    }

    // importing resources for clone creator
    copyResourceFiles(elementToClone.getModel(), targetModel, elementToClone);

    OMAbstractModelElement clonedElement = CloneSupport.clone(elementToClone);
    ObjModelUtils.getParentFor(targetAO, clonedElement).addModelElement(clonedElement);

    // handleResourceReferences fills the command list that getNewResourceCreationCommands returns;
    // the commands are handed back, not run here.
    CloneCreator cloneCreator = new CloneCreator();
    cloneCreator.handleResourceReferences((Model) targetModel, (AbstractModelElement) clonedElement);
    return cloneCreator.getNewResourceCreationCommands();
  }

  /**
   * Leaves the dimensions unchanged when no renderer is found for the absolute file name or the
   * renderer is not valid.
   */
  private static void updateDimensionsFromFile(OMActiveObjectClass targetActiveObjectClass, Object3D object3D)
  {
    Renderer renderer = RendererRegistry.getRendererForFile(
            FileUtils.makeAbsoluteFileName(object3D.getFileName(), object3D.getModel()));
    if (renderer != null && renderer.isValid())
    {
      // Indexes 0, 1 and 2 are used as length, width and height, measured for the object's axis
      // order and current scale.
      double[] sizes = renderer.getSizes(
              object3D.getAxisOrder().ordinal(), ScaleUtilities.getObject3DScale(object3D));
      LengthUnits units = targetActiveObjectClass.getScale().getLengthUnits();
      double scaleValue = targetActiveObjectClass.getScale().getScale();
      // Each size is first divided by the agent's scale value, so a size of 250 at scale 10 gives
      // 25 in the agent's length units, which is then converted against meters.
      double lengthValue = UnitUtilities.convertTo(units, sizes[0] / scaleValue, LengthUnits.METER);
      double widthValue = UnitUtilities.convertTo(units, sizes[1] / scaleValue, LengthUnits.METER);
      double heightValue = UnitUtilities.convertTo(units, sizes[2] / scaleValue, LengthUnits.METER);

      // Rounded with precision 3 before String.valueOf turns each value into the code text stored
      // in meters.
      lengthValue = CoordinateRounder.round(lengthValue, 3);
      widthValue = CoordinateRounder.round(widthValue, 3);
      heightValue = CoordinateRounder.round(heightValue, 3);

      targetActiveObjectClass.getDimensionProperties().setLength(new CodeUnitValue(String.valueOf(lengthValue), LengthUnits.METER));
      targetActiveObjectClass.getDimensionProperties().setWidth(new CodeUnitValue(String.valueOf(widthValue), LengthUnits.METER));
      targetActiveObjectClass.getDimensionProperties().setHeight(new CodeUnitValue(String.valueOf(heightValue), LengthUnits.METER));
    }
  }

  /**
   * Both "always" and "prompt" count as enabled; any other stored value turns auto scale off for
   * the clone.
   */
  private static boolean isAutoScaleEnabled()
  {

    String autoScalePreferenceValue = MireMexPreferences.getPreferenceStore().getString("MireMex.AutoScaleObject3D");
    if ("always".equals(autoScalePreferenceValue) ||
            "prompt".equals(autoScalePreferenceValue))
    {
      return true;
    }

    return false;

  }

  /**
   * Returns null unless a table is chosen and the storage mode is USE_IMPORTED_TABLE, and also
   * when createImportCommand throws SQLException, which is logged. The controller's own settings
   * are changed: every table other than the selected one is removed before the command is built.
   */
  public static ICommand createImportTableCommand(ModelComponent settings)
  {
    ICommand importTableCommand = null;
    if (settings.databaseTable.getValue() != null && settings.storageMode.getValue() == TableSourceOption.USE_IMPORTED_TABLE)
    {
      DatabaseImportSettings dis = settings.getController().getSettings();
      // Loops over a copy of the key set so entries can be removed from the map without a
      // ConcurrentModificationException; tables are compared by identity.
      for (OMDatabaseTable table : new HashSet<>(dis.getTableSettings().keySet()))
      {
        if (table != settings.databaseTable.getValue())
        {
          dis.getTableSettings().remove(table);
        }
      }
      try
      {
        return settings.getController().createImportCommand(dis);
      }
      catch (SQLException e)
      {
        ErrorHandlingUtils.log(e);
      }

    }
    return importTableCommand;
  }

  /**
   * Builds one ParamNameValue per column on the embedded object and, unless an existing class is
   * reused, adds one parameter per column to the population at x 50. Returns the queued commands
   * that create options lists and custom distributions. The name prefix joins the embedded object
   * name and the column name with underscores, so "people" and "age" give "people_age_".
   */
  public static List<ICommand> createParameterCommands(ModelComponent settings, OMActiveObjectClass selectedPopulation, OMEmbeddedObject emdObj, Supplier<Integer> numberOfCommands)
  {
    List<String> optionsListNames = new ArrayList<>();
    String noTitle = "";
    String space = "_";
    int x = 50;
    int y = 0;
    List<TableColumn2> columns = settings.parameters.getValue();
    List<OMParamNameValue> paramNameValueList = new ArrayList<>();
    List<ICommand> autoCreationCommands = new ArrayList<>();
    for (TableColumn2 column : columns)
    {
      String paramName = new StringBuilder(String.valueOf(emdObj.getName())).append(space).append(column.getName()).append(space).toString();
      // The column name is the parameter name in the ParamNameValue, while defaultValue1 holds its
      // value code.
      String defaultValue = column.getName();
      String defaultValue1 = noTitle;
      String returnListName = null;
      switch (column.getKind())
      {
        case NONE:
          defaultValue1 = column.getDefaultValue();
          if (defaultValue1 == null)
          {
            defaultValue1 = noTitle;
          }
          break;
        case EXPRESSION:
          defaultValue1 = column.getDefaultValue();
          if (defaultValue1 == null)
          {
            defaultValue1 = noTitle;
          }
          break;
        // for options list, should add a new options list if required
        case OPTION_LIST:
          returnListName = ensureOptionsList(settings.getModel(), column, optionsListNames, autoCreationCommands);
          defaultValue1 = column.getDefaultValue();
          break;
        case CUSTOM_DISTRIBUTION:
          // adding options list for custom distribution, if it doesn't yet exist
          returnListName = ensureOptionsList(settings.getModel(), column, optionsListNames, autoCreationCommands);
          OMCustomDistribution distribution = createCustomDistribution(settings, column, settings.getOwnerClass(), emdObj, returnListName, paramName, numberOfCommands, autoCreationCommands);
          // The value code calls the distribution, so "people_age_distribution" gives
          // "people_age_distribution()"; a column without a distribution gives an empty value.
          defaultValue1 = (distribution != null) ? (new StringBuilder(String.valueOf(distribution.getName()))).append("()").toString() : noTitle;
          break;
        case SINGLE_AGENT:
          defaultValue1 = column.getDefaultValue();
          if (defaultValue1 == null)
          {
            defaultValue1 = noTitle;
          }
          break;
        default:
          break;
      }

      ICodeValue value = null;

      // Columns without a unit type get a plain CodeValue; all others carry the column's unit.
      if (column.getUnitType() == UnitType.NONE)
      {
        value = new CodeValue(defaultValue1);
      }
      else
      {
        value = new CodeUnitValue(defaultValue1, column.getUnit());
      }

      paramNameValueList.add(new ParamNameValue(defaultValue, value, null));

      // no need for creating parameters
      if (!settings.useExistingClass.getValue())
      {

        // y grows before each parameter is created, so the first sits at y 50, the second at 100
        // and so on.
        y += 50;
        // The parameter's own default is the empty string; the column's value goes only into the
        // embedded object's ParamNameValue.
        OMParameter parameter = createParameter(selectedPopulation, x, y, column, returnListName, paramName, noTitle);
        selectedPopulation.addModelElement(parameter);
      }
    }
    // Replaces the embedded object's whole list with one entry per column, in column order.
    emdObj.setParamNameValues(paramNameValueList);
    return autoCreationCommands;
  }

  /**
   * Gets a fresh id and is replicated only for POPULATION. A validated setting starts it EMPTY;
   * otherwise it starts with SPECIFIED_NUMBER and the maximum agent count as code, so 100 gives
   * "100". It stays outside the environment only for AGENT_TYPE_ONLY.
   */
  public static OMEmbeddedObject createEmbeddedObject(ModelComponent settings, OMActiveObjectClass selectedPopulation)
  {
    OMEmbeddedObject emdObj = new EmbeddedObject(new ClassReference(selectedPopulation));
    emdObj.setId(IdGenerator.getId());
    emdObj.setReplicatedFlag(settings.agentType.getValue() == ModelType.POPULATION);
    if (settings.validated.getValue())
    {
      emdObj.setInitializationType(EmbeddedObjectInitializationType.EMPTY);
    }
    else
    {
      emdObj.setInitializationType(EmbeddedObjectInitializationType.SPECIFIED_NUMBER);
      emdObj.setReplicationCode(new CodeValue(String.valueOf(settings.maxAgents.getValue())));
    }
    emdObj.setName(settings.defaultName.getValue());

    emdObj.setParent(settings.getOwnerClass());
    emdObj.setLabel(OM8.newLabel(emdObj));
    // set active or not
    emdObj.setInEnvironment(settings.agentType.getValue() != ModelType.AGENT_TYPE_ONLY);
    return emdObj;
  }

  /**
   * Differs from createParameterCommands: no ParamNameValues are built, each parameter keeps the
   * column's default value as its own default, and ensureOptionsList runs for every column
   * whatever its kind. It still queues a list only when needsOptionsList holds.
   */
  public static List<ICommand> createAgentParameterCommands(ModelComponent settings, OMActiveObjectClass selectedPopulation)
  {
    List<String> optionsListNames = new ArrayList<>();
    String space = "_";
    int x = 50;
    int y = 0;
    List<TableColumn2> columns = settings.parameters.getValue();
    List<ICommand> autoCreationCommands = new ArrayList<>();
    for (TableColumn2 column : columns)
    {
      // A population "People" with column "age" gives "people_age_", since the name is
      // lower-cased.
      String paramName = new StringBuilder((selectedPopulation.getName()).toLowerCase()).append(space).append(column.getName()).append(space).toString();
      // adding options list, if it doesn't yet exist
      String returnListName = ensureOptionsList(settings.getOwnerClass().getModel(), column, optionsListNames, autoCreationCommands);

      // no need for creating parameters
      if (!settings.useExistingClass.getValue())
      {

        y += 50;
        OMParameter parameter = createParameter(selectedPopulation, x, y, column, returnListName, paramName, column.getDefaultValue());
        selectedPopulation.addModelElement(parameter);
      }
    }

    return autoCreationCommands;
  }

  /**
   * Names the parameter after the column and types it by the column title. An options-list title
   * is replaced by the resolved list name, so the type refers to that list. The unit type and unit
   * both come from the column.
   */
  private static OMParameter createParameter(OMActiveObjectClass selectedPopulation, int x, int y, TableColumn2 column, String returnListName,
          String paramName, String defaultValueCode)
  {
    OMParameter parameter = ElementCreator.create(OMParameter.class, selectedPopulation);
    parameter.setName(column.getName());
    // setting parameter type
    String titleParam = column.getTitle();
    if (titleParam.equals(ParameterType.OPTION_LIST.getText()) && returnListName != null)
    {
      titleParam = returnListName;
    }
    parameter.setType(titleParam);
    parameter.setX(x);
    parameter.setY(y);

    // set parameter values units
    UnitType p = column.getUnitType();
    IUnitEnum u = column.getUnit();
    parameter.setUnitType(p);
    ICodeValue value = null;

    if (p == UnitType.NONE)
    {
      value = new CodeValue(defaultValueCode);
    }
    else
    {
      value = new CodeUnitValue(defaultValueCode, u);
    }
    parameter.setDefaultValue(value);
    parameter.setUnitOfValue(u);
    return parameter;
  }

  // creates custom distribution for the column, linked with its options list
  private static OMCustomDistribution createCustomDistribution(ModelComponent settings, TableColumn2 column,
          OMActiveObjectClass selectedPopulation, OMEmbeddedObject emdObj, String defaultListName, String paramName, Supplier<Integer> numberOfCommands, List<ICommand> autoCreationCommands)
  {
    // First searches the model, then the create commands queued by earlier columns in the same
    // call. If several match, the last one found is kept.
    OMOptionsList list = ModelUtilities.findByName(settings.getModel().getOptionsLists(), defaultListName);
    // if we couldn't find it, it might be the list, that has not yet been created
    if (list == null)
    {
      for (ICommand command : autoCreationCommands)
      {
        if (command instanceof CreateCommand && ((CreateCommand)command).getElementInstance() instanceof OMOptionsList)
        {
          OMOptionsList foundList = (OMOptionsList)((CreateCommand)command).getElementInstance();
          if (foundList.getName().equals(defaultListName))
          {
            list = foundList;
          }
        }
      }
    }

    List<OMCustomDistributionOptionValue> optionValues = buildDistributionOptionValues(column, list);
    OMCustomDistribution newDistribution = column.getDistribution();

    if (newDistribution == null)
    {
      return null;
    }

    // The name is made unique within the population class, not within the embedded object.
    newDistribution.setName(selectedPopulation.getFreeElementName(new StringBuilder(String.valueOf(paramName)).append(DISTRIBUTION_SUFFIX).toString()));

    newDistribution.setX(emdObj.getX());
    // The supplier is read at this moment: with 3 commands and the embedded object at y 100, the
    // distribution is placed at y 175.
    newDistribution.setY(emdObj.getY() + numberOfCommands.get() * 25);
    newDistribution.setOptionsList(list);
    newDistribution.setOptionValues(optionValues);
    newDistribution.setPublicFlag(false);
    newDistribution.setLabel(OM8.newLabel(newDistribution, 15, 0));
    if (newDistribution != null)
    {
      // The distribution is not added to the population here; only the returned create command
      // adds it.
      autoCreationCommands.add(PropertyChangeCommandFactory.createCreateCommand(selectedPopulation, newDistribution));
    }
    return newDistribution;
  }

  /**
   * Returns the name of the column's format list, or null when the column has none. The name is
   * returned even when no list is queued. A new list, with one option per parameter key, is queued
   * only when the model lacks it, this call has not queued it yet and needsOptionsList holds.
   */
  private static String ensureOptionsList(OMModel model, TableColumn2 column, List<String> optionsListNames, List<ICommand> autoCreationCommands)
  {
    String selectedListName = null;
    NamedList selectedList = column.getFormat();
    if (selectedList == null)
    {
      return selectedListName;
    }
    selectedListName = selectedList.getName();
    OMOptionsList needOptionList = ModelUtilities.findByName(model.getOptionsLists(), selectedListName);
    if (needOptionList == null && !optionsListNames.contains(selectedListName) && needsOptionsList(column))
    {
      OMOptionsList newList = ElementCreator.create(OMOptionsList.class);
      newList.setName(selectedListName);
      for (MutablePair<String, String> pair : column.getParameters())
      {
        OMOption option = OM8.newAME(OMOption.class, newList);
        option.setName(pair.getFirst());
        newList.addModelElement(option);
      }
      autoCreationCommands.add(PropertyChangeCommandFactory.createCreateCommand(model, newList));
      optionsListNames.add(selectedListName);
    }

    return selectedListName;
  }

  /**
   * Requires all three: the title equals the options-list parameter type text, the kind is
   * OPTION_LIST or CUSTOM_DISTRIBUTION, and the parameter pairs are not null.
   */
  private static boolean needsOptionsList(TableColumn2 column)
  {
    String title = column.getTitle();
    ValueSourceType kind = column.getKind();
    List<MutablePair<String, String>> columnsMap = column.getParameters();
    return (title.equals(ParameterType.OPTION_LIST.getText()) &&
            (kind == ValueSourceType.OPTION_LIST || kind == ValueSourceType.CUSTOM_DISTRIBUTION)
            && columnsMap != null);
  }

  /**
   * Each pair gives an option name and a weight text, and unparseable weights count as 0. Pairs
   * whose option is not in the list, or any pair when the list is null, are left out of the result
   * but their weights still add to the sum. When the sum is zero, the kept entries get equal
   * weights totalling 100.
   */
  private static List<OMCustomDistributionOptionValue> buildDistributionOptionValues(TableColumn2 column, OMOptionsList list)
  {
    List<OMCustomDistributionOptionValue> values = new ArrayList<>();
    double sum = 0;
    for (MutablePair<String, String> pair : column.getParameters())
    {
      OMOption option = (list == null) ? null : ModelUtilities.findByName(list.getOptions(), pair.getFirst());
      Double value = parseDoubleOrNull(pair.getSecond());
      value = (value == null) ? 0d : value;
      sum += value;
      if (option != null && value != null)
      {
        values.add(new CustomDistributionOptionValue(option, value));
      }
    }
    if (sum == 0)
    {
      normalizeOptionWeights(values);
    }
    return values;
  }

  /**
   * Unparseable text is logged and gives null; a null string makes Double.parseDouble throw
   * NullPointerException, which is not caught here.
   */
  private static Double parseDoubleOrNull(final String valueString)
  {
    try
    {
      return Double.parseDouble(valueString);
    }
    catch (NumberFormatException exception)
    {
      ErrorHandlingUtils.log(MireMexCorePlugin.getDefault(), exception);
    }
    return null;
  }

  /**
   * Each entry first gets 100 / count, and the remainder then adds 1 to each of the first entries.
   * With 3 values each gets 33, sum ends at 1, and the first becomes 34, giving 34, 33, 33. The
   * remainder is always below count, so the index stays in range.
   */
  private static void normalizeOptionWeights(List<OMCustomDistributionOptionValue> values)
  {
    int count = values.size();
    if (count == 0)
    {
      return;
    }
    int sum = 100;
    Integer divideValue = sum / count;
    for (OMCustomDistributionOptionValue optionValue : values)
    {
      sum -= divideValue;
      optionValue.setValue(divideValue.doubleValue());
    }

    for (int i = 0; sum > i; i++)
    {
      OMCustomDistributionOptionValue distributionValue = values.get(i);
      distributionValue.setValue(distributionValue.getValue() + 1);
    }

  }

  /**
   * && binds tighter than ||, so the initialized flag matters only for ENTITY. MATERIAL_ITEM,
   * TRANSPORTER and RAIL_CAR always rotate vertically.
   */
  public static OMActiveObjectClass createActiveObjectClass(ModelComponent settings)
  {
    OMActiveObjectClass popClass = OM8.newAME(OMActiveObjectClass.class, settings.getModel());
    popClass.setName(settings.name.getValue());
    popClass.setFlowChartsUsage(settings.libraryUsage.getValue());

    popClass.setParent(settings.getModel());
    // rotate material item animations
    popClass.getAgentProperties().setRotateAnimationVertically(
            settings.libraryUsage.getValue() == FlowChartsUsage.MATERIAL_ITEM ||
                    settings.libraryUsage.getValue() == FlowChartsUsage.TRANSPORTER ||
                    settings.libraryUsage.getValue() == FlowChartsUsage.RAIL_CAR ||
                    settings.initialized.getValue() && settings.libraryUsage.getValue() == FlowChartsUsage.ENTITY);
    return popClass;
  }

  /**
   * The presentation is named after the embedded object plus "_presentation" and placed 100 to its
   * right at the same y. It is linked to the embedded object and registered with the population
   * before the create command is returned.
   */
  public static ICommand createPresentation(OMEmbeddedObject emdObj, OMActiveObjectClass selectedPopulation)
  {
    EmbeddedObjectPresentation created = new EmbeddedObjectPresentation();
    created.setId(IdGenerator.getId());
    created.setName(emdObj.getName() + "_presentation");
    created.setX(emdObj.getX() + 100);
    created.setY(emdObj.getY());
    emdObj.setPresentation(created);

    created.setParent(selectedPopulation);
    created.setLabel(new Label(created));

    ObjModelUtils.registerPresentation(created, selectedPopulation);
    return PropertyChangeCommandFactory.createCreateCommand(selectedPopulation, created);
  }

  // in cases, when there's no need to ask user for column data type and format, this method will lead to next page or the same, if it's the last page
  public static IWizardPage resolveNextPage(ModelComponent settings, IWizardPage page)
  {
    if ((settings.tableBound.getValue()) && !(settings.columnType.getValue().isEnabled()))
    {
      return page.getNextPage();
    }
    return page;
  }
}
