/*
 * File filter described as "*.*". Its toString prefixes the inherited pattern with "Misc :", and
 * equals treats every MiscFilter as equal, whatever its pattern.
 */
package velsato.tools.PictureEdit;

public final class MiscFilter extends FileFilterBase {
    private static final long serialVersionUID = 1L;      
    
	@Override
	public final String toString() {
		return "Misc :" + pattern.toString();
	}

	@Override
	public final boolean equals(Object o) {
		if(o instanceof MiscFilter) 
			return true;

		return false;
	}

	@Override
	public final String getDescription() {
		return "*.*";
	}
	
}
