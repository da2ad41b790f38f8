package au.com.pribetia.obfuscated;

import java.util.Arrays;

/**
 * Set of basic constants used for efficient JSON string scanning;
 * declares character types and escape definitions.
 */
public final class JsonEscapeTables
{
    public final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    public final static byte[] HEX_BYTES;
    static {
        // Same digits as ASCII bytes, indexed by digit value.
        int len = HEX_DIGITS.length;
        HEX_BYTES = new byte[len];
        for (int i = 0; i < len; ++i) {
            HEX_BYTES[i] = (byte) HEX_DIGITS[i];
        }
    }

    /**
     * Lookup table used for determining which input characters
     * need special handling when contained in text segment.
     */
    public final static int[] ESCAPE_ASCII;
    static {
        // 256 entries so any byte value can index the table: 0 is plain, -1 is a control char, 1
        // is a quote or backslash.
        int[] table = new int[256];
        // Control chars are not allowed unquoted
        for (int i = 0; i < 32; ++i) {
            table[i] = -1;
        }
        // And then string end and quote markers are special too
        table['"'] = 1;
        table['\\'] = 1;
        ESCAPE_ASCII = table;
    }

    /**
     * Additionally we can combine UTF-8 decoding info into similar
     * data table.
     */
    public final static int[] UTF8_LENGTHS;
    static {
        // Starts from ESCAPE_ASCII so entries 0 to 127 keep their escape codes, while 128 to 255
        // get UTF-8 lead-byte lengths. For example, 0xC3 gives 2, 0xE2 gives 3, 0xF0 gives 4, and
        // continuation bytes such as 0x80 give -1.
        final int[] table = new int[ESCAPE_ASCII.length];
        System.arraycopy(ESCAPE_ASCII, 0, table, 0, ESCAPE_ASCII.length);
        for (int c = 128; c < 256; ++c) {
            int code;

            // We'll add number of bytes needed for decoding
            if ((c & 0xE0) == 0xC0) { // 2 bytes (0x0080 - 0x07FF)
                code = 2;
            } else if ((c & 0xF0) == 0xE0) { // 3 bytes (0x0800 - 0xFFFF)
                code = 3;
            } else if ((c & 0xF8) == 0xF0) {
                // 4 bytes; double-char with surrogates and all...
                code = 4;
            } else {
                // And -1 seems like a good "universal" error marker...
                code = -1;
            }
            table[c] = code;
        }
        UTF8_LENGTHS = table;
    }


    /**
     * Characters accepted in names: Java identifier parts from 33 up,
     * plus '@', '#', '*', '-' and '+'; all others are -1.
     */
    public static final int[] NAME_CHARS;
    static {
        int[] table = new int[256];
        Arrays.fill(table, -1);
        // Starting at 33 keeps space and chars 0 to 31 rejected, including controls that
        // isJavaIdentifierPart accepts.
        for (int c = 33; c < 256; ++c) {
            if (Character.isJavaIdentifierPart((char) c)) {
                table[c] = 0;
            }
        }
        table['@'] = 0;
        table['#'] = 0;
        table['*'] = 0;
        table['-'] = 0;
        table['+'] = 0;
        NAME_CHARS = table;
    }

    /**
     * Copy of {@link #NAME_CHARS}; the fill over the empty range 128..128
     * leaves it unchanged.
     */
    public static final int[] NAME_CHARS_STRICT;
    static {
        int[] table = new int[256];
        System.arraycopy(NAME_CHARS, 0, table, 0, NAME_CHARS.length);
        Arrays.fill(table, 128, 128, 0);
        NAME_CHARS_STRICT = table;
    }

    /**
     * Entries 0 to 31 are -1, 32 to 127 are 0, and 128 to 255 are copied from UTF8_LENGTHS.
     */
    public static final int[] ESCAPE_CONTROL = new int[256];
    static {
        System.arraycopy(UTF8_LENGTHS, 128, ESCAPE_CONTROL, 128, 128);
        Arrays.fill(ESCAPE_CONTROL, 0, 32, -1);

        // These overrides must come after the fill, or it would reset 9, 10 and 13 to -1. Entries
        // 10, 13 and 42 hold their own character code.
        ESCAPE_CONTROL[9] = 0;
        ESCAPE_CONTROL[10] = 10;
        ESCAPE_CONTROL[13] = 13;
        ESCAPE_CONTROL[42] = 42;
    }

    /**
     * Character to write after a backslash for each ASCII character:
     * -1 means a generic hex escape, 0 means no escaping.
     */
    public final static int[] ESCAPE_SHORT_CODES;
    static {
        // Only 128 entries, so callers must check c < 128 before indexing, as appendEscaped does.
        final int[] table = new int[128];
        // Control chars need generic escape sequence
        for (int i = 0; i < 32; ++i) {
            table[i] = -1;
        }
        // Others (and some within that range too) have explicit shortcuts:
        table['"'] = '"';
        table['\\'] = '\\';
        table[0x08] = 'b';
        table[0x09] = 't';
        table[0x0C] = 'f';
        table[0x0A] = 'n';
        table[0x0D] = 'r';
        ESCAPE_SHORT_CODES = table;
    }

    /**
     * Value of each ASCII hex digit; -1 for all other characters.
     */
    public final static int[] HEX_VALUES;
    static {
        // For example, 'b' gives 11, 'F' gives 15 and 'g' gives -1. Only 128 entries, so callers
        // must check c < 128 first.
        final int[] table = new int[128];
        Arrays.fill(table, -1);
        for (int i = 0; i < 10; ++i) {
            table['0'+i] = i;
        }
        for (int i = 0; i < 6; ++i) {
            table['a'+i] = 10 + i;
            table['A'+i] = 10 + i;
        }
        HEX_VALUES = table;
    }

    public static void appendEscaped(final StringBuilder sb, final String rawName) {
        int[] escCodes = JsonEscapeTables.ESCAPE_SHORT_CODES;
        int escCodeCount = escCodes.length;
        final int len = rawName.length();
        for (int i=0; i<len; i++) {
            char c = rawName.charAt(i);
            // The length test keeps non-ASCII chars from indexing past the 128-entry table.
            if (c < escCodeCount && escCodes[c] != 0) {
                sb.append('\\');
                int escCode = escCodes[c];
                if (escCode < 0) {
                    // control char, written as two hex digits of its value
                    sb.append('u');
                    sb.append('0');
                    sb.append('0');
                    int hi = (c >> 4);
                    sb.append(HEX_DIGITS[hi]);
                    sb.append(HEX_DIGITS[c & 0xF]);
                } else {
                    // "named", i.e. prepend with backslash
                    sb.append((char) escCode);
                }
            } else {
                sb.append(c);
            }
        }
    }
}
