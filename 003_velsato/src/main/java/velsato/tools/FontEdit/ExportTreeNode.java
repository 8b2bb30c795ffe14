/*
 * Subclasses NameRegistry without adding or overriding any member.
 */
package velsato.tools.FontEdit;

public final class ExportTreeNode extends NameRegistry {
}
