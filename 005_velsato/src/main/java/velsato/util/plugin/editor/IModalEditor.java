/*
 * Marks internal editors as modal; it adds no methods to IInternalEditor.
 */
package velsato.util.plugin.editor;

public interface IModalEditor extends IInternalEditor
{

}
