/*
 * Records a reservation of a bay, a slot or a single cell in a rack storage. The location is kept
 * in one CellPointer, and the type decides how much of it counts. Getters return clones at the
 * reserved level, or null when asked for a finer level. The isCompatible overloads test whether a
 * given location falls within the reservation.
 */
package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.markup.Storage;

import java.io.Serializable;

public class RackReservation implements Serializable {
    private static final long serialVersionUID = 1L; 

    public enum Type {
        BAY, SLOT, CELL
    }

    private Type type;
    /**
     * Holds the copied location, whose type decides which part the getters and comparisons read.
     */
    private CellPointer cell = new CellPointer();

    public RackReservation( BayPointer rp ) {
        type = Type.BAY;
        cell.set( rp );
    }

    public RackReservation( SlotPointer rp ) {
        type = Type.SLOT;
        cell.set( rp );
    }

    public RackReservation( CellPointer cp ) {
        type = Type.CELL;
        cell.set( cp );
    }

    public int getReservedUnit() {
        return cell.getUnit();
    }

    public BayPointer getReservedBay() {
        // Returns a clone, so callers cannot alter the stored address.
        return cell.slot().bay().clone();
    }

    public SlotPointer getReservedSlot() {
        // A bay reservation names no slot, so it returns null.
        if( type == Type.BAY ) {
            return null;
        }
        return cell.slot().clone();
    }

    public CellPointer getReservedCell() {
        if( type == Type.BAY || type == Type.SLOT ) {
            return null;
        }
        return cell.clone();
    }

    public Type getType() {
        return type;
    }

    public Storage getStorage() {
        return cell.getStorage();
    }

    int getUnit() {
        return cell.getUnit();
    }

    public boolean isExplicit() { return type == Type.CELL; }

    @Override
    public String toString() {
        return "Reservation "+toAddressString();
    }

    public String toAddressString() {
        switch( type ) {
            case BAY:
                return cell.slot().bay().toString();
            case SLOT:
                return cell.slot().toString();
            case CELL:
                return cell.toString();
            default:
                return "Empty reservation";
        }
    }

    /**
     * A bay reservation accepts any cell in that bay, and a slot reservation accepts any cell in
     * that slot. A cell reservation accepts only an equal cell.
     */
    public boolean isCompatible(CellPointer sp ) {
        switch( type ) {
            case BAY:
                return getReservedBay().equals( sp.slot().bay() );
            case SLOT:
                return getReservedSlot().equals( sp.slot() );
            case CELL:
                return getReservedCell().equals( sp );
            default:
                return false;
        }
    }

    public boolean isCompatible( SlotPointer sp ) {
        switch( type ) {
            case BAY:
                return getReservedBay().equals( sp.bay() );
            case SLOT:
                return getReservedSlot().equals( sp );
            case CELL:
                return getReservedCell().slot().equals( sp );
            default:
                return false;
        }
    }

    /**
     * Compatible when the reserved location lies in the given bay, whatever the reservation type.
     */
    public boolean isCompatible( BayPointer rp ) {
        switch( type ) {
            case BAY:
                return getReservedBay().equals( rp );
            case SLOT:
                return getReservedSlot().bay().equals( rp );
            case CELL:
                return getReservedCell().slot().bay().equals( rp );
            default:
                return false;
        }
    }

    public boolean isCompatible( Storage storage, int unit ) {
        // Compares the storage by reference and the unit number only, ignoring the reservation
        // type.
        if( storage == getStorage() && unit == getUnit() ) {
            return true;
        }
        return false;
    }

}
