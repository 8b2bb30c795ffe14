/*
 * Maps a timer byte to a time and back through a 256-entry table filled once at class load. The
 * high nibble is a multiplier and the low nibble an exponent: 0x35 gives 3 × 2^3 = 24.
 */
package velsato.ise.framework.comm.fhz1000.data.constants;

public class FS20TimerByte {

    public static byte DEFAULT_EXTRA_BYTE = 0;

    private static double[] TIME_TABLE = new double[256];

    // time for a byte: high nibble * 2^(low nibble - 2), the factor capped at 1024
    static {
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                double p2x = Math.pow(2, (double)(x-2));
                // Low nibbles 12 to 15 all yield 1024, so entry 0xFF is 15 × 1024 = 15360.
                if (p2x > 1024) {
                    p2x = 1024;
                }
                TIME_TABLE[(y<<4) + x] = y * p2x;
            }
        }
    }

    public static double getTimeFromByte(byte p_time_byte) {
        return TIME_TABLE[p_time_byte & 0xFF];
    }

    public static byte getByteFromTime(double p_time) {
        if (p_time <= 0.25) {
            return (byte)0x00;
        }
        if (p_time >= 15360) {
            return (byte)0xFF;
        }
        int l_min_index = 0;
        double l_min_delta = Integer.MAX_VALUE;
        for (int i = 0 ; i < TIME_TABLE.length; i++) {
            double l_delta;
            // The strict comparison keeps the lowest index among equal times: 24 comes from 0x35,
            // 0x64 and 0xC3, and 0x35 is returned.
            if ( (l_delta = Math.abs(TIME_TABLE[i]-p_time)) < l_min_delta) {
                l_min_delta = l_delta;
                l_min_index = i;
            }
        }
        return (byte)l_min_index;
    }
}
