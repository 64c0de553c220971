package com.miremex.serialization;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.ClassPathEntry;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.EntityCodeValue;
import com.miremex.objectmodel.elements.ICodeNotUnitValue;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.ICustomModifierCode;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.IUnitable;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.objectmodel.elements.cloud.Output;
import com.miremex.objectmodel.elements.database.AbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseContextTableCodeValue;
import com.miremex.objectmodel.elements.database.DatabaseContextTableColumnCodeUnitValue;
import com.miremex.objectmodel.elements.database.DatabaseContextTableColumnCodeValue;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionFrequencyQuery;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionOptionsQuery;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionRangesQuery;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionSampleQuery;
import com.miremex.objectmodel.elements.database.DatabaseQueryCodeUnitValue;
import com.miremex.objectmodel.elements.database.DatabaseQueryCodeValue;
import com.miremex.objectmodel.elements.database.DatabaseQueryCondition;
import com.miremex.objectmodel.elements.database.DatabaseTableFunctionQuery;
import com.miremex.objectmodel.elements.database.DatabaseTableQuery;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.geometry3d.Vector3D;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.ContainerLink;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.graphical.CustomDistributionOptionValue;
import com.miremex.objectmodel.elements.graphical.DimensionProperties;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.GenericParameter;
import com.miremex.objectmodel.elements.graphical.GenericParameterSubstitute;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.RouteProvider;
import com.miremex.objectmodel.elements.graphical.RouteProviderProperties;
import com.miremex.objectmodel.elements.graphical.StatisticsItem;
import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.objectmodel.elements.graphical.action.Break;
import com.miremex.objectmodel.elements.graphical.action.Code;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.DoWhileLoop;
import com.miremex.objectmodel.elements.graphical.action.ForLoop;
import com.miremex.objectmodel.elements.graphical.action.LocalVariable;
import com.miremex.objectmodel.elements.graphical.action.Return;
import com.miremex.objectmodel.elements.graphical.action.WhileLoop;
import com.miremex.objectmodel.elements.graphical.analysis.IDataUpdatingElement;
import com.miremex.objectmodel.elements.graphical.analysis.data.AbstractDataElement;
import com.miremex.objectmodel.elements.graphical.analysis.data.AxisDataElement;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.objectmodel.elements.graphical.analysis.data.Histogram2DData;
import com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData;
import com.miremex.objectmodel.elements.graphical.analysis.data.Statistics;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.objectmodel.elements.graphical.connectivity.ExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.Insert;
import com.miremex.objectmodel.elements.graphical.connectivity.KeyValueTable;
import com.miremex.objectmodel.elements.graphical.connectivity.MappingTable;
import com.miremex.objectmodel.elements.graphical.connectivity.Query;
import com.miremex.objectmodel.elements.graphical.connectivity.QueryMappingTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.TableStatementElement;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFile;
import com.miremex.objectmodel.elements.graphical.connectivity.Update;
import com.miremex.objectmodel.elements.graphical.event.DynamicEvent;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.objectmodel.elements.graphical.event.RecurringEventProperties;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.AbstractQueuePath;
import com.miremex.objectmodel.elements.graphical.markup.road.AbstractRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.AbstractSideRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.ITrafficLightLine;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLight;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightState;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.schedule.DatabaseScheduleIntervalQuery;
import com.miremex.objectmodel.elements.graphical.schedule.Interval;
import com.miremex.objectmodel.elements.graphical.schedule.Schedule;
import com.miremex.objectmodel.elements.graphical.statechart.AbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.statechart.Branch;
import com.miremex.objectmodel.elements.graphical.statechart.EntryPoint;
import com.miremex.objectmodel.elements.graphical.statechart.FinalState;
import com.miremex.objectmodel.elements.graphical.statechart.HistoryState;
import com.miremex.objectmodel.elements.graphical.statechart.InitialStatePointer;
import com.miremex.objectmodel.elements.graphical.statechart.State;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.miremex.objectmodel.elements.graphical.tablefunction.TableFunction;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.CausalLoop;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.CustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.EditorControlEnum;
import com.miremex.objectmodel.elements.graphical.variables.FlowAuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.HideCondition;
import com.miremex.objectmodel.elements.graphical.variables.LogicalOperator;
import com.miremex.objectmodel.elements.graphical.variables.LogicalTreeNode;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.ParameterEditor;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.PredefParamValue;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.graphical.variables.Variable;
import com.miremex.objectmodel.elements.library.AOCEntry;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.library.LibraryPolicy;
import com.miremex.objectmodel.elements.library.Restriction;
import com.miremex.objectmodel.elements.options.Option;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.DimensionItemReference;
import com.miremex.objectmodel.elements.references.DimensionReference;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IItemReferencable;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ISliceItemReference;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.references.PackageReference;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.engine.Pair;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

public class LibraryDescriptorGenerator extends BaseGenerator {
    /**
     * Line break placed before tags. It falls back to the platform line.separator system property
     * when the class-level nl is null. Java runs instance field initializers in textual order and
     * rejects a forward reference by simple name, so NL has to stay declared above every TEXT_
     * field built from it.
     */
    public final String NL = LibraryDescriptorGenerator.nl == null
            ? System.getProperties().getProperty("line.separator") : LibraryDescriptorGenerator.nl;
    /**
     * Each of these is the line break that starts one tag line. The indent is appended separately
     * at the call site through StringUtilities.getTabIndent, so changing one constant changes the
     * spacing before exactly one tag.
     */
    protected final String TEXT_2 = NL;
    protected final String TEXT_5 = NL;
    protected final String TEXT_8 = NL;
    protected final String TEXT_11 = NL;
    protected final String TEXT_14 = NL;
    protected final String TEXT_17 = NL;
    protected final String TEXT_20 = NL;
    protected final String TEXT_23 = NL;
    protected final String TEXT_26 = NL;
    protected final String TEXT_29 = NL;
    protected final String TEXT_32 = NL;
    protected final String TEXT_35 = NL;
    protected final String TEXT_39 = NL;
    protected final String TEXT_43 = NL;
    protected final String TEXT_47 = NL;
    protected final String TEXT_50 = NL;
    protected final String TEXT_53 = NL;
    protected final String TEXT_56 = NL;
    protected final String TEXT_59 = NL;
    protected final String TEXT_62 = NL;
    protected final String TEXT_66 = NL;
    protected final String TEXT_69 = NL;
    protected final String TEXT_73 = NL;
    protected final String TEXT_77 = NL;
    protected final String TEXT_80 = NL;
    protected final String TEXT_83 = NL;
    protected final String TEXT_87 = NL;
    protected final String TEXT_89 = NL;
    protected final String TEXT_91 = NL;
    protected final String TEXT_93 = NL;
    protected final String TEXT_95 = NL;
    protected final String TEXT_97 = NL;
    protected final String TEXT_99 = NL;
    protected final String TEXT_101 = NL;
    protected final String TEXT_103 = NL;
    protected final String TEXT_105 = NL;
    protected final String TEXT_107 = NL;
    protected final String TEXT_109 = NL;
    protected final String TEXT_111 = NL;
    protected final String TEXT_113 = NL;
    protected final String TEXT_115 = NL;
    protected final String TEXT_117 = NL;
    protected final String TEXT_119 = NL;
    protected final String TEXT_121 = NL;
    protected final String TEXT_123 = NL;
    protected final String TEXT_125 = NL;
    protected final String TEXT_127 = NL;
    protected final String TEXT_129 = NL;
    protected final String TEXT_131 = NL;
    protected final String TEXT_133 = NL;
    protected final String TEXT_135 = NL;
    protected final String TEXT_137 = NL;
    protected final String TEXT_139 = NL;
    protected final String TEXT_141 = NL;
    protected final String TEXT_143 = NL;
    protected final String TEXT_147 = NL;
    protected final String TEXT_150 = NL;
    protected final String TEXT_152 = NL;
    protected final String TEXT_154 = NL;
    protected final String TEXT_157 = NL;
    protected final String TEXT_162 = NL;
    protected final String TEXT_165 = NL;
    protected final String TEXT_168 = NL;
    protected final String TEXT_170 = NL;
    protected final String TEXT_172 = NL;
    protected final String TEXT_175 = NL;
    protected final String TEXT_178 = NL;
    protected final String TEXT_182 = NL;
    protected final String TEXT_185 = NL;
    protected final String TEXT_189 = NL;
    protected final String TEXT_191 = NL;
    protected final String TEXT_193 = NL;
    protected final String TEXT_196 = NL;
    protected final String TEXT_201 = NL;
    protected final String TEXT_204 = NL;
    protected final String TEXT_208 = NL;
    protected final String TEXT_211 = NL;
    protected final String TEXT_213 = NL;
    protected final String TEXT_215 = NL;
    protected final String TEXT_218 = NL;
    protected final String TEXT_221 = NL;
    protected final String TEXT_223 = NL;
    protected final String TEXT_225 = NL;
    protected final String TEXT_227 = NL;
    protected final String TEXT_229 = NL;
    protected final String TEXT_231 = NL;
    protected final String TEXT_233 = NL;
    protected final String TEXT_236 = NL;
    protected final String TEXT_238 = NL;
    protected final String TEXT_240 = NL;
    protected final String TEXT_242 = NL;
    protected final String TEXT_244 = NL;
    protected final String TEXT_246 = NL;
    protected final String TEXT_248 = NL;
    protected final String TEXT_250 = NL;
    protected final String TEXT_254 = NL;
    protected final String TEXT_256 = NL;
    protected final String TEXT_258 = NL;
    protected final String TEXT_263 = NL;
    /**
     * Unlike the plain breaks, these two carry a fixed five-tab indent together with the opening
     * tag. They pair with the indent 5 hard-coded in write(IDataUpdatingElement), so the data
     * element update fields sit at the same depth whatever the caller's depth.
     */
    protected final String TEXT_265 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<AutoUpdate>").toString();
    protected final String TEXT_267 = new StringBuilder(String.valueOf(NL)).append("\t\t\t\t\t<Logging>").toString();
    protected final String TEXT_269 = NL;
    protected final String TEXT_271 = NL;
    protected final String TEXT_274 = NL;
    protected final String TEXT_277 = NL;
    protected final String TEXT_281 = NL;
    protected final String TEXT_284 = NL;
    protected final String TEXT_287 = NL;

    /**
     * Builds the whole library descriptor as one XML text in memory and returns it. Optional
     * sections are written in full and then removed again through setMark, keep and rollback when
     * they turn out to have no items. Any exception thrown by a writer leaves generate, and no
     * partial text is returned.
     */
    public String generate(Library library, ALPVersion version) {
        StringBuffer stringBuffer = new StringBuffer();
        // Local class, so every overload can append to this call's buffer and each call gets its
        // own mark and kept state. Java picks among the write overloads by the static type of the
        // argument, which is why callers cast before calling. A cast to a base type chooses the
        // base writer; without that cast inside a subtype writer, the method would call itself
        // forever.
        class ElementWriter {
            /**
             * Buffer offset where the current optional section began. rollback deletes everything
             * from this offset when no item called keep, so setMark has to run right before a
             * section's opening text. With the initial value 0, a rollback without a prior setMark
             * would erase the whole descriptor written so far.
             */
            int mark = 0;
            boolean kept = false;

            /**
             * Common header of every model element. Id is always written. Name and Description are
             * written only when non-null and non-empty, wrapped as CDATA. ExcludeFromBuild appears
             * only when set, so its value in the output is always true.
             */
            void write(AbstractModelElement obj, int tabcount) {
                stringBuffer.append("");
                stringBuffer.append(TEXT_2);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<Id>");
                stringBuffer.append(obj.getId());
                stringBuffer.append("</Id>");

                if (obj.getName() != null && obj.getName().length() > 0) {
                    stringBuffer.append(TEXT_5);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<Name>");
                    stringBuffer.append(Utils.toCDATA(obj.getName()));
                    stringBuffer.append("</Name>");
                }

                if (obj.getDescription() != null && obj.getDescription().length() > 0) {
                    stringBuffer.append(TEXT_8);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<Description>");
                    stringBuffer.append(Utils.toCDATA(obj.getDescription()));
                    stringBuffer.append("</Description>");
                }

                if (obj.isExcludeFromBuild()) {
                    stringBuffer.append(TEXT_11);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<ExcludeFromBuild>");
                    stringBuffer.append(obj.isExcludeFromBuild());
                    stringBuffer.append("</ExcludeFromBuild>");
                }

                // Only elements implementing ICustomModifierCode carry this, and only when
                // hasValue holds for the code.
                if (obj instanceof ICustomModifierCode) {
                    String customModifierCode = ((ICustomModifierCode) obj).getCustomModifierCode();
                    if (hasValue(customModifierCode)) {
                        stringBuffer.append(TEXT_14);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                        stringBuffer.append("<CustomModifierCode>");
                        stringBuffer.append(Utils.toCDATA(customModifierCode));
                        stringBuffer.append("</CustomModifierCode>                 \t");
                    }
                }
            }

            /**
             * Adds nothing of its own; the cast to AbstractRoadMarkup is what keeps this from
             * calling itself.
             */
            void write(AbstractSideRoadMarkup obj, int tabcount) {
                write((AbstractRoadMarkup) obj, tabcount);
            }

            void write(AbstractRoadMarkup obj, int tabcount) {
                // The cast picks the animation layer writer, which writes the model and graphical
                // headers first, so Offset and OnForwardSide come after Lock and DrawMode.
                write((AbstractAnimationLayerElement) obj, tabcount);
                stringBuffer.append(TEXT_17);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<Offset>");
                stringBuffer.append(obj.getOffset());
                stringBuffer.append("</Offset>");
                stringBuffer.append(TEXT_20);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<OnForwardSide>");
                stringBuffer.append(obj.isOnForwardSide());
                stringBuffer.append("</OnForwardSide>");
            }

            /**
             * Writes only the queue path fields, none of the inherited element headers. Reversed
             * and LimitedCapacity are always written; Capacity only when hasValue holds, whatever
             * LimitedCapacity says.
             */
            void write(AbstractQueuePath obj, int tabcount) {
                stringBuffer.append(TEXT_23);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<Reversed>");
                stringBuffer.append(obj.isReversed());
                stringBuffer.append("</Reversed>");
                stringBuffer.append(TEXT_26);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<LimitedCapacity>");
                stringBuffer.append(obj.isLimitedCapacity());
                stringBuffer.append("</LimitedCapacity>");

                if (hasValue(obj.getCapacity())) {
                    stringBuffer.append(TEXT_29);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<Capacity>");
                    stringBuffer.append(Utils.toCDATA(obj.getCapacity()));
                    stringBuffer.append("</Capacity>");
                }
            }

            /**
             * Model element header plus the container's additional class code and client area
             * corner. The corner's x and y are appended as they are, without format.
             */
            void write(AbstractContainerElement container, int tabcount) {

                write((AbstractModelElement) container, tabcount);

                if (hasValue(container.getAdditionalCode())) {
                    stringBuffer.append(TEXT_32);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<AdditionalClassCode>");
                    stringBuffer.append(Utils.toCDATA(container.getAdditionalCode()));
                    stringBuffer.append("</AdditionalClassCode>");
                }

                // A null corner leaves out the ClientAreaTopLeft element.
                if (container.getClientAreaTopLeft() != null) {
                    stringBuffer.append(TEXT_35);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<ClientAreaTopLeft><X>");
                    stringBuffer.append(container.getClientAreaTopLeft().x);
                    stringBuffer.append("</X><Y>");
                    stringBuffer.append(container.getClientAreaTopLeft().y);
                    stringBuffer.append("</Y></ClientAreaTopLeft>");
                }
            }

            /**
             * Header first, then Unit for IUnitable elements with units switched on, then the
             * position. For a unit-bearing element the Unit tag therefore comes before X and Y.
             * Coordinates go through format, so 40.0 is written as 40 and 40.5 as 40.5.
             */
            void write(AbstractGraphicalElement entity, int tabcount) {
                write((AbstractModelElement) entity, tabcount);
                if (entity instanceof IUnitable) {
                    write((IUnitable) entity, tabcount);
                }
                stringBuffer.append(TEXT_39);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<X>");
                stringBuffer.append(format(entity.getX()));
                stringBuffer.append("</X><Y>");
                stringBuffer.append(format(entity.getY()));
                stringBuffer.append("</Y>");
                // The label offset is optional; a null label writes no Label element.
                if (entity.getLabel() != null) {
                    stringBuffer.append(TEXT_43);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<Label><X>");
                    stringBuffer.append(format(entity.getLabel().getX()));
                    stringBuffer.append("</X><Y>");
                    stringBuffer.append(format(entity.getLabel().getY()));
                    stringBuffer.append("</Y></Label>");
                }
                // PublicFlag, PresentationFlag and ShowLabel are always written, whether true or
                // false. PresentationFlag takes its value from isShowAtRuntime.
                stringBuffer.append(TEXT_47);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<PublicFlag>");
                stringBuffer.append(entity.isPublicFlag());
                stringBuffer.append("</PublicFlag>");
                stringBuffer.append(TEXT_50);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<PresentationFlag>");
                stringBuffer.append(entity.isShowAtRuntime());
                stringBuffer.append("</PresentationFlag>");
                stringBuffer.append(TEXT_53);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<ShowLabel>");
                stringBuffer.append(entity.isShowLabel());
                stringBuffer.append("</ShowLabel>");
            }

            /**
             * Graphical header first, then Lock only when locked, so its value is always true,
             * then DrawMode always.
             */
            void write(AbstractAnimationLayerElement entity, int tabcount) {
                write((AbstractGraphicalElement) entity, tabcount);
                if (entity.isLock()) {
                    stringBuffer.append(TEXT_56);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<Lock>");
                    stringBuffer.append(entity.isLock());
                    stringBuffer.append("</Lock>");
                }
                stringBuffer.append(TEXT_59);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<DrawMode>");
                stringBuffer.append(entity.getDrawMode());
                stringBuffer.append("</DrawMode>");
            }

            /**
             * Wraps a numeric value together with its unit. The opening tag records the runtime
             * simple name of the value object, and Value and Unit sit one level deeper. A null
             * unit writes no Unit element.
             */
            void write(String tag, IUnitValue object, int tabcount) {

                stringBuffer.append(TEXT_62);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<");
                stringBuffer.append(tag);
                stringBuffer.append(" Class=\"");
                stringBuffer.append(object.getClass().getSimpleName());
                stringBuffer.append("\">");
                // The cast to Object routes the value to write(Object, int), so only a Double
                // value is accepted here.
                write((Object) object.getValue(), tabcount + 1);
                write(object.getUnit(), tabcount + 1);
                stringBuffer.append(TEXT_66);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</");
                stringBuffer.append(tag);
                stringBuffer.append(">");
            }

            /**
             * Writes a plain Value element and accepts only Double. Any other class throws
             * IllegalArgumentException after the opening tag has already been appended, and the
             * exception then leaves generate.
             */
            void write(Object object, int tabcount) {
                stringBuffer.append(TEXT_69);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<Value Class=\"");
                stringBuffer.append(object.getClass().getSimpleName());
                stringBuffer.append("\">");
                if (object instanceof Double) {
                    stringBuffer.append(format((Double) object));
                    stringBuffer.append("</Value>");
                } else {
                    throw new IllegalArgumentException(
                            "not implemented for value = " + (
                                    object == null
                                            ? "<null value>"
                                            : object.getClass().getSimpleName()
                            )
                    );
                }
            }

            /**
             * Central writer for code values; a null value writes nothing. Database and entity
             * code values go to their own writers, which always write their element, so skipEmpty
             * only affects the plain case at the end. The instanceof tests run in the order shown,
             * so a value matching two of these types takes the earlier branch.
             */
            void write(String tag, ICodeValue codeValue, int tabcount, boolean skipEmpty) {
                if (codeValue == null) {
                    return;
                }
                if (codeValue instanceof DatabaseQueryCodeValue) {
                    write(tag, (DatabaseQueryCodeValue) codeValue, tabcount);
                } else if (codeValue instanceof DatabaseQueryCodeUnitValue) {
                    write(tag, (DatabaseQueryCodeUnitValue) codeValue, tabcount);
                } else if (codeValue instanceof DatabaseContextTableCodeValue) {
                    write(tag, (DatabaseContextTableCodeValue) codeValue, tabcount);
                } else if (codeValue instanceof DatabaseContextTableColumnCodeValue) {
                    write(tag, (DatabaseContextTableColumnCodeValue) codeValue, tabcount);
                } else if (codeValue instanceof DatabaseContextTableColumnCodeUnitValue) {
                    write(tag, (DatabaseContextTableColumnCodeUnitValue) codeValue, tabcount);
                } else if (codeValue instanceof EntityCodeValue) {
                    write(tag, (EntityCodeValue) codeValue, tabcount);
                } else {
                    // The element is left out only when all three hold: the value is an
                    // ICodeNotUnitValue, skipEmpty is true and the value is empty. Unit-bearing
                    // code values, and any value passed with skipEmpty false, are written even
                    // when empty.
                    if (!(codeValue instanceof ICodeNotUnitValue) || !skipEmpty || !codeValue.isEmpty()) {
                        stringBuffer.append(TEXT_73);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                        stringBuffer.append("<");
                        stringBuffer.append(tag);
                        stringBuffer.append(" Class=\"");
                        stringBuffer.append(codeValue.getClass().getSimpleName());
                        stringBuffer.append("\">");
                        stringBuffer.append(TEXT_77);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                        stringBuffer.append("<Code>");
                        stringBuffer.append(Utils.toCDATA(codeValue.getCode()));
                        stringBuffer.append("</Code>");
                        // Unit goes after Code and only for an ICodeUnitValue; a null unit adds
                        // nothing.
                        if (codeValue instanceof ICodeUnitValue) {
                            write(((ICodeUnitValue) codeValue).getUnit(), tabcount + 1);
                        }
                        stringBuffer.append(TEXT_80);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                        stringBuffer.append("</");
                        stringBuffer.append(tag);
                        stringBuffer.append(">");
                    }
                }
            }

            /**
             * A null unit writes nothing. The Class attribute holds the runtime simple name of the
             * enum class, and the text holds the constant through toCDATA.
             */
            void write(IUnitEnum unitEnum, int tabcount) {
                if (unitEnum == null) {
                    return;
                }
                stringBuffer.append(TEXT_83);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<Unit Class=\"");
                stringBuffer.append(unitEnum.getClass().getSimpleName());
                stringBuffer.append("\">");
                stringBuffer.append(Utils.toCDATA(unitEnum));
                stringBuffer.append("</Unit>");
            }

