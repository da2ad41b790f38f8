package au.com.pribetia.obfuscated;

/**
 * Position in the input; ParseLocationException shows it through toString.
 */
public abstract class SourceLocation {
}
