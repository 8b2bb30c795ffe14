/*
 * Abstract raw ArrayList subtype that adds no members, so subclasses inherit plain untyped list
 * behaviour.
 */
package velsato.ide;

import java.util.ArrayList;

public abstract class EntryList2 extends ArrayList {
}
