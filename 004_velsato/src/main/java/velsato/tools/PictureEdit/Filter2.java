package velsato.tools.PictureEdit;

/** A simple filter interface */
public interface Filter2
{
  /** Basically a single filter pass */
  boolean accepts(Object object);
}
