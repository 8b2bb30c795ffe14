/*
 * Three fixed flash sizes, each building a FlashSize from its string and keeping it in profile.
 */
package velsato.ide;

/**
 * The size of the flash memory.
 */
public enum MemorySize {
    ONE_MB   (new FlashSize("1x1048576x1")), 
    TWO_MB   (new FlashSize("1x2097152x1")), 
    FOUR_MB  (new FlashSize("1x4194304x1")); 
    
    public FlashSize profile;
  
    
    MemorySize(FlashSize size) { 
        profile = size;
    }
}
