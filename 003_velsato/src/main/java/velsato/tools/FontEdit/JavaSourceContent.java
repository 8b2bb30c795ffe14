package velsato.tools.FontEdit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import velsato.util.project.IEditableContent;
import velsato.util.xml.XMLException;

/**
 * Provides a simple extension of the class {@link EditableItem} wrapping java source code content. It
 * provides the class name of {@code *.java} source files as title. 
 * 
 */
public final class JavaSourceContent 
extends EditableItem implements ValueAccessor {

	public JavaSourceContent() { super("java", null); }

	public JavaSourceContent(IEditableContent editableContent) 
	throws XMLException, IOException {
		super("java", editableContent);
		readClassName();
	}
	/**
	 * Method reads the class declaration from the inputStream
	 * of the java content, for usage in tree
	 */
	private void readClassName() {
		BufferedReader fileIn = null;
		try {
			fileIn = new BufferedReader(
					new InputStreamReader(this.content.getInputStream()));
			String str = "";
			while((str = fileIn.readLine()) != null) {
				// Stops at the first line containing " class ", whatever its context. A
				// blank is prepended so a declaration starting the line is matched too.
				str = " " + str;
				if (str.indexOf(" class ") > -1) {
					String classDec = str.substring(str.indexOf(
							" class ")
							+ 7);
					String temp = classDec.trim();
					// text behind classname = " extends ..." or "{"
					int index = temp.indexOf(" ");
					int index2 = temp.indexOf("{");
					if (index > -1 && (index2 == -1 || index < index2)) {
						classDec = temp.substring(0, index);
					} else if(index2 > -1) {
						classDec = temp.substring(0, index2);
					} else {
						classDec = temp;
					}
					classDec.trim();
					// If no line matches, or reading fails, the title stays as set by the super
					// constructor.
					super.title = classDec;
					break;
				}
			}
		} catch (IOException e) {
		} finally {
			if(fileIn != null) {
				try {
					fileIn.close();
				} catch (IOException e) { /* Must be ignored here */ }
			}
		}
	}


}
