/*
 * STAND-IN server part, not the real server (see README.md): a call that failed (no such method,
 * a closed proxy, a bad argument). invoke and invokeObject hand its status back; every other call
 * throws it, carrying the error text.
 */
package com.cyvodex.jdbc;

final class Failure extends RuntimeException {
    final Status status;

    Failure(Status status) {
        super(status.text());
        this.status = status;
    }

    Failure(int code, String message) {
        this(new Status(code, message));
    }
}
