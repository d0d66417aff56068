/*
 * STAND-IN server part, not the real server (see README.md): %Library.ListOfDataTypes and
 * %Library.ListOfObjects, elements at keys 1..Count. A list of objects holds objects and finds
 * them by an OID list or by the object.
 */
package com.cyvodex.jdbc;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

final class ServerList extends ServerObject {
    static final String DATA_TYPES = "%Library.ListOfDataTypes", OBJECTS = "%Library.ListOfObjects";

    private final List<Object> items = new ArrayList<>();
    private final boolean objects;

    ServerList(String className, IRISConnection conn) {
        super(className, conn);
        objects = className.equals(OBJECTS);
        if (objects) props.put("ElementType", "%RegisteredObject");
    }

    @Override
    Object call(String method, Object[] a) {
        switch (method) {
            case "Count":
                return (long) items.size();
            case "GetAt": {
                int key = Server.key(Server.arg(a, 0));
                return key >= 1 && key <= items.size() ? items.get(key - 1) : null;
            }
            case "Insert":
                items.add(Server.element(Server.arg(a, 0), objects));
                modified = true;
                return Status.OK;
            case "InsertAt":
            case "SetAt": {
                int key = Server.key(Server.arg(a, 1));
                int last = method.equals("SetAt") ? items.size() : items.size() + 1;
                if (key < 1 || key > last) return new Status(Status.OUT_OF_RANGE, "no position " + key + " in a list of " + items.size());
                Object element = Server.element(Server.arg(a, 0), objects);
                if (method.equals("SetAt")) items.set(key - 1, element);
                else items.add(key - 1, element);
                modified = true;
                return Status.OK;
            }
            case "RemoveAt": {
                int key = Server.key(Server.arg(a, 0));
                if (key < 1 || key > items.size()) return null;
                modified = true;
                return items.remove(key - 1);
            }
            case "Find":
                for (int i = Math.max(Server.key(Server.arg(a, 1)), 0); i < items.size(); i++) {
                    if (Server.matches(items.get(i), Server.arg(a, 0))) return String.valueOf(i + 1);
                }
                return null;
            case "Clear":
                items.clear();
                modified = true;
                return Status.OK;
            default:
                return super.call(method, a);
        }
    }

    @Override
    void copyState(ServerObject copy, UnaryOperator<Object> values) {
        super.copyState(copy, values);
        for (Object item : items) ((ServerList) copy).items.add(values.apply(item));
    }
}