            /**
             * Shared body of every database query writer; a null query writes nothing.
             * TableReference is always present, and empty when the reference is none of the three
             * known kinds. One Condition element follows per condition, in list order.
             */
            void write(DatabaseTableQuery query, int tabcount) {
                if (query == null) {
                    return;
                }

                stringBuffer.append(TEXT_87);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<TableReference>");
                write((IReference) query.getTableReference(), tabcount + 1);
                stringBuffer.append(TEXT_89);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</TableReference>");

                if (!query.getConditions().isEmpty()) {
                    for (DatabaseQueryCondition condition : query.getConditions()) {
                        write("Condition", condition, tabcount);
                    }
                }
            }

            /**
             * Table part first, then the argument and value column references, one indent level
             * deeper than TableReference. The cast to DatabaseTableQuery is what stops this method
             * calling itself; the same holds for the query writers below.
             */
            void write(DatabaseTableFunctionQuery query, int tabcount) {
                if (query == null) {
                    return;
                }

                write((DatabaseTableQuery) query, tabcount);

                stringBuffer.append(TEXT_91);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<ArgumentColumnReference>");
                write((IReference) query.getArgumentColumn(), tabcount + 2);
                stringBuffer.append(TEXT_93);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</ArgumentColumnReference>");
                stringBuffer.append(TEXT_95);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<ValueColumnReference>");
                write((IReference) query.getValueColumn(), tabcount + 2);
                stringBuffer.append(TEXT_97);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</ValueColumnReference>");
            }

            /**
             * Ranges query: table part, then the start, end and observation-count column
             * references, in that order.
             */
            void write(DatabaseCustomDistributionRangesQuery query, int tabcount) {
                if (query == null) {
                    return;
                }

                write((DatabaseTableQuery) query, tabcount);

                stringBuffer.append(TEXT_99);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<StartColumnReference>");
                write((IReference) query.getStartColumn(), tabcount + 2);
                stringBuffer.append(TEXT_101);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</StartColumnReference>");
                stringBuffer.append(TEXT_103);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<EndColumnReference>");
                write((IReference) query.getEndColumn(), tabcount + 2);

                stringBuffer.append(TEXT_105);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</EndColumnReference>");
                stringBuffer.append(TEXT_107);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<NumberOfObservationColumnReference>");
                write((IReference) query.getNumberOfObservationColumn(), tabcount + 2);
                stringBuffer.append(TEXT_109);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</NumberOfObservationColumnReference>");
            }

            /**
             * Frequency query: table part, then the value and weight column references.
             */
            void write(DatabaseCustomDistributionFrequencyQuery query, int tabcount) {
                if (query == null) {
                    return;
                }

                write((DatabaseTableQuery) query, tabcount);

                stringBuffer.append(TEXT_111);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<ValueColumnReference>");
                write((IReference) query.getValueColumn(), tabcount + 2);
                stringBuffer.append(TEXT_113);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</ValueColumnReference>");

                stringBuffer.append(TEXT_115);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<WeightColumnReference>");
                write((IReference) query.getWeightColumn(), tabcount + 2);
                stringBuffer.append(TEXT_117);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</WeightColumnReference>");
            }

            /**
             * Sample query: table part, then the value column reference only.
             */
            void write(DatabaseCustomDistributionSampleQuery query, int tabcount) {
                if (query == null) {
                    return;
                }

                write((DatabaseTableQuery) query, tabcount);

                stringBuffer.append(TEXT_119);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<ValueColumnReference>");
                write((IReference) query.getValueColumn(), tabcount + 2);
                stringBuffer.append(TEXT_121);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</ValueColumnReference>");
            }

            /**
             * Options query: table part, then the option and observation-count column references.
             */
            void write(DatabaseCustomDistributionOptionsQuery query, int tabcount) {
                if (query == null) {
                    return;
                }

                write((DatabaseTableQuery) query, tabcount);

                stringBuffer.append(TEXT_123);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<OptionColumnReference>");
                write((IReference) query.getOptionColumn(), tabcount + 2);
                stringBuffer.append(TEXT_125);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</OptionColumnReference>");

                stringBuffer.append(TEXT_127);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<NumberOfObservationColumnReference>");
                write((IReference) query.getNumberOfObservationColumn(), tabcount + 2);
                stringBuffer.append(TEXT_129);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</NumberOfObservationColumnReference>");
            }

            /**
             * Schedule interval query: table part, then the start, end and value column
             * references.
             */
            void write(DatabaseScheduleIntervalQuery query, int tabcount) {
                if (query == null) {
                    return;
                }

                write((DatabaseTableQuery) query, tabcount);
                stringBuffer.append(TEXT_131);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<StartColumnReference>");
                write((IReference) query.getStartColumn(), tabcount + 2);
                stringBuffer.append(TEXT_133);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</StartColumnReference>");
                stringBuffer.append(TEXT_135);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<EndColumnReference>");
                write((IReference) query.getEndColumn(), tabcount + 2);

                stringBuffer.append(TEXT_137);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</EndColumnReference>");
                stringBuffer.append(TEXT_139);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<ValueColumnReference>");
                write((IReference) query.getValueColumn(), tabcount + 2);
                stringBuffer.append(TEXT_141);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</ValueColumnReference>");
            }

            /**
             * Type comes first, then the code value one level deeper, then the column reference; a
             * null value writes nothing.
             */
            void write(String tag, DatabaseQueryCodeValue codeValue, int tabcount) {
                if (codeValue == null) {
                    return;
                }

                stringBuffer.append(TEXT_143);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<");
                stringBuffer.append(tag);
                stringBuffer.append(" Class=\"");
                stringBuffer.append(codeValue.getClass().getSimpleName());
                stringBuffer.append("\">");
                stringBuffer.append(TEXT_147);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<Type>");
                stringBuffer.append(codeValue.getType());
                stringBuffer.append("</Type>");

                write(codeValue, tabcount + 1);

                stringBuffer.append(TEXT_150);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<ColumnReference>");
                write((IReference) codeValue.getColumnReference(), tabcount + 2);
                stringBuffer.append(TEXT_152);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</ColumnReference>");
                stringBuffer.append(TEXT_154);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</");
                stringBuffer.append(tag);
                stringBuffer.append(">");
            }

            /**
             * Unit variant. The inner value must be a DatabaseQueryCodeValue, or the cast throws
             * ClassCastException. It is written as a nested Value element, followed by the unit.
             */
            void write(String tag, DatabaseQueryCodeUnitValue<IUnitEnum> codeValue, int tabcount) {
                if (codeValue == null) {
                    return;
                }
                stringBuffer.append(TEXT_157);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<");
                stringBuffer.append(tag);
                stringBuffer.append(" Class=\"");
                stringBuffer.append(codeValue.getClass().getSimpleName());
                stringBuffer.append("\">");
                write("Value", (DatabaseQueryCodeValue) codeValue.getValue(), tabcount + 1);
                write(codeValue.getUnit(), tabcount + 1);
                stringBuffer.append(";");
                stringBuffer.append(TEXT_162);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</");
                stringBuffer.append(tag);
                stringBuffer.append(">");
            }

            /**
             * One query condition: column reference, then Value, left out when it is an empty
             * plain code value, then Operator. A null condition writes nothing.
             */
            void write(String tag, DatabaseQueryCondition condition, int tabcount) {
                if (condition == null) {
                    return;
                }
                stringBuffer.append(TEXT_165);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<");
                stringBuffer.append(tag);
                stringBuffer.append(">");
                stringBuffer.append(TEXT_168);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<ColumnReference>");
                write((IReference) condition.getColumnReference(), tabcount + 2);
                stringBuffer.append(TEXT_170);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</ColumnReference>");
                write("Value", condition.getValue(), tabcount + 1, true);
                stringBuffer.append(TEXT_172);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<Operator>");
                stringBuffer.append(condition.getOperator());
                stringBuffer.append("</Operator>");
                stringBuffer.append(TEXT_175);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</");
                stringBuffer.append(tag);
                stringBuffer.append(">");
            }

            /**
             * Context table value: only the class name and the value itself, with no column
             * reference.
             */
            void write(String tag, DatabaseContextTableCodeValue codeValue, int tabcount) {
                if (codeValue == null) {
                    return;
                }
                stringBuffer.append(TEXT_178);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<");
                stringBuffer.append(tag);
                stringBuffer.append(" Class=\"");
                stringBuffer.append(codeValue.getClass().getSimpleName());
                stringBuffer.append("\">");
                write(codeValue, tabcount + 1);
                stringBuffer.append(TEXT_182);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</");
                stringBuffer.append(tag);
                stringBuffer.append(">");
            }

            /**
             * Context table column value: the class name and the column reference; the column
             * reference wrapper is written even when the reference is null.
             */
            void write(String tag, DatabaseContextTableColumnCodeValue codeValue, int tabcount) {
                if (codeValue == null) {
                    return;
                }
                stringBuffer.append(TEXT_185);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<");
                stringBuffer.append(tag);
                stringBuffer.append(" Class=\"");
                stringBuffer.append(codeValue.getClass().getSimpleName());
                stringBuffer.append("\">");
                stringBuffer.append(TEXT_189);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<ColumnReference>");
                write((IReference) codeValue.getColumnReference(), tabcount + 2);
                stringBuffer.append(TEXT_191);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</ColumnReference>");
                stringBuffer.append(TEXT_193);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</");
                stringBuffer.append(tag);
                stringBuffer.append(">");
            }

            /**
             * Unit variant. The inner value must be a DatabaseContextTableColumnCodeValue, or the
             * cast throws ClassCastException.
             */
            void write(String tag, DatabaseContextTableColumnCodeUnitValue<IUnitEnum> codeValue, int tabcount) {
                if (codeValue == null) {
                    return;
                }
                stringBuffer.append(TEXT_196);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<");
                stringBuffer.append(tag);
                stringBuffer.append(" Class=\"");
                stringBuffer.append(codeValue.getClass().getSimpleName());
                stringBuffer.append("\">");

                write("Value", (DatabaseContextTableColumnCodeValue) codeValue.getValue(), tabcount + 1);
                write(codeValue.getUnit(), tabcount + 1);
                stringBuffer.append(";");
                stringBuffer.append(TEXT_201);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</");
                stringBuffer.append(tag);
                stringBuffer.append(">");
            }

            /**
             * Entity value: IsAgentEntity is always written, then the embedded object through the
             * EmbeddedObject writer, two levels in.
             */
            void write(String tag, EntityCodeValue codeValue, int tabcount) {
                if (codeValue == null) {
                    return;
                }
                stringBuffer.append(TEXT_204);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<");
                stringBuffer.append(tag);
                stringBuffer.append(" Class=\"");
                stringBuffer.append(codeValue.getClass().getSimpleName());
                stringBuffer.append("\">");
                stringBuffer.append(TEXT_208);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<IsAgentEntity>");
                stringBuffer.append(codeValue.isAgentEntity());
                stringBuffer.append("</IsAgentEntity>");
                stringBuffer.append(TEXT_211);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<EntityEmbeddedObject>");
                write(codeValue.getEntityEmbeddedObject(), tabcount + 2);
                stringBuffer.append(TEXT_213);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("</EntityEmbeddedObject>");
                stringBuffer.append(TEXT_215);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</");
                stringBuffer.append(tag);
                stringBuffer.append(">");
            }

            /**
             * Returns X, Y and Z as one string for the caller to place, each coordinate through
             * format.
             */
            String format(Vector3D vector) {
                return "<X>" + format(vector.getX()) +
                        "</X><Y>" + format(vector.getY()) +
                        "</Y><Z>" + format(vector.getZ()) +
                        "</Z>";
            }

            /**
             * Uses the precise double coordinates of the point, not its int fields.
             */
            String format(Point point) {
                return "<X>" + format(point.preciseX()) +
                        "</X><Y>" + format(point.preciseY()) +
                        "</Y>";
            }

            /**
             * Writes integral values without a decimal part: 12.0 becomes 12 and 12.5 stays 12.5.
             * The int cast truncates toward zero and saturates, so a value outside the int range
             * fails the equality test and keeps its double text (3.0E10 stays 3.0E10). NaN casts
             * to 0, fails the test and is written as NaN. -0.0 compares equal to 0 and is written
             * as 0.
             */
            String format(double v) {
                int i = (int) v;
                return i == v ? String.valueOf(i) : String.valueOf(v);
            }

            /**
             * Same rule for float: 2.0f becomes 2 and 2.5f stays 2.5. For non-integral values the
             * text comes from the float conversion, so 0.1f is written as 0.1 rather than as its
             * double expansion.
             */
            String format(float v) {
                int i = (int) v;
                return i == v ? String.valueOf(i) : String.valueOf(v);
            }

            /**
             * Unit only when units are switched on for the element. The unit is appended through
             * its text form, not CDATA, and the closing tag is followed by a space.
             */
            void write(IUnitable unitable, int tabcount) {
                if (unitable.isUseUnits()) {
                    stringBuffer.append(TEXT_218);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<Unit>");
                    stringBuffer.append(unitable.getUnit());
                    stringBuffer.append("</Unit> ");
                }
            }

            /**
             * Array part of a system dynamics variable; a non-array variable writes nothing here.
             * For an interface SD agent, which never applies when ALP is set, the Expression test
             * is hasText instead of hasValue.
             */
            void write(DynamicVariable obj, int tabcount) {
                boolean isInterfaceSD = !ALP && Utils.isAOCIntefaceSD((AbstractContainerElement) obj.getParent());

                if (obj.isArray()) {
                    stringBuffer.append(TEXT_221);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<Array>");
                    // One Dimension element per dimension reference, in list order; the references
                    // inside sit two levels deeper than the Array tag.
                    for (DimensionReference dimension : obj.getDimensionReferences()) {
                        stringBuffer.append(TEXT_223);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                        stringBuffer.append("\t<Dimension>");

                        write((IReference) dimension, tabcount + 2);

                        stringBuffer.append(TEXT_225);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                        stringBuffer.append("\t</Dimension>");
                    }

                    List<CustomExpression> customExpressions = obj.getCustomExpressions();
                    for (CustomExpression customExpression : customExpressions) {
                        stringBuffer.append(TEXT_227);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                        stringBuffer.append("\t<CustomExpression>");
                        // Each coordinate must be a dimension item reference or a whole dimension
                        // reference. Anything else aborts the whole generation with
                        // IllegalStateException. Both accepted kinds are written the same way
                        // through the reference dispatcher.
                        List<ISliceItemReference> coordinates = customExpression.getCoordinates();
                        for (ISliceItemReference coordinate : coordinates) {
                            stringBuffer.append(TEXT_229);
                            stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                            stringBuffer.append("\t\t<Coordinate>");

                            if (coordinate instanceof DimensionItemReference) {
                                write((IReference) coordinate, tabcount + 3);
                            } else if (coordinate instanceof DimensionReference) {
                                write((IReference) coordinate, tabcount + 3);
                            } else {
                                throw new IllegalStateException("Unknown coordinate of custom expression: " + coordinate);
                            }

                            stringBuffer.append(TEXT_231);
                            stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                            stringBuffer.append("\t\t</Coordinate>");
                        }
                        // The Expression test depends on the agent kind: hasText for an interface
                        // SD agent, hasValue otherwise.
                        if (isInterfaceSD ? hasText(customExpression.getExpression()) : hasValue(customExpression.getExpression())) {
                            stringBuffer.append(TEXT_233);
                            stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                            stringBuffer.append("\t\t<Expression>");
                            stringBuffer.append(Utils.toCDATA(customExpression.getExpression()));
                            stringBuffer.append("</Expression>");
                        }

                        stringBuffer.append(TEXT_236);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                        stringBuffer.append("\t</CustomExpression>");
                    }

                    stringBuffer.append(TEXT_238);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("</Array>");
                }
            }

            /**
             * Dimensions are written only for parameters whose type string is exactly HyperArray,
             * compared case-sensitively; any other parameter writes nothing here.
             */
            void write(Parameter param, int tabcount) {
                if ("HyperArray".equals(param.getType())) {
                    List<DimensionReference> dimensions = param.getDimensionReferences();
                    for (DimensionReference dimension : dimensions) {
                        stringBuffer.append(TEXT_240);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                        stringBuffer.append("\t<Dimension>");

                        write((IReference) dimension, tabcount + 2);

                        stringBuffer.append(TEXT_242);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                        stringBuffer.append("\t</Dimension>");
                    }
                }
            }

            /**
             * One Shadow element per shadow, in the collection's iteration order; nothing at all
             * is written when there are none.
             */
            void writeShadows(DynamicVariable obj, int tabcount) {
                Collection<Shadow> shadows = obj.getShadows();
                for (Shadow shadow : shadows) {
                    stringBuffer.append(TEXT_244);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<Shadow>");
                    write(shadow, tabcount + 1);
                    stringBuffer.append(TEXT_246);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("</Shadow>");
                }
            }

            /**
             * Polyline points in list order, using the precise double coordinates through format.
             * A point at 10.0, 20.5 is written as 10 and 20.5.
             */
            void write(IPolylineModel obj, int tabcount) {
                PointList points = obj.getPointList();

                stringBuffer.append(TEXT_248);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<Points>");
                for (int i = 0; i < points.size(); i++) {
                    Point pt = points.getPoint(i);
                    stringBuffer.append(TEXT_250);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                    stringBuffer.append("<Point><X>");
                    stringBuffer.append(format(pt.preciseX()));
                    stringBuffer.append("</X><Y>");
                    stringBuffer.append(format(pt.preciseY()));
                    stringBuffer.append("</Y></Point>");
                }
                stringBuffer.append(TEXT_254);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</Points>");
            }

            /**
             * 3D points in list order, with X, Y and Z each passed through format, so 1.0, 2.5,
             * 0.0 is written as 1, 2.5, 0.
             */
            void write(PointList3D points, int tabcount) {
                stringBuffer.append(TEXT_256);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<Points>");
                for (int i = 0; i < points.size(); i++) {
                    Vector3D pt = points.get(i);
                    stringBuffer.append(TEXT_258);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                    stringBuffer.append("<Point><X>");
                    stringBuffer.append(format(pt.getX()));
                    stringBuffer.append("</X><Y>");
                    stringBuffer.append(format(pt.getY()));
                    stringBuffer.append("</Y><Z>");
                    stringBuffer.append(format(pt.getZ()));
                    stringBuffer.append("</Z></Point>");
                }
                stringBuffer.append(TEXT_263);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</Points>");
            }

            /**
             * Starts an optional section. It records the current buffer length and clears kept, so
             * keep calls from the previous section do not carry over.
             */
            void setMark() {
                mark = stringBuffer.length();
                kept = false;
            }

            /**
             * Called once for each item actually written. A single kept item keeps the whole
             * section, including its opening and closing text.
             */
            void keep() {
                kept = true;
            }

            /**
             * Cuts a section back to its mark when no item was kept, so an empty list leaves no
             * empty wrapper in the output. It has to be called after the section's closing text;
             * called earlier, the closing text appended afterwards would survive on its own.
             * Example: mark at 1200, an empty section appends 40 characters, and rollback deletes
             * offsets 1200 to 1240. It ends by calling setMark, so the mark then points at the end
             * of the finished section.
             */
            void rollback() {
                if (!kept) {
                    stringBuffer.delete(mark, stringBuffer.length());
                }
                setMark();
            }

            /**
             * Update settings of a data element, written at a fixed depth of five tabs regardless
             * of where the element sits. Logging appears only when logging is off, so its value in
             * the output is always false.
             */
            void write(IDataUpdatingElement element) {
                stringBuffer.append(TEXT_265);
                stringBuffer.append(element.isAutoUpdate());
                stringBuffer.append("</AutoUpdate>");
                write(element.getUpdateTimeProperties(), 5);
                if (!element.isLogging()) {
                    stringBuffer.append(TEXT_267);
                    stringBuffer.append(element.isLogging());
                    stringBuffer.append("</Logging>");
                }
            }

            /**
             * Output wrapper, with its content one level deeper. UnitType and UnitOfValue are
             * written only when set, and UnitOfValue records the unit's runtime class name as its
             * Class attribute. Value and ComputationTimeCode are left out when they are empty
             * plain code values.
             */
            void write(Output obj, int tabcount) {
                stringBuffer.append(TEXT_269);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<Output>");

                write((AbstractGraphicalElement) obj, tabcount + 1);

                stringBuffer.append(TEXT_271);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<Type>");
                stringBuffer.append((Utils.toCDATA(obj.getType())));
                stringBuffer.append("</Type>");

                if (obj.getUnitType() != null) {
                    stringBuffer.append(TEXT_274);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                    stringBuffer.append("<UnitType>");
                    stringBuffer.append((Utils.toCDATA(obj.getUnitType())));
                    stringBuffer.append("</UnitType>");
                }

                if (obj.getUnitOfValue() != null) {
                    stringBuffer.append(TEXT_277);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                    stringBuffer.append("<UnitOfValue Class=\"");
                    stringBuffer.append(obj.getUnitOfValue().getClass().getSimpleName());
                    stringBuffer.append("\">");
                    stringBuffer.append((Utils.toCDATA(obj.getUnitOfValue())));
                    stringBuffer.append("</UnitOfValue>");
                }

                write("Value", obj.getValue(), tabcount + 1, true);

                stringBuffer.append(TEXT_281);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<ComputationMoment>");
                stringBuffer.append(obj.getComputationMoment());
                stringBuffer.append("</ComputationMoment>");

                write("ComputationTimeCode", obj.getComputationTimeCode(), tabcount + 1, true);

                stringBuffer.append(TEXT_284);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                stringBuffer.append("<ComputationDate>");
                stringBuffer.append(obj.getComputationDate().getTime());
                stringBuffer.append("</ComputationDate>");

                stringBuffer.append(TEXT_287);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</Output>");
            }

