/*
 * STAND-IN server part, not the real server (see README.md): a status value. OK is {'1'}; an
 * error is '0', ' ', the code as four big-endian bytes, then the message text.
 */
package com.cyvodex.jdbc;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

final class Status {
    static final Status OK = new Status(0, "");

    /** The stand-in's own error codes. */
    static final int NO_METHOD = 101, CLOSED = 102, BAD_ARGUMENT = 103, NOT_FOUND = 104,
            NOT_SAVED = 105, OUT_OF_RANGE = 106, NO_CLASS = 107;

    final int code;
    final String message;

    Status(int code, String message) {
        this.code = code;
        this.message = message;
    }

    boolean isError() {
        return code != 0;
    }

    byte[] bytes() {
        if (code == 0) return new byte[] {'1'};
        byte[] text = message.getBytes(StandardCharsets.UTF_8);
        // Real IRIS follows "0 " with a $List; this stub writes a four-byte code and UTF-8 text.
        return ByteBuffer.allocate(6 + text.length).put((byte) '0').put((byte) ' ').putInt(code)
                .put(text).array();
    }

    /** The text %SYSTEM.Status.GetErrorText gives: the code and the message, "" for OK. */
    String text() {
        return code == 0 ? "" : "ERROR #" + code + ": " + message;
    }

    static Status parse(Object value) {
        if (value instanceof Status) return (Status) value;
        if (value instanceof byte[]) {
            byte[] b = (byte[]) value;
            if (b.length == 1 && b[0] == '1') return OK;
            if (b.length >= 6 && b[0] == '0' && b[1] == ' ') {
                return new Status(ByteBuffer.wrap(b, 2, 4).getInt(),
                        new String(b, 6, b.length - 6, StandardCharsets.UTF_8));
            }
        }
        throw new Failure(BAD_ARGUMENT, "not a status: " + value);
    }
}
