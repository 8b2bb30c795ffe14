/*
 * Gives two resolved items; either lookup may throw ResolutionException.
 */
package velsato.tools.MelodyEdit;

public interface ResolvedPair {
  ResolvedItem getFirst() throws ResolutionException;

  ResolvedItem getSecond() throws ResolutionException;
}
