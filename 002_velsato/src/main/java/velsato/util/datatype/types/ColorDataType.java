/*
 * Converts between ColorData values and their text form for this data type framework. fromString
 * first checks the alias table filled by initAliasTable for a color name, then falls back to
 * parsing six or eight hex digits. toString writes the reverse form as "#" plus two hex digits per
 * channel. checkType enforces the 0..255 channel range; toString runs it before formatting.
 * Restrictions, the alias table and m_id are inherited fields that several methods here read or
 * replace.
 */
package velsato.util.datatype.types;

import velsato.util.datatype.AbstractAliasTable;
import velsato.util.datatype.AbstractPrimitiveDataType;
import velsato.util.datatype.IDataTypeVisitor;
import velsato.util.datatype.IRestriction;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.exceptions.InvalidValueException;
import velsato.util.datatype.exceptions.UnsupportedRestrictionException;
import velsato.util.datatype.restrictions.ChoiceRestriction;

/**
 * Represents the type of color values.
 */
public class ColorDataType extends AbstractPrimitiveDataType {

    /**
     * Basic constructor.
     */
    public ColorDataType() {}

    /**
     * Creates a new instance of ColorDataType.
     * 
     * @param name
     *            the name and ID of this ColorDataType.
     * @param restrictionType
     *            the type of restriction you use to restrict possible color
     *            values.
     */
    public ColorDataType(String name, int restrictionType) {
        // The single name is passed twice, so it serves as both the display name and the ID that
        // appears in this type's error messages.
        init(name, name, restrictionType);
    }

    /**
     * Creates a new instance of ColorDataType.
     * 
     * @param name
     *            the name of this ColorDataType.
     * @param id
     *            the ID of this ColorDataType.
     * @param restrictionType
     *            the type of restriction you use to restrict possible color
     *            values.
     */
    public ColorDataType(String name, String id, int restrictionType) {
        // Use this form when the ID used in error messages must differ from the display name.
        init(name, id, restrictionType);
    }

    /**
     * Returns a new <code>ColorAliasTable</code> that can be used to hold
     * aliases for <code>ColorData</code> values.
     * 
     * @return a new, empty <code>ColorAliasTable</code>.
     */
    @Override
    public ColorAliasTable createAliasTableNoAttach() {
        // Only builds and returns a new empty table; unlike initAliasTable it leaves m_aliasTable
        // untouched, so the caller decides where the table goes.
        return new ColorAliasTable();
    }

