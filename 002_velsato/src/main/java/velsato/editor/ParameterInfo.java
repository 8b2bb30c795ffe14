package velsato.editor;

import com.thoughtworks.qdox.model.JavaParameter;

/**
 * The <code>ParameterInfo</code> defines a function parameter.
 */
public final class ParameterInfo {

	private int index;
	private ContentUpdater owner;
	private JavaParameter parameter;
	private JavaMethodItem annotation;
	private TypeDescriptor typeCache;

	/**
	 * Initializes the parameter.
	 * 
	 * @param owner
	 *            The owner used to resolve the parameter type.
	 * @param index
	 *            The parameter index.
	 * @param param
	 *            The parameter definition.
	 * @param method
	 *            The method definition.
	 */
	public ParameterInfo(ContentUpdater owner, int index, JavaParameter param, JavaMethodItem method) {
		this.owner = owner;
		parameter = param;
		annotation = method;
		this.index = index;
	}

	/**
	 * Returns the parameter name.
	 * 
	 * @return The parameter name.
	 */
	public String getName() {
		return parameter.getName();
	}

	/**
	 * Returns the parameter type.
	 * 
	 * @return The parameter type.
	 */
	public TypeDescriptor getFieldType() {
		// Resolved on first use and cached, so the owner only resolves the type once.
		if (typeCache == null) {
			typeCache = new TypeDescriptor(owner, parameter.getType());
		}
		return typeCache;
	}

	/**
	 * Checks if this object is equals to another.
	 * 
	 * @param obj
	 *            The object to be checked.
	 * @return True if both objects are equal or false otherwise.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else if (obj instanceof ParameterInfo) {
			ParameterInfo info = (ParameterInfo) obj;
			// Equality rests only on position and declaring method. Name and type are not
			// compared.
			if (index == info.index) {
				return annotation.equals(info.annotation);
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return index;
	}

	@Override
	public String toString() {
		// Calling toString forces type resolution through the owner.
		return getFieldType() + " " + getName();
	}
}
