/*
 * Declares one UI call: show a connection-timed-out dialog for a model, returning an int.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMModel;

public interface IUIManager {
    int showConnectionTimedOutDialog(OMModel omModel);
}
