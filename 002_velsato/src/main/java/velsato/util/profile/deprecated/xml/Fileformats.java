/*
 * Container node for file format categories; getTypes returns a new vector that holds only the
 * FileFormatType children, in child order.
 */
package velsato.util.profile.deprecated.xml;

import java.util.Vector;

public class Fileformats extends XMLNode{

  private static final long serialVersionUID = 1L;
  
	public String toString(){
		return "Fileformats: "+children.toString();
	}
	
	public Vector getTypes(){
		Vector v = new Vector();
		for(int i=0;i<children.size();i++){
			if(children.get(i) instanceof FileFormatType)
				v.add((FileFormatType)children.get(i));
		}
		return v;
	}
	
}
