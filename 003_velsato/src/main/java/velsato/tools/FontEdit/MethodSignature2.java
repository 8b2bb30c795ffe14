/*
 * Holds one method or constructor declaration and renders it as Java-like source text through a
 * single private write routine, whose flags choose how much of the declaration appears. writeBody
 * emits the full declaration: doc, modifiers, signature and a trailing semicolon with a newline.
 * describe and compareTo render shorter forms into a fresh IndentWriter. equals and matches
 * compare signatures field by field. isPublic reads the parent, which setParent must first set to
 * a Definition.
 */
package velsato.tools.FontEdit;

public final class MethodSignature2 extends FontEditBase {
	
	public boolean isConstructor; // true if constructor method
	public Identifier returnType = Identifier.VOID; // return type
	public NamedKey[] parameters = NamedKey.EMPTY; // the parameter list
	public Identifier[] exceptions = Identifier.EMPTY; // exceptions
	public String suffix; // additional suffix

    public final void writeBody(IndentWriter writer) {
        write(writer, true, true, true);
    }

    /**
     * writeType adds doc and modifiers, and writeParms adds the return type, parameter types, the
     * varargs marker and the throws clause. newLine appends a semicolon and a line break, so with
     * writeParms false a method f with parameters (int a, String b) renders as "f(a, b)".
     */
    private void write(IndentWriter writer, boolean writeType, boolean writeParms, boolean newLine) {
    	if(writeType) {
    		writeDoc(writer);
        	writeModifiers(writer);
    	}
        if (!isConstructor && writeParms) {
            writer.write(returnType.toString());
            writer.writeChar(' ');
        }

        writer.write(super.name);
        writer.writeChar('(');
        for (int i = 0; i < parameters.length; i++) {
            NamedKey parameter = parameters[i];
            if (i > 0) {
                writer.write(", ");
            }
            if (writeParms) {
                writer.write(parameter.key.toString());
                // The selected flag marks a varargs parameter, so the marker follows the type,
                // giving "String... args".
                if (parameter.selected) {
                    writer.write("...");
                }
                writer.writeChar(' ');
            }
            writer.write(parameter.name);
        }
        writer.writeChar(')');
        if (writeParms && exceptions.length > 0) {
            writer.write(" throws ");
            for (int i = 0; i < exceptions.length; i++) {
                if (i > 0) {
                    writer.write(", ");
                }
                writer.write(exceptions[i].getName());
            }
        }

        // The suffix lands after any throws clause and before the semicolon.
        if (suffix != null)
            writer.write(suffix);
        
        if(newLine) {
        	writer.writeChar(';');
            writer.newLine();
        }
    }
    
    private String format(boolean writeType, boolean writeParms) {
    	IndentWriter writer = new IndentWriter();
    	write(writer, writeType, writeParms, false);
        return writer.toString();
    }

    private String format(boolean writeType) {
    	return format(writeType, true) ;
    }
    
    /**
     * Gives names only, such as "f(a, b)", with no return type, parameter types or modifiers.
     */
    public final String describe() {
    	return format(false, false);
    }
    
    
    public final boolean equals(Object obj) {
        if (obj == null) return false;
        MethodSignature2 toCompare = (MethodSignature2) obj;
        
        if(toCompare.isConstructor != isConstructor) return false;
        
        // Exceptions and suffix are not compared. When the other name is null, the result rests on
        // this name alone, and return type and parameters are not checked.
        if (toCompare.name == null) {
            if (name == null) return true;
            return false;
        } else {
            if (!toCompare.name.equals(name)) return false;
            if (toCompare.returnType == null) {
                if (returnType != null) return false;
            } else if (!toCompare.returnType.equals(returnType)) return false;
            NamedKey[] parms1 = parameters;
            NamedKey[] parms2 = toCompare.parameters;
            if (parms2.length != parms1.length) return false;
            for (int i = 0; i < parms1.length; i++) {
                if (!parms2[i].equals(parms1[i])) return false;
            }
        }
        return true;
    }

    /**
     * Only each parameter's type key is compared, never its name or varargs flag. A null args
     * counts as empty, so it matches a signature with no parameters.
     */
    public final boolean matches(String elName, Identifier[] args) {
		if (!elName.equals(super.name))
			return false;
		if (args == null)
			args = new Identifier[0];
		if (args.length != parameters.length)
			return false;
		for (int i = 0; i < parameters.length; i++) {
			if (!parameters[i].key.equals(args[i]))
				return false;
		}
		return true;
    }
    
    public final int hashCode() {
        int result = super.name.hashCode();
        if (returnType != null) 
        	result *= returnType.hashCode();
        // Multiplying by the parameter count makes every signature with zero parameters hash to 0.
        result *= parameters.length;
        return result;
    }

	private  Definition getParent() {
		return (Definition)parent;
	}
	
	public final void setParent(Definition parent) {
		this.parent = parent;
	}
	
	@Override
	public final boolean isPublic() {
		// A method inside an interface parent counts as public even without the modifier.
		// getParent casts parent, so setParent must have run with a Definition.
		return super.isPublic() || getParent().isInterface;
	}
	
	/**
	 * Orders by the text form without doc and modifiers, which starts with the return type. So
	 * "int z()" sorts before "void a()".
	 */
	public final int compareTo(Object obj) {
		return format(false).compareTo(((MethodSignature2) obj).format(false));
	}
    
    
}
