package velsato.util.component;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import velsato.util.xml.UnmarshallingContextFactory;
import velsato.util.xml.XMLException;

public class LayoutMapperTest {

	@Test(timeout = 10000, expected = XMLException.class)
	public void otherChildOfMethodsEndsReadingInsteadOfHanging() throws Exception {
		String xml = "<layoutclass name='L' architecture='a' type='class'>"
				+ "<methods><note/></methods></layoutclass>";
		new LayoutMapper().unmarshal(null, UnmarshallingContextFactory.create("jibx",
				new ByteArrayInputStream(xml.getBytes("UTF-8"))));
	}
}
