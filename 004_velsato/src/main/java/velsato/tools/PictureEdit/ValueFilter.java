package velsato.tools.PictureEdit;

/** A simple filter interface */
public interface ValueFilter
{
  /** Basically a single filter pass */
  boolean accepts(Object object);
}
