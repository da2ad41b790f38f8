/*
 * Abstract base comparable to other SortableBase of the same type argument; subclasses supply
 * compareTo.
 */
package au.com.pribetia.obfuscated;

public abstract class SortableBase<T> implements Comparable<SortableBase<T>>{

    public SortableBase() {
    }
}
