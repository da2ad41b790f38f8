/*
 * Base for reflective elements with annotations: the annotation map is fixed at construction and
 * shared with subclasses, which supply the name, raw and generic type, annotation lookup and
 * underlying Member.
 */
package au.com.pribetia.obfuscated;

import java.lang.annotation.Annotation;
import java.lang.reflect.Member;
import java.lang.reflect.Type;

/**
 * A class, field or constructor together with its annotations.
 */
public abstract class Annotated {
    public final AnnotationMap annotations;

    public Annotated(AnnotationMap annotations) {
        this.annotations = annotations;
    }

    public abstract <T extends Annotation> T getAnnotation(Class<T> acls);

    public abstract Type getGenericType();

    public abstract String getName();

    public abstract Class<?> getRawType();

    public abstract Member getMember();
}
