/*
 * Supplies the library's message texts as a ListResourceBundle. Each key constant takes the next
 * number from a counter as its string, and the contents table maps those keys to printf-style
 * templates. formatString looks a key up in the bundle loaded at class initialization and fills in
 * the arguments. If that bundle cannot be loaded, a fallback bundle answers every key with the key
 * in angle brackets, so messages still appear, only without their text.
 */
package com.miremex.libraries.fluid;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.EncodedString;

import java.util.Enumeration;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

@MireMexInternalAPI
public final class Messages extends ListResourceBundle {

    /**
     * Counter behind nextKey. It must be declared, and so set to 0, before the key constants,
     * because static fields initialize in textual order.
     */
    private static int keyCounter = 0;

    /**
     * This is an instance field, so it is filled only when an instance is built, after class
     * initialization has assigned all key strings. Each row pairs a key with its template; for
     * example, ALREADY_CONNECTED formatted with "out" and "in" reads "out is already connected to
     * in".
     */
    private Object[][] contents = new Object[][]{{
            NAN_VALUE, "%s is Not a Number (NaN)"}, {
            NOT_POSITIVE, "%s must be positive: %g"}, {
            NEGATIVE_RATE, "Rate cannot be negative: %s = %g"}, {
            INVALID_PRIORITY, "Priority must be a non-negative integer: %s = %d"}, {
            NEGATIVE_AMOUNT, "Amount cannot be negative: %s = %g"}, {
            FRACTION_NOT_POSITIVE, "Fraction must be positive: %s = %g"}, {
            FRACTION_NEGATIVE, "Fraction cannot be negative: %s = %g"}, {
            AMOUNT_EXCEEDS_CAPACITY, "Amount cannot be greater than capacity: %s = %g > %s = %g"}, {
            NEGATIVE_DELAY, "Delay time cannot be negative: %s = %g"}, {
            CAPACITY_NOT_POSITIVE, "Capacity must be positive: %s = %g"}, {
            AMOUNT_NOT_POSITIVE, "Amount must be positive: %s = %g"}, {
            CAPACITY_BELOW_AMOUNT, "The new capacity value is lower than the current amount: %g < %g"}, {
            BLOCK_NULL, "Block cannot be null: %s"}, {
            OUTPUT_BATCH_MODE, "Output batch can only be set to same as priority input in priority mode"}, {
            ILLEGAL_MODE, "Illegal mode: %s = %s"}, {
            FLUSH_AMOUNT_NOT_POSITIVE, "Amount in block at flush() call must be positive: %g"}, {
            AMOUNT_UPDATE_NOT_EMPTY, "Amounts can only be updated when the tank is empty"}, {
            FLOW_RATE_MAX, "Flow rate at %s port evaluated to the maximum value; you must set a limit"}, {
            AMOUNT_BELOW_TOLERANCE, "Amount value cannot be set lower than TOLERANCE (%g): %s = %g"}, {
            CAPACITY_BELOW_TOLERANCE, "Capacity cannot be set lower than TOLERANCE (%g): %s = %g"}, {
            RATE_BELOW_TOLERANCE, "Rate value cannot be set lower than RATE_TOLERANCE (%g): %s = %g"}, {
            RATE_SNAPPED, "Rate = %g evaluated lower than RATE_TOLERANCE (%g) and has been snapped to 0"}, {
            CONVEYOR_RATE_SNAPPED, "Conveyor output rate = %g evaluated lower than RATE_TOLERANCE (%g) and has been snapped to 0; it may cause conveyor blocking"}, {
            CONVEYOR_PORTION_LOSS, "Conveyor batches (portions) total size = %g is less than the actual content = %g; some amount has been rounded and lost"}, {
            BATCH_INDEX_RANGE, "Batch index out of range: %d"}, {
            BATCH_NULL, "Batch cannot be null: %s"}, {
            BATCH_COLOR_NULL, "Batch color cannot be null: %s"}, {
            INIT_NOT_COMPLETE, "%s requires Fluid Library initialization to be fully completed"}, {
            CHANGE_DYNAMIC, "%s cannot be changed dynamically"}, {
            CHANGE_RUNTIME, "%s cannot be changed at runtime"}, {
            INPUT_OUT_OF_RANGE, "Input number out of range: %s = %d is not within [%d..%d]"}, {
            ALREADY_CONNECTED, "%s is already connected to %s"}, {
            CANNOT_CONNECT, "%s cannot be connected to %s"}, {
            CONNECT_ONLY, "%s can only be connected to %s"}, {
            CONVEYOR_BELT_MISSING, "Conveyor belt must be specified to obtain conveyor length"}, {
            WRONG_AMOUNT_TYPE, "Wrong amount type: %s, expected: %s"}, {
            INCOMPATIBLE_PARAMS, "Volume and mass parameters are incompatible"}, {
            UNITS_INCONSISTENT, "Amount units are inconsistent: %s and %s"}, {
            ENCODED_MESSAGE_1, new EncodedString(new long[]{-5785197717961655035L, 4700345326454690177L,
            8368645416976363562L, 8760975975197298219L, -348640101557073369L, -85190409289456982L,
            4579154337756507268L, 2130629216057795423L, -8879813565944541074L}).toString()},
            {ENCODED_MESSAGE_2, new EncodedString(new long[]{-8053184465586132785L, 1894654733162797887L,
                    -3135752223981091703L, 5897431862934024191L, 8015008382295180055L, -1148622102437753975L,
                    3727314526119895009L, 6843798665188134538L, 6259491099661304358L, -6296531096412233935L,
                    -3719369857010719387L, -3804846065447070846L, -2131259162502734102L,
                    2919788408430286883L, 2824387222756585959L, 7185682269211483075L,
                    -7971439559922807149L}).toString()},};

