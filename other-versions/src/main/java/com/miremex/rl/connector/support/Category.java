package com.miremex.rl.connector.support;

/**
 * This enumeration contains names of categories of data we work with in RL Connector (number, array, structure)
 */
public enum Category {
    /**
     * Number
     */
    Number("Number"),
    /**
     * Array
     */
    Array("Array"),
    /**
     * Java class which is structure for RL Connector
     */
    Structure("Struct");

    /**
     * String value for printing
     */
    private String s;

    /**
     * String value for printing
     *
     * @param label String value for printing
     */
    Category(String label) {
        s = label;
    }

    /**
     * Text label of the category
     */
    @Override
    public String toString() {
        // Returns the label rather than name(), so Structure prints as "Struct" and
        // valueOf(toString()) fails for that constant.
        return s;
    }
}
