/*
 * Session states; by declaration order their ordinals are active 0, inactive 1 and paused 2.
 */
package au.com.pribetia.obfuscated;

public enum SessionState {
  active, inactive, paused
}
