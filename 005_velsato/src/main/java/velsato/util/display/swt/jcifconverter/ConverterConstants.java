/*
 * Holds the shared, mutable static palettes, depth identifiers and alpha table that the jcif
 * converters build on. BIT1, BIT4 and BIT8 are indexed palettes, while BIT16, BIT24 and BIT32 are
 * direct palettes defined by channel masks; the static block then sets each palette's isDirect
 * flag, which AbstractConverter.getARGB reads. ALPHAS turns an alpha of 0–255 into a factor out of
 * 32768 (ALPHAS[255] is 32768), so (channel*ALPHAS[a])>>15 scales a channel by about a/255: with
 * a=128, ALPHAS[128] is 16448 and a red of 200 becomes 100. Converter_0_16 keeps only bit 0x8000
 * of the factor, which only alpha 255 reaches.
 */
package velsato.util.display.swt.jcifconverter;

import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

/**
 * Only static data; each palette is a single instance shared by every ImageData built on it, so
 * changing one of its public fields changes the colour mapping of all those images.
 */
public class ConverterConstants {
	
	
	/* build palettes */
	public static final PaletteData BIT1 =  new PaletteData(new RGB[] {
			new RGB(255,255,255),
			new RGB(0,0,0)
	});
	
	/**
	 * Sixteen indexed colours: index 0 is black, 1–6 are the half-intensity (128) colours, 7 is
	 * 192 grey, 8 is 128 grey, 9–14 are the full-intensity colours and 15 is white.
	 */
	public static final PaletteData BIT4 =  new PaletteData(new RGB[] {
			new RGB(0,0,0),
			new RGB(128,0,0),
			new RGB(0,128,0),
			new RGB(128,128,0),
			new RGB(0,0,128),
			new RGB(128,0,128),
			new RGB(0,128,128),
			new RGB(192,192,192),
			new RGB(128,128,128),
			new RGB(255,0,0),
			new RGB(0,255,0),
			new RGB(255,255,0),
			new RGB(0,0,255),
			new RGB(255,0,255),
			new RGB(0,255,255),
			new RGB(255,255,255)
	});	
	
