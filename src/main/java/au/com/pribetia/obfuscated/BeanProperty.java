/*
 * Describes a property through its annotated member and its resolved type. BeanPropertyImpl is a
 * simple implementation with final fields that also keeps the property name and a NameTransformer.
 * The type is changed through withType, which builds a new instance.
 */
package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.databind.util.NameTransformer;

/**
 * Describes a property by its member and its type.
 */
public interface BeanProperty {
    /*
    /**********************************************************************
    /* Simple accessors
    /**********************************************************************
     */

    public Annotated getMember();

    public JavaType getType();

    /*
    /**********************************************************************
    /* Helper classes
    /**********************************************************************
     */

    class BeanPropertyImpl implements BeanProperty {
        /**
         * The name and wrapper are not exposed through the interface; withType carries them over
         * unchanged.
         */
        public final String name;
        public final JavaType type;
        public final Annotated member;
        public final NameTransformer wrapper;

        public BeanPropertyImpl(String name,
                                JavaType type,
                                NameTransformer wrapper,
                                Annotated member) {
            this.name = name;
            this.type = type;
            this.member = member;
            this.wrapper = wrapper;
        }

        /**
         * Copies name, wrapper and member into a new instance with the given type, leaving this
         * one untouched.
         */
        public BeanPropertyImpl withType(JavaType type) {
            return new BeanPropertyImpl(name, type, wrapper, member);
        }

        @Override
        public Annotated getMember() {
            return member;
        }

        @Override
        public JavaType getType() {
            return type;
        }
    }
}
