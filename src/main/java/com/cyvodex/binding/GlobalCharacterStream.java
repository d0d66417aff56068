package com.cyvodex.binding;

import com.cyvodex.jdbc.IRIS;
import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.IRISObject;

import java.io.Serializable;

/**
 * class representing Global Character Stream
 */
public class GlobalCharacterStream extends CharacterStream implements Serializable {

        /**
         * global IRIS class name constant
         */
        private static String IRIS_CLASS_NAME = "%Library.GlobalCharacterStream";

        /**
         * Wraps an existing server stream. Database and connection are left unset.
         */
        public GlobalCharacterStream(IRISObject irisObject) {
            super(irisObject);
        }

        /**
         * Creates a new GlobalCharacterStream on the server.
         *
         * @param db database connection using JDBC
         */
        public GlobalCharacterStream(Database db) throws java.sql.SQLException {
                // The cast assumes the Database's connection is an IRISConnection. The Database is
                // attached only after the server object exists.
                this((IRISConnection) db.getConnection());
                
                setDatabase(db);
        }

        /**
         * Creates a new GlobalCharacterStream on the server.
         *
         * @param connection connection using JDBC
         */
        
        public GlobalCharacterStream(IRISConnection connection) throws java.sql.SQLException {
                // Creates the server object through this class's own %New rather than
                // CharacterStream's, so the new stream is a global character stream.
                super((IRISObject) IRIS.createIRIS(connection).classMethodObject(IRIS_CLASS_NAME, "%New"));

                // The connection is set after super returns, because the superclass constructor
                // cannot receive it here.
                this.connection = connection;
        }

        //Proxy constructors

        /**
         * Constructor to create Proxy object.
         *
         * @param ref Reference to actual IRIS object
         * @param db parent Database
         */
        public GlobalCharacterStream(IRISObject ref, Database db) {
                this(ref);
                setDatabase(db);
        }

        /**
         * Constructor to create Proxy object.
         *
         * @param ref Reference to actual IRIS object
         * @param connection parent connection
         */
        public GlobalCharacterStream(IRISObject ref, IRISConnection connection) {
                this(ref);
                this.connection = connection;
        }

        //static factory methods

        /**
         * Factory method
         *
         * @param db database to be connected by JDBC
         * @param oid object identifier of GlobalCharacterStream object to be opened
         * @return Opened GlobalCharacterStream
         * @throws java.sql.SQLException
         */
        public static RegisteredObject _open(Database db, Oid oid) throws java.sql.SQLException {
                // The Database is set on the result of the connection overload, which leaves the
                // Database unset.
                RegisteredObject ro = _open((IRISConnection)db.getConnection(), oid);
                ro.setDatabase(db);
                return ro;
        }

        /**
         * Factory method
         *
         * @param connection connection to be used by JDBC
         * @param oid object identifier of GlobalCharacterStream object to be opened
         * @return Opened GlobalCharacterStream
         * @throws java.sql.SQLException
         */
        public static RegisteredObject _open(IRISConnection connection, Oid oid) throws java.sql.SQLException {
                IRIS iris = IRIS.createIRIS(connection);
                IRISReference ref = new IRISReference(null);
                // Opens with this class's own server class name, so the Oid must identify a
                // %Library.GlobalCharacterStream.
                IRISObject irisObjectNew = (IRISObject)iris.classMethodObject(IRIS_CLASS_NAME, "%Open", new Object[]{ oid.getData(), 0, ref } );
                if( irisObjectNew == null ) {
                        // A failed open becomes an unchecked exception carrying the server's error
                        // text, not a SQLException.
                        throw new RuntimeException(iris.classMethodString("%SYSTEM.Status", "GetErrorText", new Object[]{ref.getValue()}));
                }

                // The proxy has no Database or connection attached until the caller sets one.
                return new GlobalCharacterStream(irisObjectNew);
        }

        /**
         * Gets IRIS class name
         *
         * @return Class name of IRIS class used by this Java class
         */
        public static String getIRISClassName() {
                return IRIS_CLASS_NAME;
        }
}
