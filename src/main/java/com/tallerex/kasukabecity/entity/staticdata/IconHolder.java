/*
 * Holds Icon rows under the "icon" key and answers custom by the enable flag.
 */
package com.tallerex.kasukabecity.entity.staticdata;

public class IconHolder extends AbstractHolder<Icon> {
    public static final IconHolder INSTANCE = new IconHolder();

    private IconHolder() {
        super("icon", Icon.class);
    }

    @Override
    protected boolean custom(Icon obj) {
        // True only when enable_flag is exactly 1.
        return obj.enable_flag == 1;
    }
}
