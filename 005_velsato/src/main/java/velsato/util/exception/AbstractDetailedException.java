package velsato.util.exception;

/**
 *
 * The parameter for exception
 * and the Methods to assign and access them
 *
 */
public abstract class AbstractDetailedException extends Exception {

   /**
    *
    * Hold the exceoption details
    */
   public String m_detailMessage;

   /**
    * Constructor
    */
   public AbstractDetailedException() {
      super();
   }

   /**
    * <p>Description: Constructor </p>
    * @param _sMsg message to add to the exceoption
    */
   public AbstractDetailedException(String _sMsg) {
      super(_sMsg);
   }

   /**
    * <p>Description: Constructor </p>
    * @param _sMsg message to add to the exceoption
    * @param _sDetailMsg message to add to the exceoption
    */
   public AbstractDetailedException(String _sMsg, String _sDetailMsg) {
      super(_sMsg);
      m_detailMessage = _sDetailMsg;
   }

   /**
    *
    * @return the assigned message
    */
   public String getDetailMessage() {
      if (m_detailMessage != null) {
         return m_detailMessage;
      } else {
         // A cause equal to this exception is not followed, so the lookup cannot loop on itself.
         if (!(this.equals(getCause()))) {
            if (getCause()instanceof velsato.util.exception.AbstractDetailedException)
               return ((AbstractDetailedException)getCause()).getDetailMessage();
            else if (getCause() != null)
            {
               // The result is the cause's toString() followed by one "\n\t at frame" line per
               // stack frame.
               StackTraceElement[] stack = getCause().getStackTrace();
               String str = getCause().toString();
               if (stack != null && stack.length > 0)
               {
                  for (int i = 0; i < stack.length ; i++)
                  {
                     str += "\n\t at " + stack[i].toString();
                  }
               }
               return str;

            }
         }
         return null;
      }
   }

   /**
    * <p>Description: Constructor </p>
    * @param _cause the caus of the exeption
    */
   public AbstractDetailedException(Throwable _cause) {
      super(_cause);
   }

   /**
    * <p>Description: Constructor </p>
    * @param _sMsg message to add to the exceoption
    * @param _cause the caus of the exeption
    */
   public AbstractDetailedException(String _sMsg, Throwable _cause) {
      super(_sMsg, _cause);
   }

}
