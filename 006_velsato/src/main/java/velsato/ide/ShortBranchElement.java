/*
 * Three-byte branch item with opcode 17. write emits the opcode, then the distance from this item
 * to its child, high byte first.
 */
package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

public final class ShortBranchElement extends AbstractVisitableItem { 

  private ShortBranchElement() {
    super( ( byte )17 );
  }
  
  public static ShortBranchElement create() {
    return new ShortBranchElement();
  }
  
  @Override
  public int getSize() {
    return 3;
  }
  
  
  ////////////////
  // Visitor code
  ////////////////
  
  @Override
  public void write( final OutputStream os, 
                           final ConstantPool pool, 
                           final EntryCollection code ) throws IOException 
  {
    os.write( opcode );
    // The distance is a difference of indexes in code. Child at 10 and this at 4 gives bytes 0x00
    // 0x06; a distance of -2 gives 0xFF 0xFE.
    int ofs = code.indexOf( child ) - code.indexOf( this );
    os.write( ( ofs >> 8 ) & 0xFF );
    os.write( ofs & 0xFF );
  }

}
