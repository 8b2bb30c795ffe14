/*
 * Holds an invocation target and an ordered argument list, filled with name strings during parsing
 * and resolved later against a Selection. resolveReferences replaces each String argument, and a
 * String target, with the first Tag in the selection's tags with a matching name. Failing that, it
 * uses the first matching BindingRef; names with no match stay Strings.
 */
package velsato.tools.MelodyEdit;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Invocation metadata.
 */
public final class InvocationSpec
{
    /**
     * The invocation target: a name, replaced by the matching reference
     * in resolveReferences.
     */
    public Object target;
    
	/**
	 * Arguments in call order; each entry is a String name until resolved, then a Tag or
	 * BindingRef.
	 */
	private ArrayList arguments;
    
    /**
     * The type argument is not stored.
     */
    public InvocationSpec(String type) {
    	super();
        arguments = new ArrayList();
    }

    public final void addArgument(Object a) {
        arguments.add(a);
    }

    public final void resolveReferences(Selection ref) {
        nextArgument:
        for ( int i = 0; i < arguments.size(); i++ ) {
            Object tmp = arguments.get( i );
            if ( tmp instanceof String ) {
                String name = (String) tmp;
                if ( ref.hasTags() ) {
                    Iterator tmp2 = ref.tags.iterator();
                    while ( tmp2.hasNext() ) {
                        Tag test = (Tag) tmp2.next();
                        if ( name.equals( test.name ) ) {
                            // Removing and then adding at the same index keeps the argument's
                            // position, so the loop index stays valid.
                            arguments.remove( i );
                            arguments.add( i, test );
                            continue nextArgument;
                        }
                    }
                }
                if ( ref.hasBindings() ) {
                    Iterator tmp2 = ref.getBindings().iterator();
                    while ( tmp2.hasNext() ) {
                        BindingRef test = (BindingRef) tmp2.next();
                        if ( name.equals( test.name ) ) {
                            arguments.remove( i );
                            arguments.add( i, test );
                            break;
                        }
                    }
                }
            }
        }
        // Tags take priority over bindings: a tag match returns at once and skips the binding
        // search.
        if ( (target != null) && ( target instanceof String ) ) {
            String name = (String) target;
            if ( ref.hasTags() ) {
                Iterator tmp2 = ref.tags.iterator();
                while ( tmp2.hasNext() ) {
                    Tag test = (Tag) tmp2.next();
                    if ( name.equals( test.name ) ) {
                        target = test;
                        return;
                    }
                }
            }
            if ( ref.hasBindings() ) {
                Iterator tmp2 = ref.getBindings().iterator();
                while ( tmp2.hasNext() ) {
                    BindingRef test = (BindingRef) tmp2.next();
                    if ( name.equals( test.name ) ) {
                        target = test;
                        break;
                    }
                }
            }
        }
    }
}
