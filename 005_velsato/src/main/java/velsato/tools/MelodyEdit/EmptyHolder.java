package velsato.tools.MelodyEdit;

/**
 * Carries no state, so instances differ only by identity.
 */
final
public
class EmptyHolder
{ 
    //empty class
}
