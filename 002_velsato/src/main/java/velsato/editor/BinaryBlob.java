/*
 * Holds a byte payload tagged with the constant-pool index of a MIME type name; writeTo emits the
 * index as a short, the payload length as an int, then the bytes.
 */
package velsato.editor;

public class BinaryBlob {
   //{{{ public BinaryBlob(RemoteMethodRef rmr, String mimeTypeName)
	
   public BinaryBlob(RemoteMethodRef rmr, String mimeTypeName)
   {
      resetData();
      stringIndex = rmr.constantPool.addString(mimeTypeName);
   }
   //}}}
   
   //{{{ writeTo

   public void writeTo(BinaryWriter s) {
      s.writeShort(stringIndex);
      s.writeInt(data.length);
      s.writeBytes(data);
   }
   //}}}

   //{{{ private void resetData()

   private void resetData()
   {
      // Until data is reassigned, writeTo writes a length of 0 and no bytes.
      data = EMPTY;
   }
   //}}}

   //{{{ private members
   private static byte[] EMPTY = new byte[0];
   final public int stringIndex;
   public byte[] data;
   //}}}
}
