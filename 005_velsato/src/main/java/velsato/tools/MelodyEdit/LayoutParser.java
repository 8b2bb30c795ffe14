/*
 * Handles the layout domain. A layoutclass element is read into a new ElementInfo that is linked
 * back to this handler. Any other element is left unconsumed.
 */
package velsato.tools.MelodyEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * This class accesses XML files.
 * 
 */
public class LayoutParser extends DomainHandler {

	private ElementInfo layout;
	
  	@Override
  	public final void parse(String startTag,IUnmarshallingContext ctx)
  		throws XMLException {
  	
  		if (ctx.isAt(startTag, "layoutclass")) {
  			LayoutClassParser rewriter = new LayoutClassParser(startTag,0,"layoutclass");
  			ElementInfo layoutentry=new ElementInfo();
  			// The entry is linked before LayoutClassParser fills it.
  			this.setLayout(layoutentry);
  			rewriter.parse(layoutentry,ctx);
  		}
  }

	/**
	 * Also sets the entry's kind to this handler; a null layout throws.
	 */
	public final void setLayout(ElementInfo layout) {
		this.layout = layout;
		layout.kind = this;
	}

  @Override
  public final String getTagName() {
 	return "layout";
  }

}
