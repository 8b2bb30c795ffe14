package velsato.tools.PictureEdit;

/**
 * Mapping between objects and symbolic names.
 */
@SuppressWarnings("serial")
public final class DefaultLookup extends ObjectNameMap {
}
