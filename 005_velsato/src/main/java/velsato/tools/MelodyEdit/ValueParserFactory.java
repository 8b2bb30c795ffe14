package velsato.tools.MelodyEdit;

import velsato.util.xml.XMLException;

/**
 * Factory which creates GenericDocument objects.
 */
public final class ValueParserFactory extends DocumentFactory {
   public static ValueParserFactory instance;

///// Singleton ////////////////////////////////////////////////////////////

   private ValueParserFactory() {
   }
   
   /**
    * The instance is created lazily. The method is synchronized so concurrent first calls share
    * one instance.
    */
   public synchronized final static DocumentFactory getInstance() {
      return instance != null ? instance
                              : (instance = new ValueParserFactory());
   }
   
///// Factory interface ////////////////////////////////////////////////////
   
   @Override
   public final Object clone() throws CloneNotSupportedException {
      // Cloning is refused so the singleton cannot be duplicated.
      throw new CloneNotSupportedException();
   }
   
///// Object creation //////////////////////////////////////////////////////
   
   /**
    * Creates a GenericDocument object for the given node.
    * @param node Definition of the document
    * @return The created document, or <code>null</code> if it could not be created.
    */
   @Override
   public final RootDocument resolve(DocumentNode node) {
      // Every exception while building the document is reported as null, so callers must check for
      // null.
      try {
         return new GenericDocument(node.getDefinition().getType(), node);
      } catch (XMLException e) {
      } catch (Exception e) {
      }
      return null;
   }
}
