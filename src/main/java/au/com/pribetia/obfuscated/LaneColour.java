/*
 * Lane colours; AppSettings maps a stored colour name to one of these by its exact constant name.
 */
package au.com.pribetia.obfuscated;

public enum LaneColour {
    Red,
    Yellow,
    Blue,
    TouchPad
}
