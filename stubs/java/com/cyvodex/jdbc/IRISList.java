/*
 * STAND-IN for the driver's IRISList, not the real driver (see README.md): an ordered list of
 * values. Its encoded form is this stand-in's own plain ASCII text, so it survives
 * new String(...)/getBytes() round trips in any charset: each element is a type letter, the
 * payload's length, ':' and the payload (n for null, s text, i whole number, d decimal, b bytes in
 * hex, l a nested list). Text escapes '\' and characters outside printable ASCII as \\uXXXX.
 */
package com.cyvodex.jdbc;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class IRISList {
    private final List<Object> items = new ArrayList<>();

    public IRISList() {
    }

    public IRISList(byte[] data, int length) {
        this(new String(data, 0, length, StandardCharsets.ISO_8859_1));
    }

    IRISList(String text) {
        int i = 0;
        while (i < text.length()) {
            char type = text.charAt(i);
            if (type == 'n') {
                items.add(null);
                i++;
                continue;
            }
            int colon = text.indexOf(':', i);
            if (colon < 0) throw new IllegalArgumentException("Not an IRISList: " + text);
            int end = colon + 1 + Integer.parseInt(text.substring(i + 1, colon));
            String payload = text.substring(colon + 1, end);
            switch (type) {
                case 's': items.add(unescape(payload)); break;
                case 'i': items.add(Long.valueOf(payload)); break;
                case 'd': items.add(Double.valueOf(payload)); break;
                case 'b': items.add(hexToBytes(payload)); break;
                case 'l': items.add(new IRISList(payload)); break;
                default: throw new IllegalArgumentException("Not an IRISList: " + text);
            }
            i = end;
        }
    }

    public void add(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            value = ((Number) value).longValue();
        } else if (value instanceof Float || value instanceof BigDecimal) {
            value = ((Number) value).doubleValue();
        } else if (value instanceof Boolean) {
            value = (Boolean) value ? 1L : 0L;
        } else if (!(value == null || value instanceof String || value instanceof Long
                || value instanceof Double || value instanceof byte[] || value instanceof IRISList)) {
            value = value.toString();
        }
        items.add(value);
    }

    /** The element at a 0-based index; null past the end, as an undefined element. */
    public Object get(int index) {
        return index < items.size() ? items.get(index) : null;
    }

    /** The element at a 0-based index as a list: a nested list, or one encoded as text or bytes. */
    public IRISList getList(int index) {
        Object item = get(index);
        if (item == null || item instanceof IRISList) return (IRISList) item;
        if (item instanceof byte[]) return new IRISList((byte[]) item, ((byte[]) item).length);
        return new IRISList(item.toString());
    }

    public int size() {
        return items.size();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            if (item == null) {
                sb.append('n');
                continue;
            }
            String payload;
            char type;
            if (item instanceof String) {
                type = 's';
                payload = escape((String) item);
            } else if (item instanceof Long) {
                type = 'i';
                payload = item.toString();
            } else if (item instanceof Double) {
                type = 'd';
                payload = item.toString();
            } else if (item instanceof byte[]) {
                type = 'b';
                payload = bytesToHex((byte[]) item);
            } else {
                type = 'l';
                payload = item.toString();
            }
            sb.append(type).append(payload.length()).append(':').append(payload);
        }
        return sb.toString();
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c < 0x20 || c > 0x7e || c == '\\') sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                i += 5;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
