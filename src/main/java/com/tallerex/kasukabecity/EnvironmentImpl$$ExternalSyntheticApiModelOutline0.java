/*
 * Declares an empty final class with no fields or methods.
 */
package com.tallerex.kasukabecity;

public final class EnvironmentImpl$$ExternalSyntheticApiModelOutline0 {
}
