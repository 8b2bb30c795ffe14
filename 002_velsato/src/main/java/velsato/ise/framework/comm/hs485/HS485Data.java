package velsato.ise.framework.comm.hs485;

public class HS485Data {

    /**
     * The start byte passed to getDatagramBytes becomes datagram[0] and is covered by the CRC.
     */
    public final static byte STARTBYTE_BUS = (byte) 0xfd;
    public final static byte STARTBYTE_PC_INTERFACE = (byte) 0xfe;

    /** Adresse des Empfaengers */
    private byte[] targetAddress;
    /** Adresse des Absenders */
    private byte[] sourceAddress;
    /** Daten */
    private byte[] data;
    /** Control-Byte */
    private byte controlByte;

    /**
     * Liefert die CRC-Summe eines Byte-Arrays im Bereich von
     * <code>startPos</code> (einschliesslich) bis <code>endPos</code> (ausschliesslich).
     *
     * @param datagramBytes Datagramm als Byte-Array
     * @param startPos Start-Position
     * @param endPos End-Position
     * @return  zweibyteige CRC-Summe
    */
    public static byte[] getCRC16(byte[] datagramBytes, int startPos, int endPos) {
        // Table-driven CRC-16 with register start 0xFFFF, shifting data in a byte at a time, high
        // bit first.
        int result = 0xffff;

        /* CRC ueber den angegebenen Bereich berechnen */
        for (int i=startPos; i < endPos ; i++) {
            result = updateCrc(datagramBytes[i], result);
        }
        // The two zero bytes push the register through the table once more per byte. Dropping them
        // changes every checksum.
        result = updateCrc((byte) 0, result);
        result = updateCrc((byte) 0, result);

        // High byte first. A result of 0x1234 gives {0x12, 0x34}.
        return new byte[]{(byte) ((result>>8) & 0xFF), (byte) (result & 0xFF)};
    }

    private static int updateCrc(byte data, int crc) {
        // The register is never cut to 16 bits. Bits above 15 are ignored by the table index and
        // by the final split, so they do not affect the result.
        return (crc << 8) ^ crcTable[(crc >> 8) & 0xff] ^ (data & 0xff);
    }

    private static final int[] crcTable = new int[] {
        0, 4098, 8196, 12294, 16392, 20490, 24588, 28686, 32784, 36882, 40980, 45078,
        49176, 53274, 57372, 61470, 4130, 32, 12326, 8228, 20522, 16424, 28718, 24620, 36914, 32816, 45110, 41012,
        53306, 49208, 61502, 57404, 8260, 12358, 64, 4162, 24652, 28750, 16456, 20554, 41044, 45142, 32848, 36946,
        57436, 61534, 49240, 53338, 12390, 8292, 4194, 96, 28782, 24684, 20586, 16488, 45174, 41076, 36978, 32880,
        61566, 57468, 53370, 49272, 16520, 20618, 24716, 28814, 128, 4226, 8324, 12422, 49304, 53402, 57500, 61598,
        32912, 37010, 41108, 45206, 20650, 16552, 28846, 24748, 4258, 160, 12454, 8356, 53434, 49336, 61630, 57532,
        37042, 32944, 45238, 41140, 24780, 28878, 16584, 20682, 8388, 12486, 192, 4290, 57564, 61662, 49368, 53466,
        41172, 45270, 32976, 37074, 28910, 24812, 20714, 16616, 12518, 8420, 4322, 224, 61694, 57596, 53498, 49400,
        45302, 41204, 37106, 33008, 33040, 37138, 41236, 45334, 49432, 53530, 57628, 61726, 256, 4354, 8452, 12550,
        16648, 20746, 24844, 28942, 37170, 33072, 45366, 41268, 53562, 49464, 61758, 57660, 4386, 288, 12582, 8484,
        20778, 16680, 28974, 24876, 41300, 45398, 33104, 37202, 57692, 61790, 49496, 53594, 8516, 12614, 320, 4418,
        24908, 29006, 16712, 20810, 45430, 41332, 37234, 33136, 61822, 57724, 53626, 49528, 12646, 8548, 4450, 352,
        29038, 24940, 20842, 16744, 49560, 53658, 57756, 61854, 33168, 37266, 41364, 45462, 16776, 20874, 24972,
        29070, 384, 4482, 8580, 12678, 53690, 49592, 61886, 57788, 37298, 33200, 45494, 41396, 20906, 16808, 29102,
        25004, 4514, 416, 12710, 8612, 57820, 61918, 49624, 53722, 41428, 45526, 33232, 37330, 25036, 29134, 16840,
        20938, 8644, 12742, 448, 4546, 61950, 57852, 53754, 49656, 45558, 41460, 37362, 33264, 29166, 25068, 20970,
        16872, 12774, 8676, 4578, 480
    };

