/*
 * Scans the bytecode of each method in the context's class files and fails the link step when an
 * instruction's type matches a value in ILLEGAL_OPCODES. The class files come from
 * context.getClassFiles(false), and each method's Code attribute supplies an iterator of Bytecode
 * entries. Each match is reported through recordInstructionError together with the class file and
 * the instruction.
 */
package velsato.ide;

import java.io.IOException;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Checks every bytecode of every method in all class files against ILLEGAL_OPCODES. Each hit is
 * recorded on the context before a LinkException is thrown.
 */
public final class IllegalBytecodeChecker implements ActionHandler {
	
	private final static Log LOG = LogFactory.getLog("velsato.tools.linker.smart.operation.yogi2.FindIllegalBytecodes");
	
	/**
	 * Compared by plain equality against Bytecode.type in a linear scan, so the order of the table
	 * does not matter.
	 */
	private final static int[] ILLEGAL_OPCODES = {
		0x90, 0x8E, 0x8F, 0x63, 0x31, 0x52, 0x98, 0x97, 0x0E, 0x0F, 0x6F, 0x18, 0x26, 0x27,
		0x28, 0x29, 0x6B, 0x77, 0x73, 0xAF, 0x39, 0x47, 0x48, 0x49, 0x4A, 0x67, 0x8D, 0x8B,
		0x8C, 0x62, 0x30, 0x51, 0x96, 0x95, 0x0B, 0x0C, 0x0D, 0x6E, 0x17, 0x22, 0x23, 0x24,
		0x25, 0x6A, 0x76, 0x72, 0xAE, 0x38, 0x43, 0x44, 0x45, 0x46, 0x66, 0x87, 0x86, 0x8A,
		0x89, 0x88, 0x61, 0x2F, 0x7F, 0x50, 0x94, 0x09, 0x0A, 0x6D, 0x16, 0x1E, 0x1F, 0x20,
		0x21, 0x69, 0x75, 0x81, 0x71, 0xAD, 0x79, 0x7B, 0x37, 0x3F, 0x40, 0x41, 0x42, 0x65,
		0x7D, 0x83
	};
	
	private ClassesPool context;
	
	// ---- constructor ---------------------------------------------------
	
	
	public IllegalBytecodeChecker(final ClassesPool context) {
		
		// Fails fast at construction, so perform never has to test the context.
		if ( context == null ) {
			
			throw new NullPointerException();
		}
		this.context = context;
	}
	
	public final void perform() throws IOException, NotAClassFileException, LinkException {
		
		LOG.info("running: FindIllegalBytecodes");
		
		JavaClassFile classFile;
		Code code;
		MethodInfo method;
		boolean hasErrors = false;
		
		final Iterator iterator = this.context.getClassFiles(false).iterator();
		
		while ( iterator.hasNext() ) {
			
			classFile = (JavaClassFile) iterator.next();
			
			Iterator methods = classFile.methods.iterator();
			
			while ( methods.hasNext() ) {
				
				method = (MethodInfo) methods.next();
				code = method.getCodeAttribute();
				
				// Methods without a Code attribute have no instructions to scan.
				if ( code == null ) {
					
					continue;
				}
		
				int toBeChecked;
		
				for ( Iterator it = code.iterator(); it.hasNext(); ) {
		
					Bytecode bb = (Bytecode) it.next();
			
					toBeChecked = bb.type;
		
					for ( int i = 0; i < ILLEGAL_OPCODES.length; ++i ) {
			
						if ( toBeChecked == ILLEGAL_OPCODES[i] ) {
				
							this.context.recordInstructionError(
									classFile, bb, BctResources.getMessage("linker.yogi2.illegal.bytecode")
							);
							hasErrors = true;
						}
					}
				}
			}
			// Tested after each class file, so the scan ends with a LinkException once the first
			// class file that recorded a hit has been fully scanned. Every hit in that file is
			// recorded first.
			if ( hasErrors ) {
				throw new LinkException(BctResources.getMessage("linker.yogi2.illegal.bytecode"));
			}
		}
	}
}
