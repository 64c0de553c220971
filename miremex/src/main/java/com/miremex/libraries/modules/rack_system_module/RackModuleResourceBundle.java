/*
 * Supplies the rack module's message templates and turns message ids into formatted text. A static
 * initializer loads a resource bundle named after this class once, when the class initializes. The
 * standard lookup finds this class itself as the base bundle, so its table of id-to-template pairs
 * becomes the default source of text. If loading throws, a fallback bundle is used that echoes
 * each key in angle brackets. Callers in the package pass an id and arguments to the two static
 * helpers, which fill the template's %s placeholders.
 */
package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.MireMexInternalAPI;

import java.util.Enumeration;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * Class for storing localized strings.
 */
@MireMexInternalAPI
public class RackModuleResourceBundle extends ListResourceBundle {

    /**
     * Shared by all callers and assigned exactly once in the static block below. It is either the
     * loaded bundle or the fallback, so it is never null after class initialization.
     */
    static private final ResourceBundle bundle;

    static {
        // A local variable lets both the try and the catch branch assign a value before the single
        // assignment to the final field.
        ResourceBundle b;
        try {
            // The canonical name is used as the base name. For this top-level class it matches the
            // binary name, so the lookup can load this class as a bundle. A locale-specific
            // subclass with a matching suffix would be chosen first for the default locale.
            b = ResourceBundle.getBundle(RackModuleResourceBundle.class.getCanonicalName());
        } catch (Exception e) {
            // Any exception during loading is reported on standard error rather than rethrown.
            // This keeps class initialization from failing and leaves message lookups usable.
            System.err.println(String.format("Error: couldn't load resources of Rack Module: %s: %s",
                    e.getClass().getName(), e.getMessage()));
            // The fallback bundle answers every key, so getString never throws a missing-resource
            // exception here. The text only shows which id was requested.
            b = new ResourceBundle() {
                @Override
                public Enumeration<String> getKeys() {
                    return null;
                }

                @Override
                protected Object handleGetObject(String key) {
                    // For a key "abc" this returns "<abc>". Passed through formatLocalizedString,
                    // such a key string becomes the format pattern, so with no % in it the
                    // supplied arguments are ignored.
                    return new StringBuilder("<").append(key).append(">").toString();
                }

                @Override
                public String toString() {
                    // Gives the fallback a recognizable name when it is printed or logged.
                    return "NONEXISTENT_BUNDLE";
                }
            };
        }
        // Publishing through the local keeps the final field assigned on exactly one path,
        // whichever branch ran.
        bundle = b;
    }

    /**
     * Delegates to ResourceBundle.getString. With the loaded bundle, an id absent from
     * messageTable raises a missing-resource exception. A non-string value raises a class cast
     * exception.
     */
    static String getLocalizedString(String key) {
        return bundle.getString(key);
    }

    /**
     * The looked-up template is the format pattern and args fill its %s slots in order. For
     * example, "Cell [%s] is not reserved." with args ("A1") yields "Cell [A1] is not reserved.".
     * Fewer args than placeholders makes String.format throw. Extra args are ignored.
     */
    static String formatLocalizedString(String key, Object... args) {
        return String.format(getLocalizedString(key), args);
    }

