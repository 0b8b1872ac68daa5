/*
 * Holds Paint records loaded under the "paint" key, via INSTANCE.
 */
package com.tallerex.kasukabecity.entity.staticdata;

/** ペイント系が入っているホルダー */
public class PaintHolder extends AbstractHolder<Paint> {

    public static final PaintHolder INSTANCE = new PaintHolder();

    public PaintHolder() {
        super("paint", Paint.class);
    }
}
