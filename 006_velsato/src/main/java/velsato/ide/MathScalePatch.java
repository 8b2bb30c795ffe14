package velsato.ide;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Redirects static calls of velsato/lang/Math.scale(III)I to velsato/lang/Math2.scale(III)I
 */
public final class MathScalePatch implements ActionHandler {

  private static final Log log = LogFactory
      .getLog("velsato.tools.linker.smart.operation.yogi2patches.MathScalePatch");

  /** reference to yogi class representations for patching */
  private ClassesPool classes = null;

  /**
   * Constructs a new Math.scale patch instance
   * @param classes class file representations
   */
  public MathScalePatch(ClassesPool classes) {
    // Rejects a null pool here, so perform can use classes without checking it.
    if0: {
      if (classes != null) {
        break if0;
      }
      throw new NullPointerException();
    }
    this.classes = classes;
  }

  public final void perform() throws IOException, NotAClassFileException, LinkException,
      ClassNotFoundException {
    log.debug("MathScalePatch: running...");

    // loop through all classes
    List classFiles = classes.getClassFiles(false);
    Iterator classIter = classFiles.iterator();
    while (classIter.hasNext()) {
      JavaClassFile classFile = (JavaClassFile) classIter.next();

      // loop through all methods of the class
      JavaClassFile currentClass = classFile;
      Iterator methodIter = currentClass.methods.iterator();
      while (methodIter.hasNext()) {
        MethodInfo currentMethod = (MethodInfo) methodIter.next();

        // collect the BAF code
        Code currentMethodBAFCode = currentMethod.getCodeAttribute();
        // Methods without a code attribute have nothing to patch.
        if (null == currentMethodBAFCode) {
          continue;
        }

        // loop through the BAF code of the method
        Iterator bafIter = currentMethodBAFCode.iterator();
        while (bafIter.hasNext()) {
          // Every code item must be a Bytecode; type 184 items must also be
          // InvokeStaticInstruction, or the casts below fail.
          Bytecode bafInstr = (Bytecode) bafIter.next();
          if (184 != bafInstr.type) {
            continue;
          }

          // replace static calls to velsato/lang/Math.scale with velsato/lang/Math2.scale
          InvokeStaticInstruction staticInstruction = (InvokeStaticInstruction) bafInstr;
          MethodRefConstant methodRef = (MethodRefConstant) staticInstruction.value;
          // Class name, method name and descriptor must all match, so Math.scale overloads with
          // other descriptors stay untouched.
          if (("velsato/lang/Math".equals(methodRef.target.getClassName()))
              && ("scale".equals(methodRef.nameAndType.name.value))
              && ("(III)I".equals(methodRef.nameAndType.descriptor.value))) {

            log.debug("MathScalePatch: replace scale-call within "
                + currentClass.getClassName() + "." + currentMethod.getName()
                + currentMethod.getDescriptor());

            JavaClassFile math2Class;
            try {
              // Math2 is loaded only when the first matching call is found.
              math2Class = classes.getLoadedClass("jcontrol/lang/Math2");
              if (null == math2Class) {
                math2Class = classes.loadClass("jcontrol/lang/Math2");
              }
            } catch (ClassNotFoundException e) {
              // If Math2 cannot be found, perform stops quietly: replacements already made stay,
              // the remaining calls keep Math.scale, and "all done" is not logged.
              return;
            }

            // replace method reference
            MethodRefConstant methodRef2 = classes.symbols.getMethodRef(
                "jcontrol/lang/Math2", "scale", "(III)I");
            // The new reference is resolved here by hand to the loaded Math2 class and its scale
            // method.
            methodRef2.target = math2Class;
            methodRef2.resolvedClass = math2Class.methods.find("scale", "(III)I");
            // Only this instruction's reference changes; the old Math.scale reference is not
            // removed here.
            staticInstruction.value = methodRef2;
          }
        }

      } // proceed with next method
    } // proceed with next class

    log.debug("MathScalePatch: all done");
  }
}
