/*
 * Carries a Throwable as SOAP fault data by converting it to and from a flat TypedProperties map.
 * getMapInternal flattens the class name, the optional message and each stack frame into keys.
 * setMapInternal rebuilds a Throwable from such a map, so the two make a round trip. The throwable
 * must be set, directly or through setMapInternal, before getMapInternal is called.
 */
package velsato.ise.framework.soap.signals;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import velsato.editor.SoapData;
import velsato.editor.TypedProperties;

public class ExceptionMessage implements SoapData {

	/**
	 * Used as the fault element name and, joined with TYPE_NAME, as the registry key
	 * "Faultexception" in SoapMapper.
	 */
	public static final String SOAPDATA_TYPE = "Fault";

	public static final String TYPE_NAME = "exception";

	public static final String FAULTCODE = "faultcode";
	public static final String FAULTSTRING = "faultstring";
	public static final String STACKTRACE_SIZE = "stacktracesize";
	/**
	 * The four per-frame keys get the frame index appended, so the class of frame 2 is stored
	 * under "classname2".
	 */
	public static final String CLASSNAME = "classname";
	public static final String FILENAME = "filename";
	public static final String METHODNAME = "methodname";
	public static final String LINENUMBER = "linenumber";
	
	private Throwable throwable;

	public void setThrowable(Throwable throwable) {
		this.throwable = throwable;
	}

	public Throwable getThrowable() {
		return throwable;
	}
	
	public String getSoapDataName() {
		return SOAPDATA_TYPE;
	}

	public String getTypeName() {
		return TYPE_NAME;
	}

	public void setMapInternal(TypedProperties map) {
		String message = map.getString(FAULTSTRING);
		String classname = map.getString(FAULTCODE);
		try {
			// The class is loaded without static initialisation and must be a Throwable subclass.
			Class cls = Class.forName(classname, false, ExceptionMessage.class.getClassLoader()).asSubclass(Throwable.class);
			if(message!=null) {
				Constructor constructor = cls.getConstructor(new Class[] {String.class}); 
				throwable = (Throwable)constructor.newInstance(new Object[] {message});
			}
			else {
				Constructor constructor = cls.getConstructor(new Class[] {});
				throwable = (Throwable)constructor.newInstance(new Object[] {});
			}
		} catch(Exception e) {
			if(message!=null) {
				throwable = new Throwable(message);
			}
			else {
				throwable = new Throwable();
			}
		}
		
		int size = map.getInt(STACKTRACE_SIZE);
		List stacklist = new ArrayList();
		// With size 0 the throwable gets an empty stack trace in place of the one it got when it
		// was created here.
		for(int i=0;i<size;i++) {
			String type = map.getString(CLASSNAME+i);
			String method = map.getString(METHODNAME+i);
			String file = map.getString(FILENAME+i);
			int line = map.getInt(LINENUMBER+i);
			stacklist.add(new StackTraceElement(type,method,file,line));
		}
		throwable.setStackTrace((StackTraceElement[])stacklist.toArray(new StackTraceElement[stacklist.size()]));
	}

	public TypedProperties getMapInternal() {
		
		TypedProperties result;
		StackTraceElement[] stackTrace;
		String message;
		StackTraceElement element;
		String type;
		String method;
		String file;
		int line;
		
		result = new TypedProperties();
		
		// The class name is stored so that setMapInternal can recreate the same type.
		result.put(FAULTCODE,throwable.getClass().getName());
		if((message=throwable.getMessage())!=null) {
			result.put(FAULTSTRING,message);
		}
		
		stackTrace = throwable.getStackTrace(); 
		
		result.putInt(STACKTRACE_SIZE,stackTrace.length);
		
		for(int i=0;i<stackTrace.length;i++) {
			element = stackTrace[i];
			// Null frame fields are left out, but the line number is always written.
			if((type=element.getClassName())!=null) {
				result.put(CLASSNAME+i,type); 
			}
			if((method=element.getMethodName())!=null) {
				result.put(METHODNAME+i,method); 
			}
			if((file=element.getFileName())!=null) {
				result.put(FILENAME+i,file); 
			}
			line = element.getLineNumber();
			result.putInt(LINENUMBER+i,line);
		}
		
		return result;
	}

	public SoapData createNewData() {
		return new ExceptionMessage();
	}
}
