/*
 * Ties a handler to the one value class it handles. Each nested subclass passes a fixed class to
 * the constructor, and handledType keeps it. The subclasses add no behaviour of their own and
 * differ only in that class: String, the boxed primitive types, java.util.Date and Object.
 */
package au.com.pribetia.obfuscated;

import java.util.Date;

/**
 * Handler of one standard value type, named by handledType.
 */
public abstract class StdHandler implements TypeHandler {
    /**
     * Set once in the constructor and never changed, so a handler's class is fixed for its
     * lifetime.
     */
    public final Class<?> handledType;

    public StdHandler(Class<?> handledType) {
        this.handledType = handledType;
    }

    public static final class StringHandler extends StdHandler {
        public StringHandler() {
            super(String.class);
        }
    }

    /**
     * The boxed class is stored, e.g. Boolean.class, which is a different Class object from the
     * primitive boolean.class, so comparing the two with == gives false.
     */
    public static final class BooleanHandler extends StdHandler {
        public BooleanHandler() {
            super(Boolean.class);
        }
    }

    public static final class IntegerHandler extends StdHandler {
        public IntegerHandler() {
            super(Integer.class);
        }
    }

    public static final class LongHandler extends StdHandler {
        public LongHandler() {
            super(Long.class);
        }
    }

    public static final class FloatHandler extends StdHandler {
        public FloatHandler() {
            super(Float.class);
        }
    }

    public static final class DoubleHandler extends StdHandler {
        public DoubleHandler() {
            super(Double.class);
        }
    }

    public static final class ShortHandler extends StdHandler {
        public ShortHandler() {
            super(Short.class);
        }
    }

    public static final class ByteHandler extends StdHandler {
        public ByteHandler() {
            super(Byte.class);
        }
    }

    public static final class CharacterHandler extends StdHandler {
        public CharacterHandler() {
            super(Character.class);
        }
    }

    /**
     * Names java.util.Date, imported above; subclasses of Date are different Class objects and do
     * not equal this one.
     */
    public static final class DateHandler extends StdHandler {
        public DateHandler() {
            super(Date.class);
        }
    }

    /**
     * Object.class is the widest class here, but stored like the others, as one exact class.
     */
    public static final class ObjectHandler extends StdHandler {
        public ObjectHandler() {
            super(Object.class);
        }
    }
}
