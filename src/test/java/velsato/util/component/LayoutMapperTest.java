package velsato.util.component;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import velsato.editor.LayoutNode;
import velsato.editor.MemberGroup;
import velsato.editor.NullDataType;
import velsato.editor.VariableDescriptor;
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

	@Test
	public void aNewNodeReadsAParameterWithoutDatatype() throws Exception {
		String xml = "<layoutclass name='L' architecture='a' type='class'>"
				+ "<methods><method name='setX'><parameter name='x' id='x'/></method></methods></layoutclass>";
		LayoutNode node = (LayoutNode) new LayoutMapper().unmarshal(null, UnmarshallingContextFactory.create("jibx",
				new ByteArrayInputStream(xml.getBytes("UTF-8"))));
		MemberGroup method = (MemberGroup) node.children.get(0);
		assertTrue(((VariableDescriptor) method.members.get(0)).dataType instanceof NullDataType);
	}
}
