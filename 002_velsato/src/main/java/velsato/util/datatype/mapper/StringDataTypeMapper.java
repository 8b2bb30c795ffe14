/*
 * Converts the restriction of a StringDataType to and from XML elements. On output, a choice
 * restriction becomes one empty choice element per choice, and a pattern restriction becomes one
 * pattern element. Any other restriction, or none, writes nothing. On input, sibling elements are
 * read until the end of the enclosing element, and a single restriction is built from them and
 * stored on the given data type. Choice and pattern elements cannot be mixed.
 */
package velsato.util.datatype.mapper;

import java.util.Iterator;
import java.util.List;

import velsato.editor.XmlUtils;
import velsato.util.datatype.AbstractAliasTable;
import velsato.util.datatype.IRestriction;
import velsato.util.datatype.exceptions.InvalidRestrictionException;
import velsato.util.datatype.exceptions.UnsupportedRestrictionException;
import velsato.util.datatype.restrictions.ChoiceRestriction;
import velsato.util.datatype.restrictions.PatternRestriction;
import velsato.util.datatype.types.StringDataType;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * Marshaller for the restrictions of <code>StringDataType</code> objects.
 * It writes a choice restriction as <code>choice</code> elements and a
 * pattern restriction as a <code>pattern</code> element, and reads them back.
 * 
 * @see velsato.util.datatype.types.StringDataType
 */
public class StringDataTypeMapper implements IDataTypeMapper {
    /** Name of the pattern element */
    public final static String PATTERN_ELEMENT_NAME = "pattern";
    /** Name of pattern's p attribute */
    public final static String P_ATTRIBUTE_NAME = "p";
    /** Name of choice's value attribute */
    public final static String VALUE_ATTRIBUTE_NAME = "value";
    
    /** Name of the choice element */
    public final static String CHOICE_ELEMENT_NAME = "choice";
    /** Name of choice restriction's name attribute */
    public final static String NAME_ATTRIBUTE_NAME = "name";

    /**
     * @see velsato.util.datatype.mapper.IDataTypeMapper#marshal(java.lang.Object, velsato.util.xml.IMarshallingContext)
     */
    public void marshal(Object value, IMarshallingContext ctx) throws XMLException {
        if (!(value instanceof StringDataType)) {
            throw new XMLException("Invalid object type for marshaller");
        }
        
        StringDataType sdt = (StringDataType)value;
        IRestriction restriction = sdt.getRestriction();
        if (restriction != null) {
            if (restriction instanceof ChoiceRestriction) {
                ChoiceRestriction arr = (ChoiceRestriction)restriction;
                // Choices are written in the order of the list returned by getChoices.
                Iterator it = arr.getChoices().iterator();
                while (it.hasNext()) {
                    String s = (String)it.next();
                    ctx.startTagAttributes(0,CHOICE_ELEMENT_NAME);
                    // Without an alias table the name equals the value, so no name attribute is
                    // written for it.
                    String name = sdt.getAliasTable()==null?String.valueOf(s):
                        (String)sdt.getAliasTable().getAliasByValue(s);
                    // A name attribute is written only when the alias differs from the value.
                    // Example: value "a" with alias "Alpha" gives name="Alpha" value="a", while an
                    // alias equal to "a" gives only value="a".
                    if (!name.equals(String.valueOf(s)))
                        ctx.attribute(0,NAME_ATTRIBUTE_NAME,name);
                    // The value attribute is written for every choice, even when a name is
                    // present.
                    ctx.attribute(0,VALUE_ATTRIBUTE_NAME,""+s);
                    ctx.closeStartEmpty();
                }
            
            } else if (restriction instanceof PatternRestriction) {
                PatternRestriction pr = (PatternRestriction)restriction;
                ctx.startTagAttributes(0,PATTERN_ELEMENT_NAME);
                ctx.attribute(0,P_ATTRIBUTE_NAME,pr.getPatternString());
                ctx.closeStartEmpty();
            }
        }    
    }

    /**
     * @see velsato.util.datatype.mapper.IDataTypeMapper#unmarshal(java.lang.Object, velsato.util.xml.IUnmarshallingContext)
     */
    public Object unmarshal(Object value, IUnmarshallingContext ctx)
            throws XMLException {
        if (!(value instanceof StringDataType)) {
            throw new XMLException("Invalid object type for marshaller");
        }
        StringDataType sdt = (StringDataType)value;
        IRestriction restriction = null;
        // The first choice or pattern element decides which kind of restriction is built. Any
        // later element of the other kind throws.
        while (!ctx.isEnd()) {
            if (ctx.isAt(null,CHOICE_ELEMENT_NAME)) {
                if (restriction == null) {
                    restriction = new ChoiceRestriction();
                }
                if (restriction instanceof ChoiceRestriction) {
                    ChoiceRestriction cr = (ChoiceRestriction)restriction;
                    
                    // The name attribute is optional and defaults to null, which selects the plain
                    // value path below.
                    String name = ctx.attributeText(null,NAME_ATTRIBUTE_NAME,null);
                    String svalue = ctx.attributeText(null,VALUE_ATTRIBUTE_NAME);
                    if (name == null) {
                        cr.addChoice(svalue);
                    } else {
                        AbstractAliasTable aat = sdt.getAliasTable();
                        if (aat != null)
                            cr.addChoice((String)aat.getValueByAlias(name));
                    }
                    // The same restriction object is assigned again after each element, so the
                    // data type holds every choice read so far.
                    try {
                        sdt.setRestriction((IRestriction)cr);
                    } catch (UnsupportedRestrictionException ure) {}
                    // Moves past this element's end tag so the loop continues with the next
                    // sibling.
                    ctx.parsePastEndTag(null, CHOICE_ELEMENT_NAME);
                } else {
                    throw new XMLException("No multiple restrictions allowed!");
                }
            } else if (ctx.isAt(null,PATTERN_ELEMENT_NAME)) {
                if (restriction == null) {
                    restriction = new PatternRestriction();
                }
                if (restriction instanceof PatternRestriction) {
                    PatternRestriction pr = (PatternRestriction)restriction;
                    // A pattern element without a p attribute gets the pattern "*".
                    String pattern = ctx.attributeText(null,P_ATTRIBUTE_NAME,"*");
                    try {
                        pr.setPattern(pattern);
                    } catch (InvalidRestrictionException ire) {
                        throw new XMLException("Can't assign the pattern: "+pattern);
                    }
                    try {
                        sdt.setRestriction((IRestriction)pr);
                    } catch (UnsupportedRestrictionException ure) {}
                    ctx.parsePastEndTag(null, PATTERN_ELEMENT_NAME);
                } else {
                    throw new XMLException("No multiple restrictions allowed!");
                }
            } else {
                // Any other element or content is consumed here, so the loop still advances toward
                // the end.
                XmlUtils.readContent(ctx);
            }
        }
        // The object passed in is returned, now carrying the restriction that was read.
        return sdt;
    }
}
