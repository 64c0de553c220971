package com.miremex.engine;

/**
 * Extended API interface for discrete space environment.
 *
 * To avoid confusions, please use this properties introducing new methods and try preserving the structure of this interface.
 *
 */
public interface ExtEnvironmentDiscrete extends ExtEnvironmentInteractive, ExtEnvironmentWithLayout, ExtWithSpaceType {

    /**
     * rows and columns set the grid that the row and column arguments of the methods below refer
     * to.
     */
    void setupSpace( double width, double height, int rows, int columns, NeighborhoodType neighborhoodType );

    double      spaceWidth();
    double      spaceHeight();
    double      spaceCellWidth();
    double      spaceCellHeight();
    int         spaceRows();
    int         spaceColumns();
    NeighborhoodType getNeighborhoodType();

    CellPosition randomEmptyCell();

    /**
     * Pairs with isCellInsideSpace, which can check a row and column before they are used here.
     */
    Agent getAgentAtCell( int row, int column );

    /**
     * Members ending in _xjal are marked internal API and are not meant for model code.
     */
    @MireMexInternalAPI
    void swapAgents_xjal( int row, int column, int row2, int column2 );

    boolean isCellInsideSpace( int row, int column );

    @MireMexInternalAPI
    double cToX_xjal( int col );

    @MireMexInternalAPI
    double rToY_xjal( int row );

    @MireMexInternalAPI
    void putAgent_xjal( Agent agent, int row, int column );
}
