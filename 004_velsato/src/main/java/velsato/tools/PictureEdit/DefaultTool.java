package velsato.tools.PictureEdit;

/**
 * Default layout tool.
 *
 */
public final class DefaultTool extends LayoutBox {
}
