/*
 * Reads one "entity" element from an XML unmarshalling context into a VmConfig, creating a new
 * VmConfig when null is passed. unmarshal checks for the entity start tag and reads its
 * attributes. It then walks the child elements: "launcher" goes to parseLauncher, "libraries" goes
 * to parseLibraries, and any other element goes to CompatibilityTools.buildString. Each helper
 * handles its own child element from start tag to end tag. The namespace field is never assigned
 * in this class, so every lookup uses a null namespace.
 */
package velsato.tools.MelodyEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

public final class EntityConfigUnmarshaller {
	  private String namespace = null;

	public final VmConfig unmarshal( VmConfig config,
	                                       IUnmarshallingContext context) throws XMLException
	  {
	    // Callers may pass null and must use the returned config, since a fresh VmConfig replaces
	    // null.
	    if(config == null)
	    {
	      config = new VmConfig();
	    }
	    
	    if (context.isAt(namespace, "entity"))
	    {
	    	// attribute values are read but not stored
	    	if(context.hasAttribute(namespace, "name"))
	    	{
	    		String name = context.attributeText(namespace, "name");
	    	}
	    	
	    	if(context.hasAttribute(namespace, "maxmemory"))
	    	{
	    			String max = context.attributeText(namespace, "maxmemory");
	    	} 
	    	if(context.hasAttribute(namespace, "minmemory"))
	    	{
	    			String min = context.attributeText(namespace, "minmemory");
	    	} 
	    		    	
	    	// A bundle is added only when core, location and dir are all present; if any one is
	    	// missing, nothing is added.
	    	if(context.hasAttribute(namespace, "core") 
	    		&& context.hasAttribute(namespace, "location")
	    		&& context.hasAttribute(namespace, "dir"))
	    	{
	    		String core = context.attributeText(namespace, "core");
	    		
	    		LibraryBundle bundle = new LibraryBundle();
	    		String loc = context.attributeText(namespace, "location");
	    		String dir = context.attributeText(namespace, "dir");
	        
	    		config.addLibrary(bundle);
	    	}
	    	
	      // Attributes are read while the context is still on the entity start tag; this call
	      // moves on to the first child.
	      context.parsePastStartTag(namespace, "entity");

	      // Each branch must take the context past its whole child element, or the same child
	      // would be seen again on the next pass.
	      while(! context.isEnd())
	      {
	        if(context.isAt(namespace, "launcher"))
	        {
	          parseLauncher(context, config);
	        }
	        else if(context.isAt(namespace, "libraries"))
	        {
	          parseLibraries(context, config);
	        }
	        else
	        {
	          CompatibilityTools.buildString(context);
	        }
	      }	     
	      context.parsePastEndTag(namespace, "entity");
	    }
	    else
	    {
	      // When the context is not at an entity, it is handed to buildString and the config comes
	      // back without entity data.
	      CompatibilityTools.buildString(context);      
	    }
	    return config;
	  }
	
	  private void parseLauncher(IUnmarshallingContext context, VmConfig config)
	    throws XMLException
	  {
		    // Both type and class must be present to read the launcher's contents; otherwise the
		    // element is passed over by its start and end tags alone.
		    if( context.hasAttribute(namespace, "type") 
		    	    && context.hasAttribute(namespace, "class") )
		    {
		    	

			      String type = context.attributeText(namespace, "type");
			      String launcherClass = context.attributeText(namespace, "class");
			      
			      context.parsePastStartTag(namespace, "launcher");
			      
			      // Only a "vmlauncher" reads an optional args block, collecting each value's text
			      // in document order, so values "-Xmx" and "-server" give a two-entry list.
			      if(type.equals("vmlauncher"))
			      {
			    	  StringList vmArgs = new StringList();
			    	  
			    	  if(context.isAt(namespace, "args")) 
			    	  {
			    		  context.parsePastStartTag(namespace, "args");
			    		  // Value elements are read one after another until the next element is
			    		  // not a value.
			    		  while (context.isAt(namespace, "value")) 
			    		  {
			    			  String s;
			    			  context.parsePastStartTag(namespace, "value");
			    			  s = context.accumulateText();
				          
			    			  vmArgs.add(s);
			    			  context.parsePastEndTag(namespace, "value");
			    		  }
				  
			    		  context.parsePastEndTag(namespace, "args");
			
			
			    	  }
			      }
			      else if(type.equals("applicationlauncher"))
			      {
			    	  Constants consts = new Constants();
			    	  Object launcher = null;
			      }
		    }
		    else
		    {
		    	context.parsePastStartTag(namespace, "launcher");
		    }
		      
		    // This runs after both branches, so the launcher end tag is expected right after
		    // whatever was read.
		    context.parsePastEndTag(namespace, "launcher");
		  }
		

	  private void parseLibraries(IUnmarshallingContext context, VmConfig  config)
	      throws XMLException {
	    // Each library child adds one bundle to config in document order; an empty libraries
	    // element adds none.
	    context.parsePastStartTag(namespace, "libraries");
	    while (context.isAt(namespace, "library")) {
	      LibraryBundle bundle = new LibraryBundle();
	      String dir = null;

	      if(context.hasAttribute(namespace, "dir"))
	      { 
	    	  dir = context.attributeText(namespace, "dir");
	      }
	      if(context.hasAttribute(namespace, "location"))
	      {
	    	  String loc = context.attributeText(namespace, "location");
	      }      
	      if(context.hasAttribute(namespace, "name"))
	      { 
	    	  String file = context.attributeText(namespace, "name");
	      } 
    	  
	      // The dir, location and name attributes are read while still on the library start tag,
	      // before this call moves past it.
	      context.parsePastStartTag(namespace, "library");
	      config.addLibrary(bundle);
	      context.parsePastEndTag(namespace, "library");
	    }
	    context.parsePastEndTag(namespace, "libraries");

	  }
}
