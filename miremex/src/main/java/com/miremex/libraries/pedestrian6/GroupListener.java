/*
 * Listener interface with one callback method that receives a Group.
 */
package com.miremex.libraries.pedestrian6;

public interface GroupListener {
    void groupDisassembled(Group group);
}
