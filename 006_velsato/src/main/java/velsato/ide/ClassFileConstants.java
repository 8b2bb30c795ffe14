/*
 * Groups fixed four-byte sequences and an alphabetically ordered list of class-file attribute
 * names as public static arrays, available to any class in the program.
 */
package velsato.ide;

public final class ClassFileConstants {
  public static final byte[] magicBytes = new byte[] { -54, -2, -70, -66 };
  public static final byte[] classVersionBytes = new byte[] { 1, -50, -54, -2 };

  public static final byte[] formatTagBytes = { 74, 67, 77, 65 }; // "JCMA"

  public static final String[] attributeNames = new String[] {
      "Code", "CodeBAF", "ConstantValue", "Deprecated", "Exceptions", "InnerClasses",
      "LineNumberTable", "LocalVariableTable", "SourceFile", "Synthetic" };

}
