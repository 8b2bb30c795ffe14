/*
 * Reads a line and a column from an exception message that contains a marker such as @[12, 5], and
 * rethrows the exception when no such marker is present.
 */
package velsato.ide;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import velsato.util.plugin.compiler.ProblemLineNumber;

public final class CompilerErrorPosition extends ProblemLineNumber {
	
	public int column;
	
	public CompilerErrorPosition(Exception ex) throws Exception {
		
		String emsg = ex.getMessage();
		
		// A null message is matched as empty text, so it leads to the rethrow. Inside the marker
		// the first number is the line and the second the column: @[ 12 , 5 ] gives 12 and 5.
		Matcher matcher = Pattern.compile("@\\[\\s*\\d+\\s*,\\s*\\d+\\s*\\]").matcher(emsg == null ? "" : emsg);
		if (matcher.find()) {
			String charPositions = matcher.group();
			Matcher intMatcher = Pattern.compile("\\d+").matcher(charPositions);
			intMatcher.find();
			m_lineNumber = Integer.parseInt(intMatcher.group());
			intMatcher.find();
			column = Integer.parseInt(intMatcher.group());
		} else {
			
			throw ex;
			
		} 
	}
}
