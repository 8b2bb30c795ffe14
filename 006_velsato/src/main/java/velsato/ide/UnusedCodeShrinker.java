package velsato.ide;

import java.io.IOException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This ActionHandler can be used to remove the unused code
 * from a smart linked class pool.<p>
 * Classes, methods and fields that are not marked as used are removed
 * from the class pool, as well as exception and inner class entries
 * referring to unused classes.
 */
public final class UnusedCodeShrinker implements ActionHandler
{
	private static final Log log = LogFactory.getLog("velsato.tools.linker.smart.operation.shrinking.Shrinking");
	
	/**
	 * Reference to the class pool to be shrinked.
	 */
	private ClassesPool classPool;
	
	/**
	 * Creates a {@link UnusedCodeShrinker} to remove the unused code
	 * from the given <code>classPool</code>.
	 * @param classPool Reference to the class pool to be shrinked.
	 * @throws NullPointerException If <code>classPool</code> is <code>null</code>. 
	 */
	public UnusedCodeShrinker(ClassesPool classPool)
	{
		this.classPool = null;
		if(classPool == null) throw new NullPointerException();
		this.classPool = classPool;
	}
	
	public final void perform() throws IOException, NotAClassFileException {
		log.info("running: Shrinking");
		
		JavaClassFile file;
		List classFiles = classPool.getClassFiles(false);
		int i;
		// Walks from the last class to the first so removing the current class does not shift the
		// classes still to visit.
		for(i = classFiles.size() - 1;i >= 0;i--)
		{
			file = (JavaClassFile) classFiles.get(i);
			log.debug("class: '" + file.getClassName() + "'");
			// A class not marked as used is dropped whole; its methods, fields and inner-class
			// entries are not checked.
			if(!file.compileState.used)
			{
				log.debug("remove unused class: " + file.getClassName());
				classPool.removeClass(file);
				continue;
			}
			MethodElementList methods = file.methods;
			for(int k = 0;k < methods.size();k++)
			{
				MethodInfo method = (MethodInfo) methods.get(k);
				// A static initializer is kept even when not marked as used; every other unused
				// method is removed.
				if(method.getName().equals("<clinit>") || method.attributes.used)
				{
					log.debug("    Method: " + method.getName() + "," + method.getDescriptor() + " ");
					CodeAttribute codeAttr = (CodeAttribute) method.context.getAttributeByName("Code");
					if(codeAttr != null)
					{
						if(codeAttr.attributes.removeLineNumberTable())
						{
							log.debug("       removeLineNumberTable:      <== removed!");
						}
						if(codeAttr.attributes.removeLocalVariableTable())
						{
							log.debug("       removeLocalVariableTable:      <== removed!");
						}
					}
					// Entries of the Exceptions attribute are checked against the pool, and those
					// naming an unused class are dropped.
					ExceptionsAttribute exceptions = (ExceptionsAttribute) method.context.getAttributeByName("Exceptions");
					if(exceptions != null)
					{
						for(int j = 0;j < exceptions.items.size();j++)
						{
							ClassConstantInfo clazz = (ClassConstantInfo) exceptions.items.get(j);
							JavaClassFile clazzFile = classPool.getLoadedClass(clazz.nameRef.value);
							if(clazzFile != null && !clazzFile.compileState.used)
							{
								log.debug("    Exception: " + clazz.nameRef.value + "    <== removed! ");
								exceptions.items.remove(j);
								// Steps back so the entry shifted into slot j is not skipped.
								j--;
							}
						}
					}
					continue;
				}
				log.debug("    Method: " + method.getName() + "," + method.getDescriptor() + "     <== removed!");
				methods.remove(k);
				// Steps back so the method shifted into slot k is checked next.
				k--;
			}

			FieldList fields = file.fields;
			for(int k = 0;k < fields.size();k++)
			{
				FieldInfo field = (FieldInfo) fields.get(k);
				if(!field.attributes.used)
				{
					log.debug("    Field:  " + file.getClassName() + ":   " + field.getName() + "," + field.getDescriptor() + "    <== removed!");
					fields.remove(field);
					k--;
				}
			}
			if(file.context.removeSourceFile())
			{
				log.debug("    SourceFileAttribute:      <== removed!");
			}
			InnerClassesAttribute ics = (InnerClassesAttribute) file.context.getAttributeByName("InnerClasses");
			if(ics != null)
			{
				List inner = ics.items;
				for(int k = 0;k < inner.size();k++)
				{
					MethodEntry ic = (MethodEntry) inner.get(k);
					// Entries without an attribute are left untouched.
					if(ic.attributes == null) continue;
					// The nested class name is the outer name, "$" and the entry value; outer "A"
					// with value "B" gives "A$B".
					String name = file.getClassName().concat("$").concat(ic.attributes.value);
					JavaClassFile nestedClass = classPool.getLoadedClass(name);
					// Entries whose nested class is not loaded are removed as well as those marked
					// unused.
					if((nestedClass == null || !nestedClass.compileState.used))
					{
						log.debug("    InnerClass-entry \"" + name + "\"    <== removed!");
						inner.remove(k);
						k--;
					}
				}
				// If every entry was removed, the whole InnerClasses attribute is dropped.
				if(inner.size() == 0) file.context.removeAttributeByName("InnerClasses");
			}
		}
	}

}
