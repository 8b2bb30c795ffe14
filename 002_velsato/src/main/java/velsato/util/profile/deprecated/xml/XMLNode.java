package velsato.util.profile.deprecated.xml;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class XMLNode implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Stays -1 until setLine records a source line.
	 */
	private int line = -1;
	public final static char TAB = '\t';
	public Vector children = new Vector();
	public String path = "";
	public String name = "";
	public XMLNode parent;
	public int marked = 0;
	public String embeddedText;
	
	public XMLNode(){}
	
	public void setLine(int num){
		line = num;
	}
	
	public int getLine(){
		return line;
	}
	
	public void add(XMLNode element){
		children.add(element);
		// Setting the parent recomputes only this child's path. Paths of its descendants are not
		// updated.
		element.setParent(this);
	}	
	
	/**
	 * A position past the end appends the element instead of failing.
	 */
	public void add(XMLNode element, int pos){
		try {
			children.add(pos, element);
		} catch (ArrayIndexOutOfBoundsException e){
			children.add(element);
		}
		element.setParent(this);
	}

	/**
	 * The removed node keeps its parent and path.
	 */
	public boolean remove(XMLNode element){
		return children.remove(element);
	}
	
	public Vector getNodes(){
		return children;
	}
	
	public XMLNode getParent(){
		return parent;
	}
	
	/**
	 * True when this node is the given node or one of its ancestors.
	 */
	public boolean isParent(XMLNode parent) {
		// isParent is true if parent == this
		if (parent == this) return true;
		if (parent == null) return false;
		// is this an ancestor of the given node
		XMLNode p = parent.getParent();
		while (p != null){
			if (p == this) return true;
			p = p.getParent();
		}
		return false;
	}
	
	public void setParent(XMLNode parent){
		this.parent = parent;
		if (parent == null){
			path = "";
		} else {
			// For example, a parent with path "" whose toString is "ResourcePath lib" gives
			// "/ResourcePath lib" on Unix.
			this.path = this.parent.getPath() + File.separator + this.parent.toString();
		}
	}
	
	public void setPath(String path){
		this.path = path;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public String getPath(){
		return this.path;
	}
	
	public String getName(){
		return name;
	}
		
	/**
	 * Returns element if it is this node or any descendant, otherwise null. Nodes are compared by
	 * identity, not equals.
	 */
	public XMLNode search(XMLNode element){
		if (element == this) return this;
		XMLNode child;
		for (int i = 0; i < children.size(); i++){
			child = ((XMLNode)children.get(i)).search(element);
			if (element == child) return child;
		}
		return null;
	}
	
	/**
	 * Searches depth first, and this node itself counts. The first match wins.
	 */
	public XMLNode getChild(Class type){
		if (type.isInstance(this)) return this;
		XMLNode node;
		for (int i = 0; i < children.size(); i++){
			node = (XMLNode)children.get(i);
			XMLNode child = node.getChild(type);
			if (child != null) return child;
		}
		return null;
	}
	
	public String getParams(){
		String result = "";
		// Every public non-final String field with a non-empty value becomes an attribute,
		// including the inherited path and name. Attribute order follows getFields reversed, which
		// has no fixed order.
		Field[] fields = getClass().getFields();
		for (int i = fields.length-1; i >= 0; i--){
			Field field = fields[i];
			if ((field.getModifiers() & Modifier.FINAL) == 0){
				try{
					Object val = field.get(this);
					if ((val instanceof String) && val != null){
						String value = (String)val;
						if (value.length() > 0)
							result += " " + field.getName()+ "=\"" + replaceInvalidChars(value) + "\"";
					}
				}catch (IllegalAccessException e){}
			}
		}
		return result;
	}

	public String printTabs(int no){
		if (no == 0) return "";
		char[] chars = new char[no];
		for (int i = 0; i < no; i++){
		  chars[i] = TAB;
		}
		return new String(chars);
	}

	public void unmarkAll(){
		// unmark this node
		mark(0);
		// unmark all children
		Vector nodes = getNodes();
		for (int i = 0; i < nodes.size(); i++){
			XMLNode node = (XMLNode)nodes.get(i);
			node.unmarkAll();
		}
	}

	/**
	 * Gets the selection status of this xml node
	 * @return the mark value (0 - not selected, default)
	 */
	public int getMark(){
		return marked;
	}
	
	/**
	 * Sets the selection status of this xml node
	 * @param value the mark value
	 */
	public void mark(int value){
		marked = value;
	}
	
	/**
	 * Use this to select/deselect a specific node of the xml tree
	 * @param selector path of tag names (optionally with [index] or * wildcards) leading to the node
	 * @param value mark value to set on the selected node
	 */
	public void markElement(StringTokenizer selector, int value){
		// Consumes one tag per tree level, and the node reached when the tags run out is marked.
		// Without [n] only the first child matching by name is followed.
		XMLNode node;
		int index;
		int i;
		int count = 0;
		try {
			String tag = selector.nextToken();
			String rest = "";
			while (selector.hasMoreTokens()) rest += selector.nextToken() + "\n";
			int start = tag.indexOf("[");
			index = -1;
			// A bracket at position 0 is ignored. An unparsable index leaves the bracket in the
			// tag, so it matches only as a pattern.
			if (start > 0){
				try {
					index = Integer.parseInt(tag.substring(start+1, tag.lastIndexOf("]")));
					tag = tag.substring(0, start);
				}catch (NumberFormatException e){
				}catch (IndexOutOfBoundsException e){
					// A bracket that is not closed matches no tag name.
					return;
				}
			}
			Vector children = getNodes();
			// Dots become literal and * matches any run, e.g. "*Pin" matches "a.b.Pin".
			String matchText = tag.replaceAll("\\.", "\\\\.");
			matchText = matchText.replaceAll("\\*", ".*");
			for (i=0; i < children.size(); i++){
				node =(XMLNode)children.get(i);
				String qualified = node.getTagName();
				if (qualified.equals(tag)||
					qualified.substring(qualified.lastIndexOf(".")+1).equals(tag)){
					count++;
					// The count is 1 for the first match, so [2] descends into every match from
					// the second onward.
					if (count >= index){
						node.markElement(new StringTokenizer(rest, "\n"), value);
						if (index == -1) break; // only most left setting for tagnames 
					}
				} else if (qualified.matches(matchText)){
					count++;
					// Pattern matches never stop early, even without an index.
					if (count >= index) node.markElement(new StringTokenizer(rest, "\n"), value);
				}
			}
		} catch (NoSuchElementException e){
			mark(value);
			return;
		}
	}

	public String getTagName(){
		return this.getClass().getName();
	}
	
	public String replaceInvalidChars(String text){
		// First encode the & because of the other replaces
		text = text.replaceAll("&", "&amp;");
		// second encode the Tags
		text = text.replaceAll("<", "&lt;");
		text = text.replaceAll(">", "&gt;");
		text = text.replaceAll("\"", "&quot;");
		return text;
	}

	public String printXMLTree(int level){
		String xmlTag = getTagName();
		// Only the simple class name is written as the tag.
		xmlTag = xmlTag.substring(xmlTag.lastIndexOf(".")+1);
		String params = getParams();
		// Nodes without children and without text are written as self-closing tags.
		if (children.size() == 0 && (embeddedText == null || embeddedText.length() == 0))
			return printTabs(level++) + "<" + xmlTag + params + "/>" + "\n";

		// This local shadows the field, so the children themselves are read through this.children
		// below.
		String children = printTabs(level) + "<" + xmlTag + params + ">" + "\n";
		if (embeddedText!= null && embeddedText.length() > 0){
			// The text is trimmed and written on its own line, one level deeper.
			children += printTabs(level+1) + embeddedText.trim() + "\n";
		}
		XMLNode node;
		for (int i = 0, size = this.children.size(); i < size; i++){
			node = (XMLNode)this.children.get(i);
			children += node.printXMLTree(level+1);
		}
		children += printTabs(level) + "</" + xmlTag + ">" + "\n";
		return children;
	}
	/**
	 * @return Returns the embeddedText.
	 */
	public String getEmbeddedText() {
		return embeddedText;
	}
	/**
	 * @param embeddedText The embeddedText to set.
	 */
	public void setEmbeddedText(String embeddedText) {
		this.embeddedText = embeddedText;
	}

	
}
