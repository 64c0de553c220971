/*
 * Holder of Boolean-valued rules. Each rule reports its categories as RuleEnumConstants through
 * tags(), and getTags offers the same tags as their names.
 */
package com.miremex.objectmodel.metadata.util;

import java.util.List;

public interface IRuleHolder extends IAMEFunctionHolder<Boolean> {

    /**
     * getTags exposes these constant names as strings, so renaming a constant changes what callers
     * of getTags receive.
     */
    enum RuleEnumConstants {
        GIS,
        OR,
        DATABASE,
        MODEL,
        REFERENCE,
        RESOLVE,
        PROPERTY_LINK,
        CHILDREN,
        LIST,
        CONSTANT,
        NOT,
        COMMON,
        EMPTY,
        GENERIC,
        RECURSIVE_CLASSNAME,
        PARENT,
        EO_THROUGH_REF_TO_AOC_CALL,
        AGENT_GENERIC,
        TRIVIAL,
        DONE,
        CLASSNAME,
        QUESTION,
        HARDCORE,
        TO_ELEMENT,
        NULL,
        EOP,
        RECURSIVE_PROPERTY_LINK,
        I_AM_AN_ACTUAL_CHILD,
        ENVIRON,
        SKIP,
        OBSOLETE,
        TODO,
        COMMON_SETTINGS,
    }

    @Deprecated
    default List<String> getTags() {
        // Keeps the order of tags(); Stream.toList returns an unmodifiable list.
        return tags().stream().map(Enum::name).toList();
    }

    List<RuleEnumConstants> tags();
}
