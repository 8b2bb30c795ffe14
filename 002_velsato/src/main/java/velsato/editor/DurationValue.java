/*
 * Holds a signed relative time in milliseconds and converts it to and from duration text of the
 * form "[-]P[nD][T[nH][nM][n[.fff]S]]". asString writes whole seconds plus an optional three-digit
 * millisecond part. setFromText walks the text with a local cursor class, P, adding up day, hour,
 * minute and second parts. Any parse failure is rethrown as a single Exception naming the input.
 */
package velsato.editor;

/**
 * The <code>DurationValue</code> class defines a relative time in milliseconds.
 */
public final class DurationValue extends ObixValue {

	private long millis = 0;
	public DurationValue previous;
	public DurationValue next;

	public String getTypeName() {
		return "reltime";
	}

	public boolean equalsValue(ObixValue obj) {
		if (obj instanceof DurationValue) {
			// Only the millisecond counts are compared, so texts such as "PT60S" and "PT1M" yield
			// equal values.
			return ((DurationValue) obj).millis == millis;
		}
		return false;
	}

	public int compareTo(Object node) {
		long lo1 = millis, lo2 = ((DurationValue) node).millis;
		// Compares with explicit tests instead of subtracting, so two long values never overflow
		// into an int result.
		return lo1 == lo2 ? 0 : lo1 < lo2 ? -1 : +1;
	}

	public String asString() {
		StringBuffer buf = new StringBuffer();
		if (millis < 0) {
			buf.append('-');
		}
		buf.append("PT");
		long abs = Math.abs(millis);
		// For example, millis -1050 gives abs 1050, sec 1 and ms 50, which is padded to "050" to
		// form "-PT1.050S".
		long sec = abs / 1000;
		long ms = abs % 1000;
		buf.append(sec);
		if (ms != 0) {
			buf.append('.');
			if (ms < 10) {
				buf.append("00");
			} else if (ms < 100) {
				buf.append("0");
			}
			buf.append(ms);
		}
		buf.append('S');
		return buf.toString();
	}

	public static DurationValue parse(String s) throws Exception {
		DurationValue val = new DurationValue();
		val.setFromText(s);
		return val;
	}

	public void setFromText(String txt) throws Exception {
		try {
			final String s = txt;

			long result = 0;
			boolean negative = false;

			// Parsing helper class; curch is -1 at the end of the text
			class P {
				int curch;
				int pos;
				boolean isDigit;
				boolean timeSeen;

				{
					// An empty input throws here, and the catch below turns that into the
					// invalid-reltime exception.
					curch = s.charAt(0);
				}

				private void advance() {
					++pos;
					if (pos < s.length()) {
						curch = s.charAt(pos);
						isDigit = '0' <= curch && curch <= '9';
					} else {
						curch = -1;
						isDigit = false;
					}
				}

				private int digit() {
					return curch - '0';
				}

				int readNumber() {
					if (curch == 'T') {
						timeSeen = true;
						advance();
					}
					int val = 0;
					while (isDigit) {
						val = val * 10 + digit();
						advance();
					}
					return val;
				}

				void expect(char ch) {
					if (curch != ch) {
						throw new IllegalStateException();
					}
					advance();
				}

				/**
				 * Digits are read as tenths, hundredths and thousandths, so ".5" gives 500; any
				 * digits past the third are skipped.
				 */
				int readFraction() {
					int ms = 0;
					if (isDigit) {
						ms += digit() * 100;
						advance();
						if (isDigit) {
							ms += digit() * 10;
							advance();
							if (isDigit) {
								ms += digit();
								do {
									advance();
								} while (isDigit);
							}
						}
					}
					return ms;
				}
			}

			P p = new P();
			if (p.curch == '-') {
				negative = true;
				p.advance();
			} else if (p.curch == '+') {
				p.advance();
			}
			p.expect('P');

			// Rejects text that ends right after the 'P'.
			if (p.curch == -1) {
				throw new Exception();
			}

			// Read the first element
			int elem = p.readNumber();
			// Read the remaining elements
			if (p.curch == 'D') {
				p.advance();
				long days = elem;
				// For "P1DT2H", the 1 before 'D' adds 86400000, then readNumber consumes the 'T'
				// and reads the 2 for the hour step.
				result += days * 24 * 60 * 60 * 1000;
				elem = p.readNumber();
			}

			if (elem >= 0 && p.curch == 'H') {
				// Hours, minutes and seconds are accepted only after a 'T' has been read.
				if (!p.timeSeen) {
					throw new Exception();
				}
				p.advance();
				long hours = elem;
				result += hours * 60 * 60 * 1000;
				elem = p.readNumber();
			}

			if (elem >= 0 && p.curch == 'M') {
				if (!p.timeSeen) {
					throw new Exception();
				}
				p.advance();
				long minutes = elem;
				result += minutes * 60 * 1000;
				elem = p.readNumber();
			}

			if ((elem >= 0 && p.curch == 'S') || p.curch == '.') {
				if (!p.timeSeen) {
					throw new Exception();
				}
				result += (long) elem * 1000;
				if (p.curch == '.') {
					p.advance();
					result += p.readFraction();
				}
				p.expect('S');
			}
			// Any unconsumed characters make the whole text invalid.
			if (p.curch != -1) {
				throw new Exception();
			}

			if (negative) {
				result *= (long) -1;
			}
			millis = result;
		} catch (Exception ex) {
			Exception e = new Exception("Invalid reltime: " + txt);
			throw e;
		}
	}
}
