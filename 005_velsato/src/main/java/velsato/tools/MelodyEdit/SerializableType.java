package velsato.tools.MelodyEdit;

/**
 * Marks types meant for Java serialization. It declares no members.
 */
public
interface SerializableType
extends java.io.Serializable
{
	// serializable tag interface
}