            /**
             * OccurrenceAtTime and OccurrenceDate are always written, so the occurrence date must
             * not be null. The two codes follow only when hasValue holds for them.
             */
            void write(RecurringEventProperties recurringEventProperties, int tabcount) {
                stringBuffer.append(TEXT_289);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<OccurrenceAtTime>");
                stringBuffer.append(recurringEventProperties.isOccurrenceAtTime());
                stringBuffer.append("</OccurrenceAtTime>");

                stringBuffer.append(TEXT_292);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<OccurrenceDate>");
                stringBuffer.append(recurringEventProperties.getOccurrenceDate().getTime());
                stringBuffer.append("</OccurrenceDate>");

                if (hasValue(recurringEventProperties.getOccurrenceTimeCode())) {
                    write("OccurrenceTime", recurringEventProperties.getOccurrenceTimeCode(), tabcount, true);
                }

                if (hasValue(recurringEventProperties.getRecurrenceCode())) {
                    write("RecurrenceCode", recurringEventProperties.getRecurrenceCode(), tabcount, true);
                }
            }

            /**
             * All routing enums and flags are written unconditionally through their text form;
             * only the custom provider code is optional. The two resource reference wrappers are
             * always present, and they stay empty when the reference is null.
             */
            void write(RouteProviderProperties routeProviderProperties, int tabcount) {

                stringBuffer.append(TEXT_295);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<RouteProviderType>");
                stringBuffer.append(routeProviderProperties.getRouteProviderType());
                stringBuffer.append("</RouteProviderType>");

                stringBuffer.append(TEXT_298);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<RouteNotFound>");
                stringBuffer.append(routeProviderProperties.getRouteNotFound());
                stringBuffer.append("</RouteNotFound>");

                stringBuffer.append(TEXT_301);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<OnlineRouteProvider>");
                stringBuffer.append(routeProviderProperties.getOnlineRouteProvider());
                stringBuffer.append("</OnlineRouteProvider>");

                stringBuffer.append(TEXT_304);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<TransportType>");
                stringBuffer.append(routeProviderProperties.getTransportType());
                stringBuffer.append("</TransportType>");

                stringBuffer.append(TEXT_307);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<RoutingMethod>");
                stringBuffer.append(routeProviderProperties.getRoutingMethod());
                stringBuffer.append("</RoutingMethod>");

                stringBuffer.append(TEXT_310);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<PathfindingAlgorithm>");
                stringBuffer.append(routeProviderProperties.getPathfindingAlgorithm());
                stringBuffer.append("</PathfindingAlgorithm>");

                stringBuffer.append(TEXT_313);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<CustomRouteProvider>");
                stringBuffer.append(routeProviderProperties.isCustomRouteProvider());
                stringBuffer.append("</CustomRouteProvider>");

                if (hasValue(routeProviderProperties.getCustomRouteProviderCode())) {
                    stringBuffer.append(TEXT_316);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<CustomRouteProviderCode>");
                    stringBuffer.append(Utils.toCDATA(routeProviderProperties.getCustomRouteProviderCode()));
                    stringBuffer.append("</CustomRouteProviderCode>");
                }

                stringBuffer.append(TEXT_319);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<RouteSourceResourceReference>");
                write((IReference) routeProviderProperties.getRouteSourceResourceRef(), tabcount + 1);
                stringBuffer.append(TEXT_321);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</RouteSourceResourceReference>");

                stringBuffer.append(TEXT_323);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<RouteGraphResourceReference>");
                write((IReference) routeProviderProperties.getRouteGraphResourceRef(), tabcount + 1);
                stringBuffer.append(TEXT_325);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</RouteGraphResourceReference>");

            }

            /**
             * Statistics item built from TEXT_ pieces, with tagName used for both the opening and
             * the closing tag. No tab indent is added here; any layout comes from the TEXT_
             * pieces. Name, Expression and Condition go through toCDATA; Id and Type are appended
             * as they are.
             */
            void write(StatisticsItem statisticsItem, String tagName) {
                stringBuffer.append(TEXT_327);
                stringBuffer.append(tagName);
                stringBuffer.append(TEXT_328);
                stringBuffer.append(statisticsItem.getId());
                stringBuffer.append(TEXT_329);
                stringBuffer.append(Utils.toCDATA(statisticsItem.getName()));
                stringBuffer.append(TEXT_330);
                stringBuffer.append(statisticsItem.getType());
                stringBuffer.append(TEXT_331);
                stringBuffer.append(Utils.toCDATA(statisticsItem.getExpression()));
                stringBuffer.append(TEXT_332);
                stringBuffer.append(Utils.toCDATA(statisticsItem.getCondition()));
                stringBuffer.append(TEXT_333);
                stringBuffer.append(tagName);
                stringBuffer.append(">");
            }

            /**
             * Dispatches on the runtime kind of the reference. A reference of any other kind, or
             * null, writes nothing, which leaves the wrapper the caller already opened empty.
             */
            void write(IReference reference, int tabcount) {
                if (reference instanceof ItemReference) {
                    write((ItemReference) reference, tabcount);
                } else if (reference instanceof ClassReference) {
                    write((ClassReference) reference, tabcount);
                } else if (reference instanceof PackageReference) {
                    write((PackageReference) reference, tabcount);
                }
            }

            <T extends IItemReferencable> void write(ItemReference<T> reference, int tabcount) {
                // An item reference is written as its class path (package, then class) followed by
                // ItemName. When the class reference is null, the case is logged and, if the
                // target element is known, a copy made with copyWithElement supplies the class.
                // Only the local variable is rebound; the caller's reference is not replaced here.
                // If the class is still unknown, only ItemName is written.
                ClassReference<?> classReference = reference.getClassReference();
                if (classReference == null) {
                    ErrorHandlingUtils.log(4, "Item reference with null class: " + reference);
                    if (reference.getElement() != null) {
                        ErrorHandlingUtils.log(1, "- Item reference was fixed to : " + reference.getElement());
                        reference = reference.copyWithElement(reference.getElement());
                        classReference = reference.getClassReference();
                    }
                }

                if (classReference != null) {
                    write(classReference, tabcount);
                }
                stringBuffer.append(TEXT_335);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<ItemName>");
                stringBuffer.append(Utils.toCDATA(reference.getElementName()));
                stringBuffer.append("</ItemName>");
            }

            <T extends IClassReferencable> void write(ClassReference<T> reference, int tabcount) {
                // Same recovery one level up. A missing package is logged, taken from the element
                // when it is available and otherwise left out, so the output can hold ClassName
                // without PackageName.
                PackageReference pkg = reference.getPackageReference();
                if (pkg == null) {
                    ErrorHandlingUtils.log(4, "Class reference with null package: " + reference);
                    if (reference.getElement() != null) {
                        ErrorHandlingUtils.log(1, "- Class reference was fixed to : " + reference.getElement());
                        reference = reference.copyWithElement((T) reference.getElement());
                        pkg = reference.getPackageReference();
                    }
                }
                if (pkg != null) {
                    write(pkg, tabcount);
                }
                stringBuffer.append(TEXT_338);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<ClassName>");
                stringBuffer.append(Utils.toCDATA(reference.getElementName()));
                stringBuffer.append("</ClassName>");
            }

            /**
             * PackageName only; it is the outermost part of every reference path and has no lookup
             * of its own.
             */
            void write(PackageReference reference, int tabcount) {
                stringBuffer.append(TEXT_341);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<PackageName>");
                stringBuffer.append(Utils.toCDATA(reference.getElementName()));
                stringBuffer.append("</PackageName>");
            }

