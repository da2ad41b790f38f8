/*
 * Holds three parser settings fixed at construction; ROOT is the base instance, with no default
 * charset, no error parser and augmented errors off.
 */
package au.com.pribetia.obfuscated;

/**
 * Parser settings; each BufferedDecoder derives its own from ROOT.
 */
public class ParserConfig {
    public static final ParserConfig ROOT = new ParserConfig(null, false, false, null, null, false);

    public final String defaultCharset;
    public final Object configErrorParser;
    public final boolean augmentedErrors;

    public ParserConfig(ParserConfig parent, boolean canonicalize, boolean intern,
                        String defaultCharset, Object configErrorParser, boolean augmentedErrors) {
        this.defaultCharset = defaultCharset;
        this.configErrorParser = configErrorParser;
        this.augmentedErrors = augmentedErrors;
    }
}
