package velsato.ide;

import java.util.ArrayList;
import java.util.Iterator;

/**A class like ArrayList that is used to store all {@link velsato.ide.Bytecode} instructions
 *inside an {@link velsato.ide.CodeAttribute} attribute.
 */
public final class Code extends ArrayList {

  /** generated serialversionuid */
  private static final long serialVersionUID = -2310808321713200379L;

  /** Gets the bytecode at the given position.
   *
   *@param position The index of the desired bytecode
   *@throws IllegalArgumentException If there is no bytecode at the specified position.
   *
   *@return The bytecode at the specified position.
   */
  public final Bytecode getByPosition(int position) {
    // The match is on each bytecode's stored index, which reflects its real position only after
    // updateOffsets has run; the first match wins.
    for (Iterator iter = iterator(); iter.hasNext(); ) {
      Bytecode b = (Bytecode) iter.next();
      if (b.index == position)
        return b;
    }
    // Including the requested position and the list size in the message helps tell a stale index
    // from a wrong one.
    throw new IllegalArgumentException(
      Messages.getMessage("linker.bytecode.at.position.not.exist")+" (position="+position+" size="+size()+")");
  }

  /** Gets the offset of the given bytecode inside the code attribute. The
   *offset is calculated from the current sizes of the preceding bytecodes.
   *
   *@param b The bytecode to find.
   *@return The current offset of the bytecode
   *@throws NullPointerException If given bytecode is null
   *@throws IllegalArgumentException if the given bytecode does not exist inside the
   * code.
   */
  public final int offsetOf(Bytecode b) {
    if (b == null)
      throw new NullPointerException();
    // The offset is always computed fresh from current sizes, so it stays right even when the
    // stored indexes are stale.
    int offset = 0;
    for (int i = 0; i < size(); i++) {
      Bytecode cur = (Bytecode) get(i);
      // Bytecodes are matched by identity, so an equal but distinct instance is reported as
      // missing.
      if (cur == b)
        return offset;
      // With sizes 1, 3 and 2, the third bytecode is at offset 1 + 3 = 4.
      offset += cur.getSize();
    }
    throw new IllegalArgumentException(Messages.getMessage("linker.bytecode.not.exist")+" bytecode="+b);
  }

  /** Resolves the references of all bytecodes. This must
   *be done before {@link velsato.ide.Bytecode#write(ConstantPool)} of the
   *bytecodes is called.
   *@param cpa The constant pool of the classfile.
   */
  public final void acceptAll(ConstantPool cpa) {
    for (Iterator iter = iterator(); iter.hasNext(); ) {
      Bytecode  b = (Bytecode) iter.next();
      // The list itself is passed so that each bytecode can find other bytecodes in this code.
      b.resolve(cpa, this);
    }
  }

  /** Updates the offsets, that stand for the current position in the code for
   *each bytecode, to depict the current position.
   */
  public final void updateOffsets() {
    int offset = 0;
    for (int i = 0; i < size(); i++) {
      Bytecode b = (Bytecode) get(i);
      // With sizes 1, 3 and 2, the indexes become 0, 1 and 4.
      b.index = offset;
      offset += b.getSize();
    }
  }

  /** Updates the offsets and then writes all bytecodes.
   *
   *@param cpa The constant pool is used and modified by the current invocation.
   */
  public final void writeAll(ConstantPool cpa) {
    // Offsets are refreshed first so that every index is current before any bytecode writes
    // itself.
    updateOffsets();
    for (Iterator iter = iterator(); iter.hasNext();) {
      Bytecode b = (Bytecode) iter.next();
      b.write(cpa);
    }
  }
  
  /** Returns the sum of the sizes of all bytecodes.
   */
  public final int getLength() {
    // The result is the offset just past the last bytecode, and 0 for empty code.
    int sum = 0;
    for (Iterator iter = iterator(); iter.hasNext(); ) {
      Bytecode b = (Bytecode) iter.next();
      sum += b.getSize();
    }
    return sum;
  }

  /** Replaces the given bytecode <code>original</code> with the
   * given bytecode <code>replace</code>. The replacement index is 
   * the same as the original index.
   * <p>
   * All references to the replaced bytecode will be update to
   * point to the replacement. Switch, branch instructions and
   * exception handler will be updated.
   * <p> 
   * <i>Precondition:</i> original bytecode exists, replacement does not exist, code attribute!=null 
   * @param original the bytecode to replace
   * @param replace the replacement
   * @param codeAttribute the owner of the bytecode
   */
  public final void replaceBytecode(Bytecode original, Bytecode replace, CodeAttribute codeAttribute) {
    // S1: Check preconditions
    if (original == null || replace == null || codeAttribute == null) {
       throw new NullPointerException("NullPointer? original="+original+" replace="+replace+" codeAttribute="+codeAttribute);
    } else if (codeAttribute.constants != this) {
      // The list must belong to the given attribute; otherwise that attribute's handlers would be
      // rewritten for code they don't cover.
      throw new IllegalStateException(Messages.getMessage("linker.mismatch.codeattr.and.codelist"));
    } else if (!this.contains(original)) {
      throw new IllegalStateException(Messages.getMessage("linker.bytecodes.bc.not.exist")+" (bytecode='"+original+"')");
    } else if (this.contains(replace)) {
      // Letting the replacement already be in the list would leave it there twice after the swap.
      throw new IllegalStateException(Messages.getMessage("linker.bytecodes.bc.already.exist")+" (bytecode='"+replace+"')");      
    } 
    // S2: update branches and switches
    for (int i = 0; i < this.size(); i++) {
      Bytecode current = (Bytecode) this.get(i);
      if (current instanceof BranchingInstruction) {
        BranchingInstruction bc = (BranchingInstruction) current;
        // Every branch pointing at the original is redirected, wherever it sits in the list.
        if (bc.next == original)
          bc.next = replace;
        
        // Switches are also branches, so their next is handled above and their entry targets are
        // handled here.
        if (current instanceof SwitchBytecode) {
          SwitchBytecode switchByteCode = (SwitchBytecode) bc;
          for (int j = 0; j < switchByteCode.entries.length; j++) {
            if (switchByteCode.entries[j] == original)
              switchByteCode.entries[j] = replace;
          }
        }
      }
    }
    // S3: Update Handlers
    for (Iterator iter = codeAttribute.handlers.iterator(); iter.hasNext(); ) {
      CodeReference current = (CodeReference) iter.next();
      // All three handler references are checked independently, because one handler may name the
      // original in several slots.
      if (current.firstRef == original)
        current.firstRef = replace;
      if (current.secondRef == original)
        current.secondRef = replace;
      if (current.thirdRef == original)
        current.thirdRef = replace;
    }
    // S4: update code bytecode
    this.set(this.indexOf(original), replace);
  }
}
