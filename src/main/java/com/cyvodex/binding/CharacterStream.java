package com.cyvodex.binding;

import com.cyvodex.jdbc.IRIS;
import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.IRISObject;

import java.io.Serializable;

/**
 * class representing CharacterStream
 */
public class CharacterStream extends SerialStream implements Serializable {
        
        /**
         * global IRIS class name constant
         */
        private static String IRIS_CLASS_NAME = "%Library.CharacterStream";
        
        /**
         * Registers the server class name so that generic server results are wrapped as
         * CharacterStream.
         */
        static
        {
                ClassnameMap map = ClassnameMap.getInstance();
                map.putJavaClass(IRIS_CLASS_NAME, CharacterStream.class);
        }
        
        /**
         * Wraps an existing server stream without creating a new one. Database and connection stay
         * unset here.
         */
        public CharacterStream(IRISObject ref) {
                super(ref);
        }
        
        /**
         * Constructor
         *
         * @param db parent Database
         * @throws java.sql.SQLException
         */
        public CharacterStream(Database db) throws java.sql.SQLException {
                this((IRISConnection) db.getConnection());
                setDatabase(db);
        }
        
        /**
         * Constructor
         *
         * @param conn parent IRISConnection
         * @throws java.sql.SQLException
         */
        public CharacterStream(IRISConnection conn) throws java.sql.SQLException {
                // Creates the server object through this class's own %New.
                super((IRISObject) IRIS.createIRIS(conn).classMethodObject(IRIS_CLASS_NAME, "%New"));
                this.connection = conn;
        }
        
        //Proxy constructors
        
        /**
         * Constructor to create Proxy object.
         *
         * @param ref Reference to actual Cache object
         * @param db parent Database
         */
        public CharacterStream(IRISObject ref, Database db) {
                super(ref, db);
        }
        
        /**
         * Constructor to create Proxy object.
         *
         * @param ref Reference to actual Cache object
         * @param conn parent IRISConnection
         */
        public CharacterStream(IRISObject ref, IRISConnection conn) {
                super(ref, conn);
        }
        
        /**
         * Constructor to create Reader object, returns an instance of
         * CharacterStream.Reader
         *
         * @return The stream for reading
         */
        public Reader getReader() {
                return new Reader(this);
        }
        
        /**
         * Constructor to create Writer object, returns an instance of
         * CharacterStream.Writer
         *
         * @return The stream for writing
         */
        public Writer getWriter() {
                return new Writer(this);
        }
        
        // static factory methods
        
        /**
         * Factory method
         *
         * @param db connection database to be connected by JDBC
         * @param oid object identifier of CharacterStream object to be opened
         * @return Opened CharacterStream
         * @throws java.sql.SQLException
         */
        public static RegisteredObject _open(Database db, Oid oid) throws java.sql.SQLException {  
                // The cast assumes the Database's connection is an IRISConnection. The Database is
                // attached only after the open succeeds.
                RegisteredObject ro = _open((IRISConnection)db.getConnection(), oid);
                ro.setDatabase(db);
                return ro;
        }
        
        /**
         * Factory method
         *
         * @param conn connectionto be connected by JDBC
         * @param oid object identifier of CharacterStream object to be opened
         * @return Opened CharacterStream
         * @throws java.sql.SQLException
         */
        public static RegisteredObject _open(IRISConnection conn, Oid oid) throws java.sql.SQLException {
                IRIS iris = IRIS.createIRIS(conn);
                // Output holder for the %Status that %Open returns on failure. It is read only
                // when no object comes back.
                IRISReference ref = new IRISReference(null);
                // The middle argument 0 is passed through to %Open unchanged.
                IRISObject irisObjectNew = (IRISObject)iris.classMethodObject(IRIS_CLASS_NAME, "%Open", new Object[]{ oid.getData(), 0, ref } );
                if( irisObjectNew == null ){
                        // A failed open becomes an unchecked exception carrying the server's error
                        // text, not a SQLException.
                        throw new RuntimeException(iris.classMethodString("%SYSTEM.Status", "GetErrorText", new Object[]{ref.getValue()}) );
                }
                
                // The returned proxy has neither a Database nor a connection. Use the Database
                // overload to attach one.
                return new CharacterStream(irisObjectNew);
        }
        