	/**
	 * Indexed lookup palette: getARGB reads rgb[pixel], so every pixel value of an image using it
	 * must be an index into this table, whose final entry is white.
	 */
	public static final PaletteData BIT8 =  
		new PaletteData(new RGB[] {
		/* random palette */
		new RGB(141,203,238),new RGB(155,93,113),new RGB(102,121,183),new RGB(217,217,218),new RGB(238,98,82),new RGB(155,164,207),new RGB(239,30,44),
		new RGB(8,147,211),new RGB(137,148,198),new RGB(179,177,177),new RGB(239,216,207),new RGB(244,243,243),new RGB(181,187,217),new RGB(217,234,249),
		new RGB(118,134,188),new RGB(28,25,26),new RGB(231,235,235),new RGB(188,197,216),new RGB(240,203,185),new RGB(41,89,164),new RGB(243,244,238),
		new RGB(172,180,215),new RGB(199,203,230),new RGB(255,223,3),new RGB(243,132,162),new RGB(197,201,219),new RGB(70,102,172),new RGB(119,197,237),
		new RGB(118,113,113),new RGB(136,135,137),new RGB(208,119,143),new RGB(1,154,87),new RGB(237,235,231),new RGB(243,165,142),new RGB(246,246,250),
		new RGB(241,152,142),new RGB(245,251,255),new RGB(117,22,77),new RGB(145,156,201),new RGB(201,200,200),new RGB(174,96,38),new RGB(81,75,76),
		new RGB(222,230,235),new RGB(251,166,27),new RGB(206,212,234),new RGB(16,82,162),new RGB(254,236,234),new RGB(186,215,231),new RGB(92,115,179),
		new RGB(253,232,209),new RGB(235,236,247),new RGB(98,167,110),new RGB(6,77,158),new RGB(19,109,98),new RGB(221,223,226),new RGB(242,182,167),
		new RGB(240,136,114),new RGB(163,172,214),new RGB(254,226,86),new RGB(131,142,190),new RGB(182,220,247),new RGB(205,209,222),new RGB(229,231,235),
		new RGB(236,246,254),new RGB(207,227,235),new RGB(153,150,151),new RGB(143,170,179),new RGB(227,229,243),new RGB(123,139,193),new RGB(163,215,245),
		new RGB(164,172,207),new RGB(20,72,155),new RGB(79,133,144),new RGB(3,81,158),new RGB(219,221,239),new RGB(189,196,226),new RGB(163,201,172),
		new RGB(230,246,254),new RGB(223,243,255),new RGB(255,255,244),new RGB(83,108,174),new RGB(72,183,233),new RGB(175,131,148),new RGB(222,227,231),
		new RGB(241,181,195),new RGB(46,121,133),new RGB(213,227,235),new RGB(58,96,169),new RGB(109,175,132),new RGB(140,147,83),new RGB(208,200,48),
		new RGB(134,58,92),new RGB(254,247,243),new RGB(212,214,235),new RGB(231,237,245),new RGB(108,169,219),new RGB(238,245,243),new RGB(215,219,227),
		new RGB(103,191,236),new RGB(186,227,250),new RGB(204,179,185),new RGB(235,231,231),new RGB(84,109,178),new RGB(212,214,226),new RGB(117,203,189),
		new RGB(165,205,231),new RGB(148,213,204),new RGB(130,143,197),new RGB(255,228,0),new RGB(167,181,200),new RGB(245,191,112),new RGB(255,243,236),
		new RGB(38,158,96),new RGB(217,229,220),new RGB(243,209,39),new RGB(95,89,89),new RGB(39,77,153),new RGB(200,147,106),new RGB(134,183,225),
		new RGB(44,152,91),new RGB(238,243,237),new RGB(61,54,54),new RGB(96,143,152),new RGB(111,128,187),new RGB(239,62,58),new RGB(209,205,205),
		new RGB(172,211,231),new RGB(216,180,148),new RGB(122,157,167),new RGB(196,227,247),new RGB(85,163,218),new RGB(236,231,235),new RGB(215,219,239),
		new RGB(188,124,72),new RGB(60,156,215),new RGB(244,239,245),new RGB(251,251,239),new RGB(206,230,246),new RGB(69,119,142),new RGB(185,149,164),
		new RGB(2,145,100),new RGB(230,223,221),new RGB(137,187,151),new RGB(106,75,47),new RGB(197,213,206),new RGB(159,166,61),new RGB(5,112,126),
		new RGB(231,239,231),new RGB(215,211,210),new RGB(24,82,161),new RGB(239,239,248),new RGB(245,251,246),new RGB(109,115,150),new RGB(144,139,139),
		new RGB(189,189,191),new RGB(255,226,51),new RGB(0,160,91),new RGB(183,190,223),new RGB(255,252,231),new RGB(186,227,219),new RGB(191,223,237),
		new RGB(239,251,255),new RGB(89,113,172),new RGB(67,70,136),new RGB(129,162,170),new RGB(224,239,251),new RGB(139,142,143),new RGB(230,243,246),
		new RGB(216,139,153),new RGB(194,231,251),new RGB(199,235,251),new RGB(223,223,240),new RGB(59,161,101),new RGB(43,133,175),new RGB(221,236,240),
		new RGB(44,54,69),new RGB(251,247,249),new RGB(198,54,73),new RGB(200,160,174),new RGB(212,207,208),new RGB(77,105,174),new RGB(160,51,47),
		new RGB(208,160,120),new RGB(109,151,161),new RGB(109,70,107),new RGB(83,131,174),new RGB(111,88,146),new RGB(145,146,147),new RGB(45,77,62),
		new RGB(157,149,130),new RGB(244,178,57),new RGB(87,109,115),new RGB(68,85,107),new RGB(209,170,58),new RGB(166,162,163),new RGB(214,226,231),
		new RGB(105,100,99),new RGB(62,105,79),new RGB(62,92,164),new RGB(214,233,240),new RGB(98,136,164),new RGB(155,136,143),new RGB(34,63,149),
		new RGB(29,68,129),new RGB(4,115,185),new RGB(247,247,239),new RGB(77,114,180),new RGB(222,236,225),new RGB(179,174,199),new RGB(40,163,94),
		new RGB(130,152,123),new RGB(211,231,247),new RGB(117,137,169),new RGB(255,241,223),new RGB(204,235,228),new RGB(107,148,195),new RGB(231,231,231),
		new RGB(1,92,146),new RGB(244,242,227),new RGB(235,235,235),new RGB(72,114,160),new RGB(203,235,251),new RGB(23,157,93),new RGB(239,239,235),
		new RGB(239,239,239),new RGB(251,255,255),new RGB(251,251,251),new RGB(208,239,255),new RGB(234,239,239),new RGB(251,251,255),new RGB(227,227,231),
		new RGB(227,231,231),new RGB(227,227,227),new RGB(239,235,235),new RGB(235,235,240),new RGB(231,227,226),new RGB(203,239,255),new RGB(255,255,251),
		new RGB(255,251,249),new RGB(234,239,235),new RGB(231,231,227),new RGB(239,235,239),new RGB(203,235,255),new RGB(231,227,231),new RGB(255,251,255),
		new RGB(251,255,251),new RGB(210,235,251),new RGB(182,188,59),new RGB(239,251,247),new RGB(226,232,225),new RGB(207,235,243),new RGB(150,158,207),
		new RGB(231,231,247),new RGB(224,216,221),new RGB(230,231,231),new RGB(255,255,255)});	
	
