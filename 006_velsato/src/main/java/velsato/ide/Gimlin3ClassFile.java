/*
 * Builds a per-class link layout from a JavaClassFile: an ordered method table in which inherited
 * methods keep their slots and overrides replace them, instance and static field lists in which
 * long and double take two slots, the transitive set of implemented interfaces, and folded class
 * flags. All wrappers share one classMap keyed by JavaClassFile. The constructor registers itself
 * and builds wrappers for its superclass and interfaces first, because the linking steps read
 * their finished tables from that map. writeMethodRefs runs afterwards to fill methodRefs,
 * interfaceOffsets and the clinit, main and run references that the index getters report.
 */
package velsato.ide;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class Gimlin3ClassFile {

  private static final Log log=LogFactory.getLog("velsato.tools.linker.smart.frame.file.Gimlin3ClassFile");

  private int accessFlags=Modifier.PRIVATE | Modifier.PROTECTED;

  public JavaClassFile classInfo=null;

  public MethodElementList methods=new MethodElementList();

  public FieldList instanceFields=new FieldList();

  public FieldList staticFields=new FieldList();

  /**
   * Shared registry from JavaClassFile to its wrapper, passed on to every wrapper built while
   * linking.
   */
  private HashMap classMap=new HashMap();

  public int ownId=-1;

  public int superId=-1;

  public int classFlags=-1;

  /**
   * IntPair entries of flags and position; entry i matches methods entry i, followed by one block
   * per interface.
   */
  public ArrayList methodRefs=new ArrayList();

  /**
   * JavaClassFile objects of every interface implemented directly, through other interfaces or
   * through the superclass.
   */
  public HashSet interfaces=new HashSet();
  
  /**
   * Maps an interface's JavaClassFile to the methodRefs index where its block of entries starts.
   */
  public HashMap interfaceOffsets=new HashMap();

  private IntPair clinitRef=null;

  private IntPair mainRef=null;

  private IntPair runRef=null;

  public Gimlin3ClassFile(HashMap classMap, JavaClassFile classInfo) {
    super();
    HashSet interfaces=new HashSet();
    if (classInfo == null) {
      throw new NullPointerException();
    }
    this.classInfo=classInfo;
    if (classInfo.isPublic()) this.accessFlags |= Modifier.PUBLIC;
    if (classMap == null) {
      throw new NullPointerException();
    }
    this.classMap=classMap;
    // Each JavaClassFile may have only one wrapper per map, and it is registered before the
    // recursive builds below.
    if (classMap.containsKey(classInfo)) {
      throw new IllegalStateException(
          BctResources.getMessage("linker.gim2class.already.exist") + " (class='" + classInfo.getClassName()
              + "')");
    } else
      classMap.put(classInfo, this);
    // Builds missing supertypes first; each new wrapper registers itself in classMap, where the
    // linking steps below look it up.
    if (this.classInfo.superClass != null) {
      Gimlin3ClassFile superClassFile=(Gimlin3ClassFile)classMap.get(this.classInfo.superClass);
      if (superClassFile == null) {
        superClassFile=new Gimlin3ClassFile(classMap, this.classInfo.superClass);
      }
    }
    for (Iterator i=this.classInfo.interfaces.iterator(); i.hasNext();) {
      JavaClassFile iface=(JavaClassFile)i.next();
      if (iface != null) {
        Gimlin3ClassFile entry=(Gimlin3ClassFile)classMap.get(iface);
        if (entry == null) {
          entry=new Gimlin3ClassFile(classMap, iface);
        }
      }
    }
    // These steps read supertype tables from classMap, so they run only once the supertypes above
    // exist.
    collectInterfaces();
    linkInheritedMethods();
    linkInheritedFields();
    computeAccessFlags();
  }

  private void linkInheritedMethods() {
    Gimlin3ClassFile superFile=null;
    boolean isInterface=Modifier.isInterface(this.classInfo.classAccessFlags);
    if (!isInterface) {
      if (this.classInfo.superClass != null) {
        superFile=(Gimlin3ClassFile)this.classMap.get(this.classInfo.superClass);
      }
      if (superFile != null) {
        Iterator i=superFile.methods.iterator();
        while (i.hasNext()) {
          MethodInfo m=(MethodInfo)i.next();
          methods.add(m);
        }
      }
      // Trims only the trailing run of private, <init> and <clinit> entries, stopping at the first
      // other method; such entries earlier in the list stay.
      for (int idx=methods.size() - 1; idx >= 0; idx--) {
        MethodInfo method=(MethodInfo)methods.get(idx);
        if (Modifier.isPrivate(method.getAccessFlags())) {
          methods.remove(idx);
          continue;
        }
        if (method.getName().equals("<init>")
            || method.getName().equals("<clinit>")) {
          methods.remove(idx);
          continue;
        }
        break;
      } //for constructors
    } //if !isInterface
    // A declared method with the same name and descriptor takes the inherited slot, otherwise it
    // is appended, e.g. inherited [a()V, b()V] with declared b()V and c()V gives [a, own b, c].
    // For interfaces the list starts empty, so it holds only their own methods.
    for (int i=0; i < this.classInfo.methods.size(); i++) {
      MethodInfo method=(MethodInfo)this.classInfo.methods.get(i);
      int index=-1;
      if ((index=methods.indexOfByKey(method.getName(), method.getDescriptor())) >= 0) {
        methods.set(index, method);
      } else
        methods.add(method);
    } //for declaredMethods
  }

  private void linkInheritedFields() {
    Gimlin3ClassFile superFile=null;
    if (classInfo.superClass != null) {
      superFile=(Gimlin3ClassFile)classMap.get(classInfo.superClass);
    }
    // Instance fields start with the superclass layout, so inherited fields keep their positions;
    // static fields are not inherited.
    if (superFile != null) {
      Iterator i=superFile.instanceFields.iterator();
      while (i.hasNext()) {
        FieldInfo f=(FieldInfo)i.next();
        instanceFields.add(f);
      }
    }
    for (int i=0; i < classInfo.fields.size(); i++) {
      FieldInfo astField=(FieldInfo)classInfo.fields.get(i);
      boolean wide=false;
      if ((astField.getDescriptor().equals("J")) || (astField.getDescriptor().equals("D")))
        wide=true;
      else
        wide=false;
      // A null follows each long or double to fill its second slot, e.g. an inherited int x plus a
      // declared long y gives [x, y, null].
      if (!Modifier.isStatic(astField.getAccessFlags())) {
        instanceFields.add(astField);
        if (wide) instanceFields.add(null);
      } else {
        staticFields.add(astField);
        if (wide) staticFields.add(null);
      }
    } //for i<size
  }

  private void collectInterfaces() {
    // Starts from the superclass's full set, then adds each direct interface and everything that
    // interface's wrapper has already collected.
    Gimlin3ClassFile superFile=(Gimlin3ClassFile)this.classMap.get(this.classInfo.superClass);
    if (superFile != null) {
      Iterator itf=superFile.interfaces.iterator();
      while (itf.hasNext())
        interfaces.add(itf.next());
    }
    Iterator jccf=this.classInfo.interfaces.iterator();
    while (jccf.hasNext()) {
      JavaClassFile j=(JavaClassFile)jccf.next();
      Gimlin3ClassFile f=(Gimlin3ClassFile)classMap.get(j);
      interfaces.add(j);
      interfaces.addAll(f.interfaces);
    }
  }

  public final void writeMethodRefs(HashMap classIds) {
    int idx=0;
    HashSet allInterfacesOfMe;
    boolean myClassFileIsAbstract;
    int flags;
    // Looks up this class's own entry in classMap, which is the object the constructor registered.
    Gimlin3ClassFile superFile=(Gimlin3ClassFile)classMap.get(this.classInfo);
    if (log.isDebugEnabled()) {
      log.debug("Class: " + this.classInfo.getClassName() + "  (classID="
          + ByteCodec.intToHex(((Integer)classIds.get(this.classInfo.getClassName())).intValue(), 4)
          + ") implements ");
      allInterfacesOfMe=superFile.interfaces;
      Iterator all=allInterfacesOfMe.iterator();
      while (all.hasNext()) {
        JavaClassFile jcf=(JavaClassFile)all.next();
        log.debug("    " + jcf.getClassName());
      }
      log.debug("");
    }
    for (idx=0; idx < methods.size(); idx++) {
      MethodInfo method=(MethodInfo)methods.get(idx);
      // Flags hold the method's kind in high bits (0x2000 static, 0x4000 synchronized, 0x8000
      // inherited, 0x1000 native, 0x800 abstract) and the count computed below in the low bits.
      flags=0;
      if (Modifier.isStatic(method.getAccessFlags())) {
        flags=0x2000;
      }
      if (Modifier.isSynchronized(method.getAccessFlags())) {
        flags |= 0x4000;
      }
      if (method.owner != this.classInfo) {
        flags |= 0x8000;
      }
      if (Modifier.isNative(method.getAccessFlags())) {
        flags |= 0x1000;
      }
      if (Modifier.isAbstract(method.getAccessFlags())) {
        flags |= 0x800;
      }
      String[] paramArray=ByteCodec.splitDescriptor(method.getDescriptor());
      // Counts the elements after the first one returned by splitDescriptor and adds one more for
      // each D or J, e.g. elements [x, I, J] give 3.
      int max_stack=paramArray.length - 1;
      for (int i=1; i < paramArray.length; i++) {
        if (paramArray[i].equals("D") || paramArray[i].equals("J")) max_stack++;
      }
      flags |= max_stack;
      Integer ownerId=(Integer)classIds.get(method.owner.getClassName());
      if (ownerId == null) {
        String msg=BctResources.getMessage("linker.no.classid.found");
        msg+=" (class='" + method.owner.getClassName() + "')";
        throw new IllegalStateException(msg);
      }
      int pos=0;
      // The owner's class id goes in the high 16 bits and the method's index in its owner's list
      // goes in the low 16, e.g. id 3 and index 5 give 0x00030005.
      pos|=ownerId.intValue() << 16;
      pos|=method.owner.methods.indexOfElement(method);
      IntPair mRef=new IntPair(flags, pos);
      this.methodRefs.add(mRef);
      log.debug("    " + ByteCodec.intToHex(idx, 4) + " MRef: flags=0x"
          + ByteCodec.intToBinary(flags, 16) + "  position=" + ByteCodec.intToHex(pos, 8) + "  "
          + method.getName() + method.getDescriptor() + " (params="
          + ByteCodec.splitDescriptor(method.getDescriptor()).length + ")");
      // clinit and main are remembered only when this class declares them; run may also be
      // inherited.
      if (method.getName().equals("<clinit>")
          && this.classInfo.methods.contains(method)) {
        this.clinitRef=mRef;
      }
      if (method.getName().equals("main") && method.getDescriptor().equals("([Ljava/lang/String;)V")
          && Modifier.isStatic(method.getAccessFlags()) && Modifier.isPublic(method.getAccessFlags())
          && this.classInfo.methods.contains(method)) {
        this.mainRef=mRef;
      }
      if (method.getName().equals("run") && method.getDescriptor().equals("()V")
          && !Modifier.isStatic(method.getAccessFlags()) && Modifier.isPublic(method.getAccessFlags())) {
        this.runRef=mRef;
      }
    }
    if (!superFile.interfaces.isEmpty()) {
      log.debug(" generate interface-methodrefs:");
      myClassFileIsAbstract=Modifier.isAbstract(this.classInfo.classAccessFlags);
      for (Iterator m=superFile.interfaces.iterator(); m.hasNext();) {
        JavaClassFile itf=(JavaClassFile)m.next();
        Gimlin3ClassFile itfFile=(Gimlin3ClassFile)classMap.get(itf);
        // Each interface block starts at the current size, so the offset recorded here is the
        // index of that interface's first ref.
        this.interfaceOffsets.put(itf, new Integer(methodRefs.size()));
        log.debug("   Interface: " + itf.getClassName() + " starts@MRef-Index: " + methodRefs.size());
        for (idx=0; idx < itfFile.methods.size(); idx++) {
          MethodInfo ifMethod=(MethodInfo)itfFile.methods.get(idx);
          int position;
          IntPair newPairs=null;
          // Static initializers, and every method when this class is abstract, get a zero
          // placeholder, so each block still has one entry per interface method.
          if (ifMethod.getName().equals("<clinit>") || myClassFileIsAbstract) {
            flags=0;
            position=0;
            newPairs=new IntPair(flags, position);
            methodRefs.add(newPairs);
            log.debug("    " + ByteCodec.intToHex(methodRefs.size() - 1, 4) + " MRef: flags=0x"
                + ByteCodec.intToBinary(flags, 16) + "  position=" + ByteCodec.intToHex(position, 8) + "  "
                + ifMethod.getName() + ifMethod.getDescriptor());
          } else {
            // This index into methods is also an index into methodRefs, because the first loop
            // appended one ref per method in order, provided methodRefs was empty when this call
            // began.
            int myIndex=superFile.methods.indexOfByKey(ifMethod.getName(), ifMethod.getDescriptor());
            if (myIndex == -1) {
              String msg=BctResources.getMessage("linker.gim2class.no.imethodindex.found");
              msg+=" (index=" + idx + " class='" + this.classInfo.getClassName() + "' method='"
                  + ifMethod.getName() + ifMethod.getDescriptor() + "')";
              throw new IllegalStateException(msg);
            }
            IntPair myIMethod=(IntPair)methodRefs.get(myIndex);
            flags=0x400 | myIMethod.first;
            // Keeps the implementing ref's owner id in the high half and puts this class's slot in
            // the low half, e.g. position 0x00030005 at slot 7 gives 0x00030007; flags also gain
            // 0x400.
            myIndex=(myIMethod.second & 0xFFFF0000) | myIndex;
            newPairs=new IntPair(flags, myIndex);
            methodRefs.add(newPairs);
            log.debug("    " + ByteCodec.intToHex(methodRefs.size() - 1, 4) + " MRef: flags=0x"
                + ByteCodec.intToBinary(flags, 16) + "  position=" + ByteCodec.intToHex(myIndex, 8) + "  "
                + ifMethod.getName() + ifMethod.getDescriptor());
          }
        }
      }
    }
  }

  public final int getClinitIndex() {
    // 0xFFFF means no static initializer was recorded; the result only has meaning after
    // writeMethodRefs has run.
    if (this.clinitRef == null) return 0xFFFF;
    if (methodRefs.indexOf(clinitRef) == -1) {
      throw new IllegalStateException(BctResources.getMessage("linker.gim2class.clinit.mref.not.exist"));
    }
    return methodRefs.indexOf(this.clinitRef);
  }

  public final int getMainIndex() {
    // 0xFFFF when writeMethodRefs found no public static main(String[]) declared in this class.
    if (this.mainRef == null) return 0xFFFF;
    if (methodRefs.indexOf(mainRef) == -1) {
      throw new IllegalStateException(BctResources.getMessage("linker.gim2class.main.mref.not.exist"));
    }
    return methodRefs.indexOf(this.mainRef);
  }

  public final int getRunIndex() {
    // 0xFFFF when no public non-static run()V was found, whether inherited or declared.
    if (this.runRef == null) return 0xFFFF;
    if (methodRefs.indexOf(runRef) == -1) {
      throw new IllegalStateException(BctResources.getMessage("linker.gim2class.run.mref.not.exist"));
    }
    return methodRefs.indexOf(this.runRef);
  }

  private void computeAccessFlags() {
    this.classFlags=classInfo.classAccessFlags
        & (Modifier.PUBLIC | Modifier.FINAL | Modifier.INTERFACE | Modifier.ABSTRACT);
    // Folds the high byte into the low one: INTERFACE 0x200 becomes 0x2 and ABSTRACT 0x400 becomes
    // 0x4, while PUBLIC 0x1 and FINAL 0x10 stay, e.g. 0x601 gives 0x07.
    this.classFlags=(this.classFlags >> 8) | (this.classFlags & 0xFF);
  }
}
