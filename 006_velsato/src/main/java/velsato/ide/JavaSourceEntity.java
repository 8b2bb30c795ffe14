package velsato.ide;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import velsato.util.component.IEntity;
import velsato.util.description.Description;
import velsato.util.library.entity.AbstractEntity;
import velsato.util.project.IEditableContent;
import velsato.util.xml.XMLException;

/** 
 * This component represents a regular Java source file. Its name is
 * taken from the first class declaration found in the content.
 * It is not characterized by a {@link Description} object.
 */
public final class JavaSourceEntity extends AbstractEntity implements IEntity
{	
	
	public JavaSourceEntity()
	{
		super("java", null);
	}
	
	/**
	 * Creates the entity for the given content and reads its class name.
	 * 
	 * @param content The content of the Java source file
	 * @throws XMLException
	 * @throws IOException
	 */
	public JavaSourceEntity(IEditableContent content) throws XMLException, IOException {
		// Only this constructor parses a name; the no-argument form does not.
		super("java", content);
		parseName();
	}
	
	public final Description getDescriptionMap() {
		return null;
	}
	
	public final String getGroup() {
		return null;
	}
	
	/**
	 * Parse the content of the file for a valid class name.
	 * Case sensitive.
	 */
	private void parseName() 
	{
		BufferedReader reader = null;
		
		// After a read error, or when no line matches, the name stays unchanged.
		try 
		{
			// InputStreamReader decodes with the platform default charset.
			reader = new BufferedReader(new InputStreamReader(this.m_sourceContent.getInputStream()));
			String  line = null;
			int		index = 0;
			
			while ((line = reader.readLine()) != null)
			{
				// A blank is prepended so "class" at the very start of a line is matched too; the
				// first matching line wins, even inside a comment.
				line = " " + line;
				index = line.indexOf(" class ");
				if (index > -1) 
				{
					line = line.substring(index + 7);
					String name = null;
					
					/*
					 * The name ends at the first blank or opening brace.
					 */
					line = line.trim();
					// For example, "public class Foo extends Bar {" leaves "Foo extends Bar {" and
					// gives "Foo"; "Foo{" gives "Foo".
					int one = line.indexOf(" ");
					int two = line.indexOf("{");
					if (one > -1 && (two == -1 || one < two)) {
						name = line.substring(0, one);
					} else 
					if (two > -1) {
						name = line.substring(0, two);
					} else 
						name = line;
					
					line = line.trim();
					this.setName(name);
					break;
				}
			}
		} 
		catch (IOException e) {} 
		finally 
		{
			if (reader != null) 
			{
				try {
					reader.close();
				} catch (IOException e) {}
			}
		}
	}
}
