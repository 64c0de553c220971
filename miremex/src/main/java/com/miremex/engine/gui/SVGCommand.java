/*
 * Mutable holder for one SVG drawing instruction: a command string, the id of the target shape, an
 * array of attributes, an array of values, and a flag that limits it to 3D. toString and toLog
 * produce the same text, the second through a StringBuilder; SVGFrame.toLog calls toLog on each of
 * its commands.
 */
package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;

import java.util.Arrays;

@MireMexInternalAPI
public class SVGCommand {
    private String cmd;
    //identifier of shape to apply this svg command to
    private String id;
    /**
     * att and val are printed as two separate lists; Arrays.toString prints "null" for a null
     * array.
     */
    private String[] att;
    private String[] val;
    /**
     * Stays false unless the five-argument constructor sets it.
     */
    private boolean only3D = false;

    public String getCmd() {
        return cmd;
    }

    public String getId() {
        return id;
    }

    public String[] getAtt() {
        return att;
    }

    public String[] getVal() {
        return val;
    }

    public boolean isOnly3D() {
        return only3D;
    }

    @MireMexInternalAPI
    public SVGCommand() {
    }

    @MireMexInternalAPI
    public SVGCommand(String cmd_xjal, String id_xjal, String[] att_xjal, String[] val_xjal, boolean only3D_xjal) {
        cmd = cmd_xjal;
        id = id_xjal;
        att = att_xjal;
        val = val_xjal;
        only3D = only3D_xjal;
    }

    @Override
    public String toString() {
        return "SVGCommand [" + cmd + ", " + id + ", " + "att=" + Arrays.toString(att) + ", " + "val=" +
                Arrays.toString(val) + ", " + only3D + "]";
    }

    public String toLog() {
        StringBuilder sb = new StringBuilder();
        sb.append("SVGCommand [");
        sb.append(cmd);
        sb.append(", ");
        sb.append(id);
        sb.append(", ");
        sb.append("att=");
        sb.append(Arrays.toString(att));
        sb.append(", ");
        sb.append("val=");
        sb.append(Arrays.toString(val));
        sb.append(", ");
        sb.append(only3D);
        sb.append("]");
        return sb.toString();
    }
}
