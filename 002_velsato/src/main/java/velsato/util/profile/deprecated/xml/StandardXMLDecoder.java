/*
 * Turns an XML element into an XMLNode by reflection. The element name is appended to a package
 * prefix, and that class is loaded and instantiated. Each attribute is then copied into a matching
 * public field or String setter. Elements whose class cannot be loaded or built, or that are not
 * XMLNodes of the acceptable type, yield null. Progress changes go to an optional progress bar as
 * deltas.
 */
package velsato.util.profile.deprecated.xml;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import velsato.util.display.IProgressBar;

import org.xml.sax.Attributes;

public class StandardXMLDecoder implements XMLDecoder {
	
	private final static boolean output = false;
	private final static boolean debug = false;
	public Class acceptable;
	
	public ClassLoader classloader;
	public String mypackage;
	public int progress;
	public IProgressBar progressBar;
	
	public StandardXMLDecoder(Class acceptable, ClassLoader classloader,
			String mypackage, IProgressBar progressBar){
		this.acceptable = acceptable;
		this.classloader = classloader;
		this.mypackage = mypackage;
		this.progressBar = progressBar;
		// Ensures the prefix ends in a dot, so prefix "a.b" plus element "Pin" loads "a.b.Pin".
		if (!this.mypackage.endsWith(".")) this.mypackage += ".";
	}
	
	public IProgressBar getProgressBar(){
		return progressBar;
	}

	public XMLNode decodeEntry(String line, Attributes attributes) {
		Object o = null;
		boolean accept = true;
		try {
			Class c;
			if (classloader != null)
				c = Class.forName(mypackage + line, true, classloader);
			else 
				c = Class.forName(mypackage + line);
			o = c.newInstance();
			final int count = attributes.getLength();
			for (int i = 0; i < count; i++){
				String key = attributes.getQName(i);
				String val = attributes.getValue(i);
				try {
					// This fails when no public field has this name, the field is final, or it
					// cannot take a String; the setter is tried next.
					Field f  = c.getField(key);
					f.set(o, val);
				} catch (Exception e){ // no such public field or not settable, try a setter instead
					// Key "dpi" gives setDpi, looked up with a String parameter; if the setter is
					// missing or fails, the attribute is left unused.
					String setter = "set" + key.substring(0, 1).toUpperCase() + key.substring(1);
					try {
						Method m = c.getMethod(setter, new Class[]{val.getClass()});
						try {
							m.invoke(o, new Object[]{val});
						} catch (Exception e1) {} // IllegalAccessException, InvocationTargetException
					} catch (SecurityException | NoSuchMethodException e1) {}
				}
			}
		} catch (ClassNotFoundException e1) {
			accept = false;
		} catch (InstantiationException e1) {
			accept = false;
		} catch (IllegalAccessException e1) {			
			accept = false;
		}

		// A null acceptable admits any XMLNode.
		accept = accept && (o != null) && ( o instanceof XMLNode) 
		 	&& ((acceptable == null)|| acceptable.isInstance(o));
		if (accept){
			return (XMLNode)o;
		}
		return null;
	}

	public void endEntry(XMLNode node) {}

	/**
	 * Moves the bar by the difference from the last value: going from 20 to 35 advances it by 15.
	 */
	public void setProgress(int i) {
		if (progressBar != null) progressBar.setProgress(progressBar.getProgress() + i - progress);
		progress = i;
	}

	public int getProgress() {
		return progress;
	}

}
/* PROFILE END */
