/*
 * Holds PaintFrame records loaded under the "paint_frame" key, reachable through INSTANCE.
 */
package com.tallerex.kasukabecity.entity.staticdata;

/** ペイントフレーム系が入っているホルダー */
public class PaintFrameHolder extends AbstractHolder<PaintFrame> {

    public static final PaintFrameHolder INSTANCE = new PaintFrameHolder();

    public PaintFrameHolder() {
        super("paint_frame", PaintFrame.class);
    }
}
