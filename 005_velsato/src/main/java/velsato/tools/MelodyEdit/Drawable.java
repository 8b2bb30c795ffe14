package velsato.tools.MelodyEdit;

import velsato.util.drawing.shapes.AbstractShape;

/*
 * A concrete shape element.
 */
public final class Drawable extends AbstractShape {
}
