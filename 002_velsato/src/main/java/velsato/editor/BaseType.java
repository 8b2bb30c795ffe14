package velsato.editor;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the oBIX object tree: a plain object ("obj") with its name, href, contract, display
 * name and writable flag, and its ordered children. The typed accessors (bool, int, real, str)
 * work on the matching value subclasses only and throw ClassCastException on any other object.
 */
public class BaseType {

	public String name;
	public Uri href;
	public ObixContract contract;
	public String displayName;
	public boolean writable;
	public BaseType parent;

	private List children = new ArrayList();

	public BaseType() {
	}

	public BaseType(String name) {
		this.name = name;
	}

	/**
	 * Element name of this object in oBIX XML; subclasses return their own ("int", "err", ...).
	 */
	public String getTypeName() {
		return "obj";
	}

	public final void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * Appends a child and makes this object its parent.
	 */
	public final void add(BaseType child) {
		children.add(child);
		child.parent = this;
	}

	public final BaseType[] getChildren() {
		return (BaseType[]) children.toArray(new BaseType[children.size()]);
	}

	/**
	 * Returns the first child with the given name, or null.
	 */
	public final BaseType getChild(String name) {
		for (int i = 0; i < children.size(); i++) {
			BaseType child = (BaseType) children.get(i);
			if (name.equals(child.name)) {
				return child;
			}
		}
		return null;
	}

	public final boolean isValue() {
		return this instanceof ObixValue;
	}

	public final boolean isError() {
		return this instanceof ErrorNotice;
	}

	public final boolean isOperation() {
		return this instanceof OperatorPair;
	}

	public final boolean isReference() {
		return this instanceof ReferenceValue;
	}

	public final boolean getValue() {
		return ((BoolValue) this).value;
	}

	public final void setValue(boolean value) {
		((BoolValue) this).value = value;
	}

	public final long getLong() {
		return ((IntValue) this).value;
	}

	public final void setValue(long value) {
		((IntValue) this).value = value;
	}

	public final double getReal() {
		return ((RealValue) this).value;
	}

	public final void setValue(double value) {
		((RealValue) this).value = value;
	}

	public final String getString() {
		return ((StringValue) this).value;
	}

	public final void setString(String value) {
		((StringValue) this).setValue(value);
	}
}
