package velsato.io;

import java.io.IOException;

import velsato.ise.arch.jcvm.APIMapper;
import velsato.ise.arch.jcvm.component.flash.FlashMemory;
import velsato.ise.arch.jcvm.component.flash.FlashMemoryBank;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class to access one bank of the flash memory sector by sector.
 * <p />
 * All calls are passed to the bank of the mapped flash memory model.
 */
public class Flash {
	private static Log log = LogFactory.getLog(Flash.class);

	/** The bank of the flash memory model, mapped as "velsato.io.Flash" */
	private FlashMemoryBank m_bank;

	/** The access mode set by setMode */
	private int m_mode;

	/**
	 * Opens a bank of the flash memory.
	 * @param bank the number of the bank, from 0
	 * @throws IOException if the flash memory has no such bank
	 */
	public Flash(int bank) throws IOException {
		log.info("new Flash - bank: " + bank);
		FlashMemory flash = (FlashMemory) APIMapper.getInstance().getModelEntity("velsato.io.Flash");
		m_bank = (flash == null || bank < 0) ? null : flash.getBank(bank);
		if (m_bank == null) {
			throw new IOException("flash bank " + bank + " not available!");
		}
	}

	/**
	 * Sets the access mode of this bank.
	 * @param mode the access mode
	 */
	public void setMode(int mode) {
		log.debug("mode: " + mode);
		m_mode = mode;
	}

	/**
	 * @return the number of sectors of this bank.
	 */
	public int getUsableSectors() {
		return m_bank.getUsableSectors();
	}

	/**
	 * Reads from the start of a sector.
	 * @param data the data is put here
	 * @param offset the position in data where the bytes are put
	 * @param length how many bytes are read, at most one sector
	 * @param sector the sector to read
	 * @return the number of bytes read
	 */
	public int read(byte[] data, int offset, int length, int sector) throws IOException {
		log.debug("offset: " + offset + ", length: " + length + ", sector: " + sector + ", mode: " + m_mode);
		return m_bank.read(data, offset, length, sector);
	}

	/**
	 * Writes a whole sector; the part of the sector behind the given bytes is erased.
	 * @param data the data to write
	 * @param offset the position in data where the bytes start
	 * @param length how many bytes are written
	 * @param sector the sector to write
	 * @return the count the bank reports as written
	 */
	public int write(byte[] data, int offset, int length, int sector) throws IOException {
		log.debug("offset: " + offset + ", length: " + length + ", sector: " + sector + ", mode: " + m_mode);
		return m_bank.write(data, offset, length, sector);
	}
}
