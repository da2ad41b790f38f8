/*
 * Declares one method that turns any object into a string.
 */
package au.com.pribetia.obfuscated;

public interface Formatter
{
    String format(Object object);
}
