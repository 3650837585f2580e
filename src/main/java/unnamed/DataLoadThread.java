/*
 * Background thread that plays sound bytes only if SoundPlayer's lock is free, then releases the
 * lock and asks for garbage collection.
 */
package unnamed;

final class DataLoadThread extends Thread {
   private final byte[] data;
   private final String[] mimeTypes;

   DataLoadThread(byte[] data, String[] mimeTypes) {
      this.data = data;
      this.mimeTypes = mimeTypes;
   }

   public final void run() {
      // When the lock is taken, nothing plays and release is not called.
      if(SoundPlayer.acquire()) {
         SoundPlayer.playSound(this.data, this.mimeTypes);
         SoundPlayer.release();
         System.gc();
      }

   }
}
