/*
 * STAND-IN for the driver's IRISReference, not the real driver (see README.md): a holder that a
 * server method reads its argument from and writes its output back into.
 */
package com.cyvodex.jdbc;

public class IRISReference {
    protected Object value;

    public IRISReference(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
