/*
 * Models a class, interface, enum or annotation declaration that holds fields, methods and nested
 * classes and writes them out as source text through an IndentedWriter. The adders set each
 * member's owner to this declaration. Methods and nested classes are also mirrored in array
 * caches, which the adders reset to null so the next lookup rebuilds them. Names climb the owner
 * chain: qualified names prefix the owner's name, and resolveName checks nested classes first
 * before deferring to the owner.
 */
package velsato.tools.PictureEdit;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class JavaClassDeclaration extends EditorBase implements NamedItem2
{
	private List methods = new LinkedList();
	private MethodSignature2[] methodCache;
	private List fields = new LinkedList();
	private List nestedClasses = new LinkedList();
	private JavaClassDeclaration[] nestedClassCache;
	
	public boolean isInterface;
	public boolean isEnum;
	public boolean isAnnotation;
	private JavaType classType;
	
	private JavaType superclass;
	public JavaType[] interfaces = new JavaType[0];
	
	static {
		new JavaType("java.lang.Object");
		new JavaType("java.lang.Enum");
		new JavaType("java.lang.annotation.Annotation");			
	}

    /**
	 * Instantiates a new object.
	 */
	public JavaClassDeclaration()
	{
	}

	/**
	 * Instantiates a new object.
	 *
	 * @param name String
	 */
    public JavaClassDeclaration(final String name)
	{
		super.name = name;
	}

	public void linkObject(ReflectiveClassLoader loader) {
		 loader.getType("java.lang.Object").resolveType();
	}
	

	// Declaration members	
	
	public void writeBody(final IndentedWriter h)
	{
		writeAccessModifiers(h);

		writeOtherModifiers(h);

		// The flags are tested in a fixed order, so isEnum beats isInterface, which beats
		// isAnnotation; with no flag set, "class " is written. For example, isInterface and
		// isAnnotation both true yields "interface ".
		h.append(isEnum ? "enum " : isInterface ? "interface " : isAnnotation ? "@interface " : "class ");
		h.append(this.name);
		
		if (superclass != null)
		{
			h.append(" extends ");
			h.append(superclass.getName());
		}
		
		if (interfaces.length > 0)
		{
			// Interfaces extend their super-interfaces while other kinds implement them, and the
			// names are comma-separated, e.g. two entries on a class give " implements A, B".
			h.append(isInterface ? " extends " : " implements ");
			for (int i = 0; i < interfaces.length; i++)
			{
				if (i > 0)
				{
					h.append(", ");
				}
				h.append(interfaces[i].getName());
			}
		}
		
		h.append(" {");
		h.newLine();
		h.indent();
		
		// Members are written in a fixed order: all fields, then all methods, then nested classes,
		// each starting on a new line inside the indented body.
		for (Iterator fieldIterator = fields.iterator();
			fieldIterator.hasNext();)
		{
			Declaration decl = (JavaField) fieldIterator.next();
			h.newLine();
			decl.write(h);
		}

		for (Iterator methodIterator = methods.iterator();
			methodIterator.hasNext();)
		{
			Declaration decl = (MethodSignature2) methodIterator.next();
			h.newLine();
			decl.write(h);
		}
		
		for (Iterator clsIterator = nestedClasses.iterator();
			clsIterator.hasNext();)
		{
			Declaration decl = (JavaClassDeclaration) clsIterator.next();
			h.newLine();
			decl.write(h);
		}
		
		// Outdenting before the closing brace puts it back at the declaration's own indentation
		// level.
		h.outdent();
		h.newLine();
		
		h.appendChar('}');
		h.newLine();
	}
	
	/**
	 * Add a new method declaration to this class.
	 *
	 * @param methodDecl MethodDeclaration
	 */
	public final void addMethod(final MethodSignature2 methodDecl)
	{
		methodDecl.owner = this;
		methods.add(methodDecl);
		
		// Clearing the cache makes getMethodArray rebuild it; otherwise findMethod would not see
		// methods added after the first lookup.
		methodCache = null;
	}
	
	/**
	 * Set the super class of this class.
	 */	
	public final void setSuperclass(JavaType cls) {
		
		// The check reads isEnum at the time of the call, so it applies only if that flag is
		// already set.
		if (isEnum)
		{
			throw new IllegalArgumentException("enums cannot extend other classes");
		}

		this.superclass = cls;
	}
	
	/**
	 * Add a new field declaration to this class.
	 *
	 * @param fieldDecl FieldDeclaration
	 */
	public final void addField(final JavaField fieldDecl)
	{
		fieldDecl.owner = this;
		fields.add(fieldDecl);
	}
	
    public final CompilationUnit getPalette()
	{
		// Without an owner there is no palette; otherwise the request is passed up the owner
		// chain.
		NamedItem2 o =  this.owner;
		
		if (o == null)
		{
			return null;
		}
		
		return o.getPalette();
	}
	public final String getQualifiedName()
	{			
		// When the owner is another JavaClassDeclaration, its getName ends in "$", so an owner
		// qualified as "Outer" and the name "Inner" give "Outer$Inner".
		return owner.getName() + super.name;
	}

	public final String resolveName(final String name)
	{
		JavaClassDeclaration[] clss = getNestedClasses();
		
		for (int i = 0; i < clss.length; i++)
		{
			// Nested classes are matched by simple name and the first match wins; names not found
			// here are resolved by the owner.
			if (clss[i].name.equals(name))
			{
				return clss[i].getQualifiedName();
			}
		}

		return owner.resolveName(name);
	}

	public final String getName()
	{		
	  // The trailing "$" is the separator that nested classes append their own simple name to in
	  // getQualifiedName.
	  return (this.getQualifiedName()+"$");		
	}
		
	/**
	 * Returns the class type of this object.
	 *
	 * @return JavaType
	 */
	private JavaType getClassType()
	{
		if (classType == null)
		{
			// The type is built once from the qualified name at that moment and is then reused.
			classType = new JavaType(getQualifiedName(), 0, this);
		}
		
		return classType;
	}
	
	private MethodSignature2[] getMethodArray()
	{
		// The array is rebuilt from the list only after addMethod has cleared it, and is otherwise
		// shared between calls.
		if (methodCache == null)
		{
			methodCache = new MethodSignature2[methods.size()];
			methods.toArray(methodCache);
		}
		
		return methodCache;
	}

    public final MethodSignature2 findMethod(final String methodName, final JavaType[] methodParameters)
	{
		MethodSignature2[] methods = getMethodArray();

		for (int i = 0; i < methods.length; i++)
		{
			// The first method in insertion order that matches is returned; null means there is no
			// match.
			if (methods[i].matches(methodName, methodParameters))
			{
				return methods[i];
			}
		}
		
		return null;
	}
	
	/**
	 * Add a new nested class declaration.
	 *
	 * @param clsDecl ClassDeclaration
	 */
	public final void setView(final JavaClassDeclaration clsDecl)
	{
		// This adds a nested class: it sets the owner and clears the cache so getNestedClasses
		// rebuilds the array.
		clsDecl.owner = this;
		nestedClasses.add(clsDecl);
		
		nestedClassCache = null;
	}
	
	public final JavaClassDeclaration[] getNestedClasses()
	{
		if (nestedClassCache == null)
		{
			nestedClassCache = new JavaClassDeclaration[nestedClasses.size()];
			nestedClasses.toArray(nestedClassCache);
		}
		
		return nestedClassCache; 
	}

    public final int compareTo(final Object other) {
          // Ordering is by qualified-name string; the cast throws ClassCastException if other is
          // not a JavaClassDeclaration.
          return this.getQualifiedName().compareTo
			     (((JavaClassDeclaration)other).getQualifiedName());
	}
}