            /**
             * Parameter-to-column mapping as Item elements holding Key and Value, in list order. A
             * key whose element is in Parameter.FAKE_PARAMETER_2_NAME is written as that plain
             * name text, with no CDATA and no reference path. Any other key, a null one included,
             * goes through the reference dispatcher, which writes nothing for null.
             */
            void write(List<Pair<IReference<Parameter>, IReference<AbstractDatabaseColumn>>> mapping, int tabcount) {
                mapping.forEach(pair -> {
                    stringBuffer.append(TEXT_344);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<Item>");
                    stringBuffer.append(TEXT_346);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                    stringBuffer.append("<Key>");

                    if (pair.getFirst() != null && Parameter.FAKE_PARAMETER_2_NAME.containsKey(pair.getFirst().getElement())) {
                        stringBuffer.append(TEXT_348);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount + 2));
                        stringBuffer.append((String) Parameter.FAKE_PARAMETER_2_NAME.get(pair.getFirst().getElement()));
                    } else {
                        write((IReference) pair.getFirst(), tabcount + 2);
                    }

                    stringBuffer.append(TEXT_349);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                    stringBuffer.append("</Key>");

                    stringBuffer.append(TEXT_351);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                    stringBuffer.append("<Value>");
                    write((IReference) pair.getSecond(), tabcount + 2);
                    stringBuffer.append(TEXT_353);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                    stringBuffer.append("</Value>");

                    stringBuffer.append(TEXT_355);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("</Item>");
                });
            }

            /**
             * Graphical header, then DatabaseCode and TableName appended as their text form
             * without CDATA.
             */
            void write(TableStatementElement tableStatementElement, int tabcount) {
                write((AbstractGraphicalElement) tableStatementElement, tabcount);

                stringBuffer.append(TEXT_357);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<DatabaseCode>");
                stringBuffer.append(tableStatementElement.getDatabaseCode());
                stringBuffer.append("</DatabaseCode>");

                stringBuffer.append(TEXT_360);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<TableName>");
                stringBuffer.append(tableStatementElement.getTableName());
                stringBuffer.append("</TableName>");
            }

            /**
             * A null value is still written, as a self-closing empty tag, instead of being left
             * out. For example, write(null, "FillColor", 6) gives <FillColor/>, while 5 gives
             * <FillColor>5</FillColor>.
             */
            void write(Integer value, String tag, int tabcount) {
                if (value != null) {

                    stringBuffer.append(TEXT_363);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<");
                    stringBuffer.append(tag);
                    stringBuffer.append(">");
                    stringBuffer.append(value);
                    stringBuffer.append("</");
                    stringBuffer.append(tag);
                    stringBuffer.append(">");
                } else {

                    stringBuffer.append(TEXT_368);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<");
                    stringBuffer.append(tag);
                    stringBuffer.append("/>");
                }
            }

            /**
             * Lists every constant of the enum type: first the contained ones with
             * Contained="true", then the rest with Contained="false", each group in declaration
             * order. complementOf keeps the element type, so an empty set still lists every
             * constant as false. Example: for enum A, B, C and the set {B}, the output is B true,
             * then A false, then C false.
             */
            void write(EnumSet<?> enumSet, String tag, int tabcount) {
                stringBuffer.append(TEXT_371);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<");
                stringBuffer.append(tag);
                stringBuffer.append(">");

                for (Enum classValue : enumSet) {
                    stringBuffer.append(TEXT_374);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                    stringBuffer.append("<Element Contained=\"true\">");
                    stringBuffer.append(classValue);
                    stringBuffer.append("</Element>");
                }
                for (Enum classValue : EnumSet.complementOf(enumSet)) {
                    stringBuffer.append(TEXT_377);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                    stringBuffer.append("<Element Contained=\"false\">");
                    stringBuffer.append(classValue);
                    stringBuffer.append("</Element>");
                }

                stringBuffer.append(TEXT_380);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</");
                stringBuffer.append(tag);
                stringBuffer.append(">");
            }

            /**
             * Synthetic embedded objects skip the graphical header, so they have no Id, Name or
             * position in the output. Generic parameter substitutes and the Parameters block are
             * written only when ALP is set, and Parameters is then written even when there are no
             * parameters.
             */
            void write(EmbeddedObject entity, int tabcount) {
                // The cast picks the graphical writer, which also writes the model element header
                // with the Id.
                if (!entity.isSynthetic()) {
                    write((AbstractGraphicalElement) entity, tabcount);
                }
                if (entity.getPresentation() != null) {
                    stringBuffer.append(TEXT_383);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<PresentationId>");
                    stringBuffer.append(entity.getPresentation().getId());
                    stringBuffer.append("</PresentationId>");
                }
                if (entity.getAocReference() != null) {
                    stringBuffer.append(TEXT_386);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<ActiveObjectClass>");

                    write((IReference) entity.getAocReference(), tabcount + 1);

                    stringBuffer.append(TEXT_388);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("</ActiveObjectClass>");
                }

                if (ALP) {
                    List<GenericParameterSubstitute> genericParameterSubstitutes = entity.getGenericParameterSubstitutes();
                    for (GenericParameterSubstitute genericParameterSubstitute : genericParameterSubstitutes) {
                        stringBuffer.append(TEXT_390);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                        stringBuffer.append("<GenericParameterSubstitute>");
                        stringBuffer.append(TEXT_392);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                        stringBuffer.append("<GenericParameterSubstituteReference>");

                        write((IReference) genericParameterSubstitute.getGenericParameterReference(), tabcount + 2);

                        stringBuffer.append(TEXT_394);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                        stringBuffer.append("</GenericParameterSubstituteReference>");

                        write("GenericParameterSubstituteValue", genericParameterSubstitute.getValue(), tabcount + 1, true);

                        stringBuffer.append(TEXT_396);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                        stringBuffer.append("</GenericParameterSubstitute>");
                    }
                }

                if (ALP) {
                    stringBuffer.append(TEXT_398);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<Parameters>");
                    for (ParamNameValue param : entity.getParamNameValues()) {
                        stringBuffer.append(TEXT_400);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                        stringBuffer.append("<Parameter>");
                        stringBuffer.append(TEXT_402);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount + 2));
                        stringBuffer.append("<Name>");
                        stringBuffer.append(Utils.toCDATA(param.getName()));
                        stringBuffer.append("</Name>");
                        write("Value", param.getValue(), tabcount + 2, true);
                        // Editor properties are written only when the map is non-null and
                        // non-empty. Keys come in keySet order, and values through their text
                        // form.
                        if (param.getEditorProperties() != null && param.getEditorProperties().size() > 0) {
                            stringBuffer.append(TEXT_405);
                            stringBuffer.append(StringUtilities.getTabIndent(tabcount + 2));
                            stringBuffer.append("<Properties>");
                            for (String key : param.getEditorProperties().keySet()) {
                                stringBuffer.append(TEXT_407);
                                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 3));
                                stringBuffer.append("<Property>");
                                stringBuffer.append(TEXT_409);
                                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 4));
                                stringBuffer.append("<Key>");
                                stringBuffer.append(key);
                                stringBuffer.append("</Key>");
                                stringBuffer.append(TEXT_412);
                                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 4));
                                stringBuffer.append("<Value>");
                                stringBuffer.append((Object) param.getEditorProperties().get(key));
                                stringBuffer.append("</Value>");
                                stringBuffer.append(TEXT_415);
                                stringBuffer.append(StringUtilities.getTabIndent(tabcount + 3));
                                stringBuffer.append("</Property>");
                            }
                            stringBuffer.append(TEXT_417);
                            stringBuffer.append(StringUtilities.getTabIndent(tabcount + 2));
                            stringBuffer.append("</Properties>");
                        }
                        stringBuffer.append(TEXT_419);
                        stringBuffer.append(StringUtilities.getTabIndent(tabcount + 1));
                        stringBuffer.append("</Parameter>");
                    }
                    stringBuffer.append(TEXT_421);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("</Parameters>");
                }

                stringBuffer.append(TEXT_423);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<ReplicationFlag>");
                // ReplicationFlag comes from Utils.getReplicatedFlagFixed rather than from the
                // entity itself.
                stringBuffer.append(Utils.getReplicatedFlagFixed(entity));
                stringBuffer.append("</ReplicationFlag>");

                if (hasValue(entity.getReplicationCode())) {
                    write("Replication", entity.getReplicationCode(), tabcount, true);
                }
                if (hasValue(entity.getEnvironmentCode())) {
                    stringBuffer.append(TEXT_426);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<EnvironmentCode>");
                    stringBuffer.append(Utils.toCDATA(entity.getEnvironmentCode()));
                    stringBuffer.append("</EnvironmentCode>");
                }

                stringBuffer.append(TEXT_429);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<CollectionType>");
                stringBuffer.append(entity.getCollectionType());
                stringBuffer.append("</CollectionType>");

                // Statistics items use the fixed layout of write(StatisticsItem, String) and
                // ignore tabcount.
                Collection<StatisticsItem> statistics = entity.getStatistics();
                for (StatisticsItem statisticsItem : statistics) {
                    write(statisticsItem, "StatisticsItem");
                }

                // InEnvironment appears only when true.
                if (entity.isInEnvironment()) {
                    stringBuffer.append(TEXT_432);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<InEnvironment>true</InEnvironment>\t");
                }
                if (hasValue(entity.getInitialSpeedCode())) {
                    write("InitialSpeedCode", entity.getInitialSpeedCode(), tabcount, true);
                }
                stringBuffer.append(TEXT_434);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<InitialLocationType>");
                stringBuffer.append(entity.getInitialLocationType());
                stringBuffer.append("</InitialLocationType>");

                if (hasValue(entity.getXCode())) {
                    write("XCode", entity.getXCode(), tabcount, true);
                }
                if (hasValue(entity.getYCode())) {
                    write("YCode", entity.getYCode(), tabcount, true);
                }
                if (hasValue(entity.getZCode())) {
                    write("ZCode", entity.getZCode(), tabcount, true);
                }
                if (hasValue(entity.getColumnCode())) {
                    write("ColumnCode", entity.getColumnCode(), tabcount, true);
                }
                if (hasValue(entity.getRowCode())) {
                    write("RowCode", entity.getRowCode(), tabcount, true);
                }
                if (hasValue(entity.getLatitudeCode())) {
                    write("LatitudeCode", entity.getLatitudeCode(), tabcount, true);
                }
                if (hasValue(entity.getLongitudeCode())) {
                    write("LongitudeCode", entity.getLongitudeCode(), tabcount, true);
                }

                if (hasValue(entity.getNodeCode())) {
                    stringBuffer.append(TEXT_437);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<NodeCode>");
                    stringBuffer.append(Utils.toCDATA(entity.getNodeCode()));
                    stringBuffer.append("</NodeCode>");
                }
                if (hasValue(entity.getLocationNameCode())) {
                    write("LocationNameCode", entity.getLocationNameCode(), tabcount, true);
                }
                if (hasValue(entity.getRouteProviderCode())) {
                    stringBuffer.append(TEXT_440);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<RouteProviderCode>");
                    stringBuffer.append(Utils.toCDATA(entity.getRouteProviderCode()));
                    stringBuffer.append("</RouteProviderCode>");
                }
                if (hasValue(entity.getAdditionalCode())) {
                    stringBuffer.append(TEXT_443);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<AdditionalClassCode>");
                    stringBuffer.append(Utils.toCDATA(entity.getAdditionalCode()));
                    stringBuffer.append("</AdditionalClassCode>");
                }

                stringBuffer.append(TEXT_446);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<InitializationType>");
                stringBuffer.append(entity.getInitializationType());
                stringBuffer.append("</InitializationType>");

                stringBuffer.append(TEXT_449);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<InitializationDatabaseTableQuery>");
                // The wrapper is always written; with a null query it stays empty, because the
                // query writer returns early.
                write((DatabaseTableQuery) entity.getInitializationDatabaseTableQuery(), tabcount + 1);
                stringBuffer.append(TEXT_451);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</InitializationDatabaseTableQuery>");

                stringBuffer.append(TEXT_453);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<InitializationDatabaseType>");
                stringBuffer.append(entity.getInitializationDatabaseType());
                stringBuffer.append("</InitializationDatabaseType>");

                stringBuffer.append(TEXT_456);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<QuantityColumn>");
                write((IReference) entity.getQuantityColumn(), tabcount + 1);
                stringBuffer.append(TEXT_458);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("</QuantityColumn>");

                // The mapping block is written only for a non-null, non-empty mapping.
                if (entity.getMappingParameterToDatabaseColumn() != null && !entity.getMappingParameterToDatabaseColumn().isEmpty()) {
                    stringBuffer.append(TEXT_460);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<ParameterToDatabaseColumnMapping>");
                    write(entity.getMappingParameterToDatabaseColumn(), tabcount + 1);
                    stringBuffer.append("\t");
                    stringBuffer.append(TEXT_463);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("</ParameterToDatabaseColumnMapping>");
                }

                write(entity.getDimensionProperties(), tabcount);

                // Logging appears only when logging is off, so its value is always false.
                if (!entity.isLogging()) {
                    stringBuffer.append(TEXT_465);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<Logging>");
                    stringBuffer.append(entity.isLogging());
                    stringBuffer.append("</Logging>");
                }
            }

            /**
             * Entry point for an editor's hide conditions, written at a fixed depth of seven tabs;
             * an empty tree writes nothing. A node with no sub-nodes and the OR operator is
             * written as a flat list of HideCondition elements with no HideConditions wrapper.
             * Every other tree, a flat AND included, keeps the wrapper with its Operator
             * attribute.
             */
            void write(LogicalTreeNode<HideCondition> node) {
                if (node.isEmpty()) {
                    return;
                }
                if (node.getSubNodes().isEmpty() && node.getOperator() == LogicalOperator.OR) {
                    write(node.getElements(), 7);
                } else { // write a condition tree
                    write(node, 7);
                }
            }

            /**
             * Connection fields are always written, the strings through toCDATA. ResourceReference
             * is written only when set.
             */
            void write(Database database, int tabcount) {
                write((AbstractGraphicalElement) database, tabcount);

                stringBuffer.append(TEXT_468);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<DatabaseType>");
                stringBuffer.append(database.getDatabaseType());
                stringBuffer.append("</DatabaseType>");

                stringBuffer.append(TEXT_471);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<ConnectionURL>");
                stringBuffer.append(Utils.toCDATA(database.getConnectionURL()));
                stringBuffer.append("</ConnectionURL>");

                stringBuffer.append(TEXT_474);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<ConnectOnStartup>");
                stringBuffer.append(database.isConnectOnStartup());
                stringBuffer.append("</ConnectOnStartup>");

                stringBuffer.append(TEXT_477);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<DatabaseName>");
                stringBuffer.append(Utils.toCDATA(database.getDatabaseName()));
                stringBuffer.append("</DatabaseName>");

                if (database.getResourceReference() != null) {
                    stringBuffer.append(TEXT_480);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<ResourceReference>");

                    write((IReference) database.getResourceReference(), tabcount + 1);

                    stringBuffer.append(TEXT_482);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("</ResourceReference>");
                }

                stringBuffer.append(TEXT_484);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<Host>");
                stringBuffer.append(Utils.toCDATA(database.getHost()));
                stringBuffer.append("</Host>");

                stringBuffer.append(TEXT_487);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<JdbcDriverClassName>");
                stringBuffer.append(Utils.toCDATA(database.getJdbcDriverClassName()));
                stringBuffer.append("</JdbcDriverClassName>");

                stringBuffer.append(TEXT_490);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<Login>");
                stringBuffer.append(Utils.toCDATA(database.getLogin()));
                stringBuffer.append("</Login>");

                stringBuffer.append(TEXT_493);
                stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                stringBuffer.append("<Password>");
                stringBuffer.append(Utils.toCDATA(database.getPassword()));
                stringBuffer.append("</Password>");

                // TestDate and TestStatus are written together and only when a test date exists.
                if (database.getTestDate() != null) {
                    stringBuffer.append("\t\t\t\t\t");
                    stringBuffer.append(TEXT_497);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<TestDate>");
                    stringBuffer.append(database.getTestDate().getTime());
                    stringBuffer.append("</TestDate>");
                    stringBuffer.append(TEXT_500);
                    stringBuffer.append(StringUtilities.getTabIndent(tabcount));
                    stringBuffer.append("<TestStatus>");
                    stringBuffer.append(Utils.toCDATA(database.getTestStatus()));
                    stringBuffer.append("</TestStatus>");
                }
            }

            /**
             * Recursive tree form. The node's own conditions come first, then each sub-node one
             * level deeper, so the nesting in the output follows the nesting of the tree.
             */
            private void write(LogicalTreeNode<HideCondition> root, int tabCount) {
                stringBuffer.append(TEXT_503);
                stringBuffer.append(StringUtilities.getTabIndent(tabCount));
                stringBuffer.append("<HideConditions Operator=\"");
                stringBuffer.append(root.getOperator());
                stringBuffer.append("\">");

                write(root.getElements(), tabCount + 1);
                for (LogicalTreeNode<HideCondition> subNode : root.getSubNodes()) {
                    write(subNode, tabCount + 1);
                }

                stringBuffer.append(TEXT_506);
                stringBuffer.append(StringUtilities.getTabIndent(tabCount));
                stringBuffer.append("</HideConditions>");
            }

            /**
             * Each of the three sizes is left out when it is an empty plain code value.
             */
            void write(DimensionProperties obj, int tabcount) {
                write("PhysicalLength", obj.getLength(), tabcount, true);
                write("PhysicalWidth", obj.getWidth(), tabcount, true);
                write("PhysicalHeight", obj.getHeight(), tabcount, true);
            }

            /**
             * Each condition must have a parameter, because getParameter() is read without a
             * check. The condition's Value is left out when it is an empty plain code value.
             */
            private void write(Collection<HideCondition> conditions, int tabCount) {
                for (HideCondition condition : conditions) {
                    ICodeValue value = condition.getValue();
                    stringBuffer.append(TEXT_508);
                    stringBuffer.append(StringUtilities.getTabIndent(tabCount));
                    stringBuffer.append("<HideCondition>");

                    write(condition, tabCount + 1);

                    stringBuffer.append(TEXT_510);
                    stringBuffer.append(StringUtilities.getTabIndent(tabCount + 1));
                    stringBuffer.append("<ParameterId>");
                    stringBuffer.append(condition.getParameter().getId());
                    stringBuffer.append("</ParameterId>");

                    stringBuffer.append(TEXT_513);
                    stringBuffer.append(StringUtilities.getTabIndent(tabCount + 1));
                    stringBuffer.append("<Operation>");
                    stringBuffer.append(condition.getOperation());
                    stringBuffer.append("</Operation>");
                    write("Value", value, tabCount + 1, true);

                    stringBuffer.append(TEXT_516);
                    stringBuffer.append(StringUtilities.getTabIndent(tabCount));
                    stringBuffer.append("</HideCondition>");
                }
            }
        }

        // One writer per call. Its mark and kept fields are shared by every optional section
        // below, so the sections must not overlap.
        ElementWriter writer = new ElementWriter();
        // Presentation generator for the animation part of each agent class, created once per call
        // with the same line break and the same ALP flag as this generator.
        PresentationGenerator generator = PresentationGenerator.create(NL);
        generator.alpMode = ALP;

        // Fields shared by all analysis data elements: the header at depth 5, then the update
        // settings through write(IDataUpdatingElement).
        class DataAnalysisWriter {
            void write(AbstractDataElement element) {
                writer.write(element, 5);
                writer.write(element);
            }

            /**
             * Adds the axis fields after the shared ones: FreezeXAxis always, and the two axis
             * expressions only when hasValue holds.
             */
            void write(AxisDataElement element) {
                write((AbstractDataElement) element);
                stringBuffer.append(TEXT_518);
                stringBuffer.append(element.isFreezeXAxis());
                stringBuffer.append("</FreezeXAxis>");
                if (hasValue(element.getHorizontalAxisExpression())) {
                    stringBuffer.append(TEXT_520);
                    stringBuffer.append(Utils.toCDATA(element.getHorizontalAxisExpression()));
                    stringBuffer.append("</HorizontalAxisExpression>");
                }
                if (hasValue(element.getVerticalAxisExpression())) {
                    stringBuffer.append(TEXT_522);
                    stringBuffer.append(Utils.toCDATA(element.getVerticalAxisExpression()));
                    stringBuffer.append("</VerticalAxisExpression>");
                }
            }
        }

        DataAnalysisWriter dataAnalysisWriter = new DataAnalysisWriter();

        //--------------------------write result library descriptor------------------------------------


        stringBuffer.append(TEXT_524);
        // The version attribute of the descriptor comes from the requested ALPVersion, not from
        // the library.
        stringBuffer.append(version.toString());
        stringBuffer.append("\">");
        // The library itself gets the model element header at depth 1.
        writer.write(library, 1);
        stringBuffer.append(TEXT_526);
        stringBuffer.append(library.getEngineVersion());
        stringBuffer.append("</EngineVersion>");

        // Icon reference only when the library has one.
        if (library.getIconResourceRef() != null) {
            stringBuffer.append(TEXT_528);
            writer.write((IReference) library.getIconResourceRef(), 2);
            stringBuffer.append(TEXT_529);
        }
        // Version triple of the library, appended as numbers; each dependency below carries its
        // own triple.
        stringBuffer.append(TEXT_530);
        stringBuffer.append(library.getVersionMajor());
        stringBuffer.append(TEXT_531);
        stringBuffer.append(library.getVersionMinor());
        stringBuffer.append(TEXT_532);
        stringBuffer.append(library.getVersionBuild());
        stringBuffer.append(TEXT_533);
        stringBuffer.append((Utils.toCDATA(library.getProvider())));
        stringBuffer.append(TEXT_534);
        stringBuffer.append((Utils.toCDATA(library.getJavaPackageName())));

        //dependencies
        stringBuffer.append(TEXT_535);
        // One dependency per package reference of the model, in the model's order, each with its
        // own major, minor and build numbers.
        for (PackageReference ref : library.getModel().getDependencies()) {
            stringBuffer.append(TEXT_536);
            stringBuffer.append((Utils.toCDATA(ref.getElementName())));
            stringBuffer.append(TEXT_537);
            stringBuffer.append(ref.getVersionMajor());
            stringBuffer.append(TEXT_538);
            stringBuffer.append(ref.getVersionMinor());
            stringBuffer.append(TEXT_539);
            stringBuffer.append(ref.getVersionBuild());
            stringBuffer.append(TEXT_540);
        }
        //classpath entries
        for (ClassPathEntry classPathEntry : library.getModel().getClassPathEntries()) {
            // Every class path entry is written. ResourceReference appears only when the entry has
            // one; Imported and Folder are always written.
            stringBuffer.append(TEXT_541);
            if (classPathEntry.getResourceRef() != null) {
                stringBuffer.append(TEXT_542);
                writer.write((IReference) classPathEntry.getResourceRef(), 3);
                stringBuffer.append(TEXT_543);
            }
            stringBuffer.append(TEXT_544);
            stringBuffer.append(classPathEntry.isImported());
            stringBuffer.append(TEXT_545);
            stringBuffer.append(classPathEntry.isFolder());
            stringBuffer.append(TEXT_546);
        }

        // drop entries from ignored packages
        Collection<AOCEntry> aocEntries = Utils.dropIgnoredAOCEntries(library.getAocEntries());
        // The agent class section appears only when at least one entry remains after the ignored
        // packages are dropped.
        if (!aocEntries.isEmpty()) {
            stringBuffer.append(TEXT_547);
            for (AOCEntry entry : aocEntries) {
                stringBuffer.append(TEXT_548);
                if (entry.getIcon16ResourceRef() != null) {
                    stringBuffer.append(TEXT_549);
                    writer.write((IReference) entry.getIcon16ResourceRef(), 4);
                    stringBuffer.append(TEXT_550);
                }
                if (entry.getIcon32ResourceRef() != null) {
                    stringBuffer.append(TEXT_551);
                    writer.write((IReference) entry.getIcon32ResourceRef(), 4);
                    stringBuffer.append(TEXT_552);
                }

                ActiveObjectClass activeObjectClass = entry.getActiveObjectClass();
                stringBuffer.append(TEXT_553);
                writer.write(activeObjectClass, 3);

                // ForceAnimationInSpace appears only when true.
                if (activeObjectClass.isForceAnimationInSpace()) {
                    stringBuffer.append(TEXT_554);
                    stringBuffer.append(activeObjectClass.isForceAnimationInSpace());
                    stringBuffer.append("</ForceAnimationInSpace>");
                }

                // Import is tested with hasValue, while Extends and Implements are tested with
                // hasText.
                if (hasValue(activeObjectClass.getImportText())) {
                    stringBuffer.append(TEXT_556);
                    stringBuffer.append(Utils.toCDATA(activeObjectClass.getImportText()));
                    stringBuffer.append("</Import>");
                }
                if (hasText(activeObjectClass.getExtendsText())) {
                    stringBuffer.append(TEXT_558);
                    stringBuffer.append(Utils.toCDATA(activeObjectClass.getExtendsText()));
                    stringBuffer.append("</Extends>");
                }
                if (activeObjectClass.getExtendsReference() != null) {
                    stringBuffer.append(TEXT_560);
                    writer.write((IReference) activeObjectClass.getExtendsReference(), 4);
                    stringBuffer.append(TEXT_561);
                }
                // Parameter values block only when the class has at least one.
                if (activeObjectClass.getParamNameValues().size() > 0) {

                    stringBuffer.append(TEXT_562);
                    for (ParamNameValue param : activeObjectClass.getParamNameValues()) {
                        stringBuffer.append(TEXT_563);
                        stringBuffer.append((Utils.toCDATA(param.getName())));
                        stringBuffer.append("</Name>");
                        writer.write("Value", param.getValue(), 5, true);
                        stringBuffer.append(TEXT_565);
                    }
                    stringBuffer.append(TEXT_566);
                }
                if (hasText(activeObjectClass.getImplementsText())) {
                    stringBuffer.append(TEXT_567);
                    stringBuffer.append(Utils.toCDATA(activeObjectClass.getImplementsText()));
                    stringBuffer.append("</Implements>");
                }
                if (hasValue(activeObjectClass.getStartupCode())) {
                    stringBuffer.append(TEXT_569);
                    stringBuffer.append(Utils.toCDATA(activeObjectClass.getStartupCode()));
                    stringBuffer.append("</StartupCode>");
                }
                if (hasValue(activeObjectClass.getDestroyCode())) {
                    stringBuffer.append(TEXT_571);
                    stringBuffer.append(Utils.toCDATA(activeObjectClass.getDestroyCode()));
                    stringBuffer.append("</DestroyCode>");
                }
                stringBuffer.append(TEXT_573);
                stringBuffer.append(activeObjectClass.isGeneric());
                stringBuffer.append("</Generic>");

                // For each generic parameter: header, value (left out when empty), label, the
                // optional type-in reference, then every type-out reference in list order.
                for (GenericParameter param : activeObjectClass.getGenericParameters()) {
                    stringBuffer.append(TEXT_575);
                    writer.write(param, 4);
                    writer.write("GenericParameterValue", param.getValue(), 4, true);

                    stringBuffer.append(TEXT_576);
                    stringBuffer.append((Utils.toCDATA(param.getLabel())));
                    stringBuffer.append("</GenericParameterLabel>");

                    if (param.getTypeInReference() != null) {
                        stringBuffer.append(TEXT_578);
                        writer.write((IReference) param.getTypeInReference(), 5);
                        stringBuffer.append(TEXT_579);
                    }

                    for (ItemReference ref : param.getTypeOutReferences()) {
                        stringBuffer.append(TEXT_580);
                        writer.write((IReference) ref, 5);
                        stringBuffer.append(TEXT_581);
                    }
                    stringBuffer.append(TEXT_582);
                }

                // FlowchartBlock appears only when true; Logging below only when false.
                if (activeObjectClass.isFlowchartBlock()) {
                    stringBuffer.append(TEXT_583);
                    stringBuffer.append(activeObjectClass.isFlowchartBlock());
                    stringBuffer.append("</FlowchartBlock>");
                }
                if (!activeObjectClass.isLogging()) {
                    stringBuffer.append(TEXT_585);
                    stringBuffer.append(activeObjectClass.isLogging());
                    stringBuffer.append("</Logging>");
                }

                stringBuffer.append(TEXT_587);
                stringBuffer.append(activeObjectClass.getFlowChartsUsage());
                stringBuffer.append(TEXT_588);
                stringBuffer.append(activeObjectClass.getSamplesToKeep());
                stringBuffer.append(TEXT_589);
                stringBuffer.append(activeObjectClass.isLimitNumberOfArrayElements());
                stringBuffer.append(TEXT_590);
                stringBuffer.append(activeObjectClass.getElementsLimitValue());
                stringBuffer.append(TEXT_591);
                stringBuffer.append(activeObjectClass.isMakeDefaultViewArea());
                stringBuffer.append("</MakeDefaultViewArea>");
                // Scene colours go through write(Integer, String, int), so a null colour is
                // written as an empty self-closing tag.
                writer.write(activeObjectClass.getSceneGridColor(), "SceneGridColor", 3);
                writer.write(activeObjectClass.getSceneBackgroundColor(), "SceneBackgroundColor", 3);
                stringBuffer.append(TEXT_593);
                stringBuffer.append(activeObjectClass.getSceneSkybox());
                stringBuffer.append("</SceneSkybox>");

                // Space type and the two rotation flags are always written; each code below only
                // when hasValue holds for it.
                ActiveObjectClass.AgentProperties agentProperties = activeObjectClass.getAgentProperties();
                stringBuffer.append(TEXT_595);
                stringBuffer.append(agentProperties.getSpaceType());
                stringBuffer.append(TEXT_596);
                stringBuffer.append(agentProperties.isEnvironmentDefinesInitialLocation());
                stringBuffer.append(TEXT_597);
                stringBuffer.append(agentProperties.isRotateAnimationTowardsMovement());
                stringBuffer.append(TEXT_598);
                stringBuffer.append(agentProperties.isRotateAnimationVertically());
                stringBuffer.append("</RotateAnimationVertically>");

                if (hasValue(agentProperties.getXCode())) {
                    stringBuffer.append(TEXT_600);
                    stringBuffer.append(Utils.toCDATA(agentProperties.getXCode()));
                    stringBuffer.append("</XCode>");
                }
                if (hasValue(agentProperties.getYCode())) {
                    stringBuffer.append(TEXT_602);
                    stringBuffer.append(Utils.toCDATA(agentProperties.getYCode()));
                    stringBuffer.append("</YCode>");
                }
                if (hasValue(agentProperties.getZCode())) {
                    stringBuffer.append(TEXT_604);
                    stringBuffer.append(Utils.toCDATA(agentProperties.getZCode()));
                    stringBuffer.append("</ZCode>");
                }
                if (hasValue(agentProperties.getColumnCode())) {
                    stringBuffer.append(TEXT_606);
                    stringBuffer.append(Utils.toCDATA(agentProperties.getColumnCode()));
                    stringBuffer.append("</ColumnCode>");
                }
                if (hasValue(agentProperties.getRowCode())) {
                    stringBuffer.append(TEXT_608);
                    stringBuffer.append(Utils.toCDATA(agentProperties.getRowCode()));
                    stringBuffer.append("</RowCode>");
                }
                if (hasValue(agentProperties.getVelocityCode())) {
                    writer.write("VelocityCode", agentProperties.getVelocityCode(), 4, true);
                }

                if (hasValue(agentProperties.getOnArrival())) {
                    stringBuffer.append(TEXT_610);
                    stringBuffer.append(Utils.toCDATA(agentProperties.getOnArrival()));
                    stringBuffer.append("</OnArrival>");
                }
                if (hasValue(agentProperties.getOnEnterFlowchartBlock())) {
                    stringBuffer.append(TEXT_612);
                    stringBuffer.append(Utils.toCDATA(agentProperties.getOnEnterFlowchartBlock()));
                    stringBuffer.append("</OnEnterFlowchartBlock>");
                }
                if (hasValue(agentProperties.getOnExitFlowchartBlock())) {
                    stringBuffer.append(TEXT_614);
                    stringBuffer.append(Utils.toCDATA(agentProperties.getOnExitFlowchartBlock()));
                    stringBuffer.append("</OnExitFlowchartBlock>");
                }
                if (hasValue(agentProperties.getOnSeizeResource())) {
                    stringBuffer.append(TEXT_616);
                    stringBuffer.append(Utils.toCDATA(agentProperties.getOnSeizeResource()));
                    stringBuffer.append("</OnSeizeResource>");
                }
                if (hasValue(agentProperties.getOnReleaseResource())) {
                    stringBuffer.append(TEXT_618);
                    stringBuffer.append(Utils.toCDATA(agentProperties.getOnReleaseResource()));
                    stringBuffer.append("</OnReleaseResource>");
                }
                // The on-step code is written under the AfterStepCode tag.
                if (hasValue(agentProperties.getOnStepCode())) {
                    stringBuffer.append(TEXT_620);
                    stringBuffer.append(Utils.toCDATA(agentProperties.getOnStepCode()));
                    stringBuffer.append("</AfterStepCode>");
                }
                if (hasValue(agentProperties.getBeforeStepCode())) {
                    stringBuffer.append(TEXT_622);
                    stringBuffer.append(Utils.toCDATA(agentProperties.getBeforeStepCode()));
                    stringBuffer.append("</BeforeStepCode>");
                }
                if (hasValue(agentProperties.getLatitudeCode())) {
                    stringBuffer.append(TEXT_624);
                    stringBuffer.append(Utils.toCDATA(agentProperties.getLatitudeCode()));
                    stringBuffer.append("</LatitudeCode>");
                }
                if (hasValue(agentProperties.getLongitudeCode())) {
                    stringBuffer.append(TEXT_626);
                    stringBuffer.append(Utils.toCDATA(agentProperties.getLongitudeCode()));
                    stringBuffer.append("</LongitudeCode>");
                }
                // Physical sizes of the agent class at depth 4, each left out when empty.
                writer.write(activeObjectClass.getDimensionProperties(), 4);
                stringBuffer.append(TEXT_628);
                // Step settings: EnableSteps always, the step duration through the code-value
                // writer, and the before and after step codes as CDATA, each only when hasValue
                // holds.
                ActiveObjectClass.EnvironmentProperties environmentProperties = activeObjectClass.getEnvironmentProperties();
                stringBuffer.append(TEXT_629);
                stringBuffer.append(environmentProperties.isEnableSteps());
                stringBuffer.append("</EnableSteps>");
                if (hasValue(environmentProperties.getStepDurationCode())) {
                    writer.write("StepDurationCode", environmentProperties.getStepDurationCode(), 5, true);
                }
                if (hasValue(environmentProperties.getBeforeStepCode())) {
                    stringBuffer.append(TEXT_631);
                    stringBuffer.append(Utils.toCDATA(environmentProperties.getBeforeStepCode()));
                    stringBuffer.append("</BeforeStepCode>");
                }
                if (hasValue(environmentProperties.getAfterStepCode())) {
                    stringBuffer.append(TEXT_633);
                    stringBuffer.append(Utils.toCDATA(environmentProperties.getAfterStepCode()));
                    stringBuffer.append("</AfterStepCode>");
                }
                stringBuffer.append(TEXT_635);
                stringBuffer.append(environmentProperties.getSpaceType());
                stringBuffer.append("</SpaceType>");
                if (hasValue(environmentProperties.getWidthCode())) {
                    stringBuffer.append(TEXT_637);
                    stringBuffer.append(Utils.toCDATA(environmentProperties.getWidthCode()));
                    stringBuffer.append("</WidthCode>");
                }
                if (hasValue(environmentProperties.getHeightCode())) {
                    stringBuffer.append(TEXT_639);
                    stringBuffer.append(Utils.toCDATA(environmentProperties.getHeightCode()));
                    stringBuffer.append("</HeightCode>");
                }
                if (hasValue(environmentProperties.getZHeightCode())) {
                    stringBuffer.append(TEXT_641);
                    stringBuffer.append(Utils.toCDATA(environmentProperties.getZHeightCode()));
                    stringBuffer.append("</ZHeightCode>");
                }
                if (hasValue(environmentProperties.getColumnsCountCode())) {
                    stringBuffer.append(TEXT_643);
                    stringBuffer.append(Utils.toCDATA(environmentProperties.getColumnsCountCode()));
                    stringBuffer.append("</ColumnsCountCode>");
                }
                if (hasValue(environmentProperties.getRowsCountCode())) {
                    stringBuffer.append(TEXT_645);
                    stringBuffer.append(Utils.toCDATA(environmentProperties.getRowsCountCode()));
                    stringBuffer.append("</RowsCountCode>");
                }
                // Neighbourhood, layout and network settings, with their apply-on-startup flags,
                // are always written through their text form.
                stringBuffer.append(TEXT_647);
                stringBuffer.append(environmentProperties.getNeigborhoodType());
                stringBuffer.append(TEXT_648);
                stringBuffer.append(environmentProperties.getLayoutType());
                stringBuffer.append(TEXT_649);
                stringBuffer.append(environmentProperties.isLayoutTypeApplyOnStartup());
                stringBuffer.append(TEXT_650);
                stringBuffer.append(environmentProperties.getNetworkType());
                stringBuffer.append(TEXT_651);
                stringBuffer.append(environmentProperties.isNetworkTypeApplyOnStartup());
                stringBuffer.append("</NetworkTypeApplyOnStartup>");

                if (hasValue(environmentProperties.getConnectionsPerAgentCode())) {
                    stringBuffer.append(TEXT_653);
                    stringBuffer.append(Utils.toCDATA(environmentProperties.getConnectionsPerAgentCode()));
                    stringBuffer.append("</ConnectionsPerAgentCode>");
                }
                if (hasValue(environmentProperties.getConnectionsRangeCode())) {
                    stringBuffer.append(TEXT_655);
                    stringBuffer.append(Utils.toCDATA(environmentProperties.getConnectionsRangeCode()));
                    stringBuffer.append("</ConnectionsRangeCode>");
                }
                if (hasValue(environmentProperties.getNeighborLinkFractionCode())) {
                    stringBuffer.append(TEXT_657);
                    stringBuffer.append(Utils.toCDATA(environmentProperties.getNeighborLinkFractionCode()));
                    stringBuffer.append("</NeighborLinkFractionCode>");
                }
                if (hasValue(environmentProperties.getMCode())) {
                    stringBuffer.append(TEXT_659);
                    stringBuffer.append(Utils.toCDATA(environmentProperties.getMCode()));
                    stringBuffer.append("</MCode>");
                }
                if (hasValue(environmentProperties.getGisMapCode())) {
                    stringBuffer.append(TEXT_661);
                    stringBuffer.append(Utils.toCDATA(environmentProperties.getGisMapCode()));
                    stringBuffer.append("</GisMapCode>");
                }

                stringBuffer.append(TEXT_663);
                stringBuffer.append(activeObjectClass.isAutocreate());
                stringBuffer.append("</AutoCreate>");

                writer.write(activeObjectClass.getDatasetsUpdateTimeProperties(), 5);
                stringBuffer.append(TEXT_665);

                // Scale block only when the class has a scale. Length, rotation, model length and
                // scale factor go through format, so a length of 100.0 is written as 100.
                if (activeObjectClass.getScale() != null) {
                    Scale scale = activeObjectClass.getScale();
                    stringBuffer.append(TEXT_666);
                    writer.write(scale, 4);
                    stringBuffer.append(TEXT_667);
                    stringBuffer.append(writer.format(scale.getLength()));
                    stringBuffer.append(TEXT_668);
                    stringBuffer.append(writer.format(scale.getRotation()));
                    stringBuffer.append(TEXT_669);
                    stringBuffer.append(scale.getScaleType());
                    stringBuffer.append(TEXT_670);
                    stringBuffer.append(writer.format(scale.getModelLength()));
                    stringBuffer.append(TEXT_671);
                    stringBuffer.append(scale.getLengthUnits());
                    stringBuffer.append(TEXT_672);
                    stringBuffer.append(writer.format(scale.getScale()));
                    stringBuffer.append(TEXT_673);
                    stringBuffer.append(scale.isInheritedFromParentAgentType());
                    stringBuffer.append(TEXT_674);
                }

                // Only the id of the current level is written.
                if (activeObjectClass.getCurrentLevel() != null) {
                    stringBuffer.append(TEXT_675);
                    stringBuffer.append(activeObjectClass.getCurrentLevel().getId());
                    stringBuffer.append("</CurrentLevel>");
                }

                // Only the id of the agent link is written here; the link itself is written in the
                // agent links section.
                if (activeObjectClass.getAgentLink() != null) {
                    AgentLink connectionGroup = activeObjectClass.getAgentLink();
                    stringBuffer.append(TEXT_677);
                    stringBuffer.append(connectionGroup.getId());
                    stringBuffer.append("</ConnectionsId>");
                }

                // Route providers are written only when there is at least one, each with its
                // header and routing properties at depth 5.
                if (activeObjectClass.getRouteProviders().size() > 0) {
                    stringBuffer.append(TEXT_679);
                    List<RouteProvider> routeProvider = activeObjectClass.getRouteProviders();
                    for (RouteProvider routeProv : routeProvider) {
                        stringBuffer.append(TEXT_680);
                        writer.write(routeProv, 5);
                        writer.write(routeProv.getRouteProviderProperties(), 5);
                        stringBuffer.append(TEXT_681);
                    }
                    stringBuffer.append(TEXT_682);
                }

                // Every traffic light is written. This list has no mark, so there is nothing to
                // roll back and no wrapper when it is empty.
                List<TrafficLight> trafficLights = activeObjectClass.getTrafficLights();
                for (TrafficLight trafficLight : trafficLights) {
                    stringBuffer.append(TEXT_683);

                    writer.write(trafficLight, 4);

                    stringBuffer.append(TEXT_684);
                    stringBuffer.append(trafficLight.getType());
                    stringBuffer.append("</Type>");
                    if (trafficLight.getJunction() != null) {
                        stringBuffer.append(TEXT_686);
                        stringBuffer.append(trafficLight.getJunction().getId());
                        stringBuffer.append("</Junction>");
                    }

                    for (ITrafficLightLine line : trafficLight.getLines()) {
                        stringBuffer.append(TEXT_688);
                        stringBuffer.append(line.getId());
                        stringBuffer.append("</Line>");
                    }

                    // Durations use skipEmpty false, so every duration produces a Duration element
                    // even when empty. The number of Duration elements therefore always equals the
                    // size of the list.
                    for (CodeValue duration : trafficLight.getDurations()) {
                        writer.write("Duration", duration, 4, false);
                    }

                    for (TrafficLightState state : trafficLight.getDefaultStates()) {
                        stringBuffer.append(TEXT_690);
                        stringBuffer.append(state);
                        stringBuffer.append("</DefaultState>");
                    }
                    // The state lists are written one after another as a single flat run of State
                    // elements, in list order.
                    for (List<TrafficLightState> arr : trafficLight.getStates()) {
                        for (TrafficLightState s : arr) {
                            stringBuffer.append(TEXT_692);
                            stringBuffer.append(s);
                            stringBuffer.append("</State>");
                        }
                    }
                    writer.write("OnPhaseChange", trafficLight.getOnPhaseChangeAction(), 4, true);
                    stringBuffer.append(TEXT_694);
                }

                // The Outputs block is written only when the class has at least one output.
                if (!activeObjectClass.getOutputs().isEmpty()) {
                    stringBuffer.append(TEXT_695);
                    for (Output out : activeObjectClass.getOutputs()) {
                        writer.write(out, 4);
                    }
                    stringBuffer.append(TEXT_696);
                }

                AbstractContainerElement container = activeObjectClass;

                //variables
                writer.setMark();
                // Variables section: written in full, then cut back by rollback when the container
                // has no variables.
                stringBuffer.append(TEXT_697);

                // True only for an interface SD agent, and never when ALP is set. It switches the
                // formula and expression tests below from hasValue to hasText.
                boolean isInterfaceSD = !ALP && Utils.isAOCIntefaceSD(container);

                // The instanceof branches are tested in order, so a type that extends another type
                // in this chain has to be tested before it. A variable of none of these types gets
                // only its opening text, header and closing text.
                for (Variable variable : container.getVariables()) {
                    writer.keep();
                    stringBuffer.append(TEXT_698);
                    stringBuffer.append(variable.getClass().getSimpleName());
                    stringBuffer.append("\">");
                    // The cast picks the graphical writer, so every variable kind starts with the
                    // same header.
                    writer.write((AbstractGraphicalElement) variable, 5);
                    if (variable instanceof PlainVariable) {
                        PlainVariable var = (PlainVariable) (variable);
                        stringBuffer.append(TEXT_700);
                        stringBuffer.append(var.isSaveInSnapshot());
                        stringBuffer.append("\" Constant=\"");
                        stringBuffer.append(var.isConstant());
                        stringBuffer.append("\" AccessType=\"");
                        stringBuffer.append(var.getAccessType());
                        stringBuffer.append("\" StaticVariable=\"");
                        stringBuffer.append(var.isStaticVariable());
                        stringBuffer.append(TEXT_704);
                        stringBuffer.append((Utils.toCDATA(var.getType())));
                        stringBuffer.append("</Type>        ");

                        // Plain variable InitialValue goes through the code-value writer, whereas
                        // a stock variable's InitialValue below is written as CDATA text.
                        if (hasValue(var.getInitialValue())) {
                            writer.write("InitialValue", var.getInitialValue(), 6, true);
                        }
                        stringBuffer.append(TEXT_706);

                    } else if (variable instanceof FlowAuxVariable) {

                        FlowAuxVariable var = (FlowAuxVariable) variable;
                        stringBuffer.append(TEXT_707);
                        stringBuffer.append(var.isExternal());
                        stringBuffer.append("\" Constant=\"");
                        stringBuffer.append(var.isConstant());
                        stringBuffer.append("\" Array=\"");
                        stringBuffer.append(var.isArray());
                        stringBuffer.append("\" Flow=\"");
                        stringBuffer.append(var.isFlow());
                        stringBuffer.append("\">");

                        // Formula test: hasText for an interface SD agent, hasValue otherwise;
                        // Value below always uses hasValue.
                        if (isInterfaceSD ? hasText(var.getFormula()) : hasValue(var.getFormula())) {
                            stringBuffer.append(TEXT_712);
                            stringBuffer.append(Utils.toCDATA(var.getFormula()));
                            stringBuffer.append("</Formula>");
                        }

                        if (hasValue(var.getValue())) {
                            stringBuffer.append(TEXT_714);
                            stringBuffer.append(Utils.toCDATA(var.getValue()));
                            stringBuffer.append("</Value>");
                        }

                        writer.write(var, 6);
                        writer.writeShadows(var, 6);
                        stringBuffer.append(TEXT_716);
                    } else if (variable instanceof StockVariable) {

                        StockVariable var = (StockVariable) variable;

                        stringBuffer.append(TEXT_717);
                        stringBuffer.append(var.isArray());
                        stringBuffer.append(TEXT_718);
                        stringBuffer.append(((StockVariable) variable).getEquationStyle());
                        stringBuffer.append(TEXT_719);
                        stringBuffer.append(writer.format(((StockVariable) variable).getWidth()));
                        stringBuffer.append(TEXT_720);
                        stringBuffer.append(writer.format(((StockVariable) variable).getHeight()));
                        stringBuffer.append("</Height>");

                        if (isInterfaceSD ? hasText(var.getExpression()) : hasValue(var.getExpression())) {
                            stringBuffer.append(TEXT_722);
                            stringBuffer.append(Utils.toCDATA(var.getExpression()));
                            stringBuffer.append("</Expression>");
                        }

                        if (hasValue(var.getInitialValue())) {
                            stringBuffer.append(TEXT_724);
                            stringBuffer.append((Utils.toCDATA(var.getInitialValue())));
                            stringBuffer.append("</InitialValue>");
                        }

                        writer.write(var.getColor(), "Color", 6);
                        writer.write(var, 6);
                        writer.writeShadows(var, 6);
                        stringBuffer.append(TEXT_726);
                    } else if (variable instanceof CollectionVariable) {
                        CollectionVariable var = (CollectionVariable) variable;
                        stringBuffer.append(TEXT_727);
                        stringBuffer.append(var.isSaveInSnapshot());
                        stringBuffer.append("\" AccessType=\"");
                        stringBuffer.append(var.getAccessType());
                        stringBuffer.append("\" StaticVariable=\"");
                        stringBuffer.append(var.isStaticVariable());
                        stringBuffer.append(TEXT_730);
                        stringBuffer.append((Utils.toCDATA(var.getCollectionClass())));
                        stringBuffer.append("</CollectionClass>");
                        if (var.getElementClass() != null) {
                            stringBuffer.append(TEXT_732);
                            stringBuffer.append((Utils.toCDATA(var.getElementClass())));
                            stringBuffer.append("</ElementClass>");
                        }
                        if (var.getValueElementClass() != null) {
                            stringBuffer.append(TEXT_734);
                            stringBuffer.append((Utils.toCDATA(var.getValueElementClass())));
                            stringBuffer.append("</ValueElementClass>");
                        }
                        // An initializer whose code is exactly {} is treated as none and left out.
                        if (hasValue(var.getInitializerCode()) && !"{}".equals(var.getInitializerCode().getCode())) {
                            writer.write("CollectionInitializer", var.getInitializerCode(), 6, true);
                        }
                        stringBuffer.append(TEXT_736);
                        //Flow
                    } else if (variable instanceof Flow) {
                        Flow var = (Flow) variable;
                        stringBuffer.append(TEXT_737);
                        // SourceId and TargetId attributes appear only when the ends are model
                        // elements; ends of any other kind leave the attribute out.
                        if (var.getSource() instanceof AbstractModelElement) {
                            stringBuffer.append("SourceId=\"");
                            stringBuffer.append(((AbstractModelElement) var.getSource()).getId());
                            stringBuffer.append("\" ");
                        }
                        if (var.getTarget() instanceof AbstractModelElement) {
                            stringBuffer.append("TargetId=\"");
                            stringBuffer.append(((AbstractModelElement) var.getTarget()).getId());
                            stringBuffer.append("\" ");
                        }
                        stringBuffer.append("External=\"");
                        stringBuffer.append(var.isExternal());
                        stringBuffer.append("\" Constant=\"");
                        stringBuffer.append(var.isConstant());
                        stringBuffer.append("\" Array=\"");
                        stringBuffer.append(var.isArray());
                        stringBuffer.append("\">");
                        if (isInterfaceSD ? hasText(var.getFormula()) : hasValue(var.getFormula())) {
                            stringBuffer.append(TEXT_746);
                            stringBuffer.append(Utils.toCDATA(var.getFormula()));
                            stringBuffer.append("</Formula>");
                        }

                        if (hasValue(var.getValue())) {
                            stringBuffer.append(TEXT_748);
                            stringBuffer.append(Utils.toCDATA(var.getValue()));
                            stringBuffer.append("</Value>");
                        }

                        writer.write(var.getColor(), "Color", 6);
                        writer.write(var, 6);
                        writer.writeShadows(var, 6);
                        stringBuffer.append(TEXT_750);
                        stringBuffer.append(var.getValveIndex());
                        stringBuffer.append(TEXT_751);
                        // Flow points are written from the int x and y fields, unlike polyline
                        // points, which use the precise coordinates through format.
                        for (int i = 0; i < var.getPointList().size(); i++) {
                            Point pt = var.getPointList().getPoint(i);
                            stringBuffer.append(TEXT_752);
                            stringBuffer.append(pt.x);
                            stringBuffer.append("</X><Y>");
                            stringBuffer.append(pt.y);
                            stringBuffer.append("</Y></Point>");
                        }
                        stringBuffer.append(TEXT_755);
                        //AuxVariable
                    } else if (variable instanceof AuxVariable) {
                        AuxVariable var = (AuxVariable) variable;
                        stringBuffer.append(TEXT_756);
                        stringBuffer.append(var.isExternal());
                        stringBuffer.append("\" Constant=\"");
                        stringBuffer.append(var.isConstant());
                        stringBuffer.append("\" Array=\"");
                        stringBuffer.append(var.isArray());
                        stringBuffer.append("\">");
                        if (isInterfaceSD ? hasText(var.getFormula()) : hasValue(var.getFormula())) {
                            stringBuffer.append(TEXT_760);
                            stringBuffer.append(Utils.toCDATA(var.getFormula()));
                            stringBuffer.append("</Formula>");
                        }

                        if (hasValue(var.getValue())) {
                            stringBuffer.append(TEXT_762);
                            stringBuffer.append(Utils.toCDATA(var.getValue()));
                            stringBuffer.append("</Value>");
                        }

                        writer.write(var.getColor(), "Color", 6);
                        writer.write(var, 6);
                        writer.writeShadows(var, 6);
                        stringBuffer.append(TEXT_764);
                        //Parameter
                    } else if (variable instanceof Parameter) {
                        Parameter var = (Parameter) variable;
                        stringBuffer.append(TEXT_765);
                        stringBuffer.append(var.isSaveInSnapshot());
                        stringBuffer.append("\" ModificatorType=\"");
                        // ModificatorType comes from Utils.getModificatorFixed rather than from
                        // the parameter itself.
                        stringBuffer.append(Utils.getModificatorFixed(var));
                        stringBuffer.append(TEXT_767);
                        stringBuffer.append((Utils.toCDATA(var.getType())));
                        stringBuffer.append("</Type>");

                        if (var.getUnitType() != null) {
                            stringBuffer.append(TEXT_769);
                            stringBuffer.append((Utils.toCDATA(var.getUnitType())));
                            stringBuffer.append("</UnitType>");
                        }
                        if (var.getUnitOfValue() != null) {
                            stringBuffer.append(TEXT_771);
                            stringBuffer.append(var.getUnitOfValue().getClass().getSimpleName());
                            stringBuffer.append("\">");
                            stringBuffer.append((Utils.toCDATA(var.getUnitOfValue())));
                            stringBuffer.append("</UnitOfValue>");
                        }

                        stringBuffer.append(TEXT_774);
                        stringBuffer.append(var.isSystemDynamicsArray());
                        stringBuffer.append("</SdArray>");
                        writer.write(var, 5);

                        writer.write("DefaultValue", var.getDefaultValue(), 6, true);

                        if (hasValue(var.getOnChangeCode())) {
                            stringBuffer.append(TEXT_776);
                            stringBuffer.append((Utils.toCDATA(var.getOnChangeCode())));
                            stringBuffer.append("</OnChangeCode>");
                        }

                        for (MethodArgument arg : var.getArguments()) {
                            stringBuffer.append(TEXT_778);
                            stringBuffer.append((Utils.toCDATA(arg.getName())));
                            stringBuffer.append(TEXT_779);
                            stringBuffer.append((Utils.toCDATA(arg.getType())));
                            stringBuffer.append(TEXT_780);
                        }
                        stringBuffer.append(TEXT_781);
                        // The parameter editor must not be null, because its label is read right
                        // after it is written.
                        ParameterEditor paramEditor = var.getParamEditor();
                        writer.write(paramEditor, 7);
                        if (paramEditor.getLabel() != null) {
                            stringBuffer.append(TEXT_782);
                            stringBuffer.append((Utils.toCDATA(paramEditor.getLabel())));
                            stringBuffer.append("</Label>");
                        }
                        stringBuffer.append(TEXT_784);
                        stringBuffer.append(paramEditor.getEditorContolType());
                        stringBuffer.append("</EditorContolType>");

                        writer.write(paramEditor.getHideConditionsTree());
                        // Predefined values only when the list is non-null. Each is written with
                        // its own header and its value, and the value is left out when empty.
                        if (paramEditor.getPredefParamValues() != null) {
                            for (PredefParamValue paramValue : paramEditor.getPredefParamValues()) {
                                stringBuffer.append(TEXT_786);
                                writer.write(paramValue, 8);

                                writer.write("Value", paramValue.getValue(), 8, true);

                                stringBuffer.append(TEXT_787);
                            }
                        }
                        stringBuffer.append(TEXT_788);
                        stringBuffer.append((Utils.toCDATA(paramEditor.getMinSliderValue())));
                        stringBuffer.append(TEXT_789);
                        stringBuffer.append((Utils.toCDATA(paramEditor.getMaxSliderValue())));
                        stringBuffer.append("</MaxSliderValue>");

                        if (paramEditor.getCustomFilter() != null) {
                            stringBuffer.append(TEXT_791);
                            stringBuffer.append(paramEditor.getCustomFilter());
                            stringBuffer.append("</CustomFilter>");
                        }
                        stringBuffer.append(TEXT_793);
                        stringBuffer.append(paramEditor.getDelimeterType());
                        stringBuffer.append("</DelimeterType>");

                        // StartSection only when the name is non-null and non-empty.
                        if (paramEditor.getStartSectionWithName() != null && paramEditor.getStartSectionWithName().length() != 0) {
                            stringBuffer.append(TEXT_795);
                            stringBuffer.append((Utils.toCDATA(paramEditor.getStartSectionWithName())));
                            stringBuffer.append("</StartSection>");
                        }

                        // AngleUnits is written only for the rotation editor.
                        if (paramEditor.getEditorContolType() == EditorControlEnum.ROTATION_EDITOR) {
                            stringBuffer.append(TEXT_797);
                            stringBuffer.append(paramEditor.getAngleUnits());
                            stringBuffer.append("</AngleUnits>");
                        }

                        stringBuffer.append(TEXT_799);
                    }
                    stringBuffer.append(TEXT_800);
                }
                stringBuffer.append(TEXT_801);
                writer.rollback();

                //links
                writer.setMark();
                // Links section, rolled back when there are no links. Each link gets its optional
                // ends, polarity, height, direction, header, colour, line width and delay flag.
                stringBuffer.append(TEXT_802);
                for (Link link : (List<Link>) activeObjectClass.getLinks()) {
                    writer.keep();
                    stringBuffer.append(TEXT_803);
                    if (link.getSource() instanceof AbstractModelElement) {
                        stringBuffer.append("SourceId=\"");
                        stringBuffer.append(((AbstractModelElement) link.getSource()).getId());
                        stringBuffer.append("\" ");
                    }
                    if (link.getTarget() instanceof AbstractModelElement) {
                        stringBuffer.append("TargetId=\"");
                        stringBuffer.append(((AbstractModelElement) link.getTarget()).getId());
                        stringBuffer.append("\" ");
                    }
                    stringBuffer.append("Polarity=\"");
                    stringBuffer.append(link.getPolarity());
                    stringBuffer.append(TEXT_809);
                    stringBuffer.append(link.getHeight());
                    stringBuffer.append("</Height>");
                    if (link.getPolarity() != null) {
                        stringBuffer.append(TEXT_811);
                        stringBuffer.append(link.getPolarity());
                        stringBuffer.append("</Polarity>");
                    }
                    stringBuffer.append(TEXT_813);
                    stringBuffer.append(link.getPolarityPosition());
                    stringBuffer.append(TEXT_814);
                    // The direction is written from the int fields of the point, not through
                    // format.
                    Point pt = link.getDirection();
                    stringBuffer.append("<X>");
                    stringBuffer.append(pt.x);
                    stringBuffer.append("</X><Y>");
                    stringBuffer.append(pt.y);
                    stringBuffer.append("</Y></Direction>");
                    writer.write(link, 5);
                    writer.write(link.getColor(), "Color", 5);
                    stringBuffer.append(TEXT_818);
                    stringBuffer.append(link.getLineWidth());
                    stringBuffer.append(TEXT_819);
                    stringBuffer.append(link.isDelay());
                    stringBuffer.append(TEXT_820);
                }
                stringBuffer.append(TEXT_821);
                writer.rollback();

//Causal Loops
                writer.setMark();
                // Causal loops section, rolled back when there are none.
                stringBuffer.append(TEXT_822);
                for (CausalLoop loop : (List<CausalLoop>) activeObjectClass.getCausalLoops()) {
                    writer.keep();
                    stringBuffer.append(TEXT_823);
                    stringBuffer.append(loop.isClockwise());
                    stringBuffer.append(TEXT_824);
                    stringBuffer.append((Utils.toCDATA(loop.getType())));
                    stringBuffer.append("</Type>");
                    writer.write(loop, 5);
                    writer.write(loop.getColor(), "Color", 5);
                    stringBuffer.append(TEXT_826);
                    stringBuffer.append((Utils.toCDATA(loop.getText())));
                    stringBuffer.append(TEXT_827);
                }
                stringBuffer.append(TEXT_828);
                writer.rollback();

                //ports
                writer.setMark();
                // Ports section. Message types are written only when set, and the three codes only
                // when hasValue holds.
                stringBuffer.append(TEXT_829);
                for (Port port : (List<Port>) activeObjectClass.getPorts()) {
                    writer.keep();
                    stringBuffer.append(TEXT_830);
                    writer.write(port, 5);
                    if (port.getIncomingMessageType() != null) {
                        stringBuffer.append(TEXT_831);
                        stringBuffer.append((Utils.toCDATA(port.getIncomingMessageType())));
                        stringBuffer.append("</IncomingMessageType>");
                    }
                    if (port.getOutgoingMessageType() != null) {
                        stringBuffer.append(TEXT_833);
                        stringBuffer.append((Utils.toCDATA(port.getOutgoingMessageType())));
                        stringBuffer.append("</OutgoingMessageType>");
                    }
                    stringBuffer.append(TEXT_835);
                    stringBuffer.append((Utils.toCDATA(port.isCustomPort())));
                    stringBuffer.append("</CustomPort>");
                    if (hasValue(port.getConstructorCode())) {
                        stringBuffer.append(TEXT_837);
                        stringBuffer.append((Utils.toCDATA(port.getConstructorCode())));
                        stringBuffer.append("</ConstructorCode>");
                    }
                    if (hasValue(port.getOnReceiveAction())) {
                        stringBuffer.append(TEXT_839);
                        stringBuffer.append((Utils.toCDATA(port.getOnReceiveAction())));
                        stringBuffer.append("</OnReceiveAction>");
                    }
                    if (hasValue(port.getOnSendAction())) {
                        stringBuffer.append(TEXT_841);
                        stringBuffer.append((Utils.toCDATA(port.getOnSendAction())));
                        stringBuffer.append("</OnSendAction>");
                    }
                    stringBuffer.append(TEXT_843);
                }
                stringBuffer.append(TEXT_844);
                writer.rollback();

                //connectors
                writer.setMark();
                // Connectors section. The cast picks the graphical writer for the header.
                stringBuffer.append(TEXT_845);
                for (Connector connector : (List<Connector>) activeObjectClass.getConnectors()) {
                    writer.keep();
                    stringBuffer.append(TEXT_846);
                    writer.write((AbstractGraphicalElement) connector, 5);
                    IConnectable source = connector.getSource();
                    // An end inside an embedded object is written as the embedded object reference
                    // plus the item reference, but only when the embedded object reference has a
                    // class reference. Otherwise nothing at all is written for that end. A plain
                    // model element end is written as its id, and an end of any other kind also
                    // writes nothing.
                    if (source instanceof EmbeddedConnectableReference) {
                        if (((EmbeddedConnectableReference) source).getEmbeddedObjectReference().getClassReference() != null) {
                            stringBuffer.append(TEXT_847);
                            writer.write((IReference) ((EmbeddedConnectableReference) source).getEmbeddedObjectReference(), 6);
                            stringBuffer.append(TEXT_848);
                            writer.write((IReference) ((EmbeddedConnectableReference) source).getItemReference(), 6);
                            stringBuffer.append(TEXT_849);
                        }
                    } else if (source instanceof AbstractModelElement) {
                        stringBuffer.append(TEXT_850);
                        stringBuffer.append(((AbstractModelElement) source).getId());
                        stringBuffer.append("</SourceId>");
                    }
                    IConnectable target = connector.getTarget();
                    // Same rule for the target end: an embedded end needs a class reference on its
                    // embedded object reference, and a plain model element end is written by id.
                    if (target instanceof EmbeddedConnectableReference) {
                        if (((EmbeddedConnectableReference) target).getEmbeddedObjectReference().getClassReference() != null) {
                            stringBuffer.append(TEXT_852);
                            writer.write((IReference) ((EmbeddedConnectableReference) target).getEmbeddedObjectReference(), 6);
                            stringBuffer.append(TEXT_853);
                            writer.write((IReference) ((EmbeddedConnectableReference) target).getItemReference(), 6);
                            stringBuffer.append(TEXT_854);
                        }
                    } else if (target instanceof AbstractModelElement) {
                        stringBuffer.append(TEXT_855);
                        stringBuffer.append(((AbstractModelElement) target).getId());
                        stringBuffer.append("</TargetId>");
                    }
                    stringBuffer.append(TEXT_857);
                    // Connector points are written from the int x and y fields of each point, not
                    // through format with precise coordinates.
                    for (int i = 0; i < connector.getPointList().size(); i++) {
                        Point pt = connector.getPointList().getPoint(i);
                        stringBuffer.append(TEXT_858);
                        stringBuffer.append(pt.x);
                        stringBuffer.append("</X><Y>");
                        stringBuffer.append(pt.y);
                        stringBuffer.append("</Y></Point>");
                    }
                    stringBuffer.append(TEXT_861);
                }
                stringBuffer.append(TEXT_862);
                writer.rollback();

//statechart elements
                writer.setMark();
                // Statechart section. The ParentState attribute is always written with the name
                // from getParentStateName.
                stringBuffer.append(TEXT_863);
                for (AbstractStateChartElement element : (Collection<AbstractStateChartElement>) activeObjectClass.getStateChartElements()) {
                    writer.keep();
                    stringBuffer.append(TEXT_864);
                    stringBuffer.append(element.getClass().getSimpleName());
                    stringBuffer.append("\" ParentState=\"");
                    stringBuffer.append(element.getParentStateName());
                    stringBuffer.append("\"");
                    // ParentStateId appears only when a parent state object exists.
                    if (element.getParentState() != null) {
                        stringBuffer.append(" ParentStateId=\"");
                        stringBuffer.append(element.getParentState().getId());
                        stringBuffer.append("\"");
                    }
                    stringBuffer.append(">");
                    writer.write(element, 5);
                    // Width and Height go through format; entry and exit actions only when
                    // hasValue holds.
                    if (element instanceof State) {
                        State state = (State) element;
                        stringBuffer.append(TEXT_870);
                        stringBuffer.append(writer.format(state.getWidth()));
                        stringBuffer.append("\" Height=\"");
                        stringBuffer.append(writer.format(state.getHeight()));
                        stringBuffer.append("\">");

                        if (hasValue(state.getEntryAction())) {
                            stringBuffer.append(TEXT_873);
                            stringBuffer.append((Utils.toCDATA(state.getEntryAction())));
                            stringBuffer.append("</EntryAction>");
                        }

                        if (hasValue(state.getExitAction())) {
                            stringBuffer.append(TEXT_875);
                            stringBuffer.append((Utils.toCDATA(state.getExitAction())));
                            stringBuffer.append("</ExitAction>");
                        }

                        writer.write(state.getFillColor(), "FillColor", 6);
                        stringBuffer.append(TEXT_877);
                    } else if (element instanceof EntryPoint) {
                        // Entry point: the Target attribute appears only when the target is a
                        // model element, and Logging only when false.
                        EntryPoint entry = (EntryPoint) element;
                        writer.write(entry, 5);
                        stringBuffer.append(TEXT_878);
                        if (entry.getTarget() instanceof AbstractModelElement) {
                            stringBuffer.append(" Target=\"");
                            stringBuffer.append(((AbstractModelElement) entry.getTarget()).getId());
                            stringBuffer.append("\"");
                        }
                        stringBuffer.append(">");
                        if (hasValue(entry.getAction())) {
                            stringBuffer.append(TEXT_882);
                            stringBuffer.append((Utils.toCDATA(entry.getAction())));
                            stringBuffer.append("</Action>");
                        }

                        if (!entry.isLogging()) {
                            stringBuffer.append(TEXT_884);
                            stringBuffer.append(entry.isLogging());
                            stringBuffer.append("</Logging>");
                        }

                        stringBuffer.append(TEXT_886);
                    } else if (element instanceof InitialStatePointer) {
                        // Initial state pointer: points first, then the Target attribute only when
                        // the target is a model element.
                        InitialStatePointer pointer = (InitialStatePointer) element;
                        writer.write((IPolylineModel) pointer, 5);
                        stringBuffer.append(TEXT_887);
                        if (pointer.getTarget() instanceof AbstractModelElement) {
                            stringBuffer.append("Target=\"");
                            stringBuffer.append(((AbstractModelElement) pointer.getTarget()).getId());
                            stringBuffer.append("\"");
                        }
                        stringBuffer.append(">");
                        if (hasValue(pointer.getAction())) {
                            stringBuffer.append(TEXT_891);
                            stringBuffer.append((Utils.toCDATA(pointer.getAction())));
                            stringBuffer.append("</Action>");
                        }
                        stringBuffer.append(TEXT_893);
                    } else if (element instanceof Transition) {
                        // Transition: points, icon offset, then the Source, Target and Trigger
                        // attributes. Timeout and Rate go through the code-value writer; the other
                        // texts are plain CDATA.
                        Transition transition = (Transition) element;
                        writer.write((IPolylineModel) transition, 5);
                        stringBuffer.append(TEXT_894);
                        stringBuffer.append(transition.getIconOffset());
                        stringBuffer.append(TEXT_895);
                        if (transition.getSource() instanceof AbstractModelElement) {
                            stringBuffer.append("Source=\"");
                            stringBuffer.append(((AbstractModelElement) transition.getSource()).getId());
                            stringBuffer.append("\" ");
                        }
                        if (transition.getTarget() instanceof AbstractModelElement) {
                            stringBuffer.append("Target=\"");
                            stringBuffer.append(((AbstractModelElement) transition.getTarget()).getId());
                            stringBuffer.append("\" ");
                        }
                        stringBuffer.append("Trigger=\"");
                        stringBuffer.append(transition.getTrigger());
                        stringBuffer.append("\">");
                        if (hasValue(transition.getAction())) {
                            stringBuffer.append(TEXT_902);
                            stringBuffer.append((Utils.toCDATA(transition.getAction())));
                            stringBuffer.append("</Action>");
                        }
                        if (hasValue(transition.getTimeout())) {
                            writer.write("Timeout", transition.getTimeout(), 6, true);
                        }
                        if (hasValue(transition.getCondition())) {
                            stringBuffer.append(TEXT_904);
                            stringBuffer.append((Utils.toCDATA(transition.getCondition())));
                            stringBuffer.append("</Condition>");
                        }
                        if (hasValue(transition.getRate())) {
                            writer.write("Rate", transition.getRate(), 6, true);
                        }
                        if (hasValue(transition.getGuard())) {
                            stringBuffer.append(TEXT_906);
                            stringBuffer.append((Utils.toCDATA(transition.getGuard())));
                            stringBuffer.append("</Guard>");
                        }
                        if (hasValue(transition.getMessageType())) {
                            stringBuffer.append(TEXT_908);
                            stringBuffer.append((Utils.toCDATA(transition.getMessageType())));
                            stringBuffer.append("</MessageType>");
                        }
                        stringBuffer.append(TEXT_910);
                        stringBuffer.append(transition.isDefaultTransition());
                        stringBuffer.append("</DefaultTransition>");
                        // FilterType is written only when ALP is set and the filter type is
                        // non-null.
                        if (ALP && transition.getFilterType() != null) {
                            stringBuffer.append(TEXT_912);
                            stringBuffer.append((Utils.toCDATA(transition.getFilterType())));
                            stringBuffer.append("</FilterType>");
                        }
                        if (hasValue(transition.getEqualsExpression())) {
                            stringBuffer.append(TEXT_914);
                            stringBuffer.append((Utils.toCDATA(transition.getEqualsExpression())));
                            stringBuffer.append("</EqualsExpression>");
                        }
                        if (hasValue(transition.getSatisfiesExpression())) {
                            stringBuffer.append(TEXT_916);
                            stringBuffer.append((Utils.toCDATA(transition.getSatisfiesExpression())));
                            stringBuffer.append("</SatisfiesExpression>");
                        }

                        stringBuffer.append(TEXT_918);
                    } else if (element instanceof FinalState) {
                        FinalState state = (FinalState) element;

                        stringBuffer.append(TEXT_919);
                        if (hasValue(state.getAction())) {
                            stringBuffer.append(TEXT_920);
                            stringBuffer.append((Utils.toCDATA(state.getAction())));
                            stringBuffer.append("</Action>");
                        }
                        stringBuffer.append(TEXT_922);
                    } else if (element instanceof HistoryState) {
                        HistoryState state = (HistoryState) element;
                        stringBuffer.append(TEXT_923);
                        stringBuffer.append(state.getType());
                        stringBuffer.append("\">\t");
                        if (hasValue(state.getAction())) {
                            stringBuffer.append(TEXT_925);
                            stringBuffer.append((Utils.toCDATA(state.getAction())));
                            stringBuffer.append("</Action>");
                        }
                        stringBuffer.append(TEXT_927);
                    } else if (element instanceof Branch) {
                        Branch branch = (Branch) element;
                        stringBuffer.append(TEXT_928);
                        if (hasValue(branch.getAction())) {
                            stringBuffer.append(TEXT_929);
                            stringBuffer.append((Utils.toCDATA(branch.getAction())));
                            stringBuffer.append("</Action>");
                        }
                        stringBuffer.append(TEXT_931);
                    }
                    stringBuffer.append(TEXT_932);
                }
                stringBuffer.append(TEXT_933);
                writer.rollback();


//actionchart elements
                writer.setMark();
                // Action chart section. Every item gets its class name, header and optional
                // comment. The branches then add the size and the Previous and Next links by id,
                // each link only when set.
                stringBuffer.append(TEXT_934);
                for (AbstractActionElement item : (List<AbstractActionElement>) activeObjectClass.getActionChartElements()) {
                    writer.keep();
                    stringBuffer.append(TEXT_935);
                    stringBuffer.append(item.getClass().getSimpleName());
                    stringBuffer.append("\">");
                    writer.write(item, 5);
                    if (hasValue(item.getComment())) {
                        stringBuffer.append(TEXT_937);
                        stringBuffer.append((Utils.toCDATA(item.getComment())));
                        stringBuffer.append("</Comment>");
                    }
                    if (item instanceof ActionChart) {
                        ActionChart action = (ActionChart) item;

                        stringBuffer.append(TEXT_939);
                        stringBuffer.append(action.getAccess());
                        stringBuffer.append("\" StaticFunction=\"");
                        stringBuffer.append(action.isStaticFunction());
                        stringBuffer.append("\" Width=\"");
                        stringBuffer.append(writer.format(action.getWidth()));
                        stringBuffer.append("\" Height=\"");
                        stringBuffer.append(writer.format(action.getHeight()));
                        stringBuffer.append("\" ");
                        if (action.getPrevious() != null) {
                            stringBuffer.append("Previous=\"");
                            stringBuffer.append(action.getPrevious().getId());
                            stringBuffer.append("\" ");
                        }
                        if (action.getNext() != null) {
                            stringBuffer.append("Next=\"");
                            stringBuffer.append(action.getNext().getId());
                            stringBuffer.append("\" ");
                        }
                        stringBuffer.append(">");
                        writer.write(action.getFillColor(), "FillColor", 6);

                        stringBuffer.append(TEXT_949);
                        stringBuffer.append(Utils.getModificatorFixed(action));
                        stringBuffer.append(TEXT_950);
                        stringBuffer.append((Utils.toCDATA(action.getReturnType())));
                        stringBuffer.append("</ReturnType>");
                        for (MethodArgument arg : action.getArguments()) {
                            stringBuffer.append(TEXT_952);
                            stringBuffer.append((Utils.toCDATA(arg.getName())));
                            stringBuffer.append(TEXT_953);
                            stringBuffer.append((Utils.toCDATA(arg.getType())));
                            stringBuffer.append(TEXT_954);
                        }
                        stringBuffer.append(TEXT_955);
                    } else if (item instanceof Code) {
                        Code action = (Code) item;

                        stringBuffer.append(TEXT_956);
                        stringBuffer.append(writer.format(action.getWidth()));
                        stringBuffer.append("\" Height=\"");
                        stringBuffer.append(writer.format(action.getHeight()));
                        stringBuffer.append("\" ");
                        if (action.getPrevious() != null) {
                            stringBuffer.append("Previous=\"");
                            stringBuffer.append(action.getPrevious().getId());
                            stringBuffer.append("\" ");
                        }
                        if (action.getNext() != null) {
                            stringBuffer.append("Next=\"");
                            stringBuffer.append(action.getNext().getId());
                            stringBuffer.append("\" ");
                        }
                        stringBuffer.append(">");
                        writer.write(action.getFillColor(), "FillColor", 6);

                        if (hasValue(action.getActionCode())) {
                            stringBuffer.append(TEXT_964);
                            stringBuffer.append((Utils.toCDATA(action.getActionCode())));
                            stringBuffer.append("</Code>");
                        }
                        stringBuffer.append(TEXT_966);

                    } else if (item instanceof Break) {
                        // A Break carries a Previous link only.
                        Break action = (Break) item;
                        stringBuffer.append(TEXT_967);
                        stringBuffer.append(writer.format(action.getWidth()));
                        stringBuffer.append("\" Height=\"");
                        stringBuffer.append(writer.format(action.getHeight()));
                        stringBuffer.append("\" Continue=\"");
                        stringBuffer.append(action.isContinue());
                        stringBuffer.append("\" ");
                        if (action.getPrevious() != null) {
                            stringBuffer.append("Previous=\"");
                            stringBuffer.append(action.getPrevious().getId());
                            stringBuffer.append("\" ");
                        }
                        stringBuffer.append(">");
                        writer.write(action.getFillColor(), "FillColor", 6);


                        stringBuffer.append(TEXT_974);
                    } else if (item instanceof LocalVariable) {
                        LocalVariable action = (LocalVariable) item;
                        stringBuffer.append(TEXT_975);
                        stringBuffer.append(writer.format(action.getWidth()));
                        stringBuffer.append("\" Height=\"");
                        stringBuffer.append(writer.format(action.getHeight()));
                        stringBuffer.append("\" Constant=\"");
                        stringBuffer.append(action.isConstant());
                        stringBuffer.append("\" ");
                        if (action.getPrevious() != null) {
                            stringBuffer.append("Previous=\"");
                            stringBuffer.append(action.getPrevious().getId());
                            stringBuffer.append("\" ");
                        }
                        if (action.getNext() != null) {
                            stringBuffer.append("Next=\"");
                            stringBuffer.append(action.getNext().getId());
                            stringBuffer.append("\" ");
                        }
                        stringBuffer.append(">");
                        writer.write(action.getFillColor(), "FillColor", 6);

                        stringBuffer.append(TEXT_984);
                        stringBuffer.append((Utils.toCDATA(action.getType())));
                        stringBuffer.append("</Type>");
                        if (hasValue(action.getInitialValue())) {
                            stringBuffer.append(TEXT_986);
                            stringBuffer.append((Utils.toCDATA(action.getInitialValue())));
                            stringBuffer.append("</InitialValue>");
                        }
                        stringBuffer.append(TEXT_988);
                    } else if (item instanceof Return) {
                        Return action = (Return) item;
                        stringBuffer.append(TEXT_989);
                        stringBuffer.append(writer.format(action.getWidth()));
                        stringBuffer.append("\" Height=\"");
                        stringBuffer.append(writer.format(action.getHeight()));
                        stringBuffer.append("\" ");
                        if (action.getPrevious() != null) {
                            stringBuffer.append("Previous=\"");
                            stringBuffer.append(action.getPrevious().getId());
                            stringBuffer.append("\" ");
                        }
                        if (action.getNext() != null) {
                            stringBuffer.append("Next=\"");
                            stringBuffer.append(action.getNext().getId());
                            stringBuffer.append("\" ");
                        }
                        stringBuffer.append(">");
                        writer.write(action.getFillColor(), "FillColor", 6);
                        if (hasValue(action.getReturnCode())) {
                            stringBuffer.append(TEXT_997);
                            stringBuffer.append((Utils.toCDATA(action.getReturnCode())));
                            stringBuffer.append("</Return>");
                        }
                        stringBuffer.append(TEXT_999);
                    } else if (item instanceof Decision) {
                        // Decision: besides Previous and Next, TrueAction and FalseAction ids,
                        // each only when set.
                        Decision action = (Decision) item;
                        stringBuffer.append(TEXT_1000);
                        stringBuffer.append(writer.format(action.getWidth()));
                        stringBuffer.append("\" Height=\"");
                        stringBuffer.append(writer.format(action.getHeight()));
                        stringBuffer.append("\" Appearance=\"");
                        stringBuffer.append(action.getAppearance());
                        stringBuffer.append("\" ");
                        if (action.getPrevious() != null) {
                            stringBuffer.append("Previous=\"");
                            stringBuffer.append(action.getPrevious().getId());
                            stringBuffer.append("\" ");
                        }
                        if (action.getNext() != null) {
                            stringBuffer.append("Next=\"");
                            stringBuffer.append(action.getNext().getId());
                            stringBuffer.append("\" ");
                        }
                        if (action.getTrueAction() != null) {
                            stringBuffer.append("TrueAction=\"");
                            stringBuffer.append(action.getTrueAction().getId());
                            stringBuffer.append("\" ");
                        }
                        if (action.getFalseAction() != null) {
                            stringBuffer.append("FalseAction=\"");
                            stringBuffer.append(action.getFalseAction().getId());
                            stringBuffer.append("\" ");
                        }
                        stringBuffer.append(">");
                        writer.write(action.getFillColor(), "FillColor", 6);
                        if (hasValue(action.getConditionCode())) {
                            stringBuffer.append(TEXT_1013);
                            stringBuffer.append((Utils.toCDATA(action.getConditionCode())));
                            stringBuffer.append("</Condition>");
                        }

                        stringBuffer.append(TEXT_1015);
                    } else if (item instanceof WhileLoop) {
                        WhileLoop action = (WhileLoop) item;
                        stringBuffer.append(TEXT_1016);
                        stringBuffer.append(writer.format(action.getWidth()));
                        stringBuffer.append("\" Height=\"");
                        stringBuffer.append(writer.format(action.getHeight()));
                        stringBuffer.append("\" ");
                        if (action.getPrevious() != null) {
                            stringBuffer.append("Previous=\"");
                            stringBuffer.append(action.getPrevious().getId());
                            stringBuffer.append("\" ");
                        }
                        if (action.getNext() != null) {
                            stringBuffer.append("Next=\"");
                            stringBuffer.append(action.getNext().getId());
                            stringBuffer.append("\" ");
                        }
                        if (action.getBodyAction() != null) {
                            stringBuffer.append("BodyAction=\"");
                            stringBuffer.append(action.getBodyAction().getId());
                            stringBuffer.append("\" ");
                        }
                        stringBuffer.append(">");
                        writer.write(action.getFillColor(), "FillColor", 6);
                        if (hasValue(action.getConditionCode())) {
                            stringBuffer.append(TEXT_1026);
                            stringBuffer.append((Utils.toCDATA(action.getConditionCode())));
                            stringBuffer.append("</Condition>");
                        }
                        stringBuffer.append(TEXT_1028);
                    } else if (item instanceof DoWhileLoop) {
                        DoWhileLoop action = (DoWhileLoop) item;
                        stringBuffer.append(TEXT_1029);
                        stringBuffer.append(writer.format(action.getWidth()));
                        stringBuffer.append("\" Height=\"");
                        stringBuffer.append(writer.format(action.getHeight()));
                        stringBuffer.append("\" ");
                        if (action.getPrevious() != null) {
                            stringBuffer.append("Previous=\"");
                            stringBuffer.append(action.getPrevious().getId());
                            stringBuffer.append("\" ");
                        }
                        if (action.getNext() != null) {
                            stringBuffer.append("Next=\"");
                            stringBuffer.append(action.getNext().getId());
                            stringBuffer.append("\" ");
                        }
                        if (action.getBodyAction() != null) {
                            stringBuffer.append("BodyAction=\"");
                            stringBuffer.append(action.getBodyAction().getId());
                            stringBuffer.append("\" ");
                        }
                        stringBuffer.append(">");
                        writer.write(action.getFillColor(), "FillColor", 6);
                        if (hasValue(action.getConditionCode())) {
                            stringBuffer.append(TEXT_1039);
                            stringBuffer.append((Utils.toCDATA(action.getConditionCode())));
                            stringBuffer.append("</Condition>");
                        }
                        stringBuffer.append(TEXT_1041);
                    } else if (item instanceof ForLoop) {
                        // For loop: collection iterator flag, then all five loop codes, each only
                        // when hasValue holds, whether or not the loop iterates a collection.
                        ForLoop action = (ForLoop) item;
                        stringBuffer.append(TEXT_1042);
                        stringBuffer.append(action.isCollectionIterator());
                        stringBuffer.append("\" Width=\"");
                        stringBuffer.append(writer.format(action.getWidth()));
                        stringBuffer.append("\" Height=\"");
                        stringBuffer.append(writer.format(action.getHeight()));
                        stringBuffer.append("\" ");
                        if (action.getPrevious() != null) {
                            stringBuffer.append("Previous=\"");
                            stringBuffer.append(action.getPrevious().getId());
                            stringBuffer.append("\" ");
                        }
                        if (action.getNext() != null) {
                            stringBuffer.append("Next=\"");
                            stringBuffer.append(action.getNext().getId());
                            stringBuffer.append("\" ");
                        }
                        if (action.getBodyAction() != null) {
                            stringBuffer.append("BodyAction=\"");
                            stringBuffer.append(action.getBodyAction().getId());
                            stringBuffer.append("\" ");
                        }
                        stringBuffer.append(">");
                        writer.write(action.getFillColor(), "FillColor", 6);
                        stringBuffer.append(TEXT_1053);
                        if (hasValue(action.getInitializerCode())) {
                            stringBuffer.append(TEXT_1054);
                            stringBuffer.append((Utils.toCDATA(action.getInitializerCode())));
                            stringBuffer.append("</Initializer>");
                        }
                        if (hasValue(action.getConditionCode())) {
                            stringBuffer.append(TEXT_1056);
                            stringBuffer.append((Utils.toCDATA(action.getConditionCode())));
                            stringBuffer.append("</Condition>");
                        }
                        if (hasValue(action.getIterationCode())) {
                            stringBuffer.append(TEXT_1058);
                            stringBuffer.append((Utils.toCDATA(action.getIterationCode())));
                            stringBuffer.append("</Counting>");
                        }
                        if (hasValue(action.getItemCode())) {
                            stringBuffer.append(TEXT_1060);
                            stringBuffer.append((Utils.toCDATA(action.getItemCode())));
                            stringBuffer.append("</Item>");
                        }
                        if (hasValue(action.getCollectionCode())) {
                            stringBuffer.append(TEXT_1062);
                            stringBuffer.append((Utils.toCDATA(action.getCollectionCode())));
                            stringBuffer.append("</Collection>");
                        }
                        stringBuffer.append(TEXT_1064);
                    }

                    stringBuffer.append(TEXT_1065);
                }
                stringBuffer.append(TEXT_1066);
                writer.rollback();

                //events
                writer.setMark();
                // Events section. Timeout and Rate go through the code-value writer.
                stringBuffer.append(TEXT_1067);
                for (Event event : (List<Event>) activeObjectClass.getEvents()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1068);
                    writer.write(event, 5);
                    stringBuffer.append(TEXT_1069);
                    stringBuffer.append(event.getTriggerType());
                    stringBuffer.append("\" Mode=\"");
                    stringBuffer.append(event.getMode());
                    stringBuffer.append("\">");
                    if (hasValue(event.getTimeout())) {
                        writer.write("Timeout", event.getTimeout(), 6, true);
                    }
                    if (hasValue(event.getRate())) {
                        writer.write("Rate", event.getRate(), 6, true);
                    }
                    // Timeout event properties are written only when ALP is set.
                    if (ALP) {
                        writer.write(event.getTimeoutEventProperties(), 6);
                    }
                    if (hasValue(event.getCondition())) {
                        stringBuffer.append(TEXT_1072);
                        stringBuffer.append((Utils.toCDATA(event.getCondition())));
                        stringBuffer.append("</Condition>");
                    }
                    stringBuffer.append(TEXT_1074);
                    if (hasValue(event.getAction())) {
                        stringBuffer.append(TEXT_1075);
                        stringBuffer.append((Utils.toCDATA(event.getAction())));
                        stringBuffer.append("</Action>");
                    }
                    if (!event.isLogging()) {
                        stringBuffer.append(TEXT_1077);
                        stringBuffer.append(event.isLogging());
                        stringBuffer.append("</Logging>");
                    }
                    stringBuffer.append(TEXT_1079);
                }
                stringBuffer.append(TEXT_1080);
                writer.rollback();

                //dynamic events
                writer.setMark();
                // Dynamic events section: arguments in order, then the action only when hasValue
                // holds and Logging only when false.
                stringBuffer.append(TEXT_1081);
                for (DynamicEvent dynamicEvent : (List<DynamicEvent>) activeObjectClass.getDynamicEvents()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1082);
                    writer.write(dynamicEvent, 5);
                    for (MethodArgument argument : dynamicEvent.getArguments()) {
                        stringBuffer.append(TEXT_1083);
                        stringBuffer.append((Utils.toCDATA(argument.getName())));
                        stringBuffer.append(TEXT_1084);
                        stringBuffer.append((Utils.toCDATA(argument.getType())));
                        stringBuffer.append(TEXT_1085);
                    }
                    if (hasValue(dynamicEvent.getAction())) {
                        stringBuffer.append(TEXT_1086);
                        stringBuffer.append((Utils.toCDATA(dynamicEvent.getAction())));
                        stringBuffer.append("</Action>");
                    }
                    if (!dynamicEvent.isLogging()) {
                        stringBuffer.append(TEXT_1088);
                        stringBuffer.append(dynamicEvent.isLogging());
                        stringBuffer.append("</Logging>");
                    }
                    stringBuffer.append(TEXT_1090);
                }
                stringBuffer.append(TEXT_1091);
                writer.rollback();


