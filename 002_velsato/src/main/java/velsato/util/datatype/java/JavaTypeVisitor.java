/*
 * Finds the Java type name for a data type: pass the visitor to the type's accept, then read
 * getJavaType. Boolean, double and long give primitive names, string and file give the simple
 * class names "String" and "File".
 */
package velsato.util.datatype.java;

import velsato.util.datatype.IDataTypeVisitor;
import velsato.util.datatype.types.BooleanDataType;
import velsato.util.datatype.types.ColorDataType;
import velsato.util.datatype.types.DoubleDataType;
import velsato.util.datatype.types.DoublePoint2DDataType;
import velsato.util.datatype.types.FileDataType;
import velsato.util.datatype.types.IP4AddressDataType;
import velsato.util.datatype.types.LongDataType;
import velsato.util.datatype.types.MacAddressDataType;
import velsato.util.datatype.types.StringDataType;
import velsato.util.datatype.values.GroupValue;

public class JavaTypeVisitor implements IDataTypeVisitor {
	
	/**
	 * Overwritten on each visit, so a reused visitor reports only the last type visited; before
	 * any visit it is null.
	 */
	private String m_javaDataType;

	public String getJavaType() {
		return m_javaDataType;
	}
	
	public void visit(BooleanDataType booleanDataType) {
		m_javaDataType = "boolean";
	}

	public void visit(StringDataType stringDataType) {
		m_javaDataType = "String";
	}

	public void visit(DoubleDataType floatDataType) {
		m_javaDataType = "double";
	}

	public void visit(LongDataType intDataType) {
		m_javaDataType = "long";
	}

	public void visit(ColorDataType colorDataType) {
		// Types without a Java mapping set an empty string, so an unmapped type ("") can be told
		// apart from no visit yet (null).
		m_javaDataType = "";
	}

	public void visit(FileDataType fileDataType) {
		m_javaDataType = "File";
	}

	public void visit(DoublePoint2DDataType floatPoint2DDataType) {
		m_javaDataType = "";
	}

	public void visit(GroupValue groupValue) {
		m_javaDataType = "";
	}

	public void visit(IP4AddressDataType object) {
		m_javaDataType = "";
	}

	public void visit(MacAddressDataType object) {
		m_javaDataType = "";
	}
}
