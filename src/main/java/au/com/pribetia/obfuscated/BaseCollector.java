package au.com.pribetia.obfuscated;

import java.util.Collection;

/**
 * Collects the named subtypes of a class or of a property.
 */
public abstract class BaseCollector {
    /**
     * Subtypes registered for a class.
     */
    public abstract Collection<NamedType> collectTypes(TypeContext ctxt, MapperConfigBase<?> config,
                                                       Introspector intr);

    /**
     * Subtypes declared for one property, read through intr from its annotations.
     */
    public abstract Collection<NamedType> collectProperties(Annotated property,
                                                            MapperConfigBase<?> config,
                                                            Introspector intr);
}
