/*
 * Holder of Status-valued rules, with static factories that build a warning or error Status
 * carrying the given message.
 */
package com.miremex.objectmodel.metadata.util;

import com.miremex.util.Severity;
import com.miremex.util.Status;

public interface IStatusRuleHolder extends IAMEFunctionHolder<Status> {

    static Status warning(final String arg) {
        return new Status(Severity.WARNING, arg);
    }

    static Status error(final String arg) {
        return new Status(Severity.ERROR, arg);
    }
}
