/*
 * IOException carrying a message plus a public, nullable Integer code.
 */
package app.error;

import java.io.IOException;

public final class ResponseException extends IOException {

    public Integer code;

    public ResponseException(String message, Integer code) {
        super(message);
        this.code = code;
    }
}
