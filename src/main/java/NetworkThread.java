/*
 * Polls every 100 ms for a posted port, connects, and hands back the outcome through Assets'
 * fields; as a daemon it never holds the JVM open.
 */
import java.io.IOException;
import java.net.Socket;

// Serves Assets.awaitSocket: opens a socket to the port it waits for on this thread's host
class NetworkThread extends Thread {
   private final String host;

   NetworkThread(String host) {
      this.host = host;
      this.setDaemon(true);
   }

   public void run() {
      while(true) {
         if(Assets.pendingPort != 0) {
            try {
               Assets.socket = new Socket(this.host, Assets.pendingPort);
            } catch (IOException e) {
               Assets.socket = null;
            }

            // The port is zeroed only after socket is set, so the waiter reads this request's
            // result; a failed connect still releases it, with null.
            Assets.pendingPort = 0;
         }

         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
            ;
         }
      }
   }
}
