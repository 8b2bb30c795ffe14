package velsato.ide;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Modelliert eine Liste von Methoden.
 *
 */
public final class MethodElementList extends ArrayList
{
    /**
     * Serialisierungsschlüssel.
     */
    private static final long serialVersionUID = -3781217777866865191L;
    
    /**
     * Liefert den Index des Methodenobjekts in der Liste.
     * 
     * @param anOldMethod  Eine Methode.
     * @return Index des Methodenobjekts in der Liste
     * @throws Error  Wenn die Methode nicht in der Liste existiert.
     */
    public final int indexOfElement( MethodInfo anOldMethod )
    {
        // indexOf matches by MethodInfo.equals, not by name and descriptor.
        int index = indexOf( anOldMethod );
        boolean found = ( index >= 0 );

        if ( found )
        {
            return index;
        }
        // Throws Error rather than an Exception, so catch(Exception) blocks do not stop it.
        throw new Error( "Method-Element "+anOldMethod+" existiert nicht in dieser Liste!" );
    }
    
    /**
     * Liefert das Methodenobjekt in der Liste.
     * 
     * @param name           Der Methodenname.
     * @param descriptor  Die Methodensignatur.
     * @return Das Element oder <code>null</code>, wenn es nicht gefunden wurde.
     */
    public final MethodInfo find(String name,String descriptor)
    {
        // The list may contain null slots; they are skipped. If entries repeat, the first match in
        // list order wins.
        Iterator iterator = iterator();
        
        while(iterator.hasNext())
        {
            
            MethodInfo element = (MethodInfo)iterator.next();
            if(element!=null)
            {
                if(element.getName().equals(name) && 
                       element.getDescriptor().equals(descriptor))
                {
                    return element;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Liefert die Position des Methodenobjekts in der Liste.
     * 
     * @param name           Der Methodenname.
     * @param descriptor  Die Methodensignatur.
     * @return Index des Elements oder <code>-1</code>, wenn es nicht gefunden wurde.
     */
    public final int indexOfByKey(String name, String descriptor)
    {
        // Uses the same name and descriptor match as find, but returns the position. Returns -1
        // when nothing matches, including when name is null.
        for(int i = 0; i < size(); i++)
        {
            MethodInfo element = (MethodInfo)get(i);
            if(element!=null)
            {
                if( element.getName().equals(name) && 
                    element.getDescriptor().equals(descriptor) )
                {
                    return i;
                }
            }
        }
        
        return -1;
    }

}
