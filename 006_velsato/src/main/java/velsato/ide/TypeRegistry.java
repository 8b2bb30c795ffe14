package velsato.ide;

import java.util.HashMap;

/**
 * The main registry holding description data common to all operations
 * and/or operands.
 */
public final class TypeRegistry extends LayoutRegistry {
  /**
   * Instance (singleton).
   */
  private static TypeRegistry instance = null;
	
  /**
   * Maps data-types to data.
   */
  private HashMap typeHandlers = new HashMap();

  /**
   * Maps stack entry kinds to their handlers.
   */
  private HashMap frameHandlers;

  /**
   * The constant pool handler.
   */
  private VoidType constantPool;

  /**
   * The attribute handler.
   */  
  private IndexOperand attributeFactory;

  /**
   * Private constructor that sets up the handlers.
   */
  private TypeRegistry() {
    // One handler per operand kind; kinds not put here get null from getTypeHandler.
    typeHandlers.put(OperandKind.BOOLEAN, new BooleanTypedValue());
    typeHandlers.put(OperandKind.BYTE, new ByteTypedValue());
    typeHandlers.put(OperandKind.CHAR, new CharTypeInfo());
    typeHandlers.put(OperandKind.DOUBLE, new DoubleType());
    typeHandlers.put(OperandKind.FLOAT, new FloatType());
    typeHandlers.put(OperandKind.INT, new IntType());
    typeHandlers.put(OperandKind.LONG, new LongType());
    typeHandlers.put(OperandKind.SHORT, new ShortType());
    typeHandlers.put(OperandKind.STRING, new StringType());
    
    frameHandlers = new HashMap();
    // Each frame handler is a ReferenceType bound to the kind it is stored under.
    frameHandlers.put(StackEntryKind.NULL, new ReferenceType(StackEntryKind.NULL));
    frameHandlers.put(StackEntryKind.ARRAY, new ReferenceType(StackEntryKind.ARRAY));
    frameHandlers.put(StackEntryKind.LOCAL, new ReferenceType(StackEntryKind.LOCAL));
    frameHandlers.put(StackEntryKind.RETURN, new ReferenceType(StackEntryKind.RETURN));
    frameHandlers.put(StackEntryKind.SUBROUTINE, new ReferenceType(StackEntryKind.SUBROUTINE));

    // this map is never used
    new HashMap();
    constantPool = new VoidType();
    attributeFactory = new IndexOperand();
  }

  /**
   * Retrieves an (the) instance.
   * 
   * @return the (a) instance
   */
  private static TypeRegistry getInstance() {
    // Created on first use of any static getter; all later calls share this instance.
    if (instance == null) instance = new TypeRegistry();
    
    return instance;
  }

  /**
   * Returns the handler registered for the given operand kind.
   */
  public static BaseDataSource getTypeHandler(OperandKind kind) { 
      // Unregistered kinds give null.
      return (BaseDataSource)getInstance().typeHandlers.get(kind);
  }

  /**
   * The information about constantpool related stuff like accessing it.
   */
  public static VoidType getConstantPool() { 
    // The same object on every call.
    return getInstance().constantPool;
  }


  /**
   * The Attribute handler required for attribute accesses.
   */ 
  public static IndexOperand getAttributeFactory() { 
      // The same object on every call.
      return getInstance().attributeFactory;
  }
}
