package au.com.pribetia.obfuscated;

import java.lang.annotation.Annotation;

/**
 * The annotations of a class, member or parameter, by annotation type.
 */
public interface AnnotationMap {
    <A extends Annotation> A get(Class<A> cls);
}
