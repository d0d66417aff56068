/*
 * STAND-IN server part, not the real server (see README.md): the stream classes under
 * %Library.SerialStream. A binary stream holds bytes (kept here as characters 0 to 255) and reads
 * give byte[]; a character stream holds text. Streams are saved by id in the namespace, and
 * serialize to the list [id, class]. The device is the process's standard input and output.
 */
package com.cyvodex.jdbc;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.TreeMap;
import java.util.function.UnaryOperator;

/**
 * This stub keeps stream contents in memory and saves a copy under an id in the connection's
 * server, while IRIS stores stream data in the database. Its device is the standard input and
 * output of the Java process. In IRIS, InputFromDevice and OutputToDevice use the current device
 * of the server process.
 */
final class ServerStream extends ServerSerial {
    static final String CLASS = "%Library.SerialStream", BINARY = "%Library.BinaryStream",
            CHARACTER = "%Library.CharacterStream";
    private static final DateTimeFormatter MODIFIED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int DEFAULT_READ = 32000;

    private final boolean binary;
    private StringBuilder content = new StringBuilder();
    private int pos;
    private boolean atEnd;
    private final TreeMap<String, String> attributes = new TreeMap<>();
    private String lineTerminator = "\r\n";
    private String lastModified;
    /** Null while unsaved. */
    String streamId;

    ServerStream(String className, IRISConnection conn) {
        super(className, conn);
        binary = Server.isA(className, BINARY);
        lastModified = LocalDateTime.now().format(MODIFIED);
    }

    @Override
    Object call(String method, Object[] a) {
        Object first = Server.deref(Server.arg(a, 0));
        switch (method) {
            case "Write":
            case "WriteLine":
                if (a.length > 0) content.append(text(first));
                if (method.equals("WriteLine")) content.append(lineTerminator);
                touch();
                return Status.OK;
            case "Read":
            case "ReadLine": {
                int len = first == null ? DEFAULT_READ : Server.toLong(first).intValue();
                int end = Math.min(content.length(), pos + Math.max(len, 0));
                int terminator = method.equals("ReadLine") ? content.indexOf(lineTerminator, pos) : -1;
                if (terminator >= 0 && terminator < end) end = terminator;
                String chunk = content.substring(pos, end);
                pos = end + (terminator == end ? lineTerminator.length() : 0);
                atEnd = pos >= content.length();
                Server.setRef(Server.arg(a, 0), (long) chunk.length());
                return binary ? chunk.getBytes(StandardCharsets.ISO_8859_1) : chunk;
            }
            case "Rewind":
                pos = 0;
                atEnd = false;
                return Status.OK;
            case "MoveToEnd":
                pos = content.length();
                atEnd = true;
                return Status.OK;
            case "SizeGet":
                return (long) content.length();
            case "Clear":
                content = new StringBuilder();
                pos = 0;
                atEnd = false;
                touch();
                return Status.OK;
            case "Flush":
                return Status.OK;
            case "CopyFrom":
            case "CopyFromAndSave":
                if (!(first instanceof ServerStream)) throw new Failure(Status.BAD_ARGUMENT, "not a stream: " + first);
                content = new StringBuilder(((ServerStream) first).content);
                pos = 0;
                touch();
                return method.equals("CopyFrom") ? Status.OK : save();
            case "SaveStream":
                return save();
            case "GetStreamId":
                return streamId == null ? "" : streamId;
            case "OpenStream": {
                ServerStream saved = conn.server.savedStream(Server.toStr(first));
                if (saved == null) return new Status(Status.NOT_FOUND, "no saved stream " + first);
                saved.copyState(this, v -> v);
                streamId = saved.streamId;
                pos = 0;
                atEnd = false;
                modified = false;
                return Status.OK;
            }
            case "IsNull":
                return content.length() == 0 ? 1L : 0L;
            case "LastModifiedGet":
                return lastModified;
            case "LineTerminatorGet":
                return lineTerminator;
            case "LineTerminatorSet":
                lineTerminator = Server.toStr(first);
                return Status.OK;
            case "SetAttribute":
                attributes.put(Server.toStr(first), Server.toStr(Server.arg(a, 1)));
                return Status.OK;
            case "GetAttribute":
                return attributes.getOrDefault(Server.toStr(first), a.length > 1 ? Server.toStr(a[1]) : "");
            case "IsDefinedAttribute":
                return attributes.containsKey(Server.toStr(first)) ? 1L : 0L;
            case "DeleteAttribute":
                return attributes.remove(Server.toStr(first)) != null ? 1L : 0L;
            case "NextAttribute": {
                String name = Server.toStr(first);
                String next = name == null || name.isEmpty() ? (attributes.isEmpty() ? null : attributes.firstKey())
                        : attributes.higherKey(name);
                return next == null ? "" : next;
            }
            case "InputFromDevice":
                try {
                    byte[] input = first == null ? System.in.readAllBytes() : System.in.readNBytes(Server.toLong(first).intValue());
                    String text = new String(input, binary ? StandardCharsets.ISO_8859_1 : Charset.defaultCharset());
                    content.append(text);
                    touch();
                    Server.setRef(Server.arg(a, 0), (long) text.length());
                    return Status.OK;
                } catch (IOException e) {
                    return new Status(Status.BAD_ARGUMENT, "cannot read the device: " + e.getMessage());
                }
            case "OutputToDevice":
                byte[] output = content.toString().getBytes(binary ? StandardCharsets.ISO_8859_1 : Charset.defaultCharset());
                System.out.write(output, 0, output.length);
                System.out.flush();
                Server.setRef(Server.arg(a, 0), (long) content.length());
                return Status.OK;
            default:
                return super.call(method, a);
        }
    }

