/*
 * Appends an object's runtime class name and a suffix to the caller's builder, which is changed in
 * place, and returns the builder's whole content.
 */
package au.com.pribetia.obfuscated;

public final class ClassNameAppender {

	public static String appendClassName(Object object, StringBuilder sb, String suffix) {
		sb.append(object.getClass().getName());
		sb.append(suffix);
		return sb.toString();
	}
}
