package velsato.tools.FontEdit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Base for declarations written as an optional Javadoc block followed by a body. Subclasses supply
 * the body and the ordering.
 */
public abstract class Declaration implements Serializable, Comparable {

    /**
     * Declaration name.
     */
    public String name;

    /**
     * Documentation for declared entity.
     */
    public String description;

    /**
     * Access, non-access and other modifiers (e.g. public).
     */
    public List modifiers = new ArrayList();

    /**
     * Javadoc tags of this declaration.
     */
    private KeyValue[] annotations = new KeyValue[0];

    /**
     * Reference to the parent object.
     */
    public Editable parent;

    /**
     * Return a sequence of modifiers of this declaration.
     * 
     * @return a sequence of modifiers.
     */
    public final String[] getModifiers()
    {
        // Returns a new array on each call. Changing it does not change the modifiers list.
        return ((String[])modifiers.toArray( new String[modifiers.size()] ));
    }

    /**
     * Write the Javadoc comment for this declaration.
     * 
     * @param out the writer to write to.
     */
    public final void writeJavadoc( IndentWriter out )
    {
        // A null tag array and an empty one both count as having no tags.
        boolean hasTags = (annotations != null) && (annotations.length > 0);
        if (description != null || hasTags) {
            out.write( "/**" ); // NOI18N
            out.newLine();
            if (description != null && description.length() > 0) {
                out.write( " * " ); // NOI18N
                out.write( description );
                out.newLine();
            }
            if (hasTags) {
                // The bare " *" separator line is written only when both a description and tags
                // are present.
                if (description != null && description.length() > 0) {
                    out.write( " *" ); // NOI18N
                    out.newLine();
                }
                for (int i = 0; i < annotations.length; i++) {
                    KeyValue keyValue = annotations[i];
                    out.write( " * @" ); // NOI18N
                    out.write( keyValue.getName() );
                    // A tag with an empty value is written as just "@name", with no trailing
                    // space.
                    if (keyValue.getValue().length() > 0) {
                        out.writeChar( ' ' );
                        out.write( keyValue.getValue() );
                    }
                    out.newLine();
                }
            }
            out.write( " */" ); // NOI18N
            out.newLine();
        }
    }

    /**
     * Renders the full declaration, Javadoc included, into a fresh writer.
     */
    public String toString()
    {
        IndentWriter out = new IndentWriter();
        writeTo( out );
        return (out.toString());
    }

    /**
     * Writes the declaration to the specified writer.
     * 
     * @param out the writer to write to.
     */
    public final void writeTo( IndentWriter out )
    {
        // The Javadoc is written first so that it sits directly above the body it documents.
        writeJavadoc( out );
        writeBody( out );
    }

    /**
     * Writes the declaration(s) to the specified writer.
     * 
     * @param out the specified writer to write to.
     */
    public abstract void writeBody( IndentWriter out );

    /**
     * Set the modifiers of this declaration to the specified sequence of
     * Strings.
     * 
     * @param list the specified sequence of Strings.
     */
    public final void setModifiers( String[] list )
    {
        // Arrays.asList returns a fixed-size list backed by the given array. Later writes to that
        // array show through in modifiers.
        modifiers = Arrays.asList( list );
    }

    /**
     * Set the Javadoc tags of this declaration to the specified list of
     * KeyValues.
     * 
     * @param annotations the specified list of KeyValues.
     */
    public final void setAnnotations( List annotations )
    {
        // The tags are copied out of the list, so later edits to the list do not affect them. A
        // non-KeyValue element makes toArray throw ArrayStoreException.
        this.annotations = new KeyValue[annotations.size()];
        annotations.toArray( this.annotations );
    }

    /**
     * Return if this declaration has an abstract modifier.
     * 
     * @return <code>true</code> if this declaration has an abstract modifier.
     */
    public final boolean isAbstract()
    {
        return (hasModifier( "abstract" ));
    }

    /**
     * Return if this declaration has a public modifier.
     * 
     * @return <code>true</code> if this declaration has a public modifier.
     */
    public boolean isPublic()
    {
        return (hasModifier( "public" ));
    }

    /**
     * Return if this declaration has a static modifier.
     * 
     * @return <code>true</code> if this declaration has a static modifier.
     */
    public final boolean isStatic()
    {
        return (hasModifier( "static" ));
    }

    /**
     * Return if this declaration has the specified modifier.
     * 
     * @param modifier the specified modifier.
     * @return <code>true</code> if this declaration has the specified
     *         modifier.
     */
    private boolean hasModifier( String modifier )
    {
        // The match is exact and case-sensitive, so "Public" does not count as "public".
        return (modifiers.contains( modifier ));
    }

    /**
     * Write non-access modifiers of this declaration to the specified writer.
     */
    public final void writeNonAccessModifiers( IndentWriter out )
    {
        for (Iterator i = modifiers.iterator(); i.hasNext();) {
            String modifier = (String)i.next();
            // A modifier counts as an access modifier only by its leading "p", as in public,
            // protected and private.
            if (modifier.startsWith( "p" )) // NOI18N
                continue; // omit all access modifiers
            out.write( modifier );
            out.writeChar( ' ' );
        }
    }

    /**
     * Write access modifiers of this declaration to the specified writer.
     */
    public final void writeAccessModifiers( IndentWriter out )
    {
        // Uses the same "p" test as writeNonAccessModifiers, so the two methods together write
        // each modifier once.
        for (Iterator i = modifiers.iterator(); i.hasNext();) {
            String modifier = (String)i.next();
            if (!modifier.startsWith( "p" )) // NOI18N
                continue; // write only access modifiers
            out.write( modifier );
            out.writeChar( ' ' );
        }
    }

    /**
     * Write all modifiers of this declaration to the specified writer.
     */
    public final void writeAllModifiers( IndentWriter out )
    {
        // Writes the modifiers in list order, each followed by one space, so the output is ready
        // for the next token.
        for (Iterator i = modifiers.iterator(); i.hasNext();) {
            String modifier = (String)i.next();
            out.write( modifier );
            out.writeChar( ' ' );
        }
    }

    /**
     * Return this declaration's document scope.
     * 
     * @return this declaration's document scope.
     */
    public final Document getScope()
    {
        // Requires parent to be set; a null parent throws NullPointerException.
        return (parent.getModel());
    }

    // Interface Comparable implementation
    public abstract int compareTo( Object obj );
}
