/*
 * Describes a font variant by size, font type, font color, border color and border type, for use
 * as a key in hash-based lookups. The defaults are size 32, DEFAULT type, white and no border. The
 * fields are public and mutable, so a key must not be changed while it is stored in a map.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.Color;

class FontTypeMappingKey {
    public int size = 32;
    public LabelObject.FontType type = LabelObject.FontType.DEFAULT;
    public Color fontColor = Color.WHITE;
    public Color borderColor = null;
    public LabelObject.BorderType borderType = LabelObject.BorderType.NONE;

    @Override
    public int hashCode() {
        // Only fontColor feeds the hash, so keys of the same color but different sizes or types
        // share a bucket and are told apart by equals. fontColor must be non-null when the key is
        // hashed.
        return fontColor.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        FontTypeMappingKey key = (FontTypeMappingKey) obj;

        if (this.size != key.size) {
            return false;
        }
        if (this.borderType != key.borderType) {
            return false;
        }
        if (this.type != key.type) {
            return false;
        }
        // Colors are compared by value with Color.equals. When this key's color is null, that
        // check is skipped.
        if (fontColor != null && !this.fontColor.equals(key.fontColor)) {
            return false;
        }

        if (borderColor != null && !this.borderColor.equals(key.borderColor)) {
            return false;
        }
        return true;
    }
}
