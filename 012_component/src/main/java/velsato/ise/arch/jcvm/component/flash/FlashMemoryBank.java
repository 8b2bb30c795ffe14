/*
 * Models one bank of flash memory as a grid of sectors that starts fully erased, every byte -1.
 * Reads copy bytes from the start of a sector, and writes replace a whole sector and then report
 * the write to the owning FlashMemory as a signal tagged with this bank's number.
 */
package velsato.ise.arch.jcvm.component.flash;

import java.io.IOException;

import velsato.ise.framework.signal.internal.FlashMemorySignal;
import velsato.ise.framework.time.StopWatch;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FlashMemoryBank {

  private static Log log = LogFactory.getLog("velsato.ise.arch.jcvm.component.flash");

  private FlashMemory m_flashmemory;
  
  private int m_number;
  
  private byte[][] m_memory;
  
  /**
   * Each bank starts fully erased.
   */
  public FlashMemoryBank(int number, FlashMemory flashmemory) {
    log.info("  new FlashMemoryBank - number: "+number);
    m_number = number;
    m_flashmemory = flashmemory;
    m_memory = new byte [FlashMemory.NUMBER_OF_SECTORS][FlashMemory.BYTES_PER_SECTOR];
    for (int s = 0; s < FlashMemory.NUMBER_OF_SECTORS; s++) {
      for(int i = 0; i < FlashMemory.BYTES_PER_SECTOR; i++)
        m_memory[s][i]= -1;
    }
    
  }
  
  public int getUsableSectors() {
    return FlashMemory.NUMBER_OF_SECTORS;
  }
  
  /**
   * Copies from offset 0 of the sector and stops at the sector size, so the result is min(length,
   * sector size); the post-increment does not change the returned i.
   */
  public int read(byte[] data, int startindex, int length, int sector) throws IOException {
    for(int i=0; i<length; i++) {
      if(i>=FlashMemory.BYTES_PER_SECTOR)
        return i++;
      data[i+startindex] = m_memory[sector][i];
    }
    return length;
  }

  /**
   * Rewrites the whole sector from data[startindex..startindex+length). Positions at or past length
   * become -1.
   */
  public int write(byte[] data, int startindex, int length, int sector) throws IOException {
    FlashMemorySignal signal = new FlashMemorySignal(StopWatch.getElapsedTime(), data, startindex, length, sector, m_number);
    for (int i=0; i<FlashMemory.BYTES_PER_SECTOR; i++) {
      byte dataByte =(byte) -1;
      if (i < length) {
        dataByte=data[i+startindex];
      }
      m_memory[sector][i] = dataByte;
    }
    // The count is capped because bytes past the sector size are never stored; with a sector size
    // of 512, length 600 returns 512.
    int count = length;
    if (count > FlashMemory.BYTES_PER_SECTOR) count= FlashMemory.BYTES_PER_SECTOR;
    // The signal is sent only after the sector holds the new contents.
    m_flashmemory.sendSignal(signal);
    return count;
  }

}