    /**
     * Erzeugt einen HS485Data-Wrapper auf ein Datagramm.
     *
     * @param controlByte Control-Byte
     * @param targetAddress Adresse des Empfaengers
     * @param sourceAddress Adresse des Absenders
     * @param data Daten
     */

    public HS485Data(byte controlByte, byte[] targetAddress, byte[] sourceAddress, byte[] data) {
        // The arrays are kept, not copied. The getters return these same arrays.
        this.controlByte = controlByte;
        this.targetAddress = targetAddress;
        this.sourceAddress = sourceAddress;
        this.data = data;
    }

    /**
     * Liefert einen Wrapper fuer das Control-Byte des Datagramms.
     *
     * @return Wrapper fuer das Control-Byte
     */
    public HS485ControlByte getControlByte() {
        // Each call parses a new wrapper. Changes to it are not written back to controlByte.
        return new HS485ControlByte(this.controlByte);
    }

    /**
     * Liefert die Source-Adresse (Adresse des Absenders)
     * @return Source-Adresse
     */
    public byte[] getSourceAddress() {
        return this.sourceAddress;
    }

    /**
     * Liefert die Target-Adresse (Adresse des Empfaengers)
     * @return Target-Adresse
     */
    public byte[] getTargetAddress() {
        return this.targetAddress;
    }

    /**
     * Liefert die Daten des Datagramms
     * @return Daten des Datagramms
     */
    public byte[] getData() {
        return this.data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Layout: start, 4 target bytes, control, optional 4 source bytes, length, data, 2 CRC bytes.
     * With no sender and 3 data bytes this gives 7 + 5 = 12 bytes.
     */
    public byte[] getDatagramBytes(byte startByte) {
        HS485ControlByte cb = new HS485ControlByte(this.controlByte);

        /* Daten- und Sourceadressen-Laenge bestimmen */
        int eSourceLength = (cb.hasSenderAddress) ? 4 : 0;
        // The length byte counts data plus CRC, for example 3 data bytes give 5. Only the low 8
        // bits are written, so data must not exceed 253 bytes. targetAddress must hold at least 4
        // bytes.
        int eDataLength = 2 + data.length; /* 2 fuer CRC reservieren */

        /* Datagramm erzeugen */
        byte[] datagram = new byte[7 + eDataLength + eSourceLength];

        /* Startbyte */
        datagram[0] = startByte;
        /* Target */
        System.arraycopy(this.targetAddress, 0, datagram, 1, 4);
        /* Controlbyte */
        datagram[5] = this.controlByte;
        /* Source */
        if (cb.hasSenderAddress) {
            // sourceAddress is read only when the control byte has the sender flag. It then needs
            // at least 4 bytes.
            System.arraycopy(this.sourceAddress, 0, datagram, 6, 4);
        }
        /* Daten-Laenge */
        datagram[6 + eSourceLength] = (byte)(eDataLength & 0xFF);
        /* Daten */
        System.arraycopy(this.data, 0, datagram, 7 + eSourceLength, eDataLength - 2);
        /* CRC */
        byte[] crc = HS485Data.getCRC16(datagram, 0, datagram.length-2);
        // The CRC covers everything from the start byte up to these two slots.
        datagram[datagram.length - 2] = crc[0];
        datagram[datagram.length - 1] = crc[1];

        return datagram;
    }

}
