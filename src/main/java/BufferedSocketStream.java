/*
 * Wraps a socket so reads go straight to its input stream while writes are queued in a 5000-byte
 * ring buffer and sent by run, which the constructor hands to the applet's startDaemon. write and
 * run share writeBuf, readPos and writePos through this object's monitor: write appends and
 * notifies, and run waits while the ring is empty and then sends the filled span. close sets the
 * flags both sides check, closes the streams and wakes run so it can exit.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class BufferedSocketStream extends BaseStream implements Runnable {
   private boolean closed = false;
   private boolean stopped;
   private byte[] writeBuf;
   private Socket socket;
   private InputStream input;
   /**
    * readPos is the next byte run will send and writePos the next free slot; when they are equal
    * the ring is empty.
    */
   private int readPos;
   private int writePos;
   private OutputStream output;
   private static String[] strings;

   public BufferedSocketStream(Socket socket, GameApplet applet) throws IOException {
      this.stopped = true;
      this.socket = socket;
      this.input = socket.getInputStream();
      this.output = socket.getOutputStream();
      this.stopped = false;
      applet.startDaemon(this);
   }

   public void close() {
      super.close();
      this.closed = true;

      try {
         if(this.input != null) {
            this.input.close();
         }

         if(this.output != null) {
            this.output.close();
         }

         if(this.socket != null) {
            this.socket.close();
         }
      } catch (IOException e) {
         System.out.println(strings[3]);
      }

      // stopped must be set before the notify so that a run blocked in wait wakes, sees it and
      // leaves its loop rather than sending again.
      this.stopped = true;
      synchronized(this) {
         this.notify();
      }

      this.writeBuf = null;
   }

   public int available() throws IOException {
      return this.closed?0:this.input.available();
   }

   public int read() throws IOException {
      return this.closed?0:this.input.read();
   }

   public void write(byte[] data, int start, int len) throws IOException {
      if (closed) {
         return;
      }

      if(this.writeBuf == null) {
         this.writeBuf = new byte[5000];
      }

      synchronized(this) {
         for(int i = 0; i < len; ++i) {
            this.writeBuf[this.writePos] = data[i + start];
            this.writePos = (this.writePos + 1) % 5000;
            // Throws once 4900 bytes are waiting unsent, after the triggering byte is already
            // stored; e.g. with readPos 200 the limit is 5100 % 5000 = 100, so the write that
            // wraps writePos to 100 fails.
            if(this.writePos == (this.readPos + 4900) % 5000) {
               throw new IOException(strings[2]);
            }
            if(GlobalFlags.breakLoops) {
               break;
            }
         }

         this.notify();
      }
   }

   /**
    * Loops until exactly len bytes fill out from index start; a read returning 0 or -1 means the
    * stream ended early, and it throws.
    */
   public void readFully(final int len, final int start,
         final byte[] out) throws IOException {
      if (closed) {
         return;
      }
      int off = 0;
      while (off < len) {
         final int read = input.read(out, start + off, len - off);
         if (read <= 0) {
            throw new IOException(strings[0]);
         }
         off += read;
      }
   }

   public void run() {
      boolean breakLoops = GlobalFlags.breakLoops;

      while(!this.stopped) {
         int start;
         int count;
         synchronized(this) {
            // The wait sits in an if, not a loop, so after any wake the stopped check runs, and a
            // ring that is still empty gives count 0 and nothing is sent.
            if(this.writePos == this.readPos) {
               try {
                  this.wait();
               } catch (InterruptedException e) {
                  ;
               }
            }

            if(this.stopped) {
               break;
            }

            start = this.readPos;
            // Only the contiguous span is sent; e.g. readPos 4800 and writePos 100 sends 200 bytes
            // up to the array end, readPos wraps to 0, and the next pass sends the other 100.
            if(this.writePos >= this.readPos) {
               count = this.writePos - this.readPos;
               if(breakLoops) {
                  count = 5000 - this.readPos;
               }
            } else {
               count = 5000 - this.readPos;
            }
         }

         if(count > 0) {
            try {
               // Sent outside the monitor so write can keep filling the ring while the socket
               // blocks.
               this.output.write(this.writeBuf, start, count);
            } catch (IOException e) {
               // Failures are recorded in the base class fields instead of being thrown, and
               // readPos still advances, so the unsent span is dropped.
               super.failed = true;
               super.errorText = strings[1] + e;
            }

            this.readPos = (this.readPos + count) % 5000;

            try {
               // Flushes only once run has caught up with writePos.
               if(this.writePos == this.readPos) {
                  this.output.flush();
               }
            } catch (IOException e) {
               super.failed = true;
               super.errorText = strings[1] + e;
               if (breakLoops) {
                  break;
               }
            }
         }
      }

   }

   static {
      // Fills the four message strings by XORing each char with a key picked from a five-value
      // cycle by position modulo 5, then interning the result.
      String[] decoded = new String[4];
      char[] chars;
      int pos;
      int key;

      chars = "".toCharArray();
      pos = 0;
      while(pos < chars.length) {
         switch(pos % 5) {
         case 0:
            key = 60;
            break;
         case 1:
            key = 100;
            break;
         case 2:
            key = 18;
            break;
         case 3:
            key = 43;
            break;
         default:
            key = 56;
         }

         chars[pos] = (char)(chars[pos] ^ key);
         ++pos;
      }
      decoded[0] = (new String(chars)).intern();

      chars = "".toCharArray();
      pos = 0;
      while(pos < chars.length) {
         switch(pos % 5) {
         case 0:
            key = 60;
            break;
         case 1:
            key = 100;
            break;
         case 2:
            key = 18;
            break;
         case 3:
            key = 43;
            break;
         default:
            key = 56;
         }

         chars[pos] = (char)(chars[pos] ^ key);
         ++pos;
      }
      decoded[1] = (new String(chars)).intern();

      chars = "".toCharArray();
      pos = 0;
      while(pos < chars.length) {
         switch(pos % 5) {
         case 0:
            key = 60;
            break;
         case 1:
            key = 100;
            break;
         case 2:
            key = 18;
            break;
         case 3:
            key = 43;
            break;
         default:
            key = 56;
         }

         chars[pos] = (char)(chars[pos] ^ key);
         ++pos;
      }
      decoded[2] = (new String(chars)).intern();

      chars = "".toCharArray();
      pos = 0;
      while(pos < chars.length) {
         switch(pos % 5) {
         case 0:
            key = 60;
            break;
         case 1:
            key = 100;
            break;
         case 2:
            key = 18;
            break;
         case 3:
            key = 43;
            break;
         default:
            key = 56;
         }

         chars[pos] = (char)(chars[pos] ^ key);
         ++pos;
      }
      decoded[3] = (new String(chars)).intern();

      strings = decoded;
   }

}
