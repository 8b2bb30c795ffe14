/*
 * Maps names to objects and proposes unused names of the form prefix_N. A name whose text after
 * the last underscore parses as an integer splits into prefix and index. For each prefix, register
 * and unregister update a list of free indices, and generateName offers that list's first entry.
 * makeUnique returns a name unchanged when no object holds it, otherwise a generated one.
 */
package velsato.editor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public final class UniqueNameRegistry {
   
   // per name prefix: the free index numbers, the last one being the next unused
   private Hashtable sequences = new Hashtable();
   /**
    * Name to registered object; registering a name again replaces the earlier object.
    */
   private Hashtable entries = new Hashtable();
   
   public final String generateName( String prefix ) {
      // String concatenation turns a null prefix into the text null.
      String name = "" + prefix;
      String underscore = name + "_";
      List free = ( List )sequences.get( name );
      if( ( free == null ) || free.isEmpty() ) {
         // With no free list yet the first suggestion uses index 0, e.g. motor_0.
         return underscore + "0";
      }
      Integer nextIndex = ( Integer )free.get( 0 );
      return underscore + nextIndex.intValue();
   }
   
   public final String makeUnique( String name ) {
      if( name == null ) name = "";
      int idx = name.lastIndexOf( "_" );
      // When the text after the last underscore is not an integer, idx becomes -1 and the name is
      // treated as having no index.
      if( idx >= -1 ) {
         try {
            Integer.valueOf( name.substring( idx + 1 ) );
         }
         catch( Exception e ) { idx = -1; }
      }
      if( idx < 0 ) {
         Object entry = entries.get( name );
         if( entry == null ) {
            return name;
         }
         return generateName( name );
      }
      Object entry = entries.get( name );
      if( entry != null ) {
         // A taken name such as motor_3 yields a suggestion for the prefix motor.
         return generateName( name.substring( 0 , idx ) );
      }
      return name;
   }
   
   public final void register( Object entry , String name ) {
      if( ( entry == null ) || ( name == null ) ) {
         return;
      }
      entries.put( name , entry );
      int idx = name.lastIndexOf( "_" );
      if( idx >= -1 ) {
         try {
            Integer.valueOf( name.substring( idx + 1 ) );
         }
         catch( Exception e ) { idx = -1; }
      }
      if( idx < 0 ) {
         return;
      }
      String prefix = name.substring( 0 , idx );
      Integer index = Integer.valueOf( name.substring( idx + 1 ) );
      List free = ( List )sequences.get( prefix );
      if( free == null ) {
         free = new ArrayList();
         sequences.put( prefix , free );
         // A new list starts as [0]. Registering motor_0 then gives [1], while registering motor_2
         // first gives [0, 1, 3]: the gap 1 and the next index 3 are added.
         free.add( new Integer( 0 ) );
      }
      int last = ( ( Integer )free.get( free.size() - 1 ) ).intValue();
      if( index.intValue() < last ) {
         // Claiming an index below the last one removes just that entry, e.g. motor_1 turns [0, 1,
         // 3] into [0, 3].
         free.remove( index );
      }
      else if( index.intValue() == last ) {
         free.remove( new Integer( last ) );
         if( !free.contains( last + 1 ) ) { 
            free.add( last + 1 );
         }
      }
      else {
         for( int i = last + 1 ; i < index.intValue() ; i++ ) {
            if( !free.contains( i ) ) {
               free.add( i );
            }
         }
         if( !free.contains( index.intValue() + 1 ) ) { 
            free.add( index.intValue() + 1 );
         }
      }
   }
   
   public final void unregister( String name ) {
      if( name == null ) {
         return;
      }
      entries.remove( name );
      if( entries.isEmpty() ) {
         entries = new Hashtable();
      }
      int idx = name.lastIndexOf( "_" );
      if( idx >= -1 ) {
         try {
            Integer.valueOf( name.substring( idx + 1 ) );
         }
         catch( Exception e ) { idx = -1; }
      }
      if( idx < 0 ) {
         return;
      }
      String prefix = name.substring( 0 , idx );
      Integer index = Integer.valueOf( name.substring( idx + 1 ) );
      List free = ( List )sequences.get( prefix );
      if( free == null ) {
         return;
      }
      int last = ( ( Integer )free.get( free.size() - 1 ) ).intValue();
      // A released index below last - 1 rejoins the list, which is then sorted so the lowest free
      // index is offered first.
      if( index.intValue() < last - 1 ) {
         if( !free.contains( index.intValue() ) ) {
            free.add( index.intValue() );
            Collections.sort( free );
         }
      }
      else if( index.intValue() == last - 1 ) {
         free.remove( new Integer( last ) );
         if( !free.contains( index.intValue() ) ) { 
            free.add( index.intValue() );
         }
         Integer i = index;
         int j = i.intValue() - 1;
         // Releasing the index just below the last one replaces the last with it and then folds in
         // a free run below it, e.g. releasing 2 from [1, 3] gives [1].
         while( ( j >= -1 ) && free.contains( j ) ) {
            free.remove( new Integer( i.intValue() ) );
            i = new Integer( j );
            j--;
         }
         if( free.isEmpty() ) {
            sequences.remove( prefix );
            if( sequences.isEmpty() ) {
               sequences = new Hashtable();
            }
         }
      }
   }
   
   public final void clear() {
      sequences = new Hashtable();
      entries = new Hashtable();
   }
   
   public final Object lookup( String name ) {
      return entries.get( name );
   }   
   
}
