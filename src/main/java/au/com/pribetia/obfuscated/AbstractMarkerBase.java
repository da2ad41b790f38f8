/*
 * Empty abstract base class with only a public no-argument constructor.
 */
package au.com.pribetia.obfuscated;

public abstract class AbstractMarkerBase{
    public AbstractMarkerBase() {
    }
}
