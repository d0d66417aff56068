package com.cyvodex.binding;

import com.cyvodex.jdbc.IRIS;
import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.IRISObject;

import java.io.Serializable;

/**
 * class representing Binary Stream
 */
public class BinaryStream extends SerialStream implements Serializable {
        
        /**
         * global IRIS class name constant
         */
        private static String IRIS_CLASS_NAME = "%Library.BinaryStream";
        
        /**
         * Registers the server class name so that generic server results are wrapped as
         * BinaryStream.
         */
        static
        {
                ClassnameMap map = ClassnameMap.getInstance();
                map.putJavaClass(IRIS_CLASS_NAME, BinaryStream.class);
        }
        
        /**
         * Wraps an existing server stream without creating a new one. Database and connection stay
         * unset here.
         */
        public BinaryStream(IRISObject ref) {
                super(ref);
        }
        
        /**
         * Constructor
         *
         * @param db parent Database
         * @throws java.sql.SQLException
         */
        public BinaryStream(Database db) throws java.sql.SQLException {
                this((IRISConnection) db.getConnection());
                setDatabase(db);
        }
        
        /**
         * Constructor
         *
         * @param conn parent IRISConnection
         * @throws java.sql.SQLException
         */
        public BinaryStream(IRISConnection conn) throws java.sql.SQLException {
                // Creates the server object through this class's own %New.
                super((IRISObject) IRIS.createIRIS(conn).classMethodObject(IRIS_CLASS_NAME, "%New"));
                this.connection = conn;
        }
        
        //Proxy constructors
        
        /**
         * Constructor to create Proxy object.
         *
         * @param ref Reference to actual IRIS object
         * @param db parent Database
         */
        public BinaryStream(IRISObject ref, Database db) {
                super(ref, db);
        }
        
        /**
         * Constructor to create Proxy object.
         *
         * @param ref Reference to actual Cache object
         * @param conn parent IRISConnection
         */
        public BinaryStream(IRISObject ref, IRISConnection conn) {
                super(ref, conn);
        }
        
        /**
         * Constructor to create InputStream object, returns the new
         * BinaryStream.InputStream object
         *
         * @return The stream for reading
         */
        public InputStream getInputStream() {
                return new InputStream(this);
        }
        
        /**
         * Constructor to create OutputStream object, returns the new
         * BinaryStream.OutputStream object
         *
         * @return The stream for writing
         */
        public OutputStream getOutputStream() {
                return new OutputStream(this);
        }
        
        //static factory methods
        
        /**
         * Factory method
         *
         * @param db connection database to be connected by JDBC
         * @param oid object identifier of BinaryStream object to be opened
         * @return Opened BinaryStream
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
         * @param conn connection to be connected by JDBC
         * @param oid object identifier of BinaryStream object to be opened
         * @return Opened BinaryStream
         * @throws java.sql.SQLException
         */
        public static RegisteredObject _open(IRISConnection conn, Oid oid) throws java.sql.SQLException {
                IRIS iris = IRIS.createIRIS(conn);
                // Output holder for the %Status that %Open returns on failure. It is read only
                // when no object comes back.
                IRISReference ref = new IRISReference(null);
                // The middle argument 0 is passed through to %Open unchanged.
                IRISObject irisObjectNew = (IRISObject)iris.classMethodObject(IRIS_CLASS_NAME, "%Open", new Object[]{ oid.getData(), 0, ref } );
                if( irisObjectNew == null ) {
                        // A failed open becomes an unchecked exception carrying the server's error
                        // text, not a SQLException.
                        throw new RuntimeException(iris.classMethodString("%SYSTEM.Status", "GetErrorText", new Object[]{ref.getValue()}) );
                }
                
                // The returned proxy has neither a Database nor a connection. Use the Database
                // overload to attach one.
                return new BinaryStream( irisObjectNew );
        }
        
        /**
         * Gets IRIS class full name
         *
         * @return Name of IRIS class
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
                checkAllFieldsValid(conn, IRIS_CLASS_NAME, BinaryStream.class);
        }
        
        
        /**
         * Moves the internal I/O position so that the next read/write will occur
         * at the end of the current stream.
         */
        public void _moveToEnd() {
                irisObject.invokeStatusCode("MoveToEnd");
        }
        
        
        /**
         * Read the next chunk of data of maximum size len bytes.
         * If the length of data returned is less than len, then
         * it should have come from the end of the stream.
         *
         * @param len the maximum number of bytes to read
         * @return An array of bytes containing the data read
         */
        public byte[] _read(IRISReference len) {
                // len is a reference, so the server can update it. Read it after the call rather
                // than assuming it still holds the requested size.
                return irisObject.invokeBytes("Read", len);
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
         * Write all the data in data to this stream. This is an append
         * operation, all of the data will be added to the end of any data
         * which is already in the stream.
         *
         * @param data a byte array to be written to the stream
         */
        public void _write(byte[] data) {
                // Errors are reported through invokeStatusCode, not through a return value.
                irisObject.invokeStatusCode("Write", data);
        }
    }