    /**
     * Each row is a two-element pair of message id and English template. The placeholder count in
     * each template sets how many args callers must pass to formatLocalizedString. Ids come from
     * the Error and ApiMessage groups. ListResourceBundle rejects a null key or value when it
     * builds its lookup, so each getId() must return non-null. A repeated id would leave only one
     * of its templates reachable.
     */
    private Object[][] messageTable = new Object[][]{
            {
                    RackModuleMessages.Error.INVALID_RANGE_ADDRESS.getId(),
                    "Invalid address [%s]. This range doesn't exist."
            },
            {
                    RackModuleMessages.Error.INVALID_CELL_ADDRESS.getId(),
                    "Invalid address [%s]. This cell doesn't exist."
            },
            {
                    RackModuleMessages.Error.INVALID_DEACTIVATION.getId(),
                    "Exception during deactivation: [%s] rack type doesn't support deactivation of middle cells." +
                            " Item flow must be continuous."},
            {
                    RackModuleMessages.Error.CANNOT_BE_STORED_NO_AVAILABLE.getId(),
                    "Exception during storage: agent [%s] cannot be stored because all cells in the specified cells' range [%s] are either occupied or reserved."
            },
            {
                    RackModuleMessages.Error.RANGE_HAS_NO_RESERVABLE_CELLS.getId(),
                    "Error during reservation: all cells in the specified range [%s] are either occupied or reserved already."
            },
            {
                    RackModuleMessages.Error.RESERVATION_FOR_AGENT_NOT_FOUND_INSIDE.getId(),
                    "Reservation for agent [%s] is not found in storage [%s]."
            },
            {
                    RackModuleMessages.Error.NO_AVAILABLE_CELLS.getId(),
                    "Cannot get free cells: cells are either occupied or cannot be accessed because the cells in front of them are occupied."
            },
            {
                    RackModuleMessages.Error.NO_AVAILABLE_SLOTS.getId(),
                    "Cannot get free slots: slots are either occupied or cannot be accessed due to accessibility " +
                            "rules defined by storage type."
            },
            {
                    RackModuleMessages.Error.THERE_ARE_NO_AVAILABLE_CELLS_IN_RANGE.getId(),
                    "There are no available cells in [%s]."
            },
            {
                    RackModuleMessages.Error.CELL_ALREADY_RESERVED.getId(),
                    "Exception during cell reservation: cell [%s] is already reserved."
            },
            {
                    RackModuleMessages.Error.CANNOT_STORE_CELL_ALREADY_OCCUPIED_BY_AGENT.getId(),
                    "Exception during storage: cell [%s] is already occupied by agent [%s]."
            },
            {
                    RackModuleMessages.Error.CANNOT_STORE_CELL_ALREADY_RESERVED_BY_AGENT.getId(),
                    "Exception during storage: cell [%s] is already reserved by agent [%s]."
            },
            {
                    RackModuleMessages.Error.CANNOT_STORE_AGENT_CELL_DEACTIVATED.getId(),
                    "Exception during storage: agent [%s] can't be stored in deactivated cell [%s]."
            },
            {
                    RackModuleMessages.Error.CANNOT_STORE_AGENT_ALREADY_RESERVED_ANOTHER.getId(),
                    "Exception: agent [%s] cannot reserve or be stored in cell range [%s] because it has already reserved "
                            + "another cell range [%s]."
            },
            {
                    RackModuleMessages.Error.CANNOT_BE_STORED_HAS_ALREADY_RESERVED.getId(),
                    "Exception: agent [%s] cannot be placed in cell range [%s] because it has already reserved "
                            + "another cell range [%s]."
            },
            {
                    RackModuleMessages.Error.CANNOT_STORE_OR_RESERVE_BECAUSE_HAS_ALREADY_RESERVED_ANOTHER.getId(),
                    "Exception: [%s] cannot reserve or be stored in cell range [%s] because it has already reserved "
                            + "another cell range [%s]."
            },
            {
                    RackModuleMessages.Error.AGENT_CANNOT_RESERVE_DEACTIVATED_CELL.getId(),
                    "Exception during reservation: agent [%s] can't reserve deactivated cell [%s]."
            },
            {
                    RackModuleMessages.Error.CANNOT_STORE_WITHOUT_VIOLATION_OF_ANOTHER_RESERVATIONS.getId(),
                    "Exception during storage: storing agent in cell [%s] will violate previous reservations." +
                            " Consider using storage.cancelReservation(...) API to cancel unnecessary reservations."
            },
            {
                    RackModuleMessages.Error.CANNOT_RETRIEVE_CELL_IS_DISABLED.getId(),
                    "Exception during retrieval: cell [%s] is deactivated and cannot contain an agent." +
                            " Consider using isActive() before retrieval to check the cell\u2019s state."
            },
            {
                    RackModuleMessages.Error.CANNOT_RETRIEVE_CELL_IS_EMPTY.getId(),
                    "Exception during retrieval: cell [%s] is empty."
            },
            {
                    RackModuleMessages.Error.CANNOT_RETRIEVE_AGENT_NOT_STORED_IN_THE_STORAGE.getId(),
                    "Exception during retrieval: agent [%s] is not found in storage [%s]."
            },
            {
                    RackModuleMessages.Error.CANNOT_RETRIEVE_RANGE_IS_EMPTY.getId(),
                    "Exception during retrieval: the specified cells' range [%s] is empty."
            },
            {
                    RackModuleMessages.Error.CANNOT_RETRIEVE_FLOW_RESTRICTION.getId(),
                    "Exception during retrieval: cannot retrieve [%s] from [%s] in storage [%s]." +
                            " This rack type supports retrieval only from the aisle-adjacent cell."
            },
            {
                    RackModuleMessages.Error.CANNOT_RETRIEVE_FLOW_RESTRICTION_2.getId(),
                    "Exception during retrieval: cannot retrieve an agent from the range [%s] as it has not" +
                            " occupied an aisle-adjacent cell."
            },
            {
                    RackModuleMessages.Error.CANNOT_DEACTIVATE_RESERVED_CELL.getId(),
                    "Cell [%s] cannot be deactivated because it contains an agent or is reserved."
            },
            {
                    RackModuleMessages.Error.INVALID_PARAMETER_VALUE.getId(),
                    "Parameter [%s] has invalid value: [%s]."
            },
            {
                    RackModuleMessages.Error.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.getId(),
                    "Parameter '%s' can not be changed dynamically!"
            },
            {
                    RackModuleMessages.Error.UNSUPPORTED_EXPLICIT_CELL_RESERVATION.getId(),
                    "Exception during reservation: [%s] rack type doesn't support reservation of individual cells." +
                            " Consider reserving a slot with Storage API setReservation() or store()."
            },
            {
                    RackModuleMessages.Error.UNSUPPORTED_EXPLICIT_CELL_CANCEL_RESERVATION.getId(),
                    "Exception during cancelling of reservation: [%s] rack type doesn't support cancelling the reservation of individual cells." +
                            " Consider cancelling the reservation of a slot with Storage API cancelReservation()."
            },
            {
                    RackModuleMessages.Error.UNSUPPORTED_EXPLICIT_CELL_RETRIEVE.getId(),
                    "Exception during retrieval: [%s] rack type doesn't support retrieval from individual cells." +
                            " Consider retrieval from slot with Storage API retrieve()."
            },
            {
                    RackModuleMessages.Error.UNSUPPORTED_EXPLICIT_CELL_UNIVERSAL_OPERATION.getId(),
                    "Exception during operation in [%s]: FIFO/LIFO rack type doesn't work with cells. Use storage API for slots instead."
            },
            {
                    RackModuleMessages.Error.AGENT_IS_NOT_FOUND_IN_STORAGE.getId(),
                    "Exception: agent [%s] is not found in storage [%s]."
            },
            {
                    RackModuleMessages.ApiMessage.CANNOT_CANCEL_IMPLICIT_RESERVATION.getId(),
                    "cell.cancelReservation() only cancels the reservation of a particular cell." +
                            " Consider using storage.cancelReservation(agent) method of Storage instead."
            },
            {
                    RackModuleMessages.ApiMessage.RESERVATION_CANNOT_BE_CANCELED.getId(),
                    "Reservation for agent [%s] cannot be canceled: agent is being stored or already stored."
            },
            {
                    RackModuleMessages.ApiMessage.CANNOT_RESERVE_ALREADY_STORED.getId(),
                    "Reservation for agent [%s] cannot be made: agent is already stored."
            },
            {
                    RackModuleMessages.ApiMessage.RETRIEVE_API_CALLED_WHEN_RETRIEVING.getId(),
                    "Cannot call retrieve() for agent [%s] because this agent is already being retrieved."
            },
            {
                    RackModuleMessages.ApiMessage.STORE_API_CALLED_WHEN_STORING.getId(),
                    "Cannot call store() for agent [%s] because this agent is being stored or already stored."
            },
            {
                    RackModuleMessages.ApiMessage.CELL_IS_NOT_RESERVED.getId(),
                    "Cell [%s] is not reserved."
            },
            {
                    RackModuleMessages.ApiMessage.AGENT_ALREADY_HAS_RESERVATION_IN_RANGE.getId(),
                    "Agent [%s] already has a reservation in this range. " +
                            "To store it, consider using store(agent) function of Storage API without additional designation arguments."
            },
            {
                    RackModuleMessages.ApiMessage.STORE_API_CALLED_WHEN_RETRIEVING.getId(),
                    "Cannot store agent [%s] because this agent is being retrieved."
            },
            {
                    RackModuleMessages.ApiMessage.RETRIEVING_OF_AGENT_IS_DELAYED.getId(),
                    "Retrieving of agent [%s] located in range [%s] is delayed: another material item blocks the " +
                            "movement and waits to be picked up."
            }
    };

    /**
     * ListResourceBundle calls this to build its key lookup. The rows returned here are what
     * getString resolves against when this class is the loaded bundle.
     */
    @Override
    protected Object[][] getContents() {
        // The instance's own array is returned directly, without a copy.
        return messageTable;
    }
}
