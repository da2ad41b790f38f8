/*
 * Abstract SerializerBase subtype that declares no members of its own.
 */
package au.com.pribetia.obfuscated;

public abstract class TypedAbstractBase extends SerializerBase
{
}
