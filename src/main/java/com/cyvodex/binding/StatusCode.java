/*
 * Holds a server status value as its raw byte form and, when a connection is set, fills in the
 * numeric code and text by calling %SYSTEM.Status on the server. The int constructor builds the
 * bytes locally, while the byte-array constructors take bytes as given and call parse. isError
 * reads only the first byte. getText and getCode call parse again while their cached value looks
 * unset. toString formats the cached fields without calling the server.
 */
package com.cyvodex.binding;

import com.cyvodex.jdbc.IRIS;
import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.IRISList;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.sql.SQLException;

public class StatusCode
    implements Serializable
{
    public static final StatusCode OK = new StatusCode( 0 );

    private byte[] m_statuscode;

    // actual data
    private String m_errortext = "";
    private int    m_errorcode = 0;

    private IRISConnection conn;

    public StatusCode( int code )
    {
        m_errorcode = code;

        // Code 0 becomes the single byte 0x31. Any other code becomes six bytes: 0x30, 0x20, then
        // the code's four bytes, high byte first as ByteBuffer writes it. For example, 5 gives
        // {0x30, 0x20, 0, 0, 0, 5}.
        if ( code == 0) {
            m_statuscode = new byte[1];
            m_statuscode[0] = 0x31; // ASCII 1
        }
        else {
            ByteBuffer buff = ByteBuffer.allocate(4);
            buff.putInt(code);
            byte[] intByte = buff.array();
            m_statuscode = new byte[6];
            m_statuscode[0] = 0x30; // ASCII 0
            m_statuscode[1] = 0x20; // ASCII space
            System.arraycopy(intByte, 0, m_statuscode, 2, intByte.length);
        }


    }

    /*
     * this constructor assigns just the byte array and not the parsed data,
     * which is delay loaded if needed.
     */
    public StatusCode( byte[] statuscode )
    {
        m_statuscode = statuscode;
        // Here conn is still null, so parse returns at once and the text stays empty and the code
        // stays 0.
        parse();
    }

    public StatusCode( byte[] statuscode, Database factory )
    {
        this( statuscode, (IRISConnection) factory.getConnection() );
    }

    public StatusCode( byte[] statuscode, IRISConnection conn )
    {
        m_statuscode = statuscode;
        this.conn = conn;
        parse();
    }

    public byte[] getBytes()
    {
        return m_statuscode;
    }

    public boolean isError()
    {
        // Needs a non-null, non-empty array, or this throws.
        return m_statuscode[0] == 0x30;
    }

    /**
     * This method returns the statuscode's text
     */
    public String getText()
    {
        // m_errortext starts non-null, so parse runs here only if an earlier parse stored a null
        // text from the server.
        if ( m_errortext != null ) return m_errortext;

        // not filled in yet, so it has to be parsed
    	parse();
        return m_errortext;
    }

    /**
     * This method returns the statuscode's code number
     */
    public int getCode()
    {
        // A code of 0 is treated as unset, so each call on an OK or unparsed status asks the
        // server again when a connection is set.
        if ( m_errorcode != 0 ) return m_errorcode;

        // not filled in yet, so it has to be parsed
    	parse();
        return m_errorcode;
    }

    public String toString()
    {
        String res = "Code: " + m_errorcode;

        if( m_statuscode == null ) {
            res += "; Text: " + m_errortext;
        }

        if( m_statuscode != null ) {
            if (m_statuscode.length > 0) {
                char firstChar = (char) m_statuscode[0];

                // This compares the byte's char value with the code as numbers. A first byte 0x31
                // ('1', value 49) prints 49 only when the code is 49; otherwise it prints the
                // character.
                if (firstChar == m_errorcode) {
                    res += "; status: " + m_errorcode;
                } else {
                    res += "; status: " + firstChar;
                }
            }

            if (m_statuscode.length > 2)  {
                IRISList codeList = new IRISList();
                codeList.add(m_errorcode);

                IRISList nestedList = new IRISList();
                nestedList.add(codeList);

                res += ", " + nestedList.toString();
            }
        }

        return res;
    }

    private void parse()
    {
        // Both the bytes and a connection are needed. Without them the cached fields keep their
        // current values.
        if (m_statuscode == null || conn == null) return;

        try {
            IRIS iris = IRIS.createIRIS(conn);

            Long code = iris.classMethodLong("%SYSTEM.Status", "GetErrorCodes", new Object[] { m_statuscode });
            if (code != null) {
                m_errorcode = code.intValue();
            }

            m_errortext = iris.classMethodString("%SYSTEM.Status", "GetErrorText", new Object[] { m_statuscode });
        }
        catch (SQLException e) {
            // A failed call is printed and swallowed, so any field not yet set keeps its earlier
            // value.
            System.out.println(e.getMessage());
        }
    }
}
