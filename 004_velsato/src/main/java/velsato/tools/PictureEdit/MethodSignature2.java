/*
 * Models a Java method or constructor signature and renders it through IndentedWriter, with
 * modifiers, types and the trailing semicolon as options. equals and hashCode use the constructor
 * flag, name, return type and parameters, and ignore exceptions, suffix and modifiers. matches
 * checks only a name and parameter types. compareTo orders signatures by their rendered text, with
 * types but without modifiers. isPublic relies on setOwner having supplied a JavaClassDeclaration.
 */
package velsato.tools.PictureEdit;

/**  
 * A java-method's signature, used to render and compare method signatures. */
public final class MethodSignature2 extends EditorBase
{
  /**
   * When true, the return type is never written.
   */
  public boolean constructor;
  public MethodParameter[] parameters;
  public JavaType returnType;
  /**
   * Appended as is after the parameter list and throws clause, before any semicolon.
   */
  public String suffix;
  public JavaType[] exceptions;
  public MethodSignature2()
  {
    super();
    // These defaults keep rendering and comparison free of null arrays: no parameters, a void
    // return and no exceptions.
    parameters = MethodParameter.EMPTY_ARRAY;
    returnType = JavaType.VOID;
    exceptions = JavaType.EMPTY_ARRAY;
  }
  public final void writeBody(IndentedWriter writer)
  {
    // Writes the full form, modifiers included, ending with ';' and a new line.
    writeSignature(writer, true, true, true);
  }
  private void writeSignature(IndentedWriter writer, 
    boolean modifiers, boolean types, boolean delimiter)
  {
    MethodParameter parameter;
    if (modifiers)
    {
      writeAccessModifiers(writer);
      writeOtherModifiers(writer);
    }
    if (!constructor && types)
    {
      writer.append(returnType.toString());
      writer.appendChar(' ');
    }
    writer.append(name);
    writer.appendChar('(');
    // Parameters are joined with ", "; with types on, a varargs parameter renders as its type,
    // then "...", then its name, as in "String... args".
    for (int i = 0; i < parameters.length; i++)
    {
      parameter = parameters[i];
      if (i > 0)
      {
        writer.append(", ");
      }
      if (types)
      {
        writer.append(parameter.type.toString());
        if (parameter.varargs)
        {
          writer.append("...");
        }
        writer.appendChar(' ');
      }
      writer.append(parameter.name);
    }
    writer.appendChar(')');
    if (types && exceptions.length > 0)
    {
      writer.append(" throws ");
      for (int i = 0; i < exceptions.length; i++)
      {
        if (i > 0)
        {
          writer.append(", ");
        }
        // Exceptions render through getName, while the return and parameter types use toString.
        writer.append(exceptions[i].getName());
      }
    }
    if (suffix != null)
    {
      writer.append(suffix);
    }
    if (delimiter)
    {
      writer.appendChar(';');
      writer.newLine();
    }
  }
  private String render(boolean modifiers, boolean types)
  {
    IndentedWriter writer = new IndentedWriter();

    writeSignature(writer, modifiers, types, false);
    return writer.toString();
  }
  private String renderOptional(boolean modifiers)
  {
    return render(modifiers, true);
  }
  /**
   * Without modifiers or types only the name and parameter names remain, so a method run with one
   * parameter x gives "run(x)".
   */
  public final String describe()
  {
    return render(false, false);
  }
  /** Compares the constructor flag, name, return type and parameters. */
  public final boolean equals(Object obj)
  {
    if (!(obj instanceof MethodSignature2))
    {
      return false;
    }
    MethodSignature2 signature = (MethodSignature2)obj;
    if (signature.constructor != constructor)
    {
      return false;
    }
    // A null name or return type is equal only to null.
    if (signature.name == null)
    {
      if (name != null)
      {
        return false;
      }
    }
    else
    if (!signature.name.equals(name))
    {
      return false;
    }
    if (signature.returnType == null)
    {
      if (returnType != null)
      {
        return false;
      }
    }
    else
    if (!signature.returnType.equals(returnType))
    {
      return false;
    }
    int length;
    MethodParameter[] parameters0;
    MethodParameter[] parameters1;

    parameters0 = parameters;
    parameters1 = signature.parameters;
    length = parameters0.length;
    // A difference in parameter count ends the check early; otherwise parameters are compared
    // pairwise, in order, by their own equals.
    if (parameters1.length != length)
    {
      return false;
    }
    for (int i = 0; i < length; i++)
    {
      if (!parameters1[i].equals(parameters0[i]))
      {
        return false;
      }
    }
    return true;
  }
  public final boolean matches(String name2, JavaType[] paramTypes)
  {
    int length;
    JavaType[] paramTypes0;
    
    if (!name2.equals(name))
    {
      return false;
    }
    // A null type array counts as no parameters, so matches("run", null) accepts a parameterless
    // run.
    if (paramTypes == null)
    {
      paramTypes0 = new JavaType[0];
    }
    else
    {
      paramTypes0 = paramTypes;
    }
    length = paramTypes0.length;
    if (parameters.length != length)
    {
      return false;
    }
    for (int i = 0; i < length; i++)
    {
      // Only parameter types are compared; parameter names and the return type are ignored.
      if (!parameters[i].type.equals(paramTypes0[i]))
      {
        return false;
      }
    }
    return true;
  }
  public final int hashCode()
  {
    int hash;

    // The name hash is multiplied by the return type's hash and by the parameter count, so any
    // signature with no parameters hashes to 0. Equal signatures share all these inputs, which
    // keeps hashCode consistent with equals.
    hash = name == null ? 0 : name.hashCode();
    if (returnType != null)
    {
      hash *= returnType.hashCode();
    }
    hash *= parameters.length;
    return hash;
  }
  private JavaClassDeclaration getOwner()
  {
    return (JavaClassDeclaration)owner;
  }
  public final void setOwner(JavaClassDeclaration editorOwner)
  {
    owner = editorOwner;
  }
  public final boolean isPublic()
  {
    if (super.isPublic())
    {
      return true;
    }
    // Interface members count as public even without the modifier; getOwner casts owner, so owner
    // must be a JavaClassDeclaration.
    if (getOwner().isInterface)
    {
      return true;
    }
    return false;
  }
  /** Compare the signatures including the return type. */
  public final int compareTo(Object obj)
  {
    // Rendered with types, so ordering starts at the return type: when types render as their
    // names, "int b()" sorts before "void a()".
    String s1 = renderOptional(false);
    String s2 = ((MethodSignature2)obj).renderOptional(false);

    return s1.compareTo(s2);
  }
}
