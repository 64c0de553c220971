/*
 * Mutable holder for one batch of SVG frames, the rate to play them at and a queue count.
 * SVGFrameCollector sets the count to the number of frames, or 0 when it had to make an empty
 * frame; the no-argument constructor gives an empty batch at 1 fps.
 */
package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public class AnimationPacket {
    public SVGFrame[] frames;
    public double fps;
    public long serverQueue;

    public AnimationPacket() {
        this(new SVGFrame[0], 1, 0);
    }

    public AnimationPacket(SVGFrame[] frames_xjal, double fps_xjal, long serverQueue_xjal) {
        frames = frames_xjal;
        fps = fps_xjal;
        serverQueue = serverQueue_xjal;
    }
}
