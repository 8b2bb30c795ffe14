package velsato.tools.MelodyEdit;

/**
 * Declares no members beyond those of AbstractShape.
 */
public final class ConnectorSpec extends AbstractShape
{
}
