package velsato.tools.FontEdit;

/**
 * Factory to create a instance of an key.
 */
public final class NodeFactory implements Factory
{
   /**
    * Each call returns a new KeyValue built from the arguments.
    */
   public final KeyValue createItem (String key, String value, Declaration decl, int rid) {
      return new KeyValue (key, value, decl, rid);
   }
}
