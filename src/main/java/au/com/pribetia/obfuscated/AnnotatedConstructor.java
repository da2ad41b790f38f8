/*
 * Wraps a reflected constructor together with its annotation maps, so it can be handled like any
 * other annotated member. The name, raw type and member all come from the wrapped constructor, and
 * the instantiate methods invoke it through reflection. The member-level map and the per-parameter
 * maps go to the superclass, and toString prints the inherited annotations.
 */
package au.com.pribetia.obfuscated;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Represents a constructor of a class, together with its annotations.
 */
public final class AnnotatedConstructor extends AnnotatedMember {
    /**
     * The wrapped constructor; its declaring class serves as both the raw type and the generic
     * type.
     */
    public final Constructor<?> constructor;

    /*
    /**********************************************************************
    /* Life-cycle
    /**********************************************************************
     */

    /**
     * @param parameters Information about individual parameters
     */
    public AnnotatedConstructor(Constructor constructor, AnnotationMap parent, AnnotationMap[] parameters)
    {
        // Both annotation maps are handed to the superclass constructor before the constructor
        // reference is stored.
        super(parent, parameters);
        this.constructor = constructor;
    }

    /*
    /**********************************************************************
    /* Overrides
    /**********************************************************************
     */

    @Override
    public AnnotatedElement getAnnotated() { return constructor; }

    /**
     * Always yields the plain declaring Class, never a parameterized form, because it delegates to
     * getRawType.
     */
    @Override
    public Type getGenericType() { return getRawType(); }

    @Override
    public String getName() { return constructor.getName(); }

    @Override
    public Class<?> getRawType() { return constructor.getDeclaringClass(); }

    @Override
    public JavaType resolveType(TypeResolver tf)  {
        // Resolution binds the constructor's own type parameters, as in a generic constructor such
        // as <T> Foo(T x), not the declaring class's parameters.
        TypeVariable<?>[] vars = constructor.getTypeParameters();
        return resolveWithTypeParameters(tf, vars);
    }

    @Override
    public Member getMember() { return constructor; }

    @Override
    public final Object instantiate()
            throws IllegalAccessException, InstantiationException, InvocationTargetException
    {
        // Invokes with no arguments; reflection throws IllegalArgumentException if the constructor
        // declares parameters, and wraps anything the constructor throws in
        // InvocationTargetException.
        return constructor.newInstance();
    }

    @Override
    public final Object instantiateWithArgs(Object[] args)
            throws IllegalAccessException, InstantiationException, InvocationTargetException
    {
        // The array is spread as the argument list, so its length and element types must match the
        // constructor's parameters.
        return constructor.newInstance(args);
    }

    @Override
    public final Object instantiateWithArg(Object arg)
            throws IllegalAccessException, InstantiationException, InvocationTargetException
    {
        // The single value is passed as one argument, for one-parameter constructors.
        return constructor.newInstance(arg);
    }

    /*
    /**********************************************************************
    /* Details
    /**********************************************************************
     */

    @Override
    public Type getGenericParameterType(int index)
    {
        Type[] types = constructor.getGenericParameterTypes();
        // An index at or past the parameter count gives null instead of throwing; a negative index
        // still throws ArrayIndexOutOfBoundsException.
        if (index >= types.length) {
            return null;
        }
        return types[index];
    }

    public int getParameterCount() {
        return constructor.getParameterTypes().length;
    }


    /*
    /**********************************************************************
    /* Standard methods
    /**********************************************************************
     */

    @Override
    public String toString() { return "[constructor for "+getName()+", annotations: "+annotations+"]"; }
}
