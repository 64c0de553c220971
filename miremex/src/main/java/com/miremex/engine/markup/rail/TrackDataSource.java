package com.miremex.engine.markup.rail;

import com.miremex.engine.Agent;

import java.io.Serializable;
import java.util.List;

/**
 * This interface allows to control track related features.
 */
public interface TrackDataSource extends Serializable {

    /**
     * @return true if the track is empty
     */
    boolean isEmpty();

    /**
     * @return a number of cars currently located in the track
     */
    int getNCars();

    /**
     * @return {@link Agent} of a first car of a train located on the track
     */
    Agent getFirstCar();

    /**
     * @return {@link Agent} of a last car of a train located on the track
     */
    Agent getLastCar();

    /**
     * @param i The index of a car
     * @return {@link Agent} of a car with an index i located on the track
     */
    Agent getCar(int i);

    /**
     * @return list of all cars located on the track
     */
    List<Agent> getCars();

    /**
     * @param withReservation include cars reserved to the track
     * @return length of a free space at the track.
     */
    double getFreeSpace(boolean withReservation);

    /**
     * @return list of all trains located on the track
     */
    List<Agent> getTrains();

    /**
     * Takes no arguments, like SwitchDataSource.onToggle(), so any resulting block state is held
     * by the implementation.
     */
    void onToggleBlock();

    /**
     * @param train A train for which availability needed to be check
     * @return true if the track is empty or if the track is only reserved for the train
     */
    boolean isAvailableFor(Agent train);

    /**
     * Makes the track only available for trains of which agents is given as a list.
     *
     * @param trains A train or a sequence of trains for which only the track is to be reserved.
     */
    void reserveFor(Agent... trains);

    /**
     * Adds trains to the list of reservations that was set by {@link #reserveFor(Agent...)} method.
     * Have no effect if reservation has not yet been set.
     *
     * @param trains A train or a sequence of trains to be added onto the list of reservations
     */
    void addToReservations(Agent... trains);

    /**
     * @return list of trains for which the track is reserved. Null if no reservation has been set.
     * @see #reserveFor
     */
    List<Agent> getReservations();

    /**
     * Removes trains from the list of reservations that was set by {@link #reserveFor(Agent...)} method.
     * Have no effect if reservation has not yet been set.
     *
     * @param trains train or a sequence of trains to be removed from the list of reservations.
     */
    void removeFromReservations(Agent... trains);

    /**
     * Removes the reservation. All trains will now be able to get right at the track.
     */
    void cancelReservation();
}
