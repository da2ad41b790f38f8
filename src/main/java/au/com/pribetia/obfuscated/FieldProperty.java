/*
 * Wraps a reflected Field together with an AnnotationMap. The name, types, member and declaring
 * class come from the field, and annotation lookups go to the inherited annotations.
 */
package au.com.pribetia.obfuscated;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Type;

/**
 * Annotated member that wraps a Java field.
 */
public final class FieldProperty
    extends Annotated {
    public final Field field;

    public FieldProperty(Field field, AnnotationMap classDef)
    {
        super(classDef);
        this.field = field;
    }

    /*
    /**********************************************************
    /* Annotated impl
    /**********************************************************
     */

    @Override
    public <T extends Annotation> T getAnnotation(Class<T> acls) { return annotations.get(acls); }

    /*
    /**********************************************************
    /* AnnotatedMember implementation
    /**********************************************************
     */

    @Override
    public Type getGenericType() {
        return field.getGenericType();
    }

    @Override public String getName() {
        return field.getName();
    }

    @Override
    public Class<?> getRawType() {
        // Erased class of the field: for a List<String> field this is List, while getGenericType
        // returns List<String>.
        return field.getType();
    }

    @Override
    public Member getMember() {
        return field;
    }

    public Class<?> getDeclaringClass() {
        return field.getDeclaringClass();
    }

    public String getFullName() {
        // Joins the declaring class name and the field name with '#'; a field count in a.b.Foo
        // gives a.b.Foo#count.
        return getDeclaringClass().getName() + "#" + getName();
    }

    /*
    /**********************************************************
    /* Overridden methods
    /**********************************************************
     */

    @Override
    public String toString()
    {
        // Gives, for example, [field count, annotations: ...], using the annotation map's own
        // string form.
        return LogMessageBuilder.newBuilder("[field ").append(getName()).append(", annotations: ").append(annotations).append("]").toString();
    }
}