	/**
	 * Fifteen-bit direct layout, with red in bits 10–14, green in 5–9 and blue in 0–4; bit 15 lies
	 * outside all masks, which is where Converter_0_16 keeps its one-bit alpha. Its shifts are not
	 * -16/-8/0, so getARGB rescales each field to 8 bits; for example, a red field of 0x7C00
	 * becomes 0xF8 (248).
	 */
	public static final PaletteData BIT16 = new PaletteData(0x7C00,0x03E0,0x001F);
	/**
	 * Direct layout with red in the low byte and blue in the high byte, so Converter_0_24's
	 * getPixel(new RGB(0x12,0x34,0x56)) stores 0x563412; getARGB's normalisation swaps it back to
	 * 0x123456 because these shifts differ from -16/-8/0.
	 */
	public static final PaletteData BIT24 = new PaletteData(0x0000FF,0x00FF00,0xFF0000);
	/**
	 * Already in the 0x00RRGGBB layout that getARGB passes through unchanged; Converter_0_32 also
	 * puts alpha in bits 24–31, outside every mask, and getARGB clears that byte before adding
	 * getAlpha's value.
	 */
	public static final PaletteData BIT32 = new PaletteData(0xFF0000,0x00FF00,0x0000FF);
	
	/* set direct */
	static {
		// Runs after the field initialisers above, so every palette exists by this point. getARGB
		// uses isDirect to decide whether to normalise channel shifts, and SWT's PaletteData
		// getPixel and getRGB use it to choose between mask arithmetic and table lookup.
		BIT1.isDirect = false;
		BIT4.isDirect = false;
		BIT8.isDirect = false;
		BIT16.isDirect = true;
		BIT24.isDirect = true;
		BIT32.isDirect = true;
	};
	
	/* imgbpp identifiers */
	public static final int JCIF32 = 32;
	/**
	 * Each identifier equals bits per pixel; 16, 24 and 32 are the depths Converter_0_16, _24 and
	 * _32 create.
	 */
	public static final int JCIF24 = 24;
	/**
	 * Matches BIT16's 15 colour bits plus the alpha bit, that is, the two bytes per pixel
	 * Converter_0_16 reads and writes.
	 */
	public static final int JCIF16 = 16;
	/**
	 * Eight bits index a table of up to 256 colours, an indexed-palette depth rather than a direct
	 * one.
	 */
	public static final int JCIF8 = 8;
	
	/* alphachanel AND alphalut */
	public static final int[] ALPHAS = new int[] {    0,   128,   257,   385,   514,   642,   771,   899,  1028,  1156,
		1285,  1413,  1542,  1670,  1799,  1927,  2056,  2184,  2313,  2441,
		2570,  2698,  2827,  2955,  3084,  3212,  3341,  3469,  3598,  3726,
		3855,  3983,  4112,  4240,  4369,  4497,  4626,  4754,  4883,  5011,
		5140,  5268,  5397,  5525,  5654,  5782,  5911,  6039,  6168,  6296,
		6425,  6553,  6682,  6810,  6939,  7067,  7196,  7324,  7453,  7581,
		7710,  7838,  7967,  8095,  8224,  8352,  8481,  8609,  8738,  8866,
		8995,  9123,  9252,  9380,  9509,  9637,  9766,  9894, 10023, 10151,
		10280, 10408, 10537, 10665, 10794, 10922, 11051, 11179, 11308, 11436,
		11565, 11693, 11822, 11950, 12079, 12207, 12336, 12464, 12593, 12721,
		12850, 12978, 13107, 13235, 13364, 13492, 13621, 13749, 13878, 14006,
		14135, 14263, 14392, 14520, 14649, 14777, 14906, 15034, 15163, 15291,
		15420, 15548, 15677, 15805, 15934, 16062, 16191, 16319, 16448, 16576,
		16705, 16833, 16962, 17090, 17219, 17347, 17476, 17604, 17733, 17861,
		17990, 18118, 18247, 18375, 18504, 18632, 18761, 18889, 19018, 19146,
		19275, 19403, 19532, 19660, 19789, 19917, 20046, 20174, 20303, 20431,
		20560, 20688, 20817, 20945, 21074, 21202, 21331, 21459, 21588, 21716,
		21845, 21973, 22102, 22230, 22359, 22487, 22616, 22744, 22873, 23001,
		23130, 23258, 23387, 23515, 23644, 23772, 23901, 24029, 24158, 24286,
		24415, 24543, 24672, 24800, 24929, 25057, 25186, 25314, 25443, 25571,
		25700, 25828, 25957, 26085, 26214, 26342, 26471, 26599, 26728, 26856,
		26985, 27113, 27242, 27370, 27499, 27627, 27756, 27884, 28013, 28141,
		28270, 28398, 28527, 28655, 28784, 28912, 29041, 29169, 29298, 29426,
		29555, 29683, 29812, 29940, 30069, 30197, 30326, 30454, 30583, 30711,
		30840, 30968, 31097, 31225, 31354, 31482, 31611, 31739, 31868, 31996,
		32125, 32253, 32382, 32510, 32639, 32768}; 
	
}
