/*
 * Base for converters whose whole job is a set of parameter rules for one library package. The
 * constructor builds a unit-rule converter and an argument-rule converter for that package, then
 * calls initializeRules, where subclasses register rules through the addParamUnitRule and
 * addParamArgsRule helpers. process ignores the versions and the log, applies every registered
 * unit rule to the model, then every argument rule.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;
import com.miremex.ui.ParamArgsLibraryConverter;
import com.miremex.ui.ParamUnitLibraryConverter;

import java.util.List;

public abstract class AbstractLibraryConverter implements IOldModelConverter {
    private final ParamUnitLibraryConverter unitLibraryConverter;
    private final ParamArgsLibraryConverter argsLibraryConverter;

    /**
     * The order matters: both converters must exist before initializeRules runs, since every
     * add-rule helper writes into them. Because the create methods and initializeRules are called
     * from this constructor, subclass overrides run before the subclass's own fields are
     * initialised and must not depend on them.
     */
    public AbstractLibraryConverter(String packageName) {
        this.unitLibraryConverter = createParamUnitLibraryConverter(packageName);
        this.argsLibraryConverter = createParamArgsLibraryConverter(packageName);

        initializeRules();
    }

    /**
     * Overriding this or the argument factory changes which converter receives the rules; both run
     * before initializeRules.
     */
    protected ParamUnitLibraryConverter createParamUnitLibraryConverter(String packageName) {
        return new ParamUnitLibraryConverter(packageName);
    }

    protected ParamArgsLibraryConverter createParamArgsLibraryConverter(String packageName) {
        return new ParamArgsLibraryConverter(packageName);
    }

    /**
     * Hook where subclasses call the add-rule helpers; it runs once, from the constructor.
     */
    protected void initializeRules() {
        // Do nothing by default
    }

    protected void addParamUnitRule(String typeName,
                                    String unitParamName,
                                    String oldParamName,
                                    boolean oldAsExpression,
                                    UnitType unitType,
                                    IUnitEnum unitEnum,
                                    String defaultCode,
                                    String unitParamLabel) {
        unitLibraryConverter.addRule(typeName,
                                     unitParamName,
                                     oldParamName,
                                     oldAsExpression,
                                     unitType,
                                     unitEnum,
                                     defaultCode,
                                     unitParamLabel);
    }

    /**
     * Shorthand for a parameter that keeps its name: paramName is passed as both the unit
     * parameter name and the old parameter name.
     */
    protected void addParamUnitRule(String className,
                                    String paramName,
                                    boolean oldAsExpression,
                                    UnitType unitType,
                                    IUnitEnum unitEnum,
                                    String defaultCode,
                                    String unitParamLabel) {
        addParamUnitRule(className,
                         paramName,
                         paramName,
                         oldAsExpression,
                         unitType,
                         unitEnum,
                         defaultCode,
                         unitParamLabel);
    }

    protected void addParamArgsRule(String className, String staticPart, String argsPart, String argLabel) {
        argsLibraryConverter.addRule(className, staticPart, argsPart, argLabel);
    }

    /**
     * Runs on every call whatever oldVersion or settings hold; unit rules are applied before
     * argument rules.
     */
    @Override
    public void process(Model model, ALPVersion oldVersion, AppVersion settings, List<ImportLogEntry> log) {
        applyParamUnitRules(model);
        applyParamArgsRules(model);
    }

    private void applyParamUnitRules(Model model) {
        unitLibraryConverter.applyRules(model, false);
    }

    private void applyParamArgsRules(Model model) {
        argsLibraryConverter.applyRules(model);
    }
}
