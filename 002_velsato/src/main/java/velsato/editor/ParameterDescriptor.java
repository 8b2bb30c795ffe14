package velsato.editor;

import velsato.util.component.IfProperty;
import velsato.util.resource.ResourceBundleFactory;

/**
 * Descriptor of a parameter.
 */
public final class ParameterDescriptor {

  /**
   * Type name of this parameter.
   */
  public String typeName;

  /**
   * Display name of this parameter.
   */
  public String displayName;

  /**
   * Description of this parameter.
   */
  public String description;

  /**
   * This parameters function block.
   */
  public NetSignature owner;

  /**
   * Index of this parameter
   */
  private int index;

  /**
   * DataType of the parameter;
   */
  public ConfigurableDataType dataType;

  /**
   * Default value text of this parameter.
   */
  public String defaultValue;

  /**
   * Optional. When null, toString shows the data type name instead.
   */
  private IfProperty ifProperty;

  /**
   * Creates a parameter descriptor.
   * 
   * @param owner
   *          the signature of the fb.
   * @param property
   *          the interface property or null.
   * @param var
   *          the variable describing the parameter.
   */
  public ParameterDescriptor(NetSignature owner, IfProperty property, VariableDescriptor var) {
    this.owner = owner;
    this.ifProperty = property;

    typeName = var.kind;
    displayName = var.name;
    description = var.label;
    index = var.index;
    dataType = var.dataType;
    defaultValue = var.defaultText;

    // Needs owner and owner.net to be non-null. The bundle is set on the same object that var.type
    // refers to.
    dataType.setResourceBundle(ResourceBundleFactory.getResourceBundle(this.owner.net.getSourceLibrary()));
  }

  /**
   * Creates a string describing the parameter.
   * 
   * @return a string describing the parameter.
   */
  @Override
  public final String toString() {
    // Shows the property's data type source when a property was given, else the data type name, as
    // in "int speed".
    return "" + ((ifProperty != null) ? ifProperty.getDataTypeSource() : dataType.getName()) + " " + this.displayName;
  }

  /**
   * Returns the dimension of the data type.
   */
  public final int getDimension() {
    return this.dataType.getDimension();
  }

  /**
   * Compares this descriptor to the given object.
   * 
   * @param obj
   *          The object.
   * @return <code>true</code> if the given object is a ParameterDescriptor with
   *         the same index and same owner.
   */
  @Override
  public final boolean equals(Object obj) {
    if (obj == this)
      return true;

    // Equality depends only on index and owner. Names, types and defaults are ignored, and owner
    // must be non-null.
    if (obj instanceof ParameterDescriptor) {
      ParameterDescriptor o = (ParameterDescriptor) obj;
      if (this.index == o.index) {
        return this.owner.equals(o.owner);
      }
    }
    return false;
  }

  @Override
  public final int hashCode() {
    return this.index;
  }
}
