package velsato.util.component;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.MarshallingContextFactory;
import velsato.util.xml.UnmarshallingContextFactory;

import org.junit.Test;

/**
 * A component's class reference is saved with the ClassRefMapper and read back when the component loads.
 */
public class ClassRefMapperTest {

	@Test
	public void aSavedClassReferenceIsReadBack() throws Exception {
		ClassRef saved = new ClassRef();
		saved.setName("Lamp");
		saved.addJavaSource("src/Lamp.java");
		saved.addListener(new ClassListener("setListener", "changed"));
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		IMarshallingContext out = MarshallingContextFactory.create("jibx", xml);
		new ClassRefMapper().marshal(saved, out);
		out.endDocument();
		ClassRef read = (ClassRef) new ClassRefMapper().unmarshal(null,
				UnmarshallingContextFactory.create("jibx", new ByteArrayInputStream(xml.toByteArray())));
		assertEquals("src/Lamp.java", read.getJavaSources().get(0));
		assertEquals(1, read.getListeners().size());
	}
}
