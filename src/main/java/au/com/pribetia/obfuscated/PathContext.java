package au.com.pribetia.obfuscated;

/**
 * Base of a location path segment: type 0 is the root, 1 an array, 2 an object; index is the
 * current array element.
 */
public abstract class PathContext {
    public int type;
    /**
     * Only meaningful for type 1, an array segment.
     */
    public int index;
}
