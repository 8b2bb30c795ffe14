/*
 * Declares one visit overload for each of ten data type classes, so an implementation handles each
 * type in its own method and the call site picks the overload from the argument's static type.
 */
package velsato.util.datatype;

import velsato.tools.PictureEdit.BooleanDataType;
import velsato.tools.PictureEdit.ColorType;
import velsato.tools.PictureEdit.CompositeField;
import velsato.tools.PictureEdit.DoubleDataType;
import velsato.tools.PictureEdit.FileType;
import velsato.tools.PictureEdit.FloatDataType;
import velsato.tools.PictureEdit.IpAddressType;
import velsato.tools.PictureEdit.LongDataType;
import velsato.tools.PictureEdit.MacAddressType;
import velsato.tools.PictureEdit.StringType;

/**
 * Visitor over the data type classes.
 */

public interface IDataTypeVisitor {
  void visit(BooleanDataType dT);

  void visit(StringType dT);

  void visit(DoubleDataType dT);

  void visit(LongDataType dT);

  void visit(ColorType dT);

  void visit(FileType dT);

  void visit(FloatDataType dT);

  void visit(CompositeField dT);

  void visit(IpAddressType dT);

  void visit(MacAddressType dT);
}
