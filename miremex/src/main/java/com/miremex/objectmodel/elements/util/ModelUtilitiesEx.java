/*
 * Static helpers that work on the object model: link geometry, bulk editing of code fields,
 * library and class lookups across a workspace, unit conversion of parameter values, chart label
 * date patterns and image file paths. The methods share no mutable state. The only field is a
 * fixed table that getDateFormatPattern reads. Each call stands alone, so no call order is
 * required.
 */
package com.miremex.objectmodel.elements.util;

import com.miremex.codefield.CodeFieldInfo;
import com.miremex.codefield.CodeProcessingUtils;
import com.miremex.codegen.EngineConstantEnums;
import com.miremex.engine.analysis.Chart;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.internal.util.RuntimeEnvironment;
import com.miremex.internal.util.DiagnosticLog;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.LabelFormatEnum;
import com.miremex.objectmodel.elements.graphical.connections.OMLink;
import com.miremex.objectmodel.elements.graphical.shapes.OMImage;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.ConnectablePointFinder;
import com.miremex.util.EnumMapper;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class ModelUtilitiesEx {
    /**
     * Places the link's start at the source's connectable point and sets its direction to the
     * vector from that start to the target's connectable point. gp is read after each
     * findConnectablePoint call, so it carries the point found, and the same object is reused for
     * the target. If the source is not graphical, X and Y keep their old values and the direction
     * is measured from them. If the target is not graphical, the direction is left unchanged.
     * Example: a start at (10,20) and a target point at (50,5) give a direction of (40,-15).
     */
    public static void setupLinkCoordinates(GPoint gp, OMLink link) {
        if (link.getSource() instanceof OMAbstractGraphicalElement) {
            ConnectablePointFinder.findConnectablePoint((OMAbstractGraphicalElement)link.getSource(), gp);
            link.setX(gp.x);
            link.setY(gp.y);
        }

        if (link.getTarget() instanceof OMAbstractGraphicalElement) {
            OMAbstractGraphicalElement target = (OMAbstractGraphicalElement)link.getTarget();
            ConnectablePointFinder.findConnectablePoint(target, gp);
            link.setDirection(new GPrecisionPoint(
                gp.preciseX() - link.getX(), gp.preciseY() - link.getY()));
        }

    }

    /**
     * Supplies a fresh GPoint as the scratch point, so callers need not provide one.
     */
    public static void setupLinkCoordinates(OMLink link) {
        setupLinkCoordinates(new GPoint(), link);
    }

    /**
     * Asks the database manager of the workspace that owns the model whether this model uses the
     * database.
     */
    public static boolean containsMireMexDatabase(OMModel model) {
        return WorkspaceContext.getFor(model).getDatabaseManager().isDatabaseUsed(model);
    }

    public static boolean containsRLExperiment(OMModel model) {
        return !model.getRLExperiments().isEmpty();
    }

    /**
     * Blanks every String or code-value field, at any nesting depth, whose text contains a match
     * for pattern, but only inside elements that predicate accepts. The predicate is applied
     * twice: once to pick the top-level elements, and again to each nested element the deep visit
     * reaches. Nested elements that it rejects therefore keep their code.
     */
    public static void eraseCodeFields(List<OMAbstractModelElement> elements, Predicate<OMAbstractModelElement> predicate, Pattern pattern) {
        elements.stream().filter(predicate).forEach((e) -> {
            CodeProcessingUtils.visitCodeFieldsDeep(e, new CodeProcessingUtils.ICodeFieldVisitor() {
                public boolean visit(OMAbstractModelElement modelElement, String fieldName, CodeFieldInfo fieldInfo, CodeProcessingUtils.ALMethod getter, CodeProcessingUtils.ALMethod setter) {
                    if (!predicate.test(modelElement)) {
                        return true;
                    } else {
                        try {
                            Object fieldValue = getter.invoke(modelElement, new Object[0]);
                            if (fieldValue instanceof IStringCodeValue || fieldValue instanceof String) {
                                boolean codeValue = fieldValue instanceof IStringCodeValue;
                                String code = codeValue ? ((IStringCodeValue)fieldValue).getCode() : (String)fieldValue;
                                // find() matches anywhere in the text, so the pattern "foo" also
                                // erases "x = foo();". The replacement keeps the field's kind: an
                                // empty CodeValue for code-value fields and an empty String for
                                // plain strings.
                                if (pattern.matcher(code).find()) {
                                    setter.invoke(modelElement, new Object[]{codeValue ? new CodeValue("") : ""});
                                }
                            }
                        } catch (Exception ex) {
                            // A failing getter or setter is only logged, and the visitor still
                            // returns true, as it does on every other path.
                            ErrorHandlingUtils.log(ex);
                        }

                        return true;
                    }
                }
            });
        });
    }

    /**
     * Keeps the workspace's libraries in their iteration order and drops those that
     * isHiddenDevLibrary hides. An empty workspace yields an empty, mutable list.
     */
    public static List<OMLibrary> getAvailableLibs(WorkspaceContext workspaceCtx) {
        List<OMLibrary> libraries = new ArrayList();
        Iterator iterator = workspaceCtx.getLibraries().iterator();

        while(iterator.hasNext()) {
            OMLibrary library = (OMLibrary)iterator.next();
            if (!isHiddenDevLibrary(library)) {
                libraries.add(library);
            }
        }

        return libraries;
    }

    /**
     * Libraries not in developer mode are never hidden. A developer-mode library is shown only
     * when RuntimeEnvironment.isUnderEclipse() is true and the LibraryDeveloperMode preference is on.
     */
    public static boolean isHiddenDevLibrary(OMLibrary library) {
        if (library.isDeveloperMode()) {
            return !RuntimeEnvironment.isUnderEclipse() || !MireMexPreferences.getPreferenceStore().getBoolean("LibraryDeveloperMode");
        } else {
            return false;
        }
    }

    /**
     * Collects all direct and indirect subclasses of the templates across every model of the
     * workspace. Each pass finds the direct subclasses of the current templates, then recurses
     * with those as the new templates until a pass finds none. Example: with A <- B <- C and
     * templates {A}, the first pass finds [B], the call with {B} finds [C], and the call with {C}
     * finds nothing, so the result is [B, C].
     */
    public static List<OMActiveObjectClass> getSubClasses(WorkspaceContext ctx, OMActiveObjectClass... templates) {
        boolean foundSubclasses = false;
        List<OMActiveObjectClass> subclasses = new ArrayList();
        OMActiveObjectClass[] templateArray = templates;
        int length = templates.length;

        for(int i = 0; i < length; ++i) {
            OMActiveObjectClass template = templateArray[i];
            Iterator modelIterator = ctx.getModels().iterator();

            while(modelIterator.hasNext()) {
                OMModel model = (OMModel)modelIterator.next();
                Iterator classIterator = model.getActiveObjectClasses().iterator();

                while(classIterator.hasNext()) {
                    OMActiveObjectClass clazz = (OMActiveObjectClass)classIterator.next();
                    if (template != clazz) {
                        // This is an identity comparison: the super type must be this very
                        // template object.
                        if (ObjModelUtils.getSuperAgentType(clazz) == template) {
                            subclasses.add(clazz);
                            foundSubclasses = true;
                        }
                    }
                }
            }
        }

        // Recursion stops at the first pass with no matches, and an empty template list never
        // recurses.
        if (foundSubclasses) {
            subclasses.addAll(getSubClasses(ctx, (OMActiveObjectClass[])subclasses.toArray(new ActiveObjectClass[subclasses.size()])));
        }

        return subclasses;
    }

    /**
     * Trims the code text and parses it as a double, so " 12.5 " is accepted, but an expression or
     * non-numeric text makes Double.parseDouble throw NumberFormatException. When the parameter
     * has a unit type and the value carries a different unit, the number is converted between the
     * two engine units. Equal units, compared by identity, return the number as parsed. A value
     * without a unit for a unit-typed parameter logs an error and is returned unconverted.
     */
    public static double calculateCodeValue(ICodeValue value, OMParameter parameter) {
        double param = Double.parseDouble(value.getCode().trim());
        if (parameter.getUnitType() != UnitType.NONE) {
            if (value instanceof ICodeUnitValue) {
                IUnitEnum unitValue = ((ICodeUnitValue)value).getUnit();
                IUnitEnum parameterUnit = parameter.getUnitOfValue();
                if (unitValue != parameterUnit) {
                    param = EngineConstantEnums.getEngineUnits(parameterUnit).convertTo(param, EngineConstantEnums.getEngineUnits(unitValue));
                }
            } else {
                DiagnosticLog.logErrorUnless(false, "Parameter has unit type but non-unit value: %s, %s", new Object[]{parameter, value});
            }
        }

        return param;
    }

    /**
     * Reads the fixed table below. MODEL_TIME_UNITS maps to null, so callers get null for that
     * format instead of a pattern.
     */
    public static String getDateFormatPattern(LabelFormatEnum format) {
        return labelDateFormatPatterns.get(format);
    }

    /**
     * The map steps run only when the stream is consumed. Each file name is resolved against the
     * image's model, which is fetched once before mapping.
     */
    public static Stream<String> getAbsoluteImageFiles(OMImage image) {
        OMModel model = image.getModel();
        List<OMResourceReference> imageRefs = image.getImageResourceRefs();
        return imageRefs.stream().map((ref) -> {
            return ref.getFileName();
        }).map((file) -> {
            return FileUtils.makeAbsoluteFileName(file, model);
        });
    }

    /**
     * Holds one pattern per label format. The MODEL_DATE_* and SHORT_* entries reuse Chart's
     * patterns. The rest are literal date patterns that follow the constant's name, such as HH_mm
     * to "HH:mm".
     */
    private static final EnumMapper<String> labelDateFormatPatterns = new EnumMapper<String>(new Object[][]{{LabelFormatEnum.MODEL_TIME_UNITS, null}, {LabelFormatEnum.MODEL_DATE_DATE_AND_TIME, Chart.DEFAULT_DATE_TIME_PATTERN}, {LabelFormatEnum.SHORT_DATE_AND_TIME, Chart.SHORT_DATE_TIME_PATTERN}, {LabelFormatEnum.MODEL_DATE_DATE_ONLY, Chart.DEFAULT_DATE_PATTERN}, {LabelFormatEnum.SHORT_DATE_ONLY, Chart.SHORT_DATE_PATTERN}, {LabelFormatEnum.MODEL_DATE_TIME_ONLY, Chart.DEFAULT_TIME_PATTERN}, {LabelFormatEnum.SHORT_TIME_ONLY, Chart.SHORT_TIME_PATTERN}, {LabelFormatEnum.HH_mm, "HH:mm"}, {LabelFormatEnum.HH_mm_ss, "HH:mm:ss"}, {LabelFormatEnum.yyyy, "yyyy"}, {LabelFormatEnum.MM, "MM"}, {LabelFormatEnum.MMM, "MMM"}, {LabelFormatEnum.dd_MM, "dd.MM"}, {LabelFormatEnum.MM_dd, "MM.dd"}, {LabelFormatEnum.dd_MMM, "dd MMM"}, {LabelFormatEnum.dd_MM_yy, "dd.MM.yy"}, {LabelFormatEnum.dd_MM_yyyy, "dd.MM.yyyy"}, {LabelFormatEnum.MM_yyyy, "MM.yyyy"}, {LabelFormatEnum.w, "w"}, {LabelFormatEnum.dd_MM_HH, "dd.MM HH"}, {LabelFormatEnum.dd_MM_HH_mm, "dd.MM HH:mm"}, {LabelFormatEnum.dd_MM_yyyy_HH_mm, "dd.MM.yyyy HH:mm"}, {LabelFormatEnum.HH_mm_dd_MM_yyyy, "HH:mm dd.MM.yyyy"}});

}
