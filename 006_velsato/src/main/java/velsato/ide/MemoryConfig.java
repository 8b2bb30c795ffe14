/*
 * Holds one memory layout taken from CONFIGS, whose rows give typeCode, ramBanks, ramWidth,
 * ramSize, romSize, flags and pageSize in that order.
 */
package velsato.ide;

public final class MemoryConfig {
	public int typeCode;
	public int ramBanks;
	public int ramWidth;
	public int ramSize;
	public int romSize;
	public int flags;
	public int pageSize;

	public static final int[][] CONFIGS = {
		{
				0, 0, 0, 8, 4, 0, 0xC000 }, {
				0, 0, 0, 16, 8, 0, 0xC000 }, {
				0, 0, 0, 32, 16, 0, 0xC000 }, {
				1, 4, 4, 16, 16, 0, 0xC000 }, {
				1, 8, 16, 32, 32, 0, 0xC000 }, {
				1, 8, 16, 128, 128, 0, 0xC000 }, {
				2, 8, 32, 128, 256, 0, 0x20000 }, {
				2, 32, 128, 2048, 2048, 1, 0x20000 }, {
				2, 32, 128, 2048, 2048, 1, 0x40000 }, {
				2, 2048, 2048, 2048, 4096, 1, 0x800000 } };

	private MemoryConfig(int[] cfg) {
		typeCode = cfg[0];
		ramBanks = cfg[1];
		ramWidth = cfg[2];
		ramSize = cfg[3];
		romSize = cfg[4];
		flags = cfg[5];
		pageSize = cfg[6];
	}

	public MemoryConfig(int type) {
		// type is one-based, so type 4 selects the fourth row and gives ramBanks 4, ramSize 16 and
		// pageSize 0xC000; values outside 1 to 10 throw ArrayIndexOutOfBoundsException.
		this(CONFIGS[type - 1]);
	}

}
