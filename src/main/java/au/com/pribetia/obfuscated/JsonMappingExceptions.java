package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.databind.JsonMappingException;

/**
 * Wraps a failure with the path of the element or property it happened at.
 */
public final class JsonMappingExceptions {
    public static JsonMappingException wrapWithPath(Throwable src, Object refFrom, int index) {
        return JsonMappingException.wrapWithPath(src, refFrom, index);
    }

    public static Throwable e(Throwable src, Object refFrom, String refFieldName) {
        return JsonMappingException.wrapWithPath(src, refFrom, refFieldName);
    }
}
