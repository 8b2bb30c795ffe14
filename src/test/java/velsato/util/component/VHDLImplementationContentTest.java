package velsato.util.component;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.UnmarshallingContextFactory;

import org.junit.Test;

/**
 * The vhd layer of a component's implementation is read by VHDLImplementationContent.
 */
public class VHDLImplementationContentTest {

	@Test(timeout = 10000)
	public void aLayerWithAnotherElementIsRead() throws Exception {
		String xml = "<layer domain=\"vhd\"><dependencies><entity name=\"adder\"/></dependencies>"
				+ "<generics><generic name=\"width\">8</generic></generics>"
				+ "<resources><resource type=\"vhd\" name=\"adder.vhd\" top=\"true\"/></resources></layer>";
		IUnmarshallingContext ctx = UnmarshallingContextFactory.create("jibx", new ByteArrayInputStream(xml.getBytes("UTF-8")));
		ctx.parsePastStartTag(null, "layer");
		VHDLImplementationContent content = new VHDLImplementationContent();
		content.unmarshal("layer", ctx);
		ctx.parsePastEndTag(null, "layer");
		assertEquals(1, content.getDependencies().size());
		assertEquals(1, content.getResources().size());
	}
}
