/*
 * Stand-in for the game's text formatting codes: the colours that the mod names.
 */
package net.minecraft;

public enum class_124 {
    /** Gray. */
    field_1080,
    /** Green. */
    field_1060,
    /** Red. */
    field_1061
}
