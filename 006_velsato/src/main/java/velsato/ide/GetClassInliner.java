package velsato.ide;

import java.io.IOException;
import java.util.Iterator;

/**
 * Bytecode optimizer replacing calls to Object.getClass() whose result is
 * immediately popped by a nop instruction.
 */
public final class GetClassInliner implements ActionHandler {

  /**
   * ClassesPool this action should process.
   */
  public ClassesPool classFile = null;

  /**
   * Cached reference to Object.getClass() method.
   */
  public MethodRefConstant getClassRef = null;

  /**
   * Creates new optimizer for the given class file that has to be preprocessed.
   * @param classFile being processed
   */
  public GetClassInliner( final ClassesPool classFile ) {
    // Fails at construction rather than later in perform().
    if( null == classFile ) throw new NullPointerException();
    this.classFile = classFile;
  }

  /* (non-Javadoc)
   * @see velsato.ide.ActionHandler#perform()
   */
  public final void perform()
    throws IOException
        , NotAClassFileException
        , LinkException
  {
    JavaClassFile jclass = null;
    Iterator iter = this.classFile.getClassFiles( false ).iterator();
    while( iter.hasNext() ){
      jclass = ( JavaClassFile )iter.next();
      this.processMethod( jclass );
    }
  }

  /**
   * Processes getClass() calls in the methods of the given class.
   * @param jclass to process
   */
  public final void processMethod( final JavaClassFile jclass )
    throws LinkException
  {
    // The lookup is cached once it is found. While the symbols hold no such reference, it is
    // retried for every class and the class is left untouched.
    if( null == this.getClassRef ){
      this.getClassRef =
        this.classFile.symbols.findMethodRef(
          "java/lang/Object", "getClass", "()Ljava/lang/Class;"
        );
    }
    if( null == this.getClassRef ) return;

    // Classes that never reference getClass are skipped without scanning their code.
    if( ! jclass.constantPool.contains( this.getClassRef ) ) return;

    boolean stillUsed = false;
    Iterator mIter = jclass.methods.iterator();
    while( mIter.hasNext() ){
      MethodInfo method = ( MethodInfo )mIter.next();
      CodeAttribute code = ( CodeAttribute )method.context.getAttributeByName( "Code" );
      if( null == code ) continue;
      Code bytecode = code.constants;
      int i;
      for( i = 0; i < bytecode.size(); i++ ){
        Bytecode current = ( Bytecode )bytecode.get( i );
        if( !( current instanceof PoolIndexInstruction ) ) continue;
        PoolIndexInstruction getClass = ( PoolIndexInstruction )current;
        if( getClass.value != this.getClassRef ) continue;
        // A getClass call must be followed by another bytecode. A call in last position is treated
        // as an error rather than skipped.
        if( i + 1 == bytecode.size() )
          throw new LinkException(
            BctResources.getMessage( "linker.jdtbug.no.bytecodes.left" )
          );
        Bytecode next = ( Bytecode )bytecode.get( i + 1 );
        // Object.getClass pops the receiver and pushes a Class. A nop leaves the receiver where
        // the Class would have been, so the following pop still balances the stack. Calls whose
        // result is used are left alone.
        if( next instanceof PopInstruction ){
          bytecode.replaceBytecode(
            getClass, new NopInstruction(), code
          );
        } else {
          stillUsed = true;
        }
      }
    }
    if( ! stillUsed ) jclass.constantPool.remove( this.getClassRef );
  }
  // end of processMethod
}
