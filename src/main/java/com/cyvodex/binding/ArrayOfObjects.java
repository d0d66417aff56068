/*
 * Wraps a server-side %Library.ArrayOfObjects as a Java keyed collection. Each operation forwards
 * to a method on the held irisObject, and server objects that come back are turned into Java
 * proxies through ClassnameMap. Those proxies are given this wrapper's Database. Constructors
 * either wrap an existing server object or create a new one with %New, then attach a Database or a
 * connection.
 */
package com.cyvodex.binding;

import com.cyvodex.jdbc.IRIS;
import com.cyvodex.jdbc.IRISConnection;
import com.cyvodex.jdbc.IRISObject;

import java.sql.SQLException;

public class ArrayOfObjects extends AbstractIRISArray {

	public static String IRIS_CLASS_NAME = "%Library.ArrayOfObjects";

	static {
		// Registration happens when this Java class is loaded, so ClassnameMap can proxy server
		// arrays of this class as ArrayOfObjects from then on.
		ClassnameMap map = ClassnameMap.getInstance();
                map.putJavaClass(IRIS_CLASS_NAME, ArrayOfObjects.class);
	}

	private String mKeyType = "String";

	public ArrayOfObjects(IRISObject irisObject) {
		this.irisObject = irisObject;
	}

	public ArrayOfObjects(Database db) throws SQLException {
		this((IRISConnection) db.getConnection());
		setDatabase(db);
	}

	public ArrayOfObjects(IRISConnection connection) throws SQLException {
		IRIS iris = IRIS.createIRIS(connection);
		// Asks the server to create a new, empty array through the class method %New.
		this.irisObject = (IRISObject) iris.classMethodObject(IRIS_CLASS_NAME, "%New");
		this.connection = connection;
	}
	
	public ArrayOfObjects(IRISObject irisObject, Database db) {
		this(irisObject);
		setDatabase(db);
	}
	
	public ArrayOfObjects(IRISObject irisObject, IRISConnection connection) {
		this(irisObject);
		this.connection = connection;
	}
	
	public ArrayOfObjects(IRISObject irisObject, Database db, String elementType) {
		this(irisObject, elementType);
		setDatabase(db);
	}
	
	public ArrayOfObjects(IRISObject irisObject, IRISConnection connection, String elementType) {
		this(irisObject, elementType);
		this.connection = connection;
	}
	
	public ArrayOfObjects(IRISObject irisObject, String elementType) {
		this(irisObject);
		try {
			Class.forName(elementType);
		} catch (ClassNotFoundException e) {
			// ArrayOfObjects allows elements of any class, so an unknown element type is ignored.
		}
	}

	public String getKeyType() {
		return mKeyType;
	}

	public void setKeyType(String keyType) {
		// A null key type is stored as the empty string; the value is kept only on the Java side
		// and is not sent to the server.
		mKeyType = keyType == null ? "" : keyType;
	}
	
	public String getValueType() {
		return irisObject.getString("ElementType");
	}

	void setValueType(String valueType) {
		irisObject.set("ElementType", (valueType == null ? "" : valueType));
	}

	@Override
	public Object _find(Object element) {
		
		// An element with a defined oid is searched by its oid data, while one without an oid is
		// passed as its server object. Any type other than Persistent or Oid throws a
		// RuntimeException.
		if(element instanceof Persistent) {
			// If the element we're trying to find has an OID, then
			// it's already in the database and we can search using
			// its OID. If not, then we need to use a reference to it
			// so that the server can find it.
			Oid oid = ((Persistent)element)._oid();
			if(oid != null && !oid.undefined()) {
				return irisObject.invokeObject("Find", oid.getData(), null);
			} else {
				return irisObject.invokeObject("Find", ((RegisteredObject)element).irisObject, null);
			}
		} else if (element instanceof Oid) {
			return irisObject.invokeObject("Find", ((Oid)element).getData(), null);
		} else {
			throw new RuntimeException("Incorrect type of element in _find. Expected Persistent or Oid.");
		}
	}

	@Override
	public void _setAt(Object key, Object element) {
		// The element is cast to RegisteredObject, so a plain Java value fails with a
		// ClassCastException.
		irisObject.invokeStatusCode("SetAt",((RegisteredObject)element).irisObject, key);
	}

	@Override
	public Object _getAt(String key) {
		IRISObject ret = (IRISObject) irisObject.invokeObject("GetAt",key);
		return constructJavaInstance(ret);
	}

	public String getElementType() {
		return irisObject.getString("ElementType");
	}

	public static String getIRISClassName() {
		return IRIS_CLASS_NAME;
	}

	@Override
	public Object _getNext(IRISReference keyHolder) {
		/* Unlike ArrayOfXXX, we don't have a type here, so we can't assume the 
		 * empty string is a key for an empty string. */
		if(keyHolder.getValue() != null && keyHolder.getValue().equals("")) {
			keyHolder.setValue(null);
		}
		IRISObject ret = (IRISObject) irisObject.invokeObject("GetNext", keyHolder);
		return constructJavaInstance(ret);
	}

	@Override
	public Object _getPrevious(IRISReference keyHolder) {
		if(keyHolder.getValue() != null && keyHolder.getValue().equals("")) {
			keyHolder.setValue(null);
		}
		IRISObject ret = (IRISObject) irisObject.invokeObject("GetPrevious", keyHolder);
		return constructJavaInstance(ret);
	}
	
	@Override
	public boolean containsKey(Object key) {
		// Non-String keys are converted with toString, so Integer 3 is checked as "3".
		if(key != null && !(key instanceof String)) key = key.toString();
		return _isDefined(key);
	}
	
	@Override
	public Object _removeAt(Object key) {
		// The value is read before RemoveAt, because it can no longer be fetched once the key is
		// removed.
		Object ret = get(key);
		irisObject.invoke("RemoveAt", key);
		return ret;
	}
	
	private Object constructJavaInstance(IRISObject irisObject) {
		ClassnameMap cMap = ClassnameMap.getInstance();
		// This is null when the server returned null or its class has no registered Java class.
		// Only ObjectHandle proxies receive this wrapper's db.
		Object proxyObject = cMap.constructJavaInstance(irisObject);
		if(proxyObject instanceof ObjectHandle) {
			((ObjectHandle)proxyObject).setDatabase(db);
		}
		return proxyObject;
	}
}
