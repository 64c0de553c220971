package com.miremex.libraries.material_handling;

/**
 * This interface is used for more control over access to fields used for transporter movement.
 */
public interface ITransporterMovementData extends MovementData {
    /**
     * Hook for movement data to react when the transporter's state changes.
     */
    void onTransporterStateChanged();
    
}
