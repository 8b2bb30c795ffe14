package velsato.ide;

/**
 * Tags to be set on the VelsaTo specific JCAR file.
 */
public enum ArchiveTag {
	/**
	 * Codes are written as TLV tags in JCAR headers; changing one changes the file format.
	 */
	COPYRIGHT (0x01), TYPE      (0x101), NAME   (0x102),VERSION(0x103),BUILD_DATE  (0x104),
	EXECUTABLE(0x105),PROFILE   (0x106),

	PLATFORM(0x201),
	PLATFORM_VERSION(0x202),
	REQUIRED_FIRMWARE(0x203),
	REQUIRED_FIRMWARE_VERSION(0x204),
	REQUIRED_PROFILE(0x205),
	PLATFORM_PROFILE_DATE(0x206),
	PLATFORM_PROFILE_REVSION(0x207);
	

	/**
	 * Code identifying the tag.
	 */
	public final int code;

	ArchiveTag(int code) {
		this.code = code;
	}
}
