/*
 * Formats byte, int and String arrays as brace-wrapped, comma-separated text for log messages.
 */
package velsato.ise.framework.logger;

public class LogUtil {

	public static String arrayToString(byte[] byteArray) {
		String str = "";
		// A null array yields an empty string, while an empty array yields "{}".
		if(byteArray != null) {
			str = "{";
			// The loop stops before the last element so no separator trails; the next step appends
			// it with the closing brace, e.g. {1, 2} becomes "{1, 2}".
			for (int i = 0; i < byteArray.length - 1; i++) {
				str += byteArray[i] + ", ";
			}
			str += (byteArray.length > 0 ? byteArray[byteArray.length - 1] + "}" : "}");
		}
		return str;
	}
	
	public static String arrayToString(int[] intArray) {
		String str = "";
		if(intArray != null) {
			str = "{";
			for (int i = 0; i < intArray.length - 1; i++) {
				str += intArray[i] + ", ";
			}
			str += (intArray.length > 0 ? intArray[intArray.length - 1] + "}" : "}");
		}
		return str;
	}

	public static String arrayToString(String[] stringArray) {
		String str = "";
		if(stringArray != null) {
			str = "{";
			for (int i = 0; i < stringArray.length - 1; i++) {
				str += stringArray[i] + ", ";
			}
			// String concatenation renders null elements as "null".
			str += (stringArray.length > 0 ? stringArray[stringArray.length - 1] + "}" : "}");
		}
		return str;
	}
}