//functions
                writer.setMark();
                // Functions come from the container. ModificatorType comes from
                // Utils.getModificatorFixed.
                stringBuffer.append(TEXT_1092);
                for (Function func : (List<Function>) container.getFunctions()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1093);
                    stringBuffer.append(func.getAccess());
                    stringBuffer.append("\" StaticFunction=\"");
                    stringBuffer.append(func.isStaticFunction());
                    stringBuffer.append(TEXT_1095);
                    stringBuffer.append(Utils.getModificatorFixed(func));
                    stringBuffer.append(TEXT_1096);
                    stringBuffer.append((Utils.toCDATA(func.getReturnType())));
                    stringBuffer.append("</ReturnType>");
                    writer.write(func, 5);
                    for (MethodArgument arg : func.getArguments()) {
                        stringBuffer.append(TEXT_1098);
                        stringBuffer.append((Utils.toCDATA(arg.getName())));
                        stringBuffer.append(TEXT_1099);
                        stringBuffer.append((Utils.toCDATA(arg.getType())));
                        stringBuffer.append(TEXT_1100);
                    }
                    if (hasValue(func.getBody())) {
                        stringBuffer.append(TEXT_1101);
                        stringBuffer.append((Utils.toCDATA(func.getBody())));
                        stringBuffer.append("</Body>");
                    }
                    stringBuffer.append(TEXT_1103);
                }
                stringBuffer.append(TEXT_1104);
                writer.rollback();


