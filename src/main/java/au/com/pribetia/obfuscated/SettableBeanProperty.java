package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.databind.DeserializationContext;

/**
 * A bean property that is read from the input and set on the bean.
 */
public abstract class SettableBeanProperty {
    /**
     * The property's name in the input.
     */
    public final String name;

    public SettableBeanProperty(String name) {
        this.name = name;
    }

    /**
     * Reads the value at p and sets it on bean.
     */
    public abstract void deserializeAndSet(JsonParser p, DeserializationContext ctxt, Object bean);
}
