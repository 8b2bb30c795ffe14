/*
 * Reads a reference-list element through an IUnmarshallingContext and collects what it names into
 * a ReferenceList2. The one unmarshal method walks the root's children in document order. Refs
 * inside "instance" become plain items, and each "invoke" becomes a named ReferenceList handler.
 * "listener" and "runnable" become LazyReference hooks, and "javasource" refs become names. The
 * namespace and root tag set at construction are used for every tag match.
 */
package velsato.tools.PictureEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

/**
 * This Unmarshaller imports references.
 *
 */
public final class ClassRefUnmarshaller
{
	/**
	 * Namespace of element unmarshalled.
	 */
	private String namespace;

	/**
	 * Root element tag name.
	 */
	private String rootTag;

	/**
	 * Constructs ClassRefUnmarshaller.
	 */
	public ClassRefUnmarshaller()
	{
		namespace = null;
		// Without arguments, tags are matched with a null namespace and the root element must be
		// named classref.
		rootTag = "classref";
	}
	
	/**
	 * Constructs ClassRefUnmarshaller with specified namespace and tag name of root element.
	 * 
	 * @param namespace
	 * @param namespaceID -- not used.
	 * @param rootTag -- tag name for root element.
	 */
	public ClassRefUnmarshaller(String namespace, int namespaceID, String rootTag)
	{
		this.namespace = namespace;
		this.rootTag = rootTag;
	}
	
	/**
	 * Unmarshals element to <code>ReferenceList2</code>.
	 */
	public final Object unmarshal(Object o, IUnmarshallingContext ctx)
		throws XMLException
	{
		ReferenceList2 list;
		
		// A caller may pass an existing ReferenceList2 to append to, while null starts a new one;
		// any other type is rejected before the context is touched.
		if (o == null)
			list = new ReferenceList2();
		else if (o instanceof ReferenceList2)
			list = (ReferenceList2)o;
		else
			throw new XMLException("Invalid object type for unmarshaller");
		
		// The context must already be positioned at the root start tag, otherwise the context
		// raises its start-tag error.
		if(!ctx.isAt(namespace, rootTag))
			ctx.throwStartTagNameError(namespace, rootTag);
		
		String name = ctx.attributeText(namespace, "name");
		ctx.parsePastStartTag(namespace, rootTag);
		
		// The child loop runs until the root's end tag is reached, so each branch must move the
		// context past the element it handles or the loop would not progress.
		while (!ctx.isEnd())
		{
			if (ctx.isAt(namespace, "instance"))
			{
				ctx.parsePastStartTag(namespace, "instance");
				while (!ctx.isEnd())
				{
					if (ctx.isAt(namespace, "property"))
					{
						// Attributes are read while the context still sits on the start tag,
						// before parsePastStartTag moves past it; every branch keeps this order.
						String ref = ctx.attributeText(namespace, "ref");
						list.addItem(ref);
						ctx.parsePastStartTag(namespace, "property");
						ctx.parsePastEndTag(namespace, "property");
					}
					else if (ctx.isAt(namespace, "connector"))
					{
						String ref = ctx.attributeText(namespace, "ref");
						list.addItem(ref);
						ctx.parsePastStartTag(namespace, "connector");
						ctx.parsePastEndTag(namespace, "connector");
					}
					else
					{
						// Content other than property or connector inside an instance is passed to
						// CompatibilityTools.buildString rather than rejected.
						CompatibilityTools.buildString(ctx);
					}
				}
				ctx.parsePastEndTag(namespace, "instance");
			}
			else if (ctx.isAt(namespace, "invoke"))
			{
				String name2 = ctx.attributeText(namespace, "name");
				ReferenceList group = new ReferenceList(name2);
				// The three-argument read supplies null as its fallback, so an invoke without a
				// connector attribute leaves the group's value unchanged.
				String conn = ctx.attributeText(namespace, "connector", null);
				if (conn != null)
					group.value = conn;
				ctx.parsePastStartTag(namespace, "invoke");
				while (!ctx.isEnd())
				{
					if (ctx.isAt(namespace, "property"))
					{
						String ref = ctx.attributeText(namespace, "ref");
						group.add(ref);
						ctx.parsePastStartTag(namespace, "property");
						ctx.parsePastEndTag(namespace, "property");
					}
					else if (ctx.isAt(namespace, "connector"))
					{
						String ref = ctx.attributeText(namespace, "ref");
						group.add(ref);
						ctx.parsePastStartTag(namespace, "connector");
						ctx.parsePastEndTag(namespace, "connector");
					}
					else
					{
						CompatibilityTools.buildString(ctx);
					}
				}
				ctx.parsePastEndTag(namespace, "invoke");
				// The group is added only after its end tag is passed, so an exception thrown
				// inside the invoke never adds a partial handler.
				list.addHandler(group);
			}
			else if (ctx.isAt(namespace, "listener"))
			{
				String val = ctx.attributeText(namespace, "name");
				String val2 = ctx.attributeText(namespace, "setter");
				// The setter goes first and the name second; unlike invoke, connector is read with
				// the two-argument form and has no null fallback.
				LazyReference group = new LazyReference(val2, val);
				String conn = ctx.attributeText(namespace, "connector");
				group.value = conn;
				ctx.parsePastStartTag(namespace, "listener");
				ctx.parsePastEndTag(namespace, "listener");
				list.addHook(group);
			}
			else if (ctx.isAt(namespace, "runnable"))
			{
				String val2 = ctx.attributeText(namespace, "setter");
				// A runnable has no name attribute, so the fixed label runnable takes the name's
				// place in the LazyReference.
				LazyReference group = new LazyReference(val2, "runnable");
				String conn = ctx.attributeText(namespace, "connector");
				group.value = conn;
				ctx.parsePastStartTag(namespace, "runnable");
				ctx.parsePastEndTag(namespace, "runnable");
				list.addHook(group);
			}
			else if (ctx.isAt(namespace, "javasource"))
			{
				String name2 = ctx.attributeText(namespace, "ref");
				list.addName(name2);
				ctx.parsePastStartTag(namespace, "javasource");
				ctx.parsePastEndTag(namespace, "javasource");
			}
			else
			{
				CompatibilityTools.buildString(ctx);
			}
		}
		
		// Consumes the root end tag so the caller's context resumes after this element.
		ctx.parsePastEndTag(namespace, rootTag);
		
		return list;
	}
}
