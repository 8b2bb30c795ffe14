/*
 * Holds items that may be plain name strings, plus lists of updaters and visitors. apply resolves
 * everything against one Selection. Each String item is replaced in place by the tag with that
 * name, or failing that by the binding with that name. Updaters and then visitors are resolved
 * afterwards, each in the order added.
 */
package velsato.tools.MelodyEdit;

final
public 
class ReorderBuffer {

	private java.util.ArrayList items = new java.util.ArrayList();
	private java.util.ArrayList updaters = new java.util.ArrayList();
	private java.util.ArrayList visitors = new java.util.ArrayList();
	
	/**
	 * Kept free of duplicates by addName, in order of first addition.
	 */
	public java.util.ArrayList names = new java.util.ArrayList();
	
	public final void add(Object object) {
		items.add(object);
	}
	
	public final void addName(String name) {
		if(!names.contains(name))
			names.add(name);
	}
	
	public final void addUpdater(velsato.tools.MelodyEdit.InvocationSpec updater) {
		updaters.add(updater);
	}
	
	public final void addVisitor(velsato.tools.MelodyEdit.Reference visitor) {
		visitors.add(visitor);
	}
	
	public final void apply(velsato.tools.MelodyEdit.Selection selection) {

		outer:
		for(int i=0; i<items.size(); i++) {
			Object object = items.get(i);
			
			// Only String items are resolved; an item already replaced by a tag or binding is
			// skipped if apply runs again.
			if(object instanceof String) {
				String name = (String) object;
				
				if(selection.hasTags()) {
					java.util.Iterator iterator = selection.tags.iterator();
					while(iterator.hasNext()) {
						velsato.tools.MelodyEdit.Tag tag = (velsato.tools.MelodyEdit.Tag) iterator.next();
						if(name.equals(tag.name)) {
							// Replacement at the same index keeps the item order unchanged.
							items.remove(i);
							items.add(i,tag);
							// a matching tag takes precedence over bindings
							continue outer;
						}
					}
				}
				if(selection.hasBindings()) {
					java.util.Iterator iterator = selection.getBindings().iterator();
					while(iterator.hasNext()) {
						BindingRef bref = (BindingRef) iterator.next();
						// The first binding whose name matches is used; a name matching neither a
						// tag nor a binding stays a String.
						if(name.equals(bref.name)) {
							items.remove(i);
							items.add(i,bref);
							break;
						}
					}
				}
			}
		}
		
		// Updaters are resolved only after all items have been replaced.
		for(int i=0; i<updaters.size(); i++) {
			velsato.tools.MelodyEdit.InvocationSpec iref = null;
			(iref = (velsato.tools.MelodyEdit.InvocationSpec) updaters.get(i)).resolveReferences(selection);	
		}
		
		for(int i=0; i< visitors.size(); i++) {
			velsato.tools.MelodyEdit.Reference reference = null;
			(reference = (velsato.tools.MelodyEdit.Reference) visitors.get(i)).resolve(selection);
		}
	}

}
