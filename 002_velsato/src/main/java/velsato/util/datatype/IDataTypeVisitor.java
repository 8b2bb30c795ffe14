/*
 * Double dispatch over the data types: a type's accept calls the visit overload for its concrete
 * class, so a visitor chooses behaviour per type without instanceof checks. A new data type needs
 * a new overload here, which every implementing visitor must then provide.
 */
package velsato.util.datatype;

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

public interface IDataTypeVisitor {
	
	void visit(BooleanDataType booleanDataType);
	
	void visit(StringDataType stringDataType);
	
	void visit(DoubleDataType floatDataType);
	
	void visit(LongDataType intDataType);

	void visit(ColorDataType colorDataType);
	
	void visit(FileDataType fileDataType);
	
	void visit(DoublePoint2DDataType floatPoint2DDataType);
	
	/**
	 * This overload takes a value class, GroupValue, rather than a data type.
	 */
	void visit(GroupValue groupValue);

	void visit(IP4AddressDataType object);

	void visit(MacAddressDataType object);
}
