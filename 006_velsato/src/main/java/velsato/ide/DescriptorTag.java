package velsato.ide;

/**
 * This class acts as a constant array with tag codes and names for
 * a descriptors marker values.
 * 
 *
 */
public enum DescriptorTag {

	/**
	 * The high byte groups tags: 0x01xx for the project, 0x02xx for the profile. Codes must stay
	 * unique.
	 */
	COPYRIGHT(1),
	
	//Project properties
	TYPE(0x0101),
	NAME(0x0102),
	VERSION(0x0103),
	BUILD_DATE(0x0104),
	EXECUTABLE(0x0105),
	PROFILE(0x0106),
	
	//Profile properties
	PLATFORM(0x0201),
	PLATFORM_VERSION(0x0202),
	REQUIRED_FIRMWARE(0x0203),
	REQUIRED_FIRMWARE_VERSION(0x0204),
	REQUIRED_PROFILE(0x0205),
	PLATFORM_PROFILE_DATE(0x0206),
	PLATFORM_PROFILE_REVSION(0x0207);
	
	
	public final int code;
	
	private DescriptorTag(int code) {
		this.code = code;
	}

}
