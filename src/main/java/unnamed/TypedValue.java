/*
 * Holds a byte type code and a SchemeDate target, both set only by the constructor.
 */
package unnamed;

public final class TypedValue {
   private byte type;
   private SchemeDate target;

   public TypedValue(byte type, SchemeDate target) {
      this.type = type;
      this.target = target;
   }

   public final byte getType() {
      return this.type;
   }

   public final synchronized SchemeDate getTarget() {
      return this.target;
   }
}
