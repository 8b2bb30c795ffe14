/*
 * Visitor over the editor's parameter data types, with one visit overload for each of ten types
 * from velsato.tools.MelodyEdit. An implementation must handle all ten. Java picks the overload at
 * compile time from the argument's declared type, so a general reference does not reach a specific
 * overload by itself.
 */
package velsato.util.datatype;

import velsato.tools.MelodyEdit.BooleanParameter;
import velsato.tools.MelodyEdit.ClassType;
import velsato.tools.MelodyEdit.ColorType;
import velsato.tools.MelodyEdit.DoubleType;
import velsato.tools.MelodyEdit.FileValueType;
import velsato.tools.MelodyEdit.InterfaceType;
import velsato.tools.MelodyEdit.Ip4Type;
import velsato.tools.MelodyEdit.LongDatatype;
import velsato.tools.MelodyEdit.MacAddressType;
import velsato.tools.MelodyEdit.StringType;

public interface IDataTypeVisitor {

  public abstract void visit(BooleanParameter param);

  public abstract void visit(ClassType param);

  public abstract void visit(DoubleType param);

  public abstract void visit(LongDatatype param);

  public abstract void visit(ColorType param);

  public abstract void visit(FileValueType param);

  public abstract void visit(StringType param);

  public abstract void visit(InterfaceType param);

  public abstract void visit(Ip4Type param);

  public abstract void visit(MacAddressType param);
}
