/*
 * Decodes a byte stream into characters, choosing UTF-16BE, UTF-16LE or UTF-8 from a leading byte
 * order mark on the first read, with UTF-8 as the fallback. If the stream starts with a ZIP local
 * header, the first entry is opened and detection runs again on its contents. Each read() decodes
 * one char straight from the source, and read(char[], int, int) builds on it one char at a time.
 * The constructor makes sure the source supports mark and reset, which detection needs in order to
 * peek at four bytes.
 */
package velsato.editor;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UTFDataFormatException;
import java.util.zip.ZipInputStream;

public final class EncodingDetectingReader extends Reader {

   private static final int UTF8 = 0;
   private static final int UTF16BE = 1;
   private static final int UTF16LE = 2;

   static {
      String[] encodings = { "UTF-8" , "UTF-16BE" , "UTF-16LE" };
   }

   private InputStream source;
   private boolean initialized;
   private int encoding;

   public final int read() throws IOException {
      if( !initialized ) {
         detectEncoding();
      }
      switch( encoding ) {
      case UTF8 :
         int c = source.read();
         if( c < 0 ) {
            return -1;
         }
         if( ( c & 0x80 ) == 0x00 ) {
            return c;
         }
         return readUtf8Multibyte( c );
      case UTF16BE :
         return readUtf16BE();
      case UTF16LE :
         return readUtf16LE();
      default :
         throw new IllegalStateException();
      }
   }

   public final int read( char[] cbuf , int off , int len ) throws IOException {
      if( !initialized ) {
         detectEncoding();
      }
      int count = 0;
      for( int i = 0 ; i < len ; i++ ) {
         int c = read();
         if( c < 0 ) {
            // Returns -1 only when nothing was stored, so a partial fill reports its count and the
            // end shows on the next call; a len of 0 returns 0 without reading.
            return count == 0 ? -1 : count;
         }
         cbuf[ off + count ] = ( char )c;
         count++;
      }
      return count;
   }

   public final int read( char[] cbuf ) throws IOException {
      return read( cbuf , 0 , cbuf.length );
   }

   public final void close() throws IOException {
      source.close();
   }

   private final void detectEncoding() throws IOException {
      int[] header = new int[ 4 ];
      source.mark( header.length );
      header[ 0 ] = source.read();
      header[ 1 ] = source.read();
      header[ 2 ] = source.read();
      header[ 3 ] = source.read();
      // Rewinds so these bytes are read again as data unless a BOM branch below skips them; past
      // the end read() gives -1, which matches no signature, so streams shorter than four bytes
      // fall through to UTF-8.
      source.reset();
      if( startsWith4Bytes( header , 0x50 , 0x4B , 0x03 , 0x04 ) ) {
         ZipInputStream zip = new ZipInputStream( source );
         zip.getNextEntry();
         // ZipInputStream has no mark support, so it is wrapped again before the recursive call
         // peeks at the entry's header; close then closes this wrapper.
         source = new BufferedInputStream( zip );
         detectEncoding();
         return;
      }
      if( startsWith2Bytes( header , 0xFE , 0xFF ) ) {
         encoding = UTF16BE;
         source.read();
         source.read();
      }
      else if( startsWith2Bytes( header , 0xFF , 0xFE ) ) {
         encoding = UTF16LE;
         source.read();
         source.read();
      }
      else {
         if( startsWith3Bytes( header , 0xEF , 0xBB , 0xBF ) ) {
            source.read();
            source.read();
            source.read();
         }
         encoding = UTF8;
      }
      initialized = true;
   }

   private static boolean startsWith4Bytes( int[] data , int b1 , int b2 , int b3 , int b4 ) {
      boolean result = false;
      if( ( data[ 0 ] == b1 ) && ( data[ 1 ] == b2 ) && ( data[ 2 ] == b3 ) && ( data[ 3 ] == b4 ) ) {
          result = true;
      }
      return result;
   }

   private static boolean startsWith3Bytes( int[] data , int b1 , int b2 , int b3 ) {
      boolean result = false;
      if( ( data[ 0 ] == b1 ) && ( data[ 1 ] == b2 ) && ( data[ 2 ] == b3 ) ) {
          result = true;
      }
      return result;
   }

   private static boolean startsWith2Bytes( int[] data , int b1 , int b2 ) {
      boolean result = false;
      if( ( data[ 0 ] == b1 ) && ( data[ 1 ] == b2 ) ) {
          result = true;
      }
      return result;
   }

   public EncodingDetectingReader( InputStream in ) throws IOException {
      resetEncoding();
      if( in.markSupported() ) {
         this.source = in;
      }
      else {
         source = new BufferedInputStream( in );
      }
   }

   private final int readUtf8Multibyte( int b ) throws IOException {
      int value;
      // The high nibble of the lead byte picks the length: 12 or 13 means two bytes and 14 means
      // three, while 15 and the continuation bytes 0x80 to 0xBF used as leads are rejected.
      switch( b >> 4 ) {
      case 12 :
      case 13 :
         int b1;
         if( ( ( b1 = source.read() ) & 0xC0 ) != 0x80 ) {
            throw new UTFDataFormatException();
         }
         // Example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
         value = ( ( b & 0x1F ) << 6 ) | ( b1 & 0x3F );
         break;
      case 14 :
         int b2 = source.read();
         int b3 = source.read();
         if( ( ( ( b2 & 0xC0 ) != 0x80 ) || ( ( b3 & 0xC0 ) != 0x80 ) ) ) {
            throw new UTFDataFormatException();
         }
         value = ( ( b & 0x0F ) << 12 ) | ( ( b2 & 0x3F ) << 6 ) | ( ( b3 & 0x3F ) << 0 );
         break;
      case 15 :
         throw new UTFDataFormatException();
      default :
         throw new UTFDataFormatException();
      }
      return value;
   }

   private final int readUtf16BE() throws IOException {
      int b1 = source.read();
      int b2 = source.read();
      // End of stream before the first byte is a clean end, but a lone trailing byte is a format
      // error; surrogate halves pass through unchanged.
      if( b1 < 0 ) {
         return -1;
      }
      if( b2 < 0 ) {
         throw new UTFDataFormatException();
      }
      return ( ( b1 & 0xFF ) << 8 ) | ( ( b2 & 0xFF ) << 0 );
   }

   private final int readUtf16LE() throws IOException {
      int b1 = source.read();
      int b2 = source.read();
      if( b1 < 0 ) {
         return -1;
      }
      if( b2 < 0 ) {
         throw new UTFDataFormatException();
      }
      // Example: the bytes 0x41 0x00 give 0x0041, since the low byte comes first.
      return ( ( b2 & 0xFF ) << 8 ) | ( ( b1 & 0xFF ) << 0 );
   }

   private final void resetEncoding() {
      encoding = -1;
   }

}
