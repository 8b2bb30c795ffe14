package velsato.ide;

/**
 * Markierungsschnittstelle, die NavigableItem erweitert.
 *
 */
public interface ViewMarker extends NavigableItem
{

} /* End of interface ViewMarker */
/* ------------------------------------------------------------- End --- */
