/*
 * Creates a method reference, then attaches the supplied Code attribute after base construction.
 */
package velsato.editor;

public final class MethodWithCode
extends AbstractReference
{
    public MethodWithCode(RemoteMethodRef master, String name, String type, int access, CodeAttribute code)
	{
        super(master, name, type, access);
       	this.addAttribute(code);
	}

}
