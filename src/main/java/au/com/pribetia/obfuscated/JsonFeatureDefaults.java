/*
 * Holds lookup tables for three 1-based ordinal sets (ten features, three byte-buffer kinds, four
 * char-buffer kinds) and maps ordinals to a default flag, bit mask, encoding name, endianness or
 * buffer size. The ordinal arrays are built lazily under the class lock and handed out as clones,
 * and getFeatureMask folds the default-enabled features into one int bit mask. The case-by-case
 * lookups throw NullPointerException, via throw null, for an ordinal they do not list.
 */
package au.com.pribetia.obfuscated;

public class JsonFeatureDefaults {
    /**
     * Cached table of 1..10; stays null until getFeatureOrdinals first runs.
     */
    public static int[] featureOrdinals;
    public static int[] byteBufferOrdinals;
    public static int[] charBufferOrdinals;

    /**
     * Example: ordinals 1, 9 and 10 are enabled by default, giving bits 0, 8 and 9, so the mask is
     * 1 + 256 + 512 = 769.
     */
    public static int getFeatureMask() {
        int[] ordinals = featureValues();
        int mask = 0;
        for (int ordinal : ordinals) {
            if (isFeatureEnabledByDefault(ordinal)) {
                mask |= featureMask(ordinal);
            }
        }
        return mask;
    }

    public static int featureMask(int ordinal) {
        return 1 << bitIndex(ordinal);
    }

    // Ordinals start at 1; 0 is rejected.
    public static int bitIndex(int ordinal) {
        if (ordinal == 0) {
            throw null;
        }
        return ordinal - 1;
    }

    /**
     * Tests whether the ordinal's bit is set; for example, ordinal 9 against mask 769 is true
     * because bit 8 (256) is present.
     */
    public static boolean isFlagEnabled(int ordinal, int flags) {
        return (1 << bitIndex(ordinal) & flags) != 0;
    }

    /**
     * Returns a copy, so callers cannot change the cached table.
     */
    public static int[] featureValues() {
        return getFeatureOrdinals().clone();
    }

    public static int[] byteBufferTypeValues() {
        return getByteBufferOrdinals().clone();
    }

    public static int[] charBufferTypeValues() {
        return getCharBufferOrdinals().clone();
    }

    /**
     * Synchronized so that concurrent first calls build and publish a single table.
     */
    public static synchronized int[] getFeatureOrdinals() {
        if (featureOrdinals == null) {
            featureOrdinals = createIdentityTable(10);
        }
        return featureOrdinals;
    }

    public static synchronized int[] getByteBufferOrdinals() {
        if (byteBufferOrdinals == null) {
            byteBufferOrdinals = createIdentityTable(3);
        }
        return byteBufferOrdinals;
    }

    public static synchronized int[] getCharBufferOrdinals() {
        if (charBufferOrdinals == null) {
            charBufferOrdinals = createIdentityTable(4);
        }
        return charBufferOrdinals;
    }

    /**
     * Fills values 1..size; for example, size 3 gives {1, 2, 3}, and size 0 gives an empty array.
     */
    public static int[] createIdentityTable(int size) {
        int[] table = new int[size];
        for (int i = 0; i < size; i++) {
            table[i] = i + 1;
        }
        return table;
    }

    /**
     * Uses the same ordinals as encodingName: it returns true for the BE forms (2 and 4) and false
     * for UTF-8 and the LE forms.
     */
    public static boolean isBigEndian(int ordinal) {
        if (ordinal == 1) {
            return false;
        }
        if (ordinal == 2) {
            return true;
        }
        if (ordinal == 3) {
            return false;
        }
        if (ordinal == 4) {
            return true;
        }
        if (ordinal != 5) {
            throw null;
        }
        return false;
    }

    public static boolean isFeatureEnabledByDefault(int ordinal) {
        switch (ordinal) {
            case 1:
            return true;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
                return false;
            } 
            case 9:
            case 10: {
                return true;
            }
        }
        throw null;
    }

    public static String encodingName(int ordinal) {
        switch (ordinal) {
            case 1: {
                return "UTF-8";
            }
            case 2: {
                return "UTF-16BE";
            }
            case 3: {
                return "UTF-16LE";
            }
            case 4: {
                return "UTF-32BE";
            }
            case 5: {
                return "UTF-32LE";
            }
        }
        throw null;
    }

    /**
     * The cases cover exactly the three ordinals that getByteBufferOrdinals produces.
     */
    public static int byteBufferSize(int ordinal) {
        switch (ordinal) {
        case 1:
        case 2:
            return 4000;
        case 3:
            return 2000;
        }
        throw null;
    }

    /**
     * The cases cover exactly the four ordinals that getCharBufferOrdinals produces.
     */
    public static int charBufferSize(int ordinal) {
        switch (ordinal) {
        case 1:
        case 2:
            return 2000;
        case 3:
        case 4:
            return 200;
        }
        throw null;
    }
}
