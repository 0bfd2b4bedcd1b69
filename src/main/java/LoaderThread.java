// Serves Assets.setPendingTask: starts the pending task on a thread of its own, in the group given (else its own)
class LoaderThread extends Thread {
   private final ThreadGroup group;

   LoaderThread(ThreadGroup group) {
      this.group = group;
      // As a daemon, this endless poll never keeps the JVM alive.
      this.setDaemon(true);
   }

   public void run() {
      while(true) {
         if(Assets.pendingTask != null) {
            // pendingTask is cleared only after the start, so setPendingTask's caller resumes once
            // the task's thread has begun.
            new Thread(this.group, Assets.pendingTask).start();
            Assets.pendingTask = null;
         }

         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
            ;
         }
      }
   }
}