    @Override
    Object get(String property) {
        return "AtEnd".equals(property) ? (Object) (atEnd ? 1L : 0L) : super.get(property);
    }

    @Override
    void set(String property, Object value) {
        if ("AtEnd".equals(property)) atEnd = Server.isTrue(value);
        else super.set(property, value);
    }

    /** A stream's state is its id: it is saved first. */
    @Override
    Object state() {
        Server.check(save());
        return streamId;
    }

    private String text(Object data) {
        String text = Server.toStr(data);
        if (binary && text.chars().anyMatch(c -> c > 0xff)) throw new Failure(Status.BAD_ARGUMENT, "not bytes: " + text);
        return text;
    }

    /** Marks a change of the contents. */
    private void touch() {
        lastModified = LocalDateTime.now().format(MODIFIED);
        modified = true;
    }

    private Status save() {
        if (streamId == null) streamId = conn.server.nextStreamId();
        ServerStream saved = (ServerStream) Server.create(className, null);
        copyState(saved, v -> v);
        saved.streamId = streamId;
        conn.server.saveStream(saved);
        modified = false;
        return Status.OK;
    }

    @Override
    void copyState(ServerObject copy, UnaryOperator<Object> values) {
        super.copyState(copy, values);
        ServerStream stream = (ServerStream) copy;
        stream.content = new StringBuilder(content);
        stream.attributes.putAll(attributes);
        stream.lineTerminator = lineTerminator;
        stream.lastModified = lastModified;
    }

    /** Class methods of the stream classes; their logical value is a saved stream's id. */
    static Object classMethod(IRISConnection conn, String className, String method, Object[] a) {
        Object val = Server.deref(Server.arg(a, 0));
        switch (method) {
            case "%Open": {
                IRISList oid = Server.toList(val);
                ServerStream saved = oid == null ? null : conn.server.savedStream(Server.toStr(oid.get(0)));
                if (saved == null) {
                    Server.setRef(Server.arg(a, 2), new Status(Status.NOT_FOUND, "no saved stream for the OID " + val));
                    return null;
                }
                ServerStream stream = (ServerStream) Server.create(saved.className, conn);
                stream.call("OpenStream", new Object[] {saved.streamId});
                return stream;
            }
            case "DeleteStream": {
                IRISList oid = Server.toList(val);
                boolean deleted = oid != null && conn.server.deleteStream(Server.toStr(oid.get(0)));
                return deleted ? Status.OK : new Status(Status.NOT_FOUND, "no saved stream for the OID " + val);
            }
            case "LogicalToOdbc": {
                if (val == null) return "";
                ServerStream saved = conn.server.savedStream(Server.toStr(val));
                if (saved == null) throw new Failure(Status.NOT_FOUND, "no saved stream " + val);
                return saved.content.toString();
            }
            case "OdbcToLogical": {
                if (val == null) return "";
                ServerStream stream = (ServerStream) Server.create(className, conn);
                stream.content.append(stream.text(val));
                Server.check(stream.save());
                return stream.streamId;
            }
            default:
                throw new Failure(Status.NO_METHOD, className + " has no class method " + method);
        }
    }
}
