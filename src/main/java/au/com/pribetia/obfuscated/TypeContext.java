package au.com.pribetia.obfuscated;

/**
 * Annotated view of a class, as the subtype collector walks it.
 */
public abstract class TypeContext extends Annotated {
    /**
     * The class this view describes. Its annotations are held by the Annotated part.
     */
    public final Class<?> rawClass;

    public TypeContext(Class<?> rawClass, AnnotationMap annotations) {
        super(annotations);
        this.rawClass = rawClass;
    }

    /**
     * Builds the view of cls with its annotations. The copy holds no annotation collection, so it
     * is not provided.
     */
    public static TypeContext construct(Class<?> cls, Introspector intr, MapperConfigBase<?> config) {
        throw new UnsupportedOperationException("construct");
    }
}
