/*
 * Removes debugging and deprecation metadata from each class file the pool returns for
 * getClassFiles(false), editing the parsed files in place. For each class it drops the SourceFile
 * attribute. For each method it drops the Deprecated attribute and the LineNumberTable and
 * LocalVariableTable inside its Code attribute, and for each field the Deprecated attribute.
 */
package velsato.ide;

import java.io.IOException;
import java.util.Iterator;

public final class DebugInfoStripper
  implements ActionHandler
{
  private ClassesPool classPool;

  public DebugInfoStripper(ClassesPool classPool)
  {
    // A null pool is rejected here, at construction, rather than on the first perform call.
    if (classPool == null)
    {
      throw new NullPointerException();
    }
    this.classPool = classPool;
  }

  public final void perform()
    throws IOException, NotAClassFileException
  {
    Iterator iterator = this.classPool.getClassFiles(false).iterator();

    while (iterator.hasNext())
    {
      JavaClassFile jcf = (JavaClassFile)iterator.next();

      SourceFileAttribute sourceFileAttribute = (SourceFileAttribute)jcf.context.getAttributeByName("SourceFile");
      if (sourceFileAttribute != null) {
        jcf.context.remove(sourceFileAttribute);
      }
      Iterator m = jcf.methods.iterator();
      while (m.hasNext())
      {
        MethodInfo method = (MethodInfo)m.next();

        DeprecatedAttribute deprecatedAttribute = (DeprecatedAttribute)method.context.getAttributeByName("Deprecated");
        if (deprecatedAttribute != null) {
          method.context.remove(deprecatedAttribute);
        }

        CodeAttribute codeAttribute = (CodeAttribute)method.context.getAttributeByName("Code");
        // A method without a Code attribute has no line or variable tables to strip, so only its
        // Deprecated attribute is handled.
        if (codeAttribute == null)
        {
          continue;
        }

        // The tables live in the Code attribute's own attribute list, not in the method's context.
        LineNumberTableAttribute lineNumberTableAttribute = (LineNumberTableAttribute)codeAttribute.attributes.getAttributeByName("LineNumberTable");
        if (lineNumberTableAttribute != null)
        {
          codeAttribute.attributes.remove(lineNumberTableAttribute);
        }

        LocalVariableTableAttribute localVariableTableAttribute = (LocalVariableTableAttribute)codeAttribute.attributes.getAttributeByName("LocalVariableTable");
        if (localVariableTableAttribute != null) {
          codeAttribute.attributes.remove(localVariableTableAttribute);
        }
      }
      Iterator f = jcf.fields.iterator();
      while (f.hasNext())
      {
        FieldInfo field = (FieldInfo)f.next();

        DeprecatedAttribute deprecatedAttribute = (DeprecatedAttribute)field.context.getAttributeByName("Deprecated");
        if (deprecatedAttribute != null) {
          field.context.remove(deprecatedAttribute);
        }
      }
    }
  }
}
