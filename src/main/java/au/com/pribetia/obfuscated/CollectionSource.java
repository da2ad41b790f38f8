/*
 * Single-method interface through which an implementer exposes its elements as a Collection.
 */
package au.com.pribetia.obfuscated;

import java.util.Collection;

public interface CollectionSource<T> {

    public abstract Collection<T> values();
}
