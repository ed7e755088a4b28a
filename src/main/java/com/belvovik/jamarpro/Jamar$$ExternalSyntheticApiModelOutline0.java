/*
 * Declares an empty final class with no members and no behaviour.
 */
package com.belvovik.jamarpro;

public final class Jamar$$ExternalSyntheticApiModelOutline0 {}
