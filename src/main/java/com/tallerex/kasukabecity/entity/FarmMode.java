/*
 * Three constants, compared by identity, so == and switch work on them.
 */
package com.tallerex.kasukabecity.entity;

/**
 * What a tap on the farm does.
 */
public enum FarmMode {
    NORAML, NEW_DECO, MOVE_DECO
}
