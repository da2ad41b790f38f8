package au.com.pribetia.obfuscated;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Holds the JSON mapper that turns messages into frames and back.
 */
public final class ClassInfo {
    public final int flags;
    public final ObjectMapper mapper = new ObjectMapper();

    public ClassInfo(int flags) {
        this.flags = flags;
    }
}
