package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import velsato.util.display.IProgressBar;

import org.xml.sax.Attributes;

/**
 * This class is an implementation of the standard XML decoder.
 * It uses reflection to retrieve the correct container by reading the class name and
 * passing the attributes through the instance setter methods or directly.
 */
public class StandardXMLDecoder implements XMLDecoder {
	
	public StandardXMLDecoder (Class acceptable, ClassLoader classloader, String mypackage, IProgressBar progress){
		this.acceptable = acceptable;
		this.classloader = classloader;
		this.mypackage = mypackage;
		progressBar = progress;
		// Guarantees a trailing dot so element names can be appended as simple class names; a null
		// package throws here.
		if(!this.mypackage.endsWith(".")) this.mypackage += ".";
	}
	
	private static final boolean output = false;
	private static final boolean debug = false;

	public ClassLoader classloader;
	public Class acceptable;
	public String mypackage;
	public IProgressBar progressBar;
	public int progress;

	public IProgressBar getProgressBar(){
		return progressBar;
	}
	
	public XMLNode decodeEntry(String name, Attributes attributes){
		Object instance = null;

		String attname, param;
		String methodname;

		try {
			Class cls;
			// The element name is used verbatim as a class name inside mypackage, so its case must
			// match the class.
			if(classloader != null) cls = Class.forName(mypackage + name, true, classloader);
			else cls = Class.forName(mypackage + name);
			// Requires an accessible no-argument constructor; otherwise the entry decodes to null.
			instance = cls.newInstance();
			
			for(int i=0; i<attributes.getLength(); i++){
				attname = attributes.getQName(i);
				param = attributes.getValue(i);

				try {
					Field f = cls.getField(attname);
					// Setting a String only works on String fields; other field types throw and
					// fall back to the setter below.
					f.set(instance, param);
				} catch (Exception e){
					// no usable public field, fall back to a setter
					methodname = "set" + attname.substring(0, 1).toUpperCase() + attname.substring(1);
					try {
						// The setter must take exactly one String; if none fits or the call fails,
						// the attribute is silently dropped.
						Method m = cls.getMethod(methodname, param.getClass());
						try {
							m.invoke(instance,param);
						} catch (Exception e1) {
						}
					} catch (SecurityException | NoSuchMethodException f) {
					}
				}
			}
		} catch (ClassNotFoundException e) {
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		}

		// Unknown element names, classes that are not XMLNode and classes outside the acceptable
		// type all yield null.
		if(instance != null && instance instanceof XMLNode && (acceptable == null || acceptable.isInstance(instance)) ){
			return (XMLNode)instance;
		} else {
			return null;
		}
	}
	
	public void endEntry(XMLNode entry){
	}

	/**
	 * Sets the current progress as delta of the previous progress
	 */
	public void setProgress(int progress){
		if(progressBar != null){
			// Example: bar at 40, previous progress 10, new progress 25 moves the bar to 55.
			progressBar.setProgress(progressBar.getProgress() + progress - this.progress);
		}
		this.progress = progress;
	}
	
	public int getProgress(){
		return progress;
	}
	
}
