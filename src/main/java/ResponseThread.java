/**
 * Runs on its own thread, started by the constructor, and stores counts into the client's active
 * slot. If a slot is active and its ClientState entry is 1, it stores 1, 30 minus pendingCount
 * times. Otherwise it repeatedly stores 50000, subtracting each store from the slot's starting
 * slotCount, until that total drops to 0 or below, readFlag(29) is positive or slotCount reads 0.
 * With no active slot, both branches are skipped.
 */
public class ResponseThread extends Thread {
   private final mudclient client;

   public void run() {
      boolean breakLoops = GlobalFlags.breakLoops;

      int count = this.client.activeSlot == -1 || ClientState.states[this.client.activeSlot] != 1 ? 50000 : (!breakLoops ? 1 : 50000);
      int initialCount;
      if(this.client.activeSlot != -1) {
         initialCount = this.client.slotCount(this.client.activeSlot);
         if(breakLoops) {
            initialCount = -1;
         }
      } else {
         initialCount = -1;
      }

      if(count == 50000) {
         int remaining = initialCount;

         while(remaining > 0) {
            int current = this.client.slotCount(this.client.activeSlot);
            int tries = 0;
            int flag = this.client.readFlag(29);

            if(tries > 29 && !breakLoops) {
               break;
            }

            if(flag > 0) {
               remaining = 0;
            }

            if(current >= 0 && flag < 1) {
               this.client.store(this.client.activeSlot, count);
               remaining -= count;
            }

            if(current == 0 && !breakLoops) {
               break;
            }

            if(count == 1) {
               ++tries;
            }

            if(breakLoops) {
               break;
            }
         }
      }

      if(count == 1) {
         for(int pending = this.client.pendingCount; pending < 30; ++pending) {
            this.client.store(this.client.activeSlot, count);
            if(breakLoops) {
               break;
            }
         }
      }

   }

   ResponseThread(mudclient client) {
      this.client = client;
      this.start();
   }
}
