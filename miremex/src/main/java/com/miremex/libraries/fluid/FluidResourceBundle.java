/*
 * Supplies the localized text of the Fluid library through a static lookup that the package's code
 * calls as getText. The static initializer resolves the bundle once, at class load, and keeps it
 * in resources. If loading fails, it falls back to a bundle that echoes each key in angle
 * brackets, so text lookups still get a string. Since the bundle name is this class's own name,
 * the standard lookup can resolve to a locale variant or to this class itself, whose table is
 * contents.
 */
package com.miremex.libraries.fluid;

import java.util.Enumeration;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

public class FluidResourceBundle extends ListResourceBundle {

    static {
        ResourceBundle resourceBundle;
        // Any exception during lookup is caught, so a missing or broken bundle never stops class
        // initialization.
        try {
            resourceBundle = ResourceBundle.getBundle(FluidResourceBundle.class.getCanonicalName());
        } catch (Exception e) {
            System.err.println(String.format("Error! Couldn't load resources of Fluid library: %s: %s", e.getClass().getName(), e.getMessage()));
            resourceBundle = buildFallbackBundle();
        }
        // The field is final and is assigned exactly once here, by whichever branch ran.
        resources = resourceBundle;
    }

    // Used when the real bundle can't be loaded: every key resolves to "<key>".
    private static ResourceBundle buildFallbackBundle() {
        return new ResourceBundle() {
            @Override
            protected final Object handleGetObject(String key) {
                // A key such as "title" yields "<title>", making unresolved text visible instead
                // of failing.
                return "<" + key + ">";
            }

            @Override
            public final Enumeration<String> getKeys() {
                return null;
            }

            @Override
            public final String toString() {
                return "NONEXISTENT_BUNDLE";
            }
        };
    }

    private static final ResourceBundle resources;

    /**
     * Reads from the bundle chosen at class load. A key missing from a real bundle still makes
     * getString throw MissingResourceException.
     */
    static String getText(String key) {
        return resources.getString(key);
    }

    /**
     * The looked-up text is the format pattern. For example, "Missing %s" with "x" gives "Missing
     * x", and a fallback "<key>" has no specifiers, so args are ignored.
     */
    static String getText(String key, Object... args) {
        return String.format(getText(key), args);
    }

    /**
     * Each row pairs a key with its text. This table is built anew for each instance.
     */
    private Object[][] contents = {
            { d.a.ERROR_EDUCATIONAL_SIMULATION_TIME.a(),
                    new b(new long[]{
                            2919862480678642019L, 5418477906706978904L, 760186045350159452L, -6203529642823488186L,
                            504315346038315852L, 4459938195173392297L, -1137560949335127686L, -4750583791093966217L,
                            974157056252331489L, 2341735010902891716L, 671414689713305084L, -9010079219331673363L,
                            1346515161749183881L, 2890300465487664717L, 7857933355713638722L, 1990040932820692878L
                    }).toString() },
            { d.a.ERROR_PLE_SIMULATION_TIME.a(),
                    new b(new long[]{
                            7473756245501660290L, 3444242852311338685L, -3291364293152443853L, -8054554102815181511L,
                            5874569176849082543L, 5164211119628667383L, 4636175325019826965L, -133347054420373243L,
                            -4642649944346729998L, -5701272019095163535L, 4688572272105395220L, -8695781244330116648L,
                            -8021413973604698303L, -4840258540767933405L, -9002346112524808809L, -7480127684105660099L }).toString() },
            { d.a.ERROR_ADVANCED_SIMULATION_TIME.a(),
                    new b(new long[]{
                            1941762478740865294L, 5900957379917100284L, 3554662628583560507L, -4863157655685136743L,
                            -2401014099257111359L, -1775773071356609383L, -4903304000781024844L, 3748711414082165833L,
                            -6434583850714879964L, -2292737716462900693L, 4182435737124518505L, -8223203453191285711L,
                            -1134156391478059806L, 5084615424723916504L, -205314813595395538L }).toString() },
            { d.a.ERROR_NOT_AVAILABLE.a(),
                    new b(new long[]{
                            -5785197717961655035L, 4700345326454690177L, 8368645416976363562L, 8760975975197298219L,
                            -348640101557073369L, -85190409289456982L, 4579154337756507268L, 2130629216057795423L,
                            -8879813565944541074L }).toString() }
    };

    /**
     * ListResourceBundle calls this the first time a key is looked up and indexes the rows
     * returned.
     */
    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
