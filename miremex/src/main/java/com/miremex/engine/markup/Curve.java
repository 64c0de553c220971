/*
 * Maps the generic curve base's error and lifecycle hooks to plain RuntimeException: error2 wraps
 * a message unchanged, formatError formats it with SharedUtils.formatSafe, and both ensure checks
 * throw via error2 when the initialized state is wrong.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.MessageKeys;
import com.miremex.engine.internal.presentation.SharedUtils;

@MireMexInternalAPI
public class Curve<T extends AbstractMarkupSegment> extends AbstractCurve<T> {

    private static final long serialVersionUID = -5906910948330977244L;

    @Override
    RuntimeException error2(String msg) {
        return new RuntimeException(msg);
    }

    @Override
    RuntimeException formatError(String msg, Object... args) {
        // The caller passes a pattern and its values, and the message is built here before it is
        // thrown.
        return new RuntimeException(SharedUtils.formatSafe(msg, args));
    }

    @Override
    void ensureInitialized() {
        if (!isInitialized()) {
            throw error2(MessageKeys.NOT_INITIALIZED);
        }
    }

    @Override
    void ensureNotInitialized() {
        if (isInitialized()) {
            throw error2(MessageKeys.ALREADY_INITIALIZED);
        }
    }

    @Override
    public void initialize() {
        super.initialize();
    }
}
