/**
 * Walks client.cacheIds in order on its own thread, started by the constructor. For each id it
 * reads client.cacheSize and writes sizes back through setCacheSize: 50000 while the size read is
 * at least 50000, then the current size while that is at most 50000.
 */
class CacheWarmThread extends Thread {
   private final mudclient client;

   public void run() {
      boolean breakLoops = GlobalFlags.breakLoops;
      int index = 0;

      while(index < client.cacheIds.length) {
         int size = client.cacheSize(client.cacheIds[index]);
         int remaining = size;

         // Hand out the size in chunks of 50000 while it is that large
         while(remaining > 0) {
            size = client.cacheSize(client.cacheIds[index]);
            if(size >= 50000) {
               client.setCacheSize(client.cacheIds[index], 50000);
               remaining -= 50000;
            }

            // With breakLoops false this reduces to size < 50000, since a size of 0 is also below
            // 50000.
            if(size < 50000 && !breakLoops || size == 0 && !breakLoops) {
               break;
            }

            if(breakLoops) {
               break;
            }
         }

         int rest = size;

         while(rest > 0) {
            if(client.cacheSize(client.cacheIds[index]) <= 50000) {
               client.setCacheSize(client.cacheIds[index], client.cacheSize(client.cacheIds[index]));
               rest -= client.cacheSize(client.cacheIds[index]);
            }

            if(breakLoops) {
               break;
            }
         }

         ++index;
         if(breakLoops) {
            return;
         }
      }

   }

   CacheWarmThread(mudclient client) {
      this.client = client;
      this.start();
   }
}