//tablefunctions
                writer.setMark();
                // Table functions section. Each one always gets its access, static flag and
                // header.
                stringBuffer.append(TEXT_1105);
                for (TableFunction tableFunc : container.getTableFunctions()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1106);
                    stringBuffer.append(tableFunc.getAccess());
                    stringBuffer.append("\" StaticFunction=\"");
                    stringBuffer.append(tableFunc.isStaticFunction());
                    stringBuffer.append("\">");
                    writer.write(tableFunc, 5);

                    // The table data is written only when ALP is set; the values query wrapper is
                    // present even when the query is null.
                    if (ALP) {
                        stringBuffer.append(TEXT_1109);
                        stringBuffer.append(tableFunc.getInterpolationMethod());
                        stringBuffer.append(TEXT_1110);
                        stringBuffer.append(tableFunc.getOutOfRangeBehaviour());
                        stringBuffer.append("</OutOfRangeBehaviour>");
                        if (tableFunc.getOutOfRangeCustomValue() != null) {
                            stringBuffer.append(TEXT_1112);
                            stringBuffer.append((Utils.toCDATA(tableFunc.getOutOfRangeCustomValue())));
                            stringBuffer.append("</OutOfRangeCustomValue>");
                        }
                        stringBuffer.append(TEXT_1114);
                        stringBuffer.append((Utils.toCDATA(tableFunc.getApproximationOrder())));
                        stringBuffer.append(TEXT_1115);
                        stringBuffer.append((Utils.toCDATA(tableFunc.isLoadFromDatabase())));
                        stringBuffer.append(TEXT_1116);
                        writer.write(tableFunc.getValuesQuery(), 6);
                        stringBuffer.append(TEXT_1117);
                        // Arguments and values are written as two separate runs over the same
                        // list, so the i-th Argument pairs with the i-th Value. For values (1, 10)
                        // and (2, 20) the output is Argument 1, Argument 2, Value 10, Value 20.
                        for (TableFunctionValue tfValue : tableFunc.getValues()) {
                            stringBuffer.append(TEXT_1118);
                            stringBuffer.append((Utils.toCDATA(tfValue.getArgument())));
                            stringBuffer.append("</Argument>");
                        }
                        for (TableFunctionValue tfValue : tableFunc.getValues()) {
                            stringBuffer.append(TEXT_1120);
                            stringBuffer.append((Utils.toCDATA(tfValue.getValue())));
                            stringBuffer.append("</Value>");
                        }
                    }
                    stringBuffer.append(TEXT_1122);
                }
                stringBuffer.append(TEXT_1123);
                writer.rollback();


