package com.miremex.libraries.road;

/**
 * Registers the library's agent extensions once, before the first road block is made.
 */
final class Initializer {
    private Initializer() {
    }

    static void initialize() {
        try {
            Class.forName(CarExtensionLookup.class.getName(), true, Initializer.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
