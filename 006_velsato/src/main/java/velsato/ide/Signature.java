package velsato.ide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Method signature: a name plus an ordered list of VariableInfo parameters. Two signatures are
 * equal when names match, the counts match, and each parameter has the same type name in the same
 * position.
 */
public final class Signature {

	public String name;
	
	public List parameters;
	
	public boolean hidden;
	
	public Signature(String name) {
		
		this.parameters = new ArrayList();

		this.hidden = false;
		this.name = name;
	}
	
	/**
	 * Set parameters.
	 * 
	 * @param parameters the parameters to set
	 */
	public final void setParameters(List parameters) {
		
		// The given list itself is kept, not a copy. A null list is stored as is and skips the
		// loop below.
		this.parameters = parameters;

		if ( this.parameters != null ) {
			
			Iterator iterator = this.parameters.iterator();
			
			VariableInfo parameter = null;
			
			while ( iterator.hasNext() ) {
				
				parameter = (VariableInfo) iterator.next();
				
				// Every parameter points back to the signature that now owns it.
				parameter.value = this;
			}
		}
	}

	/**
	 * The signature of a method consists of the name of the method and the number and type of
	 * the arguments.
	 * 
	 * @param   obj   the reference object with which to compare.
	 * @return  <code>true</code> if this object is the same as the obj
	 *          argument; <code>false</code> otherwise.
	 */
	@Override
	public final boolean equals(Object obj) {

		if ( obj == this ) {
			
			return true;
		}
		if ( obj instanceof Signature ) {
			
			Signature signature = (Signature) obj;
			
			if ( this.name.equals(signature.name) ) {
				
				// Only type names are compared, so parameters named differently still match.
				final int length = this.parameters.size();

				if ( length == signature.parameters.size() ) {
					
					// check if p1.type == p2.type
					for ( int i = 0; i < length; ++i ) {
						
						// !! check type (not name)
						if ( !((VariableInfo) this.parameters.get(i)).type.getName().equals(
								((VariableInfo) signature.parameters.get(i)).type.getName()) ) {
							
							return false;
						}
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Hash code consistent with {@link #equals(Object)}: built from the name and the parameter
	 * type names in order.
	 * 
	 * @return  a hash code value for this signature.
	 */
	@Override
	public final int hashCode() {

		int hash = this.name.hashCode();

		if ( this.parameters != null ) {
			
			final int length = this.parameters.size();

			for ( int i = 0; i < length; ++i ) {
				
				hash = 31 * hash + ((VariableInfo) this.parameters.get(i)).type.getName().hashCode();
			}
		}
		return hash;
	}
}
