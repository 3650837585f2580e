/*
 * Request of type 7 that sends an empty body and parses its response payload as one SchemeDate,
 * held in serverTime.
 */
package unnamed;

import java.io.ByteArrayInputStream;

public final class ByteResource extends BlockingRequest {
   private SchemeDate serverTime;

   public final void parseResponse() {
      ByteArrayInputStream input = new ByteArrayInputStream(this.payload);
      // The whole payload is read through StreamIO as a single date.
      this.serverTime = StreamIO.readSchemeDate(input);
   }

   public final void deliverResult() {
      System.currentTimeMillis();
   }

   public final byte[] encodeRequest() {
      return new byte[0];
   }

   public final short getType() {
      return 7;
   }

   public final void setData(byte[] data) {
      this.payload = data;
   }
}