//custom distributions
                writer.setMark();
                // Custom distributions section. The query writers are chosen by each query's
                // declared type, and a null query writes nothing between its TEXT_ pieces.
                stringBuffer.append(TEXT_1124);
                for (CustomDistribution distribution : container.getCustomDistributions()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1125);
                    writer.write(distribution, 5);
                    // All distribution data, including the four queries, is written only when ALP
                    // is set.
                    if (ALP) {
                        stringBuffer.append(TEXT_1126);
                        stringBuffer.append(distribution.getInterpolationMethod());
                        stringBuffer.append(TEXT_1127);
                        stringBuffer.append(distribution.getType());
                        stringBuffer.append(TEXT_1128);
                        stringBuffer.append(distribution.getDefinitionType());
                        stringBuffer.append(TEXT_1129);
                        stringBuffer.append(distribution.isStaticModificator());
                        stringBuffer.append(TEXT_1130);
                        stringBuffer.append((Utils.toCDATA(distribution.isLoadFromDatabase())));
                        stringBuffer.append(TEXT_1131);
                        writer.write(distribution.getRangesQuery(), 5);
                        stringBuffer.append(TEXT_1132);
                        writer.write(distribution.getFrequencyQuery(), 5);
                        stringBuffer.append(TEXT_1133);
                        writer.write(distribution.getSampleQuery(), 5);
                        stringBuffer.append(TEXT_1134);
                        writer.write(distribution.getOptionQuery(), 5);
                        stringBuffer.append(TEXT_1135);
                        for (TableFunctionValue tfValue : distribution.getValues()) {
                            stringBuffer.append(TEXT_1136);
                            stringBuffer.append((Utils.toCDATA(tfValue.getArgument())));
                            stringBuffer.append("</Argument>");
                        }
                        for (TableFunctionValue tfValue : distribution.getValues()) {
                            stringBuffer.append(TEXT_1138);
                            stringBuffer.append((Utils.toCDATA(tfValue.getValue())));
                            stringBuffer.append("</Value>");
                        }
                        // 0 is written as the options list id when the distribution has no options
                        // list, and likewise 0 as the option id for an option value without an
                        // option.
                        long optionListId = 0;
                        OptionsList optionList = distribution.getOptionsList();
                        if (optionList != null) {
                            optionListId = optionList.getId();
                        }
                        stringBuffer.append(TEXT_1140);
                        stringBuffer.append((Utils.toCDATA(optionListId)));
                        stringBuffer.append(TEXT_1141);
                        for (CustomDistributionOptionValue optionValue : distribution.getOptionValues()) {
                            stringBuffer.append(TEXT_1142);
                            Option option = optionValue.getOption();
                            long optionId = 0;
                            if (option != null) {
                                optionId = option.getId();
                            }
                            stringBuffer.append(TEXT_1143);
                            stringBuffer.append((Utils.toCDATA(optionId)));
                            stringBuffer.append(TEXT_1144);
                            stringBuffer.append((Utils.toCDATA(optionValue.getValue())));
                            stringBuffer.append(TEXT_1145);
                        }
                        stringBuffer.append(TEXT_1146);
                        // The arguments of the same value list are written a third time here,
                        // after the option values, in the same order as above.
                        for (TableFunctionValue tfValue : distribution.getValues()) {
                            stringBuffer.append(TEXT_1147);
                            stringBuffer.append((Utils.toCDATA(tfValue.getArgument())));
                            stringBuffer.append("</Argument>");
                        }
                        // Sample entries are appended as Double text, not through format, so 3.0
                        // stays 3.0 here while the same number elsewhere would be written as 3.
                        for (Double sampleEntry : distribution.getSample()) {
                            stringBuffer.append(TEXT_1149);
                            stringBuffer.append((sampleEntry));
                            stringBuffer.append("</SampleEntry>");
                        }
                    }
                    stringBuffer.append(TEXT_1151);
                }
                stringBuffer.append(TEXT_1152);
                writer.rollback();

                //schedules
                writer.setMark();
                // Schedules section. Unit type and unit of value are written only when set.
                stringBuffer.append(TEXT_1153);
                for (Schedule schedule : container.getSchedules()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1154);
                    writer.write(schedule, 5);
                    stringBuffer.append(TEXT_1155);
                    stringBuffer.append(schedule.getValueType());
                    stringBuffer.append("</ValueType>");
                    if (schedule.getUnitType() != null) {
                        stringBuffer.append(TEXT_1157);
                        stringBuffer.append((Utils.toCDATA(schedule.getUnitType())));
                        stringBuffer.append("</UnitType>");
                    }
                    if (schedule.getUnitOfValue() != null) {
                        stringBuffer.append(TEXT_1159);
                        stringBuffer.append(schedule.getUnitOfValue().getClass().getSimpleName());
                        stringBuffer.append("\">");
                        stringBuffer.append((Utils.toCDATA(schedule.getUnitOfValue())));
                        stringBuffer.append("</UnitOfValue>");
                    }
                    stringBuffer.append(TEXT_1162);
                    // The Object cast makes StringBuffer use append(Object), so a null value is
                    // written as the text null.
                    stringBuffer.append((Object) schedule.getDefaultValue());
                    stringBuffer.append(TEXT_1163);
                    stringBuffer.append(schedule.getRepresentationMode());
                    stringBuffer.append(TEXT_1164);
                    stringBuffer.append(schedule.getRepresentationType());
                    stringBuffer.append(TEXT_1165);
                    stringBuffer.append(schedule.getFirstDayOfWeek());
                    stringBuffer.append(TEXT_1166);
                    stringBuffer.append(schedule.getTimeUnitsInterval());
                    stringBuffer.append(TEXT_1167);
                    stringBuffer.append(schedule.getRepeatTime());
                    stringBuffer.append(TEXT_1168);
                    stringBuffer.append(schedule.getRepeatTimeInterval());
                    stringBuffer.append(TEXT_1169);
                    stringBuffer.append(schedule.isSnapTo());
                    stringBuffer.append(TEXT_1170);
                    stringBuffer.append(schedule.getSnapToValue());
                    stringBuffer.append(TEXT_1171);
                    stringBuffer.append(schedule.getSnapToTimeUnits());
                    stringBuffer.append(TEXT_1172);
                    stringBuffer.append(schedule.isAllDayExceptionMode());
                    stringBuffer.append(TEXT_1173);
                    stringBuffer.append((Utils.toCDATA(schedule.isLoadFromDatabase())));
                    stringBuffer.append(TEXT_1174);
                    writer.write(schedule.getIntervalsQuery(), 6);
                    stringBuffer.append(TEXT_1175);
                    if (hasValue(schedule.getAction())) {
                        stringBuffer.append(TEXT_1176);
                        stringBuffer.append((Utils.toCDATA(schedule.getAction())));
                        stringBuffer.append("</Action>");
                    }
                    stringBuffer.append(TEXT_1178);
                    // Intervals, then exceptions, each in list order; their values are appended
                    // through append(Object) as well.
                    for (Interval interval : schedule.getIntervals()) {
                        stringBuffer.append(TEXT_1179);
                        stringBuffer.append(interval.getStart());
                        stringBuffer.append(TEXT_1180);
                        stringBuffer.append(interval.getEnd());
                        stringBuffer.append(TEXT_1181);
                        stringBuffer.append((Object) interval.getValue());
                        stringBuffer.append(TEXT_1182);
                    }
                    stringBuffer.append(TEXT_1183);
                    for (com.miremex.objectmodel.elements.graphical.schedule.Exception exceptionItem : schedule.getExceptions()) {
                        stringBuffer.append(TEXT_1184);
                        stringBuffer.append(exceptionItem.isAnnually());
                        stringBuffer.append(TEXT_1185);
                        stringBuffer.append(exceptionItem.getStart());
                        stringBuffer.append(TEXT_1186);
                        stringBuffer.append(exceptionItem.getEnd());
                        stringBuffer.append(TEXT_1187);
                        stringBuffer.append((Object) exceptionItem.getValue());
                        stringBuffer.append(TEXT_1188);
                    }
                    stringBuffer.append(TEXT_1189);
                }
                stringBuffer.append(TEXT_1190);
                writer.rollback();

