/*
 * Checked exception that carries a message, either given directly or taken from another throwable.
 */
package unnamed;

public final class AppException extends Exception {
   public AppException(String message) {
      super(message);
   }

   public AppException(Throwable cause) {
      // Only the cause's message is kept; the cause itself is not attached.
      super(cause.getMessage());
   }
}
