/*
 * Declares an abstract list type that adds no members and inherits all its behaviour from a raw
 * ArrayList.
 */
package velsato.ide;

import java.util.ArrayList;

public abstract class AbstractEntryList extends ArrayList {
}
