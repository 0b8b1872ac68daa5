/*
 * Enum of two constants; ordinal() follows declaration order, so reordering changes any stored
 * ordinal.
 */
package com.tallerex.kasukabecity.constant;

/**
 * Languages of the game text.
 */
public enum Lang {
    JA, EN
}
