/*
 * Contract for turning a Database into generated String output.
 */
package com.miremex.codegen.database;

import com.miremex.objectmodel.elements.graphical.connectivity.Database;

public interface IDatabaseConnectionTestGenerator {

    String generate(Database database);



}
