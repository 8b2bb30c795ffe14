package velsato.tools.FontEdit;

import velsato.util.xml.XMLException;

/**
 * Singleton factory for creating unmarshallers.
 */
public final class UnmarshallerFactory extends ContentHandler
{
   /**
    * The single instance of the unmarshaller factory. */
   public static UnmarshallerFactory instance;

   /**
    * Get the instance. */
   public static synchronized ContentHandler getInstance() {
      // Created lazily. The method is synchronized, so concurrent first calls create only one
      // instance.
      if (instance == null) {
         instance = new UnmarshallerFactory();
      }
      return instance;
   }

   /**
    * Disabled clone functionality. */
   public final Object clone() throws CloneNotSupportedException {
      // Prevents a second instance from being made through clone.
      throw new CloneNotSupportedException();
   }

   /** Creates an unmarshaller for the content, or null on failure. */
   public final ValueAccessor createUnmarshaller (SourceContent content) {
      // Returns null for any failure, so callers must check for null.
      try {
         return new ComponentFile(content.getCategory().getName(), content); 
      } catch (XMLException e) {
      } catch (Exception e) { }
      return null;
   }

   private UnmarshallerFactory() {}
}
