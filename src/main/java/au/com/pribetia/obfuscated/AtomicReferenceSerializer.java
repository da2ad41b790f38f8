/*
 * Serializes an AtomicReference by writing its current content: null goes through the session's
 * null serializer, otherwise the session looks up a serializer by the content's runtime class.
 */
package au.com.pribetia.obfuscated;

import java.util.concurrent.atomic.AtomicReference;

public final class AtomicReferenceSerializer
        extends BaseSerializer
{
    public AtomicReferenceSerializer()
    {
        super(AtomicReference.class, false);
    }

    @Override
    public void serialize(Object value, JsonGenerator g, Session provider)
    {
        Object ref = ((AtomicReference<?>) value).get();

        if (null == ref)
        {
            ((DefaultSession) provider).nullSerializer.serialize(null, g, provider);
        }
        else
        {
            provider.findSerializer(ref.getClass(), true, null).serialize(ref, g, provider);
        }
    }
}