    /**
     * Sets up the alias table of this type with the named colors.
     */
    @Override
    public void initAliasTable() {
        // The table is filled in a local variable and only assigned to m_aliasTable at the end, so
        // a previously installed table stays in effect until every named color has been added.
        // fromString passes its input to the table unchanged, so lookups use these exact lowercase
        // spellings.
        ColorAliasTable at = new ColorAliasTable();
        at.addAlias(ColorData.TRANSPARENT, "transparent");
        at.addAlias(ColorData.ALICEBLUE, "aliceblue");
        at.addAlias(ColorData.ANTIQUEWHITE, "antiquewhite");
        at.addAlias(ColorData.AQUA, "aqua");
        at.addAlias(ColorData.AQUAMARINE, "aquamarine");
        at.addAlias(ColorData.AZURE, "azure");
        at.addAlias(ColorData.BEIGE, "beige");
        at.addAlias(ColorData.BISQUE, "bisque");
        at.addAlias(ColorData.BLACK, "black");
        at.addAlias(ColorData.BLANCHEDALMOND, "blanchedalmond");
        at.addAlias(ColorData.BLUE, "blue");
        at.addAlias(ColorData.BLUEVIOLET, "blueviolet");
        at.addAlias(ColorData.BROWN, "brown");
        at.addAlias(ColorData.BURLYWOOD, "burlywood");
        at.addAlias(ColorData.CADETBLUE, "cadetblue");
        at.addAlias(ColorData.CHARTREUSE, "chartreuse");
        at.addAlias(ColorData.CHOCOLATE, "chocolate");
        at.addAlias(ColorData.CORAL, "coral");
        at.addAlias(ColorData.CORNFLOWERBLUE, "cornflowerblue");
        at.addAlias(ColorData.CORNSILK, "cornsilk");
        at.addAlias(ColorData.CRIMSON, "crimson");
        at.addAlias(ColorData.CYAN, "cyan");
        at.addAlias(ColorData.DARKBLUE, "darkblue");
        at.addAlias(ColorData.DARKCYAN, "darkcyan");
        at.addAlias(ColorData.DARKGOLDENROD, "darkgoldenrod");
        at.addAlias(ColorData.DARKGRAY, "darkgray");
        at.addAlias(ColorData.DARKGREEN, "darkgreen");
        at.addAlias(ColorData.DARKKHAKI, "darkkhaki");
        at.addAlias(ColorData.DARKMAGENTA, "darkmagenta");
        at.addAlias(ColorData.DARKOLIVEGREEN, "darkolivegreen");
        at.addAlias(ColorData.DARKORANGE, "darkorange");
        at.addAlias(ColorData.DARKORCHID, "darkorchid");
        at.addAlias(ColorData.DARKRED, "darkred");
        at.addAlias(ColorData.DARKSALMON, "darksalmon");
        at.addAlias(ColorData.DARKSEAGREEN, "darkseagreen");
        at.addAlias(ColorData.DARKSLATEBLUE, "darkslateblue");
        at.addAlias(ColorData.DARKSLATEGRAY, "darkslategray");
        at.addAlias(ColorData.DARKTURQUISE, "darkturquise");
        at.addAlias(ColorData.DARKVIOLET, "darkviolet");
        at.addAlias(ColorData.DEEPPINK, "deeppink");
        at.addAlias(ColorData.DEEPSKYBLUE, "deepskyblue");
        at.addAlias(ColorData.DIMGRAY, "dimgray");
        at.addAlias(ColorData.DODGERBLUE, "dodgerblue");
        at.addAlias(ColorData.FIREBRICK, "firebrick");
        at.addAlias(ColorData.FLORALWHITE, "floralwhite");
        at.addAlias(ColorData.FORESTGREEN, "forestgreen");
        at.addAlias(ColorData.FUCHSIA, "fuchsia");
        at.addAlias(ColorData.GAINSBORO, "gainsboro");
        at.addAlias(ColorData.GHOSTWHITE, "ghostwhite");
        at.addAlias(ColorData.GOLD, "gold");
        at.addAlias(ColorData.GOLDENROD, "goldenrod");
        at.addAlias(ColorData.GRAY, "gray");
        at.addAlias(ColorData.GREEN, "green");
        at.addAlias(ColorData.GREENYELLOW, "greenyellow");
        at.addAlias(ColorData.HONEYDEW, "honeydew");
        at.addAlias(ColorData.HOTPINK, "hotpink");
        at.addAlias(ColorData.INDIANARED, "indianared");
        at.addAlias(ColorData.INDIGO, "indigo");
        at.addAlias(ColorData.INVORY, "invory");
        at.addAlias(ColorData.KHAKI, "khaki");
        at.addAlias(ColorData.LAVENDER, "lavender");
        at.addAlias(ColorData.LAVENDERBLUSH, "lavenderblush");
        at.addAlias(ColorData.LAWNGREEN, "lawngreen");
        at.addAlias(ColorData.LEMONCHIFFON, "lemonchiffon");
        at.addAlias(ColorData.LIGHTBLUE, "lightblue");
        at.addAlias(ColorData.LIGHTCORAL, "lightcoral");
        at.addAlias(ColorData.LIGHTCYAN, "lightcyan");
        at.addAlias(ColorData.LIGHTGOLDENRODYELLOW, "lightgoldenrodyellow");
        at.addAlias(ColorData.LIGHTGRAY, "lightgray");
        at.addAlias(ColorData.LIGHTGREEN, "lightgreen");
        at.addAlias(ColorData.LIGHTPINK, "lightpink");
        at.addAlias(ColorData.LIGHTSALMON, "lightsalmon");
        at.addAlias(ColorData.LIGHTSEAGREEN, "lightseagreen");
        at.addAlias(ColorData.LIGHTSKYBLUE, "lightskyblue");
        at.addAlias(ColorData.LIGHTSLATEGRAY, "lightslategray");
        at.addAlias(ColorData.LIGHTSTEELBLUE, "lightsteelblue");
        at.addAlias(ColorData.LIGHTYELLOW, "lightyellow");
        at.addAlias(ColorData.LIME, "lime");
        at.addAlias(ColorData.LIMEGREEN, "limegreen");
        at.addAlias(ColorData.LINEN, "linen");
        at.addAlias(ColorData.MAGENTA, "magenta");
        at.addAlias(ColorData.MAROON, "maroon");
        at.addAlias(ColorData.MEDIUMAQUAMARINE, "mediumaquamarine");
        at.addAlias(ColorData.MEDIUMBLUE, "mediumblue");
        at.addAlias(ColorData.MEDIUMORCHID, "mediumorchid");
        at.addAlias(ColorData.MEDIUMPURPLE, "mediumpurple");
        at.addAlias(ColorData.MEDIUMSEAGREEN, "mediumseagreen");
        at.addAlias(ColorData.MEDIUMSLATEBLUE, "mediumslateblue");
        at.addAlias(ColorData.MEDIUMSPRINGGREEN, "mediumspringgreen");
        at.addAlias(ColorData.MEDIUMTORQUOISE, "mediumtorquoise");
        at.addAlias(ColorData.MEDIUMVIOLETRED, "mediumvioletred");
        at.addAlias(ColorData.MIDNIGHTBLUE, "midnightblue");
        at.addAlias(ColorData.MINTCREAM, "mintcream");
        at.addAlias(ColorData.MISTYROSE, "mistyrose");
        at.addAlias(ColorData.MOCCASIN, "moccasin");
        at.addAlias(ColorData.NAVAJOWHITE, "navajowhite");
        at.addAlias(ColorData.NAVY, "navy");
        at.addAlias(ColorData.OLDLACE, "oldlace");
        at.addAlias(ColorData.OLIVE, "olive");
        at.addAlias(ColorData.OLIVEDRAB, "olivedrab");
        at.addAlias(ColorData.ORANGE, "orange");
        at.addAlias(ColorData.ORANGERED, "orangered");
        at.addAlias(ColorData.ORCHID, "orchid");
        at.addAlias(ColorData.PALEGOLDENROD, "palegoldenrod");
        at.addAlias(ColorData.PALEGREEN, "palegreen");
        at.addAlias(ColorData.PALETURQUOISE, "paleturquoise");
        at.addAlias(ColorData.PALEVIOLETRED, "palevioletred");
        at.addAlias(ColorData.PAPAYAWHIP, "papayawhip");
        at.addAlias(ColorData.PEACHPUFF, "peachpuff");
        at.addAlias(ColorData.PERU, "peru");
        at.addAlias(ColorData.PINK, "pink");
        at.addAlias(ColorData.PLUM, "plum");
        at.addAlias(ColorData.POWDERBLUE, "powderblue");
        at.addAlias(ColorData.PURPLE, "purple");
        at.addAlias(ColorData.RED, "red");
        at.addAlias(ColorData.ROSYBROWN, "rosybrown");
        at.addAlias(ColorData.ROYALBLUE, "royalblue");
        at.addAlias(ColorData.SADDLEBROWN, "saddlebrown");
        at.addAlias(ColorData.SALMON, "salmon");
        at.addAlias(ColorData.SANDYBROWN, "sandybrown");
        at.addAlias(ColorData.SEAGREEN, "seagreen");
        at.addAlias(ColorData.SEASHELL, "seashell");
        at.addAlias(ColorData.SIENNA, "sienna");
        at.addAlias(ColorData.SILVER, "silver");
        at.addAlias(ColorData.SKYBLUE, "skyblue");
        at.addAlias(ColorData.SLATEBLUE, "slateblue");
        at.addAlias(ColorData.SLATEGREY, "slategrey");
        at.addAlias(ColorData.SNOW, "snow");
        at.addAlias(ColorData.SPRINGGREEN, "springgreen");
        at.addAlias(ColorData.STEELBLUE, "steelblue");
        at.addAlias(ColorData.TAN, "tan");
        at.addAlias(ColorData.TEAL, "teal");
        at.addAlias(ColorData.THISTLE, "thistle");
        at.addAlias(ColorData.TOMATO, "tomato");
        at.addAlias(ColorData.TURQUOISE, "turquoise");
        at.addAlias(ColorData.VIOLET, "violet");
        at.addAlias(ColorData.WHEAT, "wheat");
        at.addAlias(ColorData.WHITE, "white");
        at.addAlias(ColorData.WHITESMOKE, "whitesmoke");
        at.addAlias(ColorData.YELLOW, "yellow");
        at.addAlias(ColorData.YELLOWGREEN, "yellowgreen");

        // Replaces any earlier alias table, including one set from outside, with the built-in
        // named colors.
        m_aliasTable = at;
    }

