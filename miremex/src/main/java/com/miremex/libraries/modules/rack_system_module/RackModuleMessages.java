/*
 * Defines message keys for runtime errors and API notices. Each key resolves through
 * RackModuleResourceBundle to localized text, optionally formatted with arguments. Ids are decimal
 * strings taken from one shared counter as the enum constants are initialized.
 */
package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.MireMexInternalAPI;

/**
 * Provides messages that can be displayed in runtime.
 */
@MireMexInternalAPI
public final class RackModuleMessages {
  
  /**
   * Shared by both enums, so the ids depend on which enum initializes first. If Error goes first,
   * its 32 constants get 0 to 31 and the 9 ApiMessage constants get 32 to 40.
   */
  private static int nextId = 0;

  /**
   * Post-increment returns the current value and then advances, so the first id is "0".
   */
  static String nextId() { return String.valueOf(nextId++); }
  
  @MireMexInternalAPI
  public interface Message {
    String getId();
    /**
     * Both lookups use only the numeric id, so reordering or inserting constants changes which
     * bundle entry a message resolves to.
     */
    default String getMessage() { return RackModuleResourceBundle.getLocalizedString(getId()); }
    default String getMessage(Object... args) { return RackModuleResourceBundle.formatLocalizedString(getId(), args); }
  }
  
  /**
   * Declaration order sets the ids: a constant added anywhere but the end shifts every later id,
   * and also the ApiMessage ids when Error initializes first.
   */
  public enum Error implements Message {
    INVALID_RANGE_ADDRESS(nextId()),
    INVALID_CELL_ADDRESS(nextId()),
    INVALID_DEACTIVATION(nextId()),
    RANGE_HAS_NO_RESERVABLE_CELLS(nextId()),
    RESERVATION_FOR_AGENT_NOT_FOUND_INSIDE(nextId()),
    NO_AVAILABLE_CELLS(nextId()),
    NO_AVAILABLE_SLOTS(nextId()),
    THERE_ARE_NO_AVAILABLE_CELLS_IN_RANGE(nextId()),
    CELL_ALREADY_RESERVED(nextId()),
    AGENT_IS_NOT_FOUND_IN_STORAGE(nextId()),
    CANNOT_BE_STORED_NO_AVAILABLE(nextId()),
    CANNOT_STORE_CELL_ALREADY_OCCUPIED_BY_AGENT(nextId()),
    CANNOT_STORE_CELL_ALREADY_RESERVED_BY_AGENT(nextId()),
    CANNOT_STORE_AGENT_CELL_DEACTIVATED(nextId()),
    CANNOT_BE_STORED_HAS_ALREADY_RESERVED(nextId()),
    CANNOT_STORE_AGENT_ALREADY_RESERVED_ANOTHER(nextId()),
    CANNOT_STORE_OR_RESERVE_BECAUSE_HAS_ALREADY_RESERVED_ANOTHER(nextId()),
    AGENT_CANNOT_RESERVE_DEACTIVATED_CELL(nextId()),
    CANNOT_STORE_WITHOUT_VIOLATION_OF_ANOTHER_RESERVATIONS(nextId()),
    CANNOT_RETRIEVE_CELL_IS_EMPTY(nextId()),
    CANNOT_RETRIEVE_AGENT_NOT_STORED_IN_THE_STORAGE(nextId()),
    CANNOT_RETRIEVE_RANGE_IS_EMPTY(nextId()),
    CANNOT_RETRIEVE_CELL_IS_DISABLED(nextId()),
    CANNOT_RETRIEVE_FLOW_RESTRICTION(nextId()),
    CANNOT_RETRIEVE_FLOW_RESTRICTION_2(nextId()),
    CANNOT_DEACTIVATE_RESERVED_CELL(nextId()),
    INVALID_PARAMETER_VALUE(nextId()),
    PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY(nextId()),
    UNSUPPORTED_EXPLICIT_CELL_RESERVATION(nextId()),
    UNSUPPORTED_EXPLICIT_CELL_CANCEL_RESERVATION(nextId()),
    UNSUPPORTED_EXPLICIT_CELL_RETRIEVE(nextId()),
    UNSUPPORTED_EXPLICIT_CELL_UNIVERSAL_OPERATION(nextId());
    
    private final String messageId;
    
    Error(String messageId) {
      this.messageId = messageId;
    }
    
    @Override
    public String getId() {
      return messageId;
    }
  }

  /**
   * Package-private, unlike Error, so only code in this package can use these notices.
   */
  enum ApiMessage implements Message {
    STORE_API_CALLED_WHEN_STORING(nextId()),
    STORE_API_CALLED_WHEN_RETRIEVING(nextId()),
    RETRIEVE_API_CALLED_WHEN_RETRIEVING(nextId()),
    CANNOT_CANCEL_IMPLICIT_RESERVATION(nextId()),
    RESERVATION_CANNOT_BE_CANCELED(nextId()),
    CANNOT_RESERVE_ALREADY_STORED(nextId()),
    CELL_IS_NOT_RESERVED(nextId()),
    RETRIEVING_OF_AGENT_IS_DELAYED(nextId()),
    AGENT_ALREADY_HAS_RESERVATION_IN_RANGE(nextId());

    private final String messageId;

    ApiMessage(String messageId) {
      this.messageId = messageId;
    }

    @Override
    public String getId() {
      return messageId;
    }
  }
}
