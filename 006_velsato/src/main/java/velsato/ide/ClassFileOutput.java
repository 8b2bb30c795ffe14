package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This stream simulates a I/O device in memory. In this memory the byte code is
 * created. After all items are written, the memory image is read out as bytes.
 * 
 */
public final class ClassFileOutput
    extends OutputStream {

  static private final Log log = LogFactory.getLog ("velsato.tools.linker.smart.operation.archive.Gimlin2ArrayOutputStream"); //$NON-NLS-1$

  /** Capacity of the internal initial buffer. */
  private static int initialCapacity = 512000;

  /** Number of bytes to growth inside the buffer. */
  private static int growthStep = 512000;

  /** The internal image of the memory. */
  private byte[] buffer;

  /** Current position inside the buffer. */
  public int position;

  /**
   * Flag to decide if the highest bit should be set when creating an absolute
   * address.
   */
  public boolean flagHighBit = false;

  /** All targets, in which 32 bit values have to be inserted. */
  private HashMap targets32 = null;

  /** All targets, in which 16 bit values have to be inserted. */
  private HashMap targets16 = null;

  /** All targets, in which 8 bit values have to be inserted. */
  private HashMap targets8 = null;

  /** All values of targets */
  private HashMap targetValues = null;

  /** Targets that are not reported as missing a label. */
  private HashSet unlabeledTargets = null;


  /** Constructor. Init the output stream. */
  public ClassFileOutput () {
    // Starts with 512000 bytes and grows in steps of the same size.
    this (initialCapacity);
  } // ClassFileOutput


  /** Constructor. Init the output stream. */
  private ClassFileOutput (final int size) {

    // init the memory
    buffer = new byte [size];
    position = 0;

    // create the address hash tables
    targets32 = new HashMap (5000);
    targets16 = new HashMap (1000);
    targets8 = new HashMap (1000);
    targetValues = new HashMap (100);

    unlabeledTargets = new HashSet (3000);

  } // ClassFileOutput


  /** Extend the existing buffer. */
  private void grow (final int step) {
    // step must be >= 0
    if (step < 0) {
      // A negative step would shrink the buffer and lose written bytes.
      throw new IndexOutOfBoundsException ();
    }

    // extend the internal buffer
    final byte[] newBuffer = new byte [buffer.length + step];
    // The whole old buffer is copied, so reserved reference slots keep their positions.
    System.arraycopy (buffer, 0, newBuffer, 0, buffer.length);
    buffer = newBuffer;

  }


  /** Write a single byte into the memory. */
  public final void write (final int b) throws IOException {
    // Only the low 8 bits of b are kept.
    this.writeByte ( (byte) b);
  } // write


  /** Write a short value into the memory. */
  public final void writeShort (final int value) {
    // write the value
    if ( (value < 0) || (value > 0xffff)) {
      // Only 0..0xffff is accepted, so a negative value such as -1 is rejected even though it fits
      // 16 bits.
      throw new IndexOutOfBoundsException ("value=" + value);
    }
    writeBytes (ByteCodec.shortToBytes (value));

  } // writeShort


  /** Write an integer value into the memory. */
  public final void writeInt (final int value) {
    // write the value
    writeBytes (ByteCodec.intToBytes (value));

  } // writeInt


  /** Write a long value into the memory. */
  public final void writeLong (final long value) {

    // realize the value
    writeBytes (ByteCodec.longToBytes (value));

  }


  /** Write a single byte into the memory. */
  public final void writeByte (final byte value) {

    // enlarge the buffer
    if (position >= buffer.length) {
      // Grows only when full, by one fixed step.
      grow (growthStep);
    }

    // realize the value
    buffer [position++] = value;

  } // writeByte


  /** Write an array of bytes into the memory. */
  private void writeBytes (final byte[] bytes) {
    writeBytesRange (bytes, 0, bytes.length);
  } // writeBytes


  /** Write an array of bytes into the memory. */
  private void writeBytesRange (final byte[] bytes,
                                final int index,
                                final int length) {

    // check the range
    if ( (length < 0) || (length > (bytes.length - index))) {
      throw new IndexOutOfBoundsException ();
    }

    // extend the memory, if needed
    if ( (buffer.length - position) < length) {
      // Growing by step plus length makes one large write fit at once. For example, 600000 bytes
      // with 10 free grows the buffer by 1112000.
      grow (growthStep + length);
    }

    // realize the value
    System.arraycopy (bytes, index, buffer, position, length);
    position += length;

  } // writeBytesRange


  /** Align the byte code to an integer position. */
  public final void align () {
    // quantize the current position
    final int rem = (position) % 4;

    // count the needed filling bytes
    if (rem != 0) {
      // Skips padding bytes without writing them. For example, position 10 has remainder 2 and
      // moves to 12.
      position += 4 - rem;
    }
  } // align


  /**
   * Add a reference to a hash table.
   * 
   * @param address
   *          the name of the target of the reference
   * @param table
   *          the hash table of all references
   * @param length
   *          the length of the reference
   */
  private void addReference (final String address,
                             final HashMap table,
                             final int length) {
    byte emptySlot[] = null;

    // extend the memory, if needed
    if ( (buffer.length - position) < length) {
      // Grows by step plus 4, enough for a slot of up to 4 bytes.
      grow (growthStep + 4);
    }

    // add the position to the hash table
    List positions = (List) table.get (address);
    if (null == positions) {
      positions = new ArrayList ();
      table.put (address, positions);
    }
    // Only the slot position is recorded. The slot bytes are left as they are until
    // resolveReferences overwrites them.
    positions.add (new Integer (position));

    // realize the value
    position += length;

  } // addReference


  /**
   * Add a reference to the 32 bit target table.
   * 
   * @param address
   *          the name of the target
   */
  public final void addReference32 (final String address) {
    addReference (address, targets32, 4);
  } // addReference32


  /**
   * Defines a new Label. Label is defined as the current writing position.
   */
  public final void markLabel (final String name) {
    // The label is the offset of the next byte to be written.
    defineTarget (name, position);
  } // markLabel


  /**
   * Define the given position as a target.
   * 
   * @param name
   *          the name of the target
   */
  public final void defineTarget (final String name, final int position) {

    // get an existing target
    final Integer value = (Integer) targetValues.get (name);
    // Redefining a target at the same position is a no-op; a different position throws.
    if (null != value) {
      if (value.intValue () == position) {
        return;
      }
      throw new IllegalStateException ("Target '" + name + "' always exist! (value: " + Integer.toHexString ( //$NON-NLS-1$ //$NON-NLS-2$
                                                 position) +
                                       " ?= " + //$NON-NLS-1$
                                       Integer.toHexString (value.intValue ()) + ")"); //$NON-NLS-1$
    }

    // add a new one
    targetValues.put (name, new Integer (position));

  } // defineTarget


  /** Resolve all references to targets. */
  public final void resolveReferences () {

    // resolve 32 bit references
    for (final Iterator i = targets32.keySet ().iterator (); i.hasNext ();) {
      // get the target address
      final String target = (String) i.next ();
      final Integer value = (Integer) targetValues.get (target);
      // Every referenced target must be defined before resolving, so call this after all labels
      // are marked and before toByteArray.
      if (null == value) {
        throw new IllegalStateException (Messages.getMessage ("linker.gim2arraystream.target32.notfound") + //$NON-NLS-1$
                                         " (name='" + //$NON-NLS-1$
                                         target + "')"); //$NON-NLS-1$
      }
      int addr = value.intValue ();

      // set the highest bit if requested
      if (flagHighBit && (0 != addr)) {
        // Every nonzero address gets bit 31 set; zero stays zero. For example, 0x1234 becomes
        // 0x80001234.
        addr |= 0x80000000;
      }

      // insert the real address into all references
      for (final Iterator j = ( (List) targets32.get (target)).iterator (); j.hasNext ();) {
        final int pos = ( (Integer) j.next ()).intValue ();
        // Written most significant byte first. For example, 0x80001234 gives 80 00 12 34.
        buffer [pos + 0] = ( (byte) ( (addr >> 24) & 0xff));
        buffer [pos + 1] = ( (byte) ( (addr >> 16) & 0xff));
        buffer [pos + 2] = ( (byte) ( (addr >> 8) & 0xff));
        buffer [pos + 3] = ( (byte) ( (addr >> 0) & 0xff));
      }
    } // for i


    // resolve 16 bit references
    for (final Iterator i = targets16.keySet ().iterator (); i.hasNext ();) {
      // get the target address
      final String target = (String) i.next ();
      final Integer value = (Integer) targetValues.get (target);
      if (null == value) {
        throw new IllegalStateException (Messages.getMessage ("linker.target16.not.found") + " (name='" + //$NON-NLS-1$ //$NON-NLS-2$
                                         target + "')"); //$NON-NLS-1$
      }
      // check the address
      if ( ( (value.intValue ()) & 0xffff0000) != 0) {
        throw new IllegalStateException (Messages.getMessage ("linker.gim2arraystream.value16.invalid") + //$NON-NLS-1$
                                         " (name='" + //$NON-NLS-1$
                                         target +
                                         "' value=" + //$NON-NLS-1$
                                         value.intValue () +
                                         ")"); //$NON-NLS-1$
      }
      final int addr = value.intValue ();

      // insert the real address into all references
      for (final Iterator j = ( (List) targets16.get (target)).iterator (); j.hasNext ();) {
        // get the real position
        final int pos = ( (Integer) j.next ()).intValue ();

        // Written most significant byte first.
        buffer [pos + 0] = ( (byte) ( (addr >> 8) & 0xff));
        buffer [pos + 1] = ( (byte) ( (addr >> 0) & 0xff));
      }
    } // for i


    // resolve 8 bit references
    for (final Iterator i = targets8.keySet ().iterator (); i.hasNext ();) {
      // get the target address
      final String target = (String) i.next ();
      final Integer value = (Integer) targetValues.get (target);
      if (null == value) {
        throw new IllegalStateException (Messages.getMessage ("linker.target16.not.found") + " (name='" + //$NON-NLS-1$ //$NON-NLS-2$
                                         target + "')"); //$NON-NLS-1$
      }
      // check the address
      if ( ( (value.intValue ()) & 0xffffff00) != 0) {
        throw new IllegalStateException (Messages.getMessage ("linker.value8.invalid") + //$NON-NLS-1$
                                         " (name='" + //$NON-NLS-1$
                                         target +
                                         "' value=" + //$NON-NLS-1$
                                         value.intValue () +
                                         ")"); //$NON-NLS-1$
      }
      final int addr = value.intValue ();

      // insert the real address into all references
      for (final Iterator j = ( (List) targets8.get (target)).iterator (); j.hasNext ();) {
        // get the real position
        final int pos = ( (Integer) j.next ()).intValue ();

        // insert the real value
        buffer [pos + 0] = ( (byte) ( (addr >> 0) & 0xff));
      }
    }

    // log every defined target that is not referenced
    for (final Iterator i = targetValues.keySet ().iterator (); i.hasNext ();) {
      // Defined targets with no reference of any width are only logged, never rejected. Names in
      // unlabeledTargets are skipped.
      final String name = (String) i.next ();

      // referenced by an 8 bit reference
      if (null != targets8.get (name)) {
        continue;
      }
      // referenced by a 16 bit reference
      if (null != targets16.get (name)) {
        continue;
      }
      // referenced by a 32 bit reference
      if (null != targets32.get (name)) {
        continue;
      }

      // check if the label is unlabeled
      if (unlabeledTargets.contains (name)) {
        continue;
      }

      log.debug ("no label for target '" + name + "' found!"); //$NON-NLS-1$ //$NON-NLS-2$
    }
  } // resolveReferences


  /** Convert the internal buffer into a byte array. */
  public final byte[] toByteArray () {

    // create the destination array
    final byte[] resizeBuffer = new byte [position];

    // copy all needed bytes into the buffer
    System.arraycopy (buffer, 0, resizeBuffer, 0, position);

    // return the buffer
    return resizeBuffer;

  } // toByteArray

} // class ClassFileOutput