    /*
     * (non-Javadoc)
     * 
     * @see velsato.util.datatype.AbstractPrimitiveDataType#getInitObject()
     */
    @Override
    public Object getInitObject() {
        // No initial color object is provided, so callers asking for one receive null.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see velsato.util.datatype.AbstractPrimitiveDataType#fromString(java.lang.String)
     */
    @Override
    public Object fromString(String s) throws DataTypeException {
        // A null string maps to a null value rather than an error.
        if (s == null)
            return null;
        long _colorValue;
        // check if alias is defined
        Object value = null;
        // Alias lookup comes before hex parsing, so a registered name always wins. If no table has
        // been set, names are not recognized and only hex input can succeed.
        if (m_aliasTable != null) {
            value = m_aliasTable.getValueByAlias(s);
            if (value != null)
                return (ColorData) value;
        }

        // At most one prefix is removed, either "#" or a lowercase "0x". An uppercase "0X" is
        // kept, and parseLong later rejects the "X", giving an InvalidValueException.
        if (s.startsWith("#"))
            s = s.substring(1);
        else if (s.startsWith("0x"))
            s = s.substring(2);

        // get rid of spaces
        s = s.replaceAll(" ", "");

        // add alpha channel if not present
        if (s.length() == 6)
            s = "ff" + s;

        // After prefix removal, space stripping and alpha padding, only eight characters are
        // accepted. For example "#fff" leaves "fff" of length 3 and is rejected. Spaces are
        // removed before the length is checked, so "# 33 66 99" becomes "336699", is padded to
        // "ff336699" and passes.
        if (s.length() != 8)
            throw new InvalidValueException("Not a supported color value: '" + s + "'");

        // Eight hex digits never exceed 0xffffffff, which fits in a long without overflow. Any
        // non-hex character makes parseLong fail, and that is reported as InvalidValueException
        // instead of NumberFormatException.
        try {
            _colorValue = Long.parseLong(s, 16);
        } catch (NumberFormatException e) {
            // The message shows the string after prefix removal and padding, not the caller's
            // original input.
            throw new InvalidValueException("Not a supported color value: '" + s + "'");
        }

        // Each channel is taken by shifting and masking one byte. Tracing "ff336699" (0xff336699):
        // shifting right 16 and masking gives 0x33 = 51 for red, shifting 8 gives 0x66 = 102 for
        // green, and shifting 0 gives 0x99 = 153 for blue.
        return new ColorData((int) ((_colorValue >> 16) & 0xff),
                (int) ((_colorValue >> 8) & 0xff), (int) ((_colorValue >> 0) & 0xff));
    }

    /*
     * (non-Javadoc)
     * 
     * @see velsato.util.datatype.AbstractPrimitiveDataType#toString(java.lang.Object)
     */
    @Override
    public String toString(Object value) throws DataTypeException {
        // Holds the alpha digits, which stay empty for a fully opaque color.
        String alphaS;
        // Null formats to null, mirroring fromString.
        if (value == null)
            return null;
        // Runs before the cast and formatting, so a non-ColorData value or an out-of-range channel
        // raises DataTypeException here. Every channel is then 0..255, which is what makes each
        // part exactly two hex digits.
        checkType(value);
        ColorData _colorData = ((ColorData) value);
        // Integer.toHexString gives one digit for values below 16, so a "0" is prepended. For
        // example red 10 becomes "0a" and red 200 becomes "c8". Digits come out lowercase.
        String redS = (_colorData.getRed() < 16 ? "0" : "") + Integer.toHexString(_colorData.getRed());
        String greenS = (_colorData.getGreen() < 16 ? "0" : "") + Integer.toHexString(_colorData.getGreen());
        String blueS = (_colorData.getBlue() < 16 ? "0" : "") + Integer.toHexString(_colorData.getBlue());
        // an opaque color is written without alpha channel
        if (_colorData.getAlpha() == 255)
            alphaS = "";
        else
            alphaS = (_colorData.getAlpha() < 16 ? "0" : "") + Integer.toHexString(_colorData.getAlpha());

        // The result is "#rrggbb" for alpha 255, otherwise "#aarrggbb". With red 51, green 102 and
        // blue 153, alpha 255 gives "#336699" and alpha 128 gives "#80336699". fromString accepts
        // both lengths.
        return "#" + alphaS + redS + greenS + blueS;
    }

    /*
     * (non-Javadoc)
     * 
     * @see velsato.util.datatype.AbstractPrimitiveDataType#convertValue(java.lang.Object)
     */
    @Override
    public Object convertValue(Object value) throws DataTypeException {
        // Performs no conversion, only a cast. Null passes through, and any non-ColorData object
        // throws ClassCastException rather than DataTypeException.
        return (ColorData) value;
    }

    /*
     * (non-Javadoc)
     * 
     * @see velsato.util.datatype.AbstractPrimitiveDataType#checkType(java.lang.Object)
     */
    @Override
    public void checkType(Object value) throws DataTypeException {
        // Null counts as a valid value of this type.
        if (value == null)
            return;

        // The message names this type's ID together with the offending value, so it can be traced
        // back to the misconfigured type.
        if (!(value instanceof ColorData))
            throw new DataTypeException("Not a color value: " + m_id + " = " + value);
        ColorData _color = (ColorData) value;
        // Each channel is checked against the inclusive range 0..255. Alpha is checked first, then
        // red, green and blue, and the first failure throws.
        if (_color.getAlpha() < 0 || _color.getAlpha() > 255)
            throw new DataTypeException("Not a supported color value: " + m_id + " = " + value);
        if (_color.getRed() < 0 || _color.getRed() > 255)
            throw new DataTypeException("Not a supported color value: " + m_id + " = " + value);
        if (_color.getGreen() < 0 || _color.getGreen() > 255)
            throw new DataTypeException("Not a supported color value: " + m_id + " = " + value);
        if (_color.getBlue() < 0 || _color.getBlue() > 255)
            throw new DataTypeException("Not a supported color value: " + m_id + " = " + value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see velsato.util.datatype.AbstractPrimitiveDataType#checkAliasTableType(velsato.util.datatype.AbstractAliasTable)
     */
    @Override
    public void checkAliasTableType(AbstractAliasTable at) throws DataTypeException {
        // Only a ColorAliasTable is accepted. A null table fails the instanceof test and ends in
        // the exception as well.
        if (at != null && at instanceof ColorAliasTable)
            return;
        throw new DataTypeException("Not a color alias table!");
    }

    /*
     * (non-Javadoc)
     * 
     * @see velsato.util.datatype.IDataType#setRestriction(velsato.util.datatype.IRestriction)
     */
    @Override
    public void setRestriction(IRestriction r) throws UnsupportedRestrictionException {

        // ChoiceRestriction is the only supported restriction. A null argument is not an instance
        // of it, so it throws UnsupportedRestrictionException instead of clearing the current
        // restriction.
        if (r instanceof ChoiceRestriction) {
            m_restriction = r;
        } else {
            throw new UnsupportedRestrictionException("Unsupported restriction: " + r + ", for: " + m_id);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see velsato.util.datatype.IDataType#accept(velsato.util.datatype.IDataTypeVisitor)
     */
    public void accept(IDataTypeVisitor visitor) {
        // Double dispatch: the visitor's overload chosen is the one for this type's static type.
        visitor.visit(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see velsato.util.datatype.IDataType#getCloneOf(java.lang.Object)
     */
    public Object getCloneOf(Object value) {

        // Null in gives null out, so callers need not test for it before cloning.
        if (value == null) {
            return null;
        }

        // Builds a new ColorData instance through its ColorData constructor. A non-ColorData
        // argument throws ClassCastException.
        return new ColorData((ColorData) value);
    }

    /**
     * Creates a new <code>ChoiceRestriction</code> and sets it as the
     * restriction of this ColorDataType. A ChoiceRestriction can be used to
     * restrict the possible color values to a set of given choices.
     * 
     * @return the ChoiceRestriction restricting the possible color values.
     */
    public ChoiceRestriction createChoiceRestriction() {
        // Discards any restriction set earlier, including one passed to setRestriction. The same
        // instance is returned so the caller can add the allowed colors to it.
        m_restriction = new ChoiceRestriction();
        return (ChoiceRestriction) m_restriction;
    }

}
