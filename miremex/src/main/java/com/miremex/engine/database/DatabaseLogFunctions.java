package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public enum DatabaseLogFunctions implements DatabaseLoggingObjectDescriptor {
    /**
     * Returns the text after the last '.', for example "a.b.Truck" gives "Truck"; input without a
     * dot is returned unchanged.
     */
    FORMAT_AGENT_TYPE_NAME("al_format_agent_type_name", "(agentType LONGVARCHAR) RETURNS LONGVARCHAR\n" +
            "BEGIN ATOMIC\n" +
            "\tDECLARE dotIndex INT;\n" +
            "\tSET dotIndex = LOCATE ('.', REVERSE (agentType));\n" +
            "\tIF dotIndex = 0 THEN\n" +
            "\t\tRETURN agentType;\n" +
            "\tEND IF;\n" +
            "\tRETURN REVERSE (SUBSTRING (REVERSE (agentType), 0, dotIndex));\n" +
            "END"),
    /**
     * Removes a leading "root." and, if the rest contains '[', appends " : " and the id, for
     * example "root.trucks[3]" with id 17 gives "trucks[3] : 17".
     */
    FORMAT_AGENT_NAME("al_format_agent_name", "(name LONGVARCHAR, id INT) RETURNS LONGVARCHAR\n" +
            "BEGIN ATOMIC\n" +
            "\tDECLARE index INT;\n" +
            "\tDECLARE result LONGVARCHAR;\n" +
            "\tSET result = name;\n" +
            "\tSET index = LOCATE ('root.', name);\n" +
            "\tIF index = 1 THEN\n" +
            "\t\tSET result = SUBSTRING (result, LENGTH('root.') + 1, LENGTH(result));\n" +
            "\tEND IF;\n" +
            "\tSET index = LOCATE('[', result);" +
            "\tIF index > 0 THEN\n" +
            "\t\tSET result = CONCAT (result, ' : ', id);\n" +
            "\tEND IF;\n" +
            "\tRETURN result;\n" +
            "END");
    private String name;
    private String definition;
    private String createSql;

    DatabaseLogFunctions(final String name, final String definition) {
        // The stored name always ends in "_log", and the CREATE statement uses this suffixed name,
        // for example "CREATE FUNCTION al_format_agent_name_log (name ...".
        this.name = name + "_log";
        this.definition = definition;
        this.createSql = buildCreateSql(this.name, this.definition);
    }

    @Override
    public String getName() {
        return name;
    }

    public String getFunctionDefinition() {
        return definition;
    }

    private static String buildCreateSql(String name, String definition) {
        final StringBuilder builder = new StringBuilder();
        builder
                .append("CREATE FUNCTION ")
                .append(name)
                .append(" ")
                .append(definition);
        return builder.toString();
    }

    @Override
    public String getType() {
        return "FUNCTION";
    }

    @Override
    public String getCreateSQL() {
        return createSql;
    }
}