    /**
     * Keys are the counter's successive values as decimal strings in declaration order, so
     * NAN_VALUE is "0", NOT_POSITIVE is "1" and so on. Inserting a constant shifts every later
     * key, which stays consistent because the same constants also key the contents table.
     */
    static final String NAN_VALUE = nextKey();

    static final String NOT_POSITIVE = nextKey();

    static final String NEGATIVE_RATE = nextKey();

    static final String INVALID_PRIORITY = nextKey();

    static final String NEGATIVE_AMOUNT = nextKey();

    static final String FRACTION_NOT_POSITIVE = nextKey();

    static final String FRACTION_NEGATIVE = nextKey();

    static final String AMOUNT_EXCEEDS_CAPACITY = nextKey();

    static final String NEGATIVE_DELAY = nextKey();

    static final String CAPACITY_NOT_POSITIVE = nextKey();

    static final String AMOUNT_NOT_POSITIVE = nextKey();

    static final String CAPACITY_BELOW_AMOUNT = nextKey();

    static final String BLOCK_NULL = nextKey();

    static final String OUTPUT_BATCH_MODE = nextKey();

    static final String ILLEGAL_MODE = nextKey();

    static final String FLUSH_AMOUNT_NOT_POSITIVE = nextKey();

    static final String AMOUNT_UPDATE_NOT_EMPTY = nextKey();

    static final String FLOW_RATE_MAX = nextKey();

    static final String AMOUNT_BELOW_TOLERANCE = nextKey();

    static final String CAPACITY_BELOW_TOLERANCE = nextKey();

    static final String RATE_BELOW_TOLERANCE = nextKey();

    static final String RATE_SNAPPED = nextKey();

    static final String CONVEYOR_RATE_SNAPPED = nextKey();

    static final String CONVEYOR_PORTION_LOSS = nextKey();

    static final String BATCH_INDEX_RANGE = nextKey();

    static final String BATCH_NULL = nextKey();

    static final String BATCH_COLOR_NULL = nextKey();

    static final String INIT_NOT_COMPLETE = nextKey();

    static final String CHANGE_DYNAMIC = nextKey();

    static final String CHANGE_RUNTIME = nextKey();

    static final String INPUT_OUT_OF_RANGE = nextKey();

    static final String ALREADY_CONNECTED = nextKey();

    static final String CANNOT_CONNECT = nextKey();

    static final String CONNECT_ONLY = nextKey();

    static final String CONVEYOR_BELT_MISSING = nextKey();

    static final String WRONG_AMOUNT_TYPE = nextKey();

    static final String INCOMPATIBLE_PARAMS = nextKey();

    static final String UNITS_INCONSISTENT = nextKey();

    static final String ENCODED_MESSAGE_1 = nextKey();

    static final String ENCODED_MESSAGE_2 = nextKey();

    /**
     * FluidConvert's warning (an output rate of 0 while the input delivers) has no readable text;
     * it is taken to be the first of the two encoded messages.
     */
    static final String ZERO_OUTPUT_RATE = ENCODED_MESSAGE_1;

    /**
     * Assigned once in the static block below; every lookup goes through it.
     */
    private static final ResourceBundle bundle;

    private static String nextKey() {
        return String.valueOf(keyCounter++);
    }

    static {
        ResourceBundle rb;
        try {
            // The base name is this class's own name, so the lookup can resolve to this
            // ListResourceBundle class and its contents table, or to a locale-specific variant of
            // it.
            rb = ResourceBundle.getBundle(Messages.class.getCanonicalName());
        } catch (Exception e) {
            // A loading failure is not fatal: it is printed to standard error, and the fallback
            // bundle below is used instead.
            System.err.println(String.format("Error! Couldn't load resources of the library: %s: %s",
                    e.getClass().getName(), e.getMessage()));
            rb = new ResourceBundle() {

                @Override
                public Enumeration<String> getKeys() {
                    return null;
                }

                @Override
                protected Object handleGetObject(String k) {
                    // Every key resolves to itself in angle brackets. For example, FLOW_RATE_MAX,
                    // whose key is "17", yields "<17>", which String.format then returns unchanged
                    // because it has no format specifiers.
                    return new StringBuilder("<").append(k).append(">").toString();
                }

                @Override
                public String toString() {
                    return "NONEXISTENT_BUNDLE";
                }
            };
        }
        bundle = rb;
    }

    static String getStringValue(String key) {
        // A loaded bundle that lacks the key makes getString throw MissingResourceException, while
        // the fallback bundle always returns a non-null value.
        return bundle.getString(key);
    }

    static String formatString(String key, Object... args) {
        final String template = getStringValue(key);
        try {
            // Too few arguments, or a type mismatch such as a String for %g, makes String.format
            // throw. The stack trace is then printed and the raw template returned, so reporting
            // an error never fails because of its own formatting.
            return String.format(template, args);
        } catch (Exception e) {
            e.printStackTrace();
            return template; // error in formatting
        }
    }

    @Override
    protected Object[][] getContents() {
        // Read by the ResourceBundle machinery when this class is loaded as a bundle.
        return contents;
    }
}
