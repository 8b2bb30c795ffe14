/*
 * Declares a final shape type adding no members to AbstractShape.
 */
package velsato.tools.MelodyEdit;

import velsato.util.drawing.shapes.AbstractShape;

public final class ConnectorSpec extends AbstractShape
{
}
