package velsato.editor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import velsato.util.component.IEntity;
import velsato.util.description.Description;
import velsato.util.library.entity.AbstractEntity;
import velsato.util.project.IEditableContent;
import velsato.util.xml.XMLException;

public final class JavaSourceEntity extends AbstractEntity implements IEntity {

	public JavaSourceEntity() {

		super("java", null);
	}
	
	public JavaSourceEntity(IEditableContent src) throws XMLException, IOException {
		
		super("java", src);
		// The name comes from the first line containing " class ".
		readClassName();
	}

	/**
	 * obtain the embedded description for this entity.
	 */
	public final Description getDescriptionMap() {

		return null; 
	}

	private void readClassName() throws IOException {
		
		BufferedReader reader = null;
		String line = null;
		String cls = " class ";

		try {
			
		reader = new BufferedReader(new InputStreamReader(m_sourceContent.getInputStream()));
			
			while ((line = reader.readLine()) != null) {
				// Plain text match: a comment or string containing " class " also matches. A blank is
				// prepended so "class X" at column 0 matches too.
				line = " " + line;
				if (line.indexOf(cls) > -1) {

					int erg = line.indexOf(cls);
					line = line.substring(erg + cls.length());
					
					line = line.trim(); 
					int ch = line.indexOf(" "); 
					int ka_kl = line.indexOf("{");
					
					// The name ends at the first space or '{', whichever comes first: "Foo extends Bar {",
					// "Foo{" and "Foo{ int x;" all give "Foo".
					if (ch > -1 && (ka_kl == -1 || ch < ka_kl)) {
					 
					 line =	line.substring(0, ch);
					 
					}
					else {
						
						if (ka_kl > -1) {
						 
						 line =	line.substring(0, ka_kl);
						 
						}
					}
					line = line.trim();
					setName(line); 
					// Only the first match is used; with no match the name is left unset.
					break;
				}
			}
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {

				}
			}
		}
	}	
	
	public final String getGroup() {

		return null;
	}

}// JavaSourceEntity