//analysis data
                writer.setMark();
                // Analysis data section. Each kind adds its own fields after the shared ones.
                stringBuffer.append(TEXT_1191);
                for (AbstractDataElement element : (List<AbstractDataElement>) container.getAnalysisDataElements()) {
                    writer.keep();
                    if (element instanceof DataSet) {
                        stringBuffer.append(TEXT_1192);
                        dataAnalysisWriter.write((DataSet) element);
                        stringBuffer.append(TEXT_1193);
                        stringBuffer.append(((DataSet) element).getSamplesToKeep());
                        stringBuffer.append(TEXT_1194);
                    } else if (element instanceof Statistics) {
                        stringBuffer.append(TEXT_1195);
                        dataAnalysisWriter.write((Statistics) element);
                        stringBuffer.append(TEXT_1196);
                        stringBuffer.append(((Statistics) element).isDiscrete());
                        stringBuffer.append("</Discrete>");
                        if (hasValue(((Statistics) element).getValueCode())) {
                            stringBuffer.append(TEXT_1198);
                            stringBuffer.append((Utils.toCDATA(((Statistics) element).getValueCode())));
                            stringBuffer.append("</ValueCode>");
                        }
                        stringBuffer.append(TEXT_1200);
                    } else if (element instanceof HistogramData) {
                        HistogramData data = (HistogramData) element;
                        stringBuffer.append(TEXT_1201);
                        dataAnalysisWriter.write(data);
                        stringBuffer.append(TEXT_1202);
                        stringBuffer.append((Utils.toCDATA(data.getValue())));
                        stringBuffer.append(TEXT_1203);
                        stringBuffer.append(data.getNumberOfIntervals());
                        stringBuffer.append(TEXT_1204);
                        stringBuffer.append(data.isMinMaxAutodetect());
                        stringBuffer.append("</MinMaxAutodetect>");
                        if (hasValue(data.getRangeMinExpression())) {
                            stringBuffer.append(TEXT_1206);
                            stringBuffer.append((Utils.toCDATA(data.getRangeMinExpression())));
                            stringBuffer.append("</RangeMinExpression>");
                        }
                        if (hasValue(data.getRangeMaxExpression())) {
                            stringBuffer.append(TEXT_1208);
                            stringBuffer.append((Utils.toCDATA(data.getRangeMaxExpression())));
                            stringBuffer.append("</RangeMaxExpression>");
                        }
                        if (hasValue(data.getInitialIntervalSize())) {
                            stringBuffer.append(TEXT_1210);
                            stringBuffer.append((Utils.toCDATA(data.getInitialIntervalSize())));
                            stringBuffer.append("</InitialIntervalSize>");
                        }
                        stringBuffer.append(TEXT_1212);
                        stringBuffer.append(data.isCalculateCDF());
                        stringBuffer.append(TEXT_1213);
                        stringBuffer.append(data.isCalculatePercentiles());
                        stringBuffer.append(TEXT_1214);
                        stringBuffer.append(data.getLowPercent());
                        stringBuffer.append(TEXT_1215);
                        stringBuffer.append(data.getHighPercent());
                        stringBuffer.append(TEXT_1216);
                        stringBuffer.append((Utils.toCDATA(data.getTitle())));
                        stringBuffer.append(TEXT_1217);
                    } else if (element instanceof Histogram2DData) {
                        Histogram2DData data = (Histogram2DData) element;
                        stringBuffer.append(TEXT_1218);
                        dataAnalysisWriter.write(data);
                        stringBuffer.append(TEXT_1219);
                        stringBuffer.append(data.getHorizontalIntervals());
                        stringBuffer.append(TEXT_1220);
                        stringBuffer.append(data.getVerticalIntervals());
                        stringBuffer.append("</VerticalIntervals>");
                        if (hasValue(data.getVerticalRangeFromExpression())) {
                            stringBuffer.append(TEXT_1222);
                            stringBuffer.append((Utils.toCDATA(data.getVerticalRangeFromExpression())));
                            stringBuffer.append("</VerticalRangeFromExpression>");
                        }
                        if (hasValue(data.getVerticalRangeToExpression())) {
                            stringBuffer.append(TEXT_1224);
                            stringBuffer.append((Utils.toCDATA(data.getVerticalRangeToExpression())));
                            stringBuffer.append("</VerticalRangeToExpression>");
                        }
                        if (hasValue(data.getHorizontalRangeFromExpression())) {
                            stringBuffer.append(TEXT_1226);
                            stringBuffer.append((Utils.toCDATA(data.getHorizontalRangeFromExpression())));
                            stringBuffer.append("</HorizontalRangeFromExpression>");
                        }
                        if (hasValue(data.getHorizontalRangeToExpression())) {
                            stringBuffer.append(TEXT_1228);
                            stringBuffer.append((Utils.toCDATA(data.getHorizontalRangeToExpression())));
                            stringBuffer.append("</HorizontalRangeToExpression>");
                        }

                        if (ALP) {
                            // Envelopes are appended as plain double text, so 0.5 is written as
                            // 0.5 and 1 as 1.0. They appear only when ALP is set.
                            for (double envelope : data.getEnvelopes()) {
                                stringBuffer.append(TEXT_1230);
                                stringBuffer.append(envelope);
                                stringBuffer.append("</Envelope>");
                            }
                        }
                        stringBuffer.append(TEXT_1232);
                    } else {
                        // Only the four listed kinds are supported. Any other analysis data
                        // element aborts the whole generation with IllegalStateException.
                        throw new IllegalStateException("Unsupported data analisys element: " + element);
                    }
                }
                stringBuffer.append(TEXT_1233);
                writer.rollback();

                //databases
                writer.setMark();
                // One mark covers databases, queries, tables, inserts, updates, text files and
                // Excel files. The section is therefore dropped only when all seven lists are
                // empty, and any single item keeps the whole group wrapper.
                stringBuffer.append(TEXT_1234);
                for (Database database : (List<Database>) container.getDatabases()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1235);
                    writer.write(database, 5);
                    stringBuffer.append(TEXT_1236);
                }
                for (Query query : (List<Query>) container.getQueries()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1237);
                    writer.write(query, 5);
                    stringBuffer.append(TEXT_1238);
                    stringBuffer.append(query.getQueryType());
                    stringBuffer.append(TEXT_1239);
                    stringBuffer.append((Utils.toCDATA(query.getSqlStatement())));
                    stringBuffer.append(TEXT_1240);
                    stringBuffer.append((query.isMapping()));
                    stringBuffer.append(TEXT_1241);
                    stringBuffer.append(query.getMappingType());
                    stringBuffer.append("</MappingType>");
                    // Mapping details only for mapping queries. The target reference is written
                    // only when it matches the mapping type and is set; ExecuteOnStartup is
                    // written only in this case.
                    if (query.isMapping()) {
                        if (query.getMappingType() == QueryMappingTypeEnum.ACTIVE_OBJECT &&
                                query.getEmbeddedObjectReference() != null) {
                            stringBuffer.append(TEXT_1243);
                            writer.write((IReference) query.getEmbeddedObjectReference(), 6);
                            stringBuffer.append(TEXT_1244);
                        } else if ((query.getMappingType() == QueryMappingTypeEnum.COLLECTION &&
                                query.getCollectionReference() != null)) {
                            stringBuffer.append(TEXT_1245);
                            writer.write((IReference) query.getCollectionReference(), 6);
                            stringBuffer.append(TEXT_1246);
                        }
                        // Mapping pairs in list order, both sides as CDATA.
                        for (Pair<String, String> pair : query.getMappingList()) {
                            stringBuffer.append(TEXT_1247);
                            stringBuffer.append((Utils.toCDATA(pair.getFirst())));
                            stringBuffer.append(TEXT_1248);
                            stringBuffer.append((Utils.toCDATA(pair.getSecond())));
                            stringBuffer.append(TEXT_1249);
                        }
                        stringBuffer.append(TEXT_1250);
                        stringBuffer.append((query.isExecuteOnStartup()));
                        stringBuffer.append("</ExecuteOnStartup>");
                    }
                    stringBuffer.append(TEXT_1252);
                }
                for (KeyValueTable table : (List<KeyValueTable>) container.getTables()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1253);
                    writer.write(table, 5);
                    stringBuffer.append(TEXT_1254);
                    stringBuffer.append((Utils.toCDATA(table.getKeyColumnType())));
                    stringBuffer.append(TEXT_1255);
                    stringBuffer.append((Utils.toCDATA(table.getKeyColumnName())));
                    stringBuffer.append(TEXT_1256);
                    stringBuffer.append((Utils.toCDATA(table.getValueColumnType())));
                    stringBuffer.append(TEXT_1257);
                    stringBuffer.append((Utils.toCDATA(table.getValueColumnName())));
                    stringBuffer.append(TEXT_1258);
                }
                for (Insert insert : (List<Insert>) container.getInserts()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1259);
                    writer.write(insert, 5);
                    for (Pair<String, String> pair : insert.getMappingList()) {
                        stringBuffer.append(TEXT_1260);
                        stringBuffer.append((Utils.toCDATA(pair.getFirst())));
                        stringBuffer.append(TEXT_1261);
                        stringBuffer.append((Utils.toCDATA(pair.getSecond())));
                        stringBuffer.append(TEXT_1262);
                    }
                    stringBuffer.append(TEXT_1263);
                }
                for (Update update : (List<Update>) container.getUpdates()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1264);
                    writer.write(update, 5);
                    stringBuffer.append(TEXT_1265);
                    stringBuffer.append((Utils.toCDATA(update.getKeyColumn())));
                    stringBuffer.append("</KeyColumnName>");
                    for (MappingTable mappingTable : update.getMappingTables()) {
                        stringBuffer.append(TEXT_1267);
                        stringBuffer.append((Utils.toCDATA(mappingTable.getKeyValue())));
                        stringBuffer.append("</KeyValue>");
                        for (Pair<String, String> pair : mappingTable.getMappingList()) {
                            stringBuffer.append(TEXT_1269);
                            stringBuffer.append((Utils.toCDATA(pair.getFirst())));
                            stringBuffer.append(TEXT_1270);
                            stringBuffer.append((Utils.toCDATA(pair.getSecond())));
                            stringBuffer.append(TEXT_1271);
                        }
                        stringBuffer.append(TEXT_1272);
                    }
                    stringBuffer.append(TEXT_1273);
                }
                for (TextFile textFile : (List<TextFile>) container.getTextFiles()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1274);
                    writer.write(textFile, 5);
                    stringBuffer.append(TEXT_1275);
                    stringBuffer.append(textFile.getType());
                    stringBuffer.append(TEXT_1276);
                    stringBuffer.append((Utils.toCDATA(textFile.getUrl())));
                    stringBuffer.append("</Url>");
                    if (textFile.getResourceReference() != null) {
                        stringBuffer.append(TEXT_1278);
                        writer.write((IReference) textFile.getResourceReference(), 6);
                        stringBuffer.append(TEXT_1279);
                    }
                    stringBuffer.append(TEXT_1280);
                    stringBuffer.append(textFile.getMode());
                    stringBuffer.append(TEXT_1281);
                    stringBuffer.append(textFile.getCharsetName());
                    stringBuffer.append(TEXT_1282);
                    stringBuffer.append(textFile.getSeparators());
                    stringBuffer.append(TEXT_1283);
                }
                for (ExcelFile excelFile : (List<ExcelFile>) container.getExcelFiles()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1284);
                    writer.write(excelFile, 5);
                    if (excelFile.getResourceReference() != null) {
                        stringBuffer.append(TEXT_1285);
                        writer.write((IReference) excelFile.getResourceReference(), 6);
                        stringBuffer.append(TEXT_1286);
                    }
                    stringBuffer.append(TEXT_1287);
                    stringBuffer.append((excelFile.isSaveInSnapshot()));
                    stringBuffer.append(TEXT_1288);
                    stringBuffer.append((excelFile.isLoadOnStartup()));
                    stringBuffer.append(TEXT_1289);
                    stringBuffer.append((excelFile.isSaveOnDispose()));
                    stringBuffer.append(TEXT_1290);
                }
                stringBuffer.append(TEXT_1291);
                writer.rollback();


//agent links
                writer.setMark();
                // Agent links section, rolled back when there are none.
                stringBuffer.append(TEXT_1292);
                for (AgentLink connectionGroup : activeObjectClass.getAgentLinks()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1293);
                    writer.write(connectionGroup, 5);
                    if (hasValue(connectionGroup.getOnReceive())) {
                        stringBuffer.append(TEXT_1294);
                        stringBuffer.append((Utils.toCDATA(connectionGroup.getOnReceive())));
                        stringBuffer.append("</OnReceive>");
                    }
                    stringBuffer.append(TEXT_1296);
                    stringBuffer.append(connectionGroup.isHandleReceiveInConnections());
                    stringBuffer.append(TEXT_1297);
                    stringBuffer.append(connectionGroup.getType());
                    stringBuffer.append("</AgentLinkType>");
                    if (connectionGroup.getAgentType() != null) {
                        stringBuffer.append(TEXT_1299);
                        stringBuffer.append(connectionGroup.getAgentType().getId());
                        stringBuffer.append("</AgentReferenceId>");
                    }
                    stringBuffer.append(TEXT_1301);
                    stringBuffer.append(connectionGroup.isBidirectional());
                    stringBuffer.append("</AgentLinkBidirectional>");
                    if (connectionGroup.getBidirectionalPeer() != null) {
                        stringBuffer.append(TEXT_1303);
                        stringBuffer.append(connectionGroup.getBidirectionalPeer().getId());
                        stringBuffer.append("</BidirectionalPeerId>");
                    }
                    if (hasValue(connectionGroup.getMessageType())) {
                        stringBuffer.append(TEXT_1305);
                        stringBuffer.append((Utils.toCDATA(connectionGroup.getMessageType())));
                        stringBuffer.append("</MessageType>");
                    }
                    if (connectionGroup.getStatechartRefs().size() > 0) {
                        for (ItemReference ref : connectionGroup.getStatechartRefs()) {
                            stringBuffer.append(TEXT_1307);
                            writer.write((IReference) ref, 6);
                            stringBuffer.append(TEXT_1308);
                        }
                    }
                    // DrawLine appears only when the line is drawn.
                    if (connectionGroup.isDrawLine()) {
                        stringBuffer.append(TEXT_1309);
                    }
                    stringBuffer.append(TEXT_1310);
                    // Line style, z-order, arrow and arrow position are read through toString, so
                    // each must be non-null.
                    stringBuffer.append(connectionGroup.getLineStyle().toString());
                    stringBuffer.append(TEXT_1311);
                    stringBuffer.append(writer.format(connectionGroup.getLineWidth()));
                    stringBuffer.append("</LineWidth>");
                    // LineColor appears only when a colour is set.
                    if (connectionGroup.getLineColor() != null) {
                        stringBuffer.append(TEXT_1313);
                        stringBuffer.append((connectionGroup.getLineColor()));
                        stringBuffer.append("</LineColor>");
                    }
                    stringBuffer.append(TEXT_1315);
                    stringBuffer.append(connectionGroup.getLineZOrder().toString());
                    stringBuffer.append(TEXT_1316);
                    stringBuffer.append(connectionGroup.getLineArrow().toString());
                    stringBuffer.append(TEXT_1317);
                    stringBuffer.append(connectionGroup.getLineArrowPosition().toString());
                    stringBuffer.append(TEXT_1318);
                }
                stringBuffer.append(TEXT_1319);
                writer.rollback();

                //container links
                stringBuffer.append(TEXT_1320);
                // TEXT_1320 is appended before this mark is set, so it stays in the output even
                // when the container links section is rolled back.
                writer.setMark();
                stringBuffer.append(TEXT_1321);
                for (ContainerLink link : activeObjectClass.getContainerLinks()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1322);
                    writer.write(link, 5);
                    if (link.getAocReference() != null) {
                        stringBuffer.append(TEXT_1323);
                        writer.write((IReference) link.getAocReference(), 6);
                        stringBuffer.append(TEXT_1324);
                    }
                    stringBuffer.append(TEXT_1325);
                }
                stringBuffer.append(TEXT_1326);
                writer.rollback();

//embedded objects
                writer.setMark();
                stringBuffer.append(TEXT_1327);
                for (EmbeddedObject entity1 : (List<EmbeddedObject>) activeObjectClass.getEmbeddedObjects()) {
                    writer.keep();
                    stringBuffer.append(TEXT_1328);
                    writer.write(entity1, 5);
                    stringBuffer.append(TEXT_1329);
                }
                stringBuffer.append(TEXT_1330);
                writer.rollback();

//generate animation
                stringBuffer.append(TEXT_1331);
                // The animation of the agent class comes from the presentation generator as ready
                // text.
                stringBuffer.append(generator.processPresentableElements(activeObjectClass));
                stringBuffer.append(TEXT_1332);
            }
            stringBuffer.append(TEXT_1333);
        }

        // process java classes
        Collection<JavaClass> javaClasses = library.getModel() != null
                ? ModelUtilities.filterIgnored(library.getModel().getJavaClasses())
                : Collections.emptyList();
        // With no model, the Java class list is empty and the section is rolled back. Ignored
        // classes are filtered out before the loop.
        writer.setMark();
        stringBuffer.append(TEXT_1334);
        for (JavaClass jc : javaClasses) {
            writer.keep();
            stringBuffer.append(TEXT_1335);
            writer.write(jc, 3);
            if (hasValue(jc.getText())) {
                stringBuffer.append(TEXT_1336);
                stringBuffer.append((Utils.toCDATA(jc.getText())));
                stringBuffer.append("</Text>");
            }
            stringBuffer.append(TEXT_1338);
        }
        stringBuffer.append(TEXT_1339);
        writer.rollback();

        stringBuffer.append(TEXT_1340);
        //---------------------------- write library policies

        if (library.getLibraryPolicies() != null) {
            for (LibraryPolicy policy : library.getLibraryPolicies()) {
                // A policy without restrictions is left out entirely.
                if (policy.getRestrictions().size() > 0) {
                    stringBuffer.append(TEXT_1341);
                    // The Edition attribute appears only when the policy names a product edition.
                    if (policy.getProductEdition() != null) {
                        stringBuffer.append("Edition=\"");
                        stringBuffer.append((policy.getProductEdition()));
                        stringBuffer.append("\"");
                    }
                    stringBuffer.append(">");
                    // Restriction regex as CDATA, max count appended as it is.
                    for (Restriction restriction : policy.getRestrictions()) {
                        stringBuffer.append(TEXT_1345);
                        stringBuffer.append((Utils.toCDATA(restriction.getRegex())));
                        stringBuffer.append(TEXT_1346);
                        stringBuffer.append((restriction.getMaxCount()));
                        stringBuffer.append(TEXT_1347);
                    }
                    stringBuffer.append(TEXT_1348);
                }
            }
        }
        stringBuffer.append("    ");
        //---------------------------- write library palette descriptor

        if (library.getPaletteDescriptor() != null) {
            // Palette categories in order, each followed by its items.
            stringBuffer.append(TEXT_1350);
            for (String category : library.getPaletteDescriptor().getCategories()) {
                stringBuffer.append(TEXT_1351);
                stringBuffer.append(category);
                stringBuffer.append("</Id>");
                for (Object element : library.getPaletteDescriptor().getItems(category)) {
                    // Class items are written with Class.getName, so a nested class appears in
                    // binary form, for example a.b.Outer$Inner. Agent class entries use the agent
                    // class's name, and anything else goes through its text form as
                    // LibraryElement.
                    if (element instanceof Class) {
                        Class<?> classElement = (Class<?>) element;
                        stringBuffer.append(TEXT_1353);
                        stringBuffer.append(classElement.getName());
                        stringBuffer.append("</Element>");
                    } else if (element instanceof AOCEntry) {
                        AOCEntry aocElement = (AOCEntry) element;
                        stringBuffer.append(TEXT_1355);
                        stringBuffer.append(aocElement.getActiveObjectClass().getName());
                        stringBuffer.append("</ActiveObjectClass>");
                    } else {
                        stringBuffer.append(TEXT_1357);
                        stringBuffer.append(element);
                        stringBuffer.append("</LibraryElement>");
                    }
                }
                stringBuffer.append(TEXT_1359);
            }
            stringBuffer.append(TEXT_1360);
            // AfterBlocks are written only when there is at least one.
            if (library.getPaletteDescriptor().getAfterBlocks().size() > 0) {
                stringBuffer.append(TEXT_1361);
                for (String afterBlock : library.getPaletteDescriptor().getAfterBlocks()) {
                    stringBuffer.append(TEXT_1362);
                    stringBuffer.append(afterBlock);
                    stringBuffer.append("</Name>");
                    // Only Class extras are written after a block; extras of any other kind are
                    // skipped.
                    for (Object extraElement : library.getPaletteDescriptor().getExtraElements(afterBlock)) {
                        if (extraElement instanceof Class) {
                            Class<?> classElement = (Class<?>) extraElement;
                            stringBuffer.append(TEXT_1364);
                            stringBuffer.append(classElement.getName());
                            stringBuffer.append("</Element>");
                        }
                    }
                    stringBuffer.append(TEXT_1366);
                }
                stringBuffer.append(TEXT_1367);
            }
            stringBuffer.append(TEXT_1368);
        }

        // Closing text of the descriptor, appended unconditionally after every optional part.
        stringBuffer.append(TEXT_1369);
        stringBuffer.append(TEXT_1370);
        return stringBuffer.toString();
    }
}
