/*
 * Writes one fixed int as a JSON number or as text, with equality and hashing based on that int
 * alone.
 */
package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.core.io.NumberOutput;

public final class CachedIntSerializer
        extends TypedAbstractBase
{
    /**
     * Entry i holds value i - 1, so the 12 entries cover -1 through 10; e.g. index 0 is -1 and
     * index 11 is 10.
     */
    public final static CachedIntSerializer[] CACHED_VALUES = new CachedIntSerializer[12];
    static
    {
        for (int i = 0; i < CACHED_VALUES.length; ++i)
        {
            CACHED_VALUES[i] = new CachedIntSerializer(i - 1);
        }
    }

    public final int value;

    public CachedIntSerializer(int raw)
    {
        this.value = raw;
    }

    @Override
    public final void serialize(final JsonGenerator out, final Session sp)
    {
        out.writeNumber(this.value);
    }

    @Override
    public String asText()
    {
        return NumberOutput.toString(value);
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == this) return true;
        if (o == null) return false;
        // An exact class match means subclasses never compare equal; hashCode returns the value,
        // so equal instances hash alike.
        if (o.getClass() != CachedIntSerializer.class)
        {
            return false;
        }
        CachedIntSerializer other = (CachedIntSerializer) o;
        return other.value == this.value;
    }

    @Override
    public int hashCode()
    {
        return value;
    }
}
