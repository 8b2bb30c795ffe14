/*
 * Marks the classes, methods and fields reachable from the classes in a pool that are already
 * flagged as used, by following bytecode references. perform takes those classes as roots, then
 * drains pendingMethods: each method moves to processedMethods, and scanMethod marks or queues
 * whatever its signature, exceptions and instructions refer to. After each drain, methods matching
 * a reached ancestor method by name and descriptor are queued, and the drain repeats until nothing
 * is pending. The results live in the used flags; the maps only prevent repeated work.
 */
package velsato.ide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ReachabilityAnalyzer implements ActionHandler {
	private static final Log log = LogFactory.getLog("velsato.tools.linker.smart.operation.tobeinuse.ToBeInUse");

	private ClassesPool classPool=null;
	/**
	 * Methods that are queued but not yet scanned, mapped to their class. A method is in this map
	 * or in processedMethods, never both.
	 */
	private HashMap pendingMethods  = null;
	private HashMap processedMethods= null;
	private HashMap usedFields= null;

	/**
	 * A key here makes markClassInUse return at once, which stops recursion through supertypes.
	 */
	private HashMap visitedClasses;

	 public ReachabilityAnalyzer(ClassesPool classPool) {
		 pendingMethods  =new HashMap();
		 processedMethods=new HashMap();
		 usedFields      =new HashMap();
		 Set bla;
		 bla      =new HashSet();
		 visitedClasses=new HashMap();
		 if(classPool==null) throw new NullPointerException();
		 this.classPool=classPool;
		 
	}

    /** untersucht die methode auf referenzen */
	private final void scanMethod(JavaClassFile classOfMethod, MethodInfo m) throws IOException, NotAClassFileException, LinkException, ClassNotFoundException {
		// Only perform calls this, and it does so after moving the method to processedMethods, so
		// queueing the method again from its own code has no effect.
		JavaClassFile thisClass,scanedClasse;
		thisClass=classOfMethod;
		// alle referenzen der parameter-list analysieren
		MethodInfo scanedMethodInfo;
		MethodInfo scanedMethodInfo2;
		scanedMethodInfo=m;


		// Array prefixes are stripped, and object types are reduced to their internal name and
		// loaded: [[Ljava/lang/String; becomes java/lang/String. Primitive parts are ignored.
		String[] method=ByteCodec.splitDescriptor(scanedMethodInfo.getDescriptor());

		for(int i=0;i<method.length;++i) {
			while(method[i].length()>0 && method[i].charAt(0)=='[')
				method[i] = method[i].substring(1);

			if(method[i].length()>0 && method[i].charAt(0)=='L') {
				method[i]=method[i].substring(1,method[i].length()-1);
				markClassInUse(classPool.loadClass(method[i]));
				log.debug("                   +++ "+method[i]);
			}
		}

		// alle referenzen der Exception-Liste auswerten
		ExceptionsAttribute e;
		if((e = (ExceptionsAttribute) ((AbstractContextHolder) scanedMethodInfo).context.getAttributeByName("Exceptions"))!=null) {
			List<ClassConstantInfo> lista = e.items;
			for(ClassConstantInfo item : lista) markClassInUse(classPool.loadClass(item.nameRef.value));
		}

		// alle referenzen im code analysieren
		CodeAttribute codeAttribute = (CodeAttribute) ((AbstractContextHolder) scanedMethodInfo).context.getAttributeByName("Code");

		if(codeAttribute!=null) {

			// alle Handler ueberpruefen
			for(CodeReference handler : (ArrayList<CodeReference>) codeAttribute.handlers) {
				if(handler.info!=null) markClassInUse(classPool.loadClass(handler.info.nameRef.value));
			}

			// Hauptiteration ueber alle Instruktionen
	      Code code=codeAttribute.constants;
	      if(code==null) return;
	      Bytecode item  =null;
	      Bytecode oldItem=null;
	      // oldItem keeps the previous instruction; the Class.forName check below reads it to find
	      // the string passed in.
	      for(Iterator i=code.iterator();i.hasNext();) {
	        oldItem=item;
	        item=(Bytecode)i.next();

	        switch(item.type) {
	          // These are the field-reference instructions. If the target class has access-flag
	          // bit 1 set, nothing is recorded: not the class, the field or the field's type.
	          case 178:
	          case 179:
	          case 180:
	          case 181:
	            {
	            	  // class of field
	            	  scanedClasse  =((FieldRefEntry)((PoolIndexInstruction)item).value).target;
	  	          if((1 & scanedClasse.accessFlags)>0) break;

	  	        	markClassInUse(scanedClasse);
	  	        	markFieldInUse(scanedClasse,((FieldRefEntry)((PoolIndexInstruction)item).value).fieldInfo);

	  	        	// wenn kein array lagert diese referenz ein objekt
	  	        	String fType=((FieldRefEntry)((PoolIndexInstruction)item).value).nameAndType.descriptor.value;
	  	        	// The field's own type is marked when it is an object or object array, reduced
	  	        	// as above: [Lfoo/Bar; gives foo/Bar.
	  	        	while(fType.length()>0 && fType.charAt(0)=='[')
	  	        	  fType = fType.substring(1);
	  	        	if(fType.length()>0 && fType.charAt(0)=='L') {
	  	        	  fType=fType.substring(1,fType.length()-1);
	  	        	  markClassInUse(classPool.loadClass(fType));
	  	        	  log.debug("                   +++ "+fType);
	  	        	}

	            }
	            break;

	          case  182:
		      case  183:
		      case  184:
		      case  185:
		        {
		          // class of the invoked method
		        	      	  scanedClasse=((AbstractRefInfo)((PoolIndexInstruction)item).value).target;
		        	      	  PoolIndexInstruction r=(PoolIndexInstruction)item;
		        	      	  AbstractRefInfo ari=(AbstractRefInfo)r.value;

		        	      	  log.debug("   invoke... "+ari.cls.nameRef.value+","+ari.nameAndType.name.value+","+ari.nameAndType.descriptor.value);

 	          // check for "Class.forName(literal)"
		        	      	  if(item.type ==  184 &&
		        	      			  ari.cls.nameRef.value.equals("java/lang/Class") &&
		        	      			  ari.nameAndType.name.value.equals("forName") &&
		        	      			  ari.nameAndType.descriptor.value.equals("(Ljava/lang/String;)Ljava/lang/Class;") ) {

		        	      		// The class name is only known when the previous instruction loads
		        	      		// a string constant. In that case the class is loaded and its
		        	      		// no-argument constructor is marked, or only the class if it has
		        	      		// none. Any other previous instruction produces just a warning.
		        	      		String detail = "[class="+thisClass.getClassName()+" method="+m.getName()+m.getDescriptor()+"]";
		        	      		if( oldItem instanceof PoolIndexInstruction ) {
		        	      			Constant cc= ((PoolIndexInstruction)oldItem).value;
		        	      			if (cc instanceof StringInfoConstant) {
		        	      				String className=((StringInfoConstant)cc).utf8Constant.value;

		        	      				JavaClassFile clA =classPool.loadClass(className);

		        	      				if(log.isWarnEnabled()) {
			        	            			String builtIn="";
		        	      				if((1 & clA.accessFlags )>0) builtIn="[builtIn]";

			        	            		String diagClass=thisClass.getClassName();

			        	            		String diagMethod=m.getName().concat(".").concat(m.getDescriptor());

			        	            		LineNumberTableAttribute taba;
			        	                            
			        	            		String lineStr="<no lineNumberTable-attribute was found>";
			        	                            
			        	            		CodeAttribute code2 = (CodeAttribute) ((AbstractContextHolder) m).context.getAttributeByName("Code");
			        	                         // get linenumbers
			        	                         if((taba = (LineNumberTableAttribute)(code2).attributes.getAttributeByName("LineNumberTable"))!=null) {
			        	                         	// findLine maps the instruction's position in the
			        	                         	// code list to a source line; a negative result
			        	                         	// keeps the placeholder text.
			        	                         	int ln = taba.findLine(code.indexOf(item));
			        	                         	if (ln >=0 )
			        	                         		lineStr=Integer.toString(ln);	
			        	            		}

			        	                           log.warn("dyn.instantiation of class found! => "+className+builtIn);
			        	                           log.warn("  class  : "+diagClass);
			        	                           log.warn("  line   : "+lineStr);
			        	                           log.warn("  method : "+diagMethod);
		        	      				}
      	                            
			        	            MethodInfo amI = clA.methods.find("<init>","()V");
			        	       		     	      
			        	            if( amI!=null) {
			        	              markMethodInUse   (clA, amI );
			        	            } else {
				        	        markClassInUse (clA);
			        	            }

		        	      			} else {
		        	      				log.warn("WARNING! the previous bytecode \""+OpcodeNames.names[0xFF & oldItem.type]+"\" was not expected\n => one ore more dyn.instantiation of class was not found!  "+detail);
		        	      			}
		        	      		} else
			        	            	{
		        	      				log.warn("WARNING! the previous bytecode \""+OpcodeNames.names[0xFF & oldItem.type]+"\" was not expected\n => one ore more dyn.instantiation of class was not found!  "+detail);
			        	            	}
			        	      	}

		          // This check comes after the Class.forName handling, so that handling runs even
		          // for a class with bit 1 set. Beyond this point such a class marks neither
		          // itself nor the method.
		          if((1 & scanedClasse.accessFlags)>0) break;

		          scanedMethodInfo2=null;
		          // A null resolved method leaves only the class marked.
		          switch (item.type) {
		            case  182:
		            case  183:
		            case  184:
		              scanedMethodInfo2=((MethodRefConstant)((PoolIndexInstruction)item).value).resolvedClass;
		              break;
		            case  185:
		              scanedMethodInfo2=((InterfaceMethodRefConstant)((PoolIndexInstruction)item).value).extra;
		              break;
		          }

		          markClassInUse(scanedClasse);
		          if(null!=scanedMethodInfo2)
		            queueMethod(scanedClasse,scanedMethodInfo2);
		        }
		      break;
	        }
	      }


		}

	}



    /** funktion die alles was zu einer methode gehoert verwenden vermerkt:
     * klassen fields, die methode selbst, alle aufrufe */
	private final void markMethodInUse(JavaClassFile actualClass,MethodInfo scanedMethodInfo) throws IOException, NotAClassFileException, LinkException, ClassNotFoundException {
		// Rejects null arguments and a method that is not among the class's own methods, then
		// marks the class before queueing the method.
		if(actualClass==null || scanedMethodInfo==null)  throw new NullPointerException();

		if(!actualClass.methods.contains(scanedMethodInfo)) throw new IllegalStateException(BctResources.getMessage("linker.mismatch.method.and.class"));

	    markClassInUse(actualClass);

	    queueMethod(actualClass,scanedMethodInfo);

	}


    /** funktion die alles was zu einer klasse gehoert verwenden vermerkt:
     * statics,fields,methoden */
	private final void markClassInUse(JavaClassFile scanedClasseFile) throws IOException, NotAClassFileException, LinkException, ClassNotFoundException {
	    // Queues the static initializer and any thread-style run method, marks the supertypes,
	    // pulls in members already flagged used, and finally sets the class's used state.
	    MethodInfo m1;
	    if(visitedClasses.containsKey(scanedClasseFile)) return;

	    // zu der queue noch ein <clint> abschluss hinzufuegen
	    m1=scanedClasseFile.methods.find("<clinit>","()V");
	    if(m1!=null)
	        queueMethod(scanedClasseFile,m1);
	                
	        // Runnable suchen ...
	        JavaClassFile runableClass=classPool.getLoadedClass("java/lang/Runnable");
	        if(runableClass!=null) {
	          JavaClassFile threadClass =classPool.getLoadedClass("java/lang/Thread");
	          if(threadClass!=null) {
	            JavaClassFile actClass=scanedClasseFile;
	            loop:while(actClass!=null) {
	              if(actClass==threadClass) {
	                MethodInfo run=scanedClasseFile.methods.find("run","()V");
	                if(run!=null) {
	                  queueMethod(scanedClasseFile,run);

	                  break loop;
	                }
	              }
	              Iterator iifce=actClass.interfaces.iterator();
	              actClass=actClass.superClass;

	              while(iifce.hasNext()) {
	                JavaClassFile tempClass=(JavaClassFile)iifce.next();
	                if(tempClass==runableClass) {
	                  m1=scanedClasseFile.methods.find("run","()V");
	                  if(m1!=null) {
	                    queueMethod(scanedClasseFile,m1);

	                    break loop;
	                  }
	                }
	              }
	            }
	          }
	        }
	    
	    // nun alle Strukturknoten durchwandern
	    visitedClasses.put(scanedClasseFile,scanedClasseFile.getClassName());

	    // The class was recorded in visitedClasses just before this, so a supertype that leads
	    // back here stops at once. Supertypes with bit 1 set are skipped.
	    JavaClassFile sc = scanedClasseFile.superClass;
	    if(null!=sc && (1 & sc.accessFlags )<=0 && null==visitedClasses.get(sc)){
	    	markClassInUse(sc);
	    }
	    
	    
	    Iterator iii=scanedClasseFile.interfaces.iterator();
	    while(iii.hasNext()) {
	      JavaClassFile a=(JavaClassFile)iii.next();
	      if((1 & a.accessFlags)>0) continue;


	      if(null==visitedClasses.get(a)){
	        markClassInUse(a);
	      }
	    }


	    
	    // Methods and fields already flagged used are queued or recorded with the class;
	    // queueMethod ignores any that are already pending or processed.
	    Iterator methodi = scanedClasseFile.methods.iterator();
	    while(methodi.hasNext()) {
	      m1=(MethodInfo)methodi.next();

	      if(m1.attributes.used) {
	        queueMethod(scanedClasseFile,m1);
	      }
	    }



	    Iterator fieldi = scanedClasseFile.fields.iterator();
	    while(fieldi.hasNext()) {
	      FieldInfo f=(FieldInfo)fieldi.next();
	      if(f.attributes.used) {
	        markFieldInUse(scanedClasseFile,f);
	      }
	    }

	    scanedClasseFile.compileState.used=true;
	  }



    /** fuegt einem stack eine methode hinzu */
	private final void queueMethod(JavaClassFile classOfMethod, MethodInfo scanedMethodInfo) throws IOException, NotAClassFileException, LinkException, ClassNotFoundException {
		// A method is queued at most once per run. On first queueing, its exception classes are
		// marked and its used flag is set immediately, before it is scanned.
		if(scanedMethodInfo == null) return;

	    if(!pendingMethods.containsKey(scanedMethodInfo) && !processedMethods.containsKey(scanedMethodInfo)) {
	    	pendingMethods.put(scanedMethodInfo,classOfMethod);
	    } else {
	    	return;
	    }

		ExceptionsAttribute e;
		if((e = (ExceptionsAttribute) ((AbstractContextHolder) scanedMethodInfo).context.getAttributeByName("Exceptions"))!=null) {

			List<ClassConstantInfo> lista = e.items;
    
		  	for(
		  		ClassConstantInfo item : lista
		  		) {
		        markClassInUse(classPool.loadClass(item.nameRef.value));
		  	}

		}

		scanedMethodInfo.attributes.used = true;
	}



	/** markiert ein field als "in use" */
	private final void markFieldInUse(JavaClassFile classOfField, FieldInfo scanedFieldInfo) throws IOException, NotAClassFileException, LinkException {
	    // Only the first call for a field records it; the class is stored only as the map value.
	    if(usedFields.containsKey(scanedFieldInfo)) return ;

	    usedFields.put(scanedFieldInfo,classOfField);
	    scanedFieldInfo.attributes.used = true;

	    return;
	  }

    /**
     * The roots are the classes whose used state is already set; marking them puts their
     * initializers, run methods and already-used methods in the queue.
     */
    private void markEntryPoints() throws IOException, NotAClassFileException, LinkException, ClassNotFoundException {
    	
    	List<JavaClassFile> classes = classPool.getClassFiles(false);
    	for(JavaClassFile jcf : classes) {
    		if(jcf.compileState.used) {
    			markClassInUse(jcf);
    		}
    	}
    }
	
    public final void perform() throws IOException, NotAClassFileException, LinkException, ClassNotFoundException {

		log.info("running: ToBeInUse");

        markEntryPoints();
        
        // Repeats because newly scanned methods can reach new classes and new matching methods; it
        // ends when an override pass queues nothing.
        do {
        
	        // The method is moved before scanning so that references back to it, including
	        // recursive calls, are not queued again. The pick order follows HashMap iteration.
	        while(!pendingMethods.isEmpty()) {
	        	MethodInfo mi=(MethodInfo)pendingMethods.keySet().iterator().next();
	        	JavaClassFile cf = (JavaClassFile)pendingMethods.get(mi);
	          
	          	pendingMethods.remove(mi);
	        	processedMethods.put(mi,cf);
	
	        	log.debug(" search references in method: "+cf.getClassName()+","+mi.getName()+","+mi.getDescriptor());
	
	        	scanMethod(cf,mi);
	
	        	log.debug("*"+pendingMethods.size());
	        }

	        // check for overloaded methods
	        InheritancesTree  inheritances = new InheritancesTree(classPool);
	        inheritances.execute();
	          
	        // For a class and each ancestor other than itself, a method of the class matching a
	        // pending or processed ancestor method is queued unless already processed. For
	        // example, if Base.draw()V was scanned and Sub declares draw()V, Sub.draw is scanned
	        // in the next drain.
	        for(Iterator it=inheritances.inheritances.keySet().iterator();it.hasNext();) {
	        	JavaClassFile pcf = (JavaClassFile)it.next();
	              	    
	        	List<JavaClassFile> linkedList = inheritances.getAncestors(pcf);
	              
	        	for(Iterator it2=linkedList.iterator();it2.hasNext();) {
	        		JavaClassFile ccf = (JavaClassFile)it2.next();
	              	  if(ccf==pcf) continue;
	              	  
	              	  for(Iterator it3=pcf.methods.iterator();it3.hasNext();) {
	              		  MethodInfo pami = (MethodInfo)it3.next();
	              		  
	              		  MethodInfo cami = ccf.methods.find(pami.getName(), pami.getDescriptor()); 
	              		  if(cami==null) continue;
	              		  
	              		  if(  (processedMethods.get(cami)!=null || pendingMethods.get(cami)!=null)
	              				  && processedMethods.get(pami)==null ) {
	              			  log.debug("   overloaded-> "+ccf.getClassName()+","+cami.getName()+","+cami.getDescriptor());
	              			  queueMethod(pcf,pami);
	              		  } 
	              	  }
	              }
	          }
	          
        } while(!pendingMethods.isEmpty());
    }

}
