package com.miremex.engine.presentation;

/** 
 * <p> Alignment of text in shapes containing text.</p>
 * 
 *
 */ 
public enum TextAlignment {
   
    /**
     * performs left alignment
     */
    ALIGNMENT_LEFT,

    /**
     * performs center alignment
     */
    ALIGNMENT_CENTER,

    /**
     * performs right alignment
     */
    ALIGNMENT_RIGHT
}
