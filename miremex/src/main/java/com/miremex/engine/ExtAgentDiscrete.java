/*
 * Declares cell-based behavior for an agent extension on top of the interactive, animation and
 * space-type contracts. It covers jumping to a cell by row and column, stepping or swapping by
 * CellDirection, swapping with another agent, random empty cells, and finding agents in a cell or
 * next to this one.
 */
package com.miremex.engine;

public interface ExtAgentDiscrete extends ExtAgentInteractive, ExtAnimationParams, ExtWithSpaceType {
    int getR();
    
    int getC();
    
    void setCell(int r, int c);
    
    void jumpToCell(int cellRow, int cellCol);
    
    void moveToNextCell(CellDirection direction);
    
    boolean isNextCellInsideSpace(CellDirection direction);
    
    void swapWithCell(int cellRow, int cellCol);
    
    void swapWithNextCell(CellDirection direction);
    
    void swapWithAgent(Agent agent);
    
    CellPosition randomEmptyCell();
    
    boolean jumpToRandomEmptyCell();
    
    Agent getAgentAtCell(int total_r, int total_c);
    
    Agent getAgentNextToMe(CellDirection cellDirection);
    
    Agent[] getNeighbors();
    
    @MireMexInternalAPI
    void setRC_xjal(int r, int c);
}
