package unnamed;

final class DataLoadThread extends Thread {
   private final byte[] data;
   private final String[] extensions;

   DataLoadThread(byte[] data, String[] extensions) {
      this.data = data;
      this.extensions = extensions;
   }

   /**
    * Plays only if the player slot can be acquired; otherwise the sound is dropped, not queued.
    */
   public final void run() {
      if(SoundPlayer.acquire()) {
         SoundPlayer.playSound(this.data, this.extensions);
         SoundPlayer.release();
         System.gc();
      }

   }
}
