package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**********************
 * ArchiveOutputStream to convert to array or list of bytes
 *          handle labels and constants
 * 
 * helper class
 */
public final class LinkerOutputStream extends OutputStream {
    private static final Log log = LogFactory.getLog("velsato.tools.linker.smart.operation.archive.Yogi2ArrayOutputStream");

    private byte[] buffer;
    /**
     * count is the number of bytes written. It is also the offset at which the next byte and the
     * next label use are recorded.
     */
    public int count;
    private HashMap labelUses = new HashMap();       //stores uses of labels: key=label-name, value=array of uses   
    private HashMap labelPositions = new HashMap();  //stores positions of labels: key=label-name, value=pointer 
    private HashMap fixedLabels = new HashMap();     //stores absolute values for labels: key=label-name, value=value of label (instead of pointer)
    private HashSet wideLabels = new HashSet();      //stores labels which are 8 bit labels

    public LinkerOutputStream() {
        super();
        // The buffer starts at 50 bytes and grows by 50 each time it fills, for example 50, then
        // 100, then 150.
        buffer = new byte[50];
        count = 0;
    }

    /**
     * method to convert the content of the array to a byte array
     *
     * @return the byte array
     */
    public final byte[] toByteArray() {
        // The result is a copy trimmed to count, so later writes do not change it.
        byte[] result = new byte[count];
        System.arraycopy(buffer, 0, result, 0, count);
        return result;
    }

    /**
     * write byte to linkeroutputstream
     *
     * @param b
     * @throws IOException
     */
    public final void write(int b) throws IOException {
        if (buffer.length == count) {
            byte[] tmpbuf = new byte[buffer.length + 50];
            System.arraycopy(buffer, 0, tmpbuf, 0, buffer.length);
            buffer = tmpbuf;
        }
        buffer[count++] = (byte) b;
    }

    /**
     * Call this after all labels are defined and all uses are written. It overwrites each
     * placeholder in place. A positional label gets codeOffset added, while a fixed label is
     * written as it is. For example, a label at 0x0120 with codeOffset 0x0400 is patched as 0x05
     * 0x20. Only the low 16 bits are kept, or the low 8 bits for 8-bit uses.
     */
    public final void resolveLabels(int codeOffset) {
        Set l_entrys = labelUses.keySet();
        Iterator iterator = l_entrys.iterator();
        while (iterator.hasNext()) {
            String label = (String) iterator.next();
            Integer addr = null;
            boolean fixed = false;
            //ask labelPositions for real addresses
            addr = (Integer) labelPositions.get(label);
            // A positional definition takes precedence. A fixed value is used only when no
            // position is recorded. A label that is used but defined in neither map throws.
            if (addr == null) {
                //be sure to get correct value
                addr = (Integer) fixedLabels.get(label);
                fixed = true;
                if (addr == null) {
                    throw new IllegalStateException(BctResources.getMessage("linker.target.notfound") + " (label='" + label + "')");
                }
            }
            log.debug("target: " + label + " = " + addr.intValue() + " " + ((fixed == true) ? "(fixed value)" : ""));
            Integer[] addresses = (Integer[]) labelUses.get(label);
            for (int j = 0; j < addresses.length; j++) {
                //fix labels
                int rel_addr = addr.intValue() + ((fixed == true) ? 0 : codeOffset);
                if (wideLabels.contains(label) == false) {
                    // 16-bit uses are stored big-endian, high byte first.
                    buffer[addresses[j].intValue() + 0] = (byte) ((rel_addr & 0xFF00) >> 8); //fill high byte
                    buffer[addresses[j].intValue() + 1] = (byte) ((rel_addr & 0x00FF) >> 0); //fill low byte
                } else {
                    buffer[addresses[j].intValue()] = (byte) ((rel_addr & 0x00FF) >> 0); //fill byte
                }
            }
        }
    }

    /**
     * writes a 16 bit value to ArchiveOutputStream ( byte[1]=LSB, byte[0]=MSB )
     *
     * @param value
     * @throws IOException
     */
    public final void writeShort(int value) throws IOException {
        // Bits above 16 are dropped. For example, 0x1234 is written as 0x12 then 0x34.
        write((value & 0xFF00) >> 8);
        write(value & 0xFF);
    }

    public final void writeLabel(String labelName) throws IOException {
        writeLabelReference(labelName, false);
    }

    /**
     * The use is recorded before the placeholder is written, so the stored offset points at the
     * placeholder's first byte.
     */
    private void writeLabelReference(String labelName, boolean wide) throws IOException {
        //add labelName to list of labels
        recordLabelUse(labelName, wide);
        //write pointer to ArchiveOutputStream
        if (wide == true) {
            //write 8 Bit pointer
            write(new byte[]{0x00});
        } else {

            //write 16 Bit pointer
            write(new byte[]{0x00, 0x00});
        }
    }

    /**
     * This is valid only for a label used exactly once. Zero or several uses throw.
     */
    public final int getLabelUseOffset(String targetName) {
        Integer[] addresses = (Integer[]) labelUses.get(targetName);
        if (addresses != null) {
            if (addresses.length != 1) {
                throw new IllegalStateException(BctResources.getMessage("linker.more.than.one.label.found") + " (label='" + targetName + "')");
            }
            return addresses[0].intValue();
        }
        throw new IllegalStateException(BctResources.getMessage("linker.label.notfound") + " (label='" + targetName + "')");
    }

    public final int getLabelAddress(String targetName) {
        Integer addr = (Integer) labelPositions.get(targetName);
        if (addr == null) {
            //no label found, throw exception
            throw new IllegalStateException(BctResources.getMessage("linker.target16.notfound") + " (label='" + targetName + "')");
        }
        return addr.intValue();
    }

    private void recordLabelUse(String labelName, boolean wide) {
        Integer[] addresses = (Integer[]) labelUses.get(labelName);
        //new or existing use ?
        if (addresses == null) {
            //new label use
            labelUses.put(labelName, new Integer[]{new Integer(count)});
            // The first use fixes the label's width. A later 8-bit use of a label first recorded
            // as 16-bit throws.
            if (wide == true) {
                wideLabels.add(labelName);
            }
        } else {
            //existing label use
            Integer[] tmp = new Integer[addresses.length + 1];
            System.arraycopy(addresses, 0, tmp, 0, addresses.length);
            // The uses array is copied on every new use.
            tmp[tmp.length - 1] = new Integer(count);
            labelUses.put(labelName, tmp); //update list of labels with changed list of uses
            if (wide == true && !wideLabels.contains(labelName)) {
                throw new IllegalStateException(BctResources.getMessage("linker.value8.invalid") + " (label='" + labelName + "')");
            }
        }
    }

    /**
     * define the given label in the arrayoutputstream
     * at the current position
     *
     * @param name
     */
    public final void defineLabel(String name) {
        // This records the current write position. Defining the same name again overwrites the
        // earlier position.
        int address = count;
        labelPositions.put(name, new Integer(address));
    }

    /**
     * define a fixed label (value not address)
     * value may not be changed by resolveLabels()
     *
     * @param name
     * @param value
     */
    public final void defineFixedLabel(String name, int value) {
        // A fixed value removes any positional definition, so resolveLabels uses the value without
        // adding codeOffset.
        if (labelPositions.containsKey(name)) {
            labelPositions.remove(name);
        }
        fixedLabels.put(name, new Integer(value));
    }

    public final void close() {
        log.debug("Close aufgerufen!");
    }
}
