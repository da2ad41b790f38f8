package au.com.pribetia.obfuscated;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * A member that can be resolved and invoked.
 */
public abstract class AnnotatedMember extends Annotated {
    public AnnotatedMember(AnnotationMap annotations, AnnotationMap[] paramAnnotations) {
        super(annotations);
    }

    /**
     * The reflective element the annotations were read from.
     */
    public abstract AnnotatedElement getAnnotated();

    @Override
    public <T extends Annotation> T getAnnotation(Class<T> acls) {
        return annotations.get(acls);
    }

    public abstract JavaType resolveType(TypeResolver bindings);

    public abstract Type getGenericParameterType(int index);

    /**
     * Resolves the generic type with the given type parameters bound. The copy holds no type
     * resolution, so it is not provided.
     */
    public JavaType resolveWithTypeParameters(TypeResolver bindings, TypeVariable<?>[] typeParams) {
        throw new UnsupportedOperationException("resolveWithTypeParameters");
    }

    /**
     * The three instantiate forms differ only in their arguments: none, an array, or a single one.
     * Reflective failures go to the caller unchanged.
     */
    public abstract Object instantiate()
            throws IllegalAccessException, InstantiationException, InvocationTargetException;

    public abstract Object instantiateWithArgs(Object[] args)
            throws IllegalAccessException, InstantiationException, InvocationTargetException;

    public abstract Object instantiateWithArg(Object arg)
            throws IllegalAccessException, InstantiationException, InvocationTargetException;
}
