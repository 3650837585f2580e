/*
 * IOException whose message appends line and column, e.g. a null message at 3:7 gives
 * "ParseException @3:7", and whose printStackTrace also prints the wrapped cause.
 */
package unnamed;

import java.io.IOException;

public class ParseFailure extends IOException {
    private Exception cause;

    public ParseFailure(String message, Exception cause, int line, int column) {

        super((message == null ? "ParseException" : message) + " @" + line + ":" + column);
        this.cause = cause;
    }

    public void printStackTrace() {
        super.printStackTrace();

        if (cause != null) {
            cause.printStackTrace();
        }
    }
}