        /**
         * Gets IRIS class name
         *
         * @return Name of IRIS class used with this Java class
         */
        public static String getIRISClassName() {
                return IRIS_CLASS_NAME;
        }
        
        /**
         * Method for debugging purpose. Cross checking of STGFIELDS.
         *
         * @param db database connection using JDBC
         */
        public static void checkAllFieldsValid(Database db) {
                checkAllFieldsValid((IRISConnection)db.getConnection());
        }
        
        /**
         * Method for debugging purpose. Cross checking of STGFIELDS.
         *
         * @param conn connection using JDBC
         */
        public static void checkAllFieldsValid(IRISConnection conn) {
                checkAllFieldsValid(conn, IRIS_CLASS_NAME, CharacterStream.class);
        }
        
        
        /**
         * Property method to get Line Terminator
         * @return the line terminator
         */
        public String get_lineTerminator() {
                // Bean-style alias that delegates to _lineTerminatorGet, so both names always
                // agree.
                return _lineTerminatorGet();
        }
        
        /**
         * Property method to set Line Terminator
         * @param value the new terminator
         */
        public void set_lineTerminator(String value) {
                // Bean-style alias that delegates to _lineTerminatorSet. Validation of the value
                // happens on the server.
                _lineTerminatorSet(value);
        }
        
        /**
         * Returns the line terminator as a string.
         *
         * @return the terminator string
         */
        public String _lineTerminatorGet() {
                return irisObject.invokeString("LineTerminatorGet");
        }
        
        
        /**
         * Set the line terminator string to the value specified, which
         * can be of any length.  The value of a line terminator cannot be
         * the double quote character.
         *
         * @param terminator a string to be used as the line terminator
         */
        public void _lineTerminatorSet(String terminator) {
                irisObject.invokeStatusCode("LineTerminatorSet", terminator);
        }
        
        
        /**
         * Moves the internal I/O position so that the next read/write will occur
         * at the end of the current stream.
         */
        public void _moveToEnd() {
                irisObject.invokeStatusCode("MoveToEnd");
        }
        
        
        /**
         * Read the next chunk of data of maximum length <var>len</var>.
         * If the chunk of data has a length less than <var>len</var>, then it
         * should have come from the end of the stream.
         *
         * @param len the maximum number of characters to read
         * @return The text read
         */
        public String _read(IRISReference len) {
                // len is a reference, so the server can update it. Read it after the call rather
                // than assuming it still holds the requested size.
                return irisObject.invokeString("Read", len);
    }
    
    
    /**
         * Read the next line of text from the CharacterStream.
         *
         * @param len the maximum number of characters to read
         * @return the line read from the stream
         */
        public String _readLine(IRISReference len) {
                // len is a reference here as well. The line comes back without any check on the
                // Java side.
                return irisObject.invokeString("ReadLine", len);
        }
        
        
        /**
         * Flush the contents of this stream to the server. This method
         * should be called before closing the object in order to write
         * its data to the database.
         */
        public void _write() {
                irisObject.invokeStatusCode("Write");
        }
        
        
        /**
         * Write all the data in <var>data</var> to this stream. This is an append
         * operation, all of the data will be added to the end of any data
         * which is already in the stream.
         *
         * @param data a string to be written to the stream
         */
        public void _write(String data) {
                // Appends data and never replaces existing content. Errors are reported through
                // invokeStatusCode.
                irisObject.invokeStatusCode("Write", data);
        }
        
        /**
         * Flush the contents of this stream to the server, adding a line terminator
         * to the end of the data. This method
         * should be called before closing the object in order to write
         * its data to the database.
         */
        public void _writeLine() {
                irisObject.invokeStatusCode("WriteLine");
        }
        
        /**
         * Write all the data in <var>data</var> to this stream, then flush the stream to the server,
         * adding a line terminator to the end of the data.  This is an append
         * operation, all of the data will be added to the end of any data
         * which is already in the stream.
         *
         * @param data a string to be written to the stream
         */
        public void _writeLine(String data) {
                // One server call both appends data and adds the terminator.
                irisObject.invokeStatusCode("WriteLine", data);
        }
    }
