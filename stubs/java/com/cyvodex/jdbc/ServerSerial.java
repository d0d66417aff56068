/*
 * STAND-IN server part, not the real server (see README.md): an object of %Library.SerialObject.
 * It serializes to the text of the list [state, class], its state holding its property names and
 * values, and %Open on its class rebuilds it from that.
 */
package com.cyvodex.jdbc;

/**
 * In this stub a serial object's properties live in memory, and its state is written as name and
 * value pairs, throwing if a property holds an object. IRIS instead writes a serial state as the
 * property values in storage order, and lets a serial object embed another serial object.
 */
class ServerSerial extends ServerObject {
    static final String CLASS = "%Library.SerialObject";

    ServerSerial(String className, IRISConnection conn) {
        super(className, conn);
    }

    @Override
    Object call(String method, Object[] a) {
        switch (method) {
            case "%SerializeObject":
                Server.setRef(Server.arg(a, 0), serialize());
                return Status.OK;
            case "%GetSwizzleObject":
                String text = serialize();
                Server.setRef(Server.arg(a, 1), text);
                return Status.OK;
            default:
                return super.call(method, a);
        }
    }

    /** The text of the list [state, class]. */
    String serialize() {
        IRISList oid = new IRISList();
        oid.add(state());
        oid.add(className);
        return oid.toString();
    }

    Object state() {
        IRISList state = new IRISList();
        props.forEach((k, v) -> {
            if (v instanceof ServerObject) throw new Failure(Status.BAD_ARGUMENT, "property " + k + " holds an object");
            state.add(k);
            state.add(v);
        });
        return state;
    }

    /** Class methods of %Library.SerialObject. */
    static Object classMethod(IRISConnection conn, String className, String method, Object[] a) {
        Object val = Server.deref(Server.arg(a, 0));
        switch (method) {
            case "%Open":
                try {
                    IRISList oid = Server.toList(val);
                    IRISList state = oid.getList(0);
                    String cls = Server.toStr(oid.get(1));
                    ServerObject o = Server.create(cls == null || cls.isEmpty() ? className : cls, conn);
                    for (int i = 0; i + 1 < state.size(); i += 2) o.props.put(Server.toStr(state.get(i)), state.get(i + 1));
                    return o;
                } catch (RuntimeException e) {
                    Server.setRef(Server.arg(a, 2), new Status(Status.BAD_ARGUMENT, "not a serial object's OID: " + val));
                    return null;
                }
            case "LogicalToOdbc":
                if (val == null) return "";
                IRISList list = Server.toList(val);
                StringBuilder odbc = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    if (i > 0) odbc.append(',');
                    odbc.append(list.get(i) == null ? "" : Server.toStr(list.get(i)));
                }
                return odbc.toString();
            case "OdbcToLogical":
                if (val == null) return "";
                IRISList logical = new IRISList();
                for (String element : Server.toStr(val).split(",", -1)) logical.add(element);
                return logical.toString();
            default:
                throw new Failure(Status.NO_METHOD, className + " has no class method " + method);
        }
    }
}
