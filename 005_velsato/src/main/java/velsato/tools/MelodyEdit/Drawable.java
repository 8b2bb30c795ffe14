package velsato.tools.MelodyEdit;

/*
 * A concrete shape element.
 */
public final class Drawable extends AbstractShape {
}
