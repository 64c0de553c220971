/*
 * Passes each Database to a delegate and returns whatever String that delegate produces.
 */
package com.miremex.codegen.database;

import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.ui.bl;

public class DatabaseConnectionTestGenerator implements IDatabaseConnectionTestGenerator {

    /**
     * Built once per instance at construction and never reassigned.
     */
    private final IDatabaseConnectionTestGenerator delegate = new bl();

    @Override
    public String generate(Database database) {
        return delegate.generate(database);
    }
}
