package app.crypto;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream that decrypts the data read from a wrapped InputStream with a Scrambler.
 */
public final class ScramblerInputStream extends InputStream
{
   /** Totale Anzahl gelesener Bytes */
   private static long totalBytesRead = 0;

   /** InputStream this ScramblerInputStream wraps. */
   private InputStream in;

   /** Scrambler used to decrypt data. */
   private Scrambler scrambler;

   /** Single-byte array for internal use. */
   private byte[] singleByte = new byte[1];

   /**
    * Constructor
    * @param in InputStream to read encrypted data from.
    * @param scrambler Scrambler to use for decrypting data.
    * @exception IllegalArgumentException if either argument is null.
    */
   public ScramblerInputStream( InputStream in, Scrambler scrambler )
   {
      if ( in == null ) {
         throw new IllegalArgumentException( "InputStream can't be null in ScramblerInputStream." );
      }
      if ( scrambler == null ) {
         System.out.println("Scrambler can't be null in ScramblerInputStream.");
         throw new IllegalArgumentException( "Scrambler can't be null in ScramblerInputStream." );
      }
      this.in = in;
      this.scrambler = scrambler;
   }

   /** @see java.io.InputStream#read() */
   public int read() throws IOException
   {
      // The result of the read is not checked. At end of stream an EOFException is thrown, so this
      // method never returns -1.
      read( singleByte );
      return singleByte[0] & 0xFF;
   }

   /** @see java.io.InputStream#read(byte[]) */
   public int read( byte[] buf ) throws IOException
   {
      return read( buf, 0, buf.length );
   }

   /**
    * Reads up to length bytes from the internal InputStream into the
    * specified byte array and decrypts them there.
    *
    * @param buf Buffer to put the data in.
    * @param offset Offset into the buffer to start putting data in.
    * @param length Number of bytes to read.
    *
    * @return Number of bytes put in the buffer.
    * @exception EOFException if the end of the internal InputStream is reached.
    * @exception IOException if an I/O error occurs.
    */
   public int read( byte[] buf, int offset, int length ) throws IOException
   {
      int bytesRead = 0;

      // May return fewer bytes than length; only that many are decrypted.
      bytesRead = in.read( buf, offset, length );

      // Callers see end of stream as an EOFException, never as -1.
      if ( bytesRead < 0 ) {
         throw new EOFException( "EOF reached while reading "+length+" bytes." );
      }
      // Decrypts in place, only the bytes actually read. The count returned by transform is what
      // gets reported.
      bytesRead = scrambler.transform( buf, offset, bytesRead );
      // The counter is static, so it sums bytes over all instances. It is updated without
      // synchronization.
      totalBytesRead += bytesRead;

      return bytesRead;
   }

   /** @see java.io.InputStream#skip(long) */
   public long skip( long n ) throws IOException
   {
      // Skipped bytes are read and passed through the scrambler so its state stays in step, but are
      // not counted in totalBytesRead.
      long skipped = 0;
      while ( skipped < n ) {
         int r = in.read( singleByte, 0, 1 );
         if ( r < 0 ) {
            break;
         }
         scrambler.transform( singleByte, 0, r );
         skipped += r;
      }
      return skipped;
   }

   /** @see java.io.InputStream#available() */
   public int available() throws IOException
   {
      // Always reports 0.
      return 0;
   }

   /**
    * Closes the internal InputStream.
    * @exception IOException is thrown if an I/O error occurs.
    */
   public void close() throws IOException
   {
      // After close, in is null, and any further call on this stream throws a
      // NullPointerException.
      in.close();
      in = null;
      super.close();
   }

   /** @see java.io.InputStream#mark(int) */
   public synchronized void mark( int readlimit )
   {
      in.mark( readlimit );
   }

   /** @see java.io.InputStream#reset() */
   public synchronized void reset() throws IOException
   {
      // The scrambler cannot step back, so bytes read again would not decrypt.
      throw new IOException( "mark/reset not supported" );
   }

   /** @see java.io.InputStream#markSupported() */
   public boolean markSupported()
   {
      return false;
   }

   /** Liefert die totale Anzahl gelesener Bytes. */
   public static long getTotalBytesRead()
   {
      return totalBytesRead;
   }
}
