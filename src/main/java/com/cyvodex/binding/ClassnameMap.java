package com.cyvodex.binding;

import com.cyvodex.jdbc.IRISObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * This class is a singleton which maps the string IRIS name for a class (eg "%Library.Stream")
 * to its corresponding Java Class object (eg com.cyvodex.binding.Stream.class).
 */
public class ClassnameMap {
	/**
	 * volatile is needed for the double-checked locking in getInstance. Without it, another thread
	 * could see a reference to a half-built instance.
	 */
	private static volatile ClassnameMap singleton;
	
	/** Map of IRIS class names to Java proxies */
        HashMap<String,Class> serverNameToClassMap = new HashMap<String, Class>();

    /**
     * Lazy singleton. The lock is taken only on first use, and the second null check stops two
     * racing threads from each creating a map.
     */
    public static ClassnameMap getInstance(){

        if (singleton == null) {
            synchronized (ClassnameMap.class) {
              if (singleton == null) {
                singleton = new ClassnameMap();
              }
            }
        }
        return singleton;
    }

	
	public Class getJavaClass(String serverClassname){
		return serverNameToClassMap.get(serverClassname);
    }

    public void putJavaClass(String serverClassname, Class clazz){
        // The HashMap is not synchronized, so registrations from concurrent static initializers
        // are not protected. A second put under the same name replaces the earlier class.
        serverNameToClassMap.put(serverClassname,clazz);
    }
    
    public Object constructJavaInstance(IRISObject o) {
    		return constructJavaInstance(o, null);
    }
	
    /**
     * Constructs a Java object of the type that corresponds to 
     * the IRIS class of which the passed in IRISObject is a member.
     * @param o The server-side object to be proxied.
     * @param db The Database to be used by the ObjectHandle.
     * @return The appropriate Java proxy object.
     */
    public Object constructJavaInstance(IRISObject o, Database db) {
    		// A null object, an unknown class name, or an unregistered class all give null rather
    		// than an exception.
    		if(o==null) return null;
        // The argument 1 is passed through to %ClassName. The result must match the names used in
        // putJavaClass exactly.
        String irisClassname = o.invokeString("%ClassName", 1);
        if(irisClassname == null) return null;
        Class cls = getJavaClass(irisClassname);
        if(cls == null) return null;
        
        try {
        	// These two server classes are built through a constructor that takes (IRISObject,
        	// String), with an empty string as the second argument. All other classes need a
        	// public constructor taking only IRISObject.
        	if(irisClassname.equals("%Library.ArrayOfDataTypes") || irisClassname.equals("%Library.ListOfDataTypes")) {
        		Constructor constructor = cls.getConstructor(new Class[] {IRISObject.class, String.class} );
        		return constructor.newInstance(new Object[] { o , ""});
        	} else {
        		Constructor constructor = cls.getConstructor(new Class[] {IRISObject.class} );
        		return constructor.newInstance(new Object[] { o });
        	}
        } catch (NoSuchMethodException | SecurityException | InstantiationException 
        		| IllegalAccessException | IllegalArgumentException e) {
			// Only the message is kept, so the cause and stack trace of the reflection failure are
			// lost.
			throw new RuntimeException(e.getMessage());
		} catch (InvocationTargetException e) {
			/* Exceptions thrown by the method invoked are wrapped in InvocationTargetException. */
			throw new RuntimeException(e.getCause().getMessage(), e.getCause());
		}
    }
    
    /**
     * Returns the IRIS class name for the given class, as defined by
     * a field called IRIS_CLASS_NAME that should be present in projected classes.
     * @param clazz
     * @return The name of the corresponding IRIS class or null,
     * if the field IRIS_CLASS_NAME is not found
     */
    private String getIrisClassname(Class<?> clazz) {
    		String irisClassname = null;
    		try{
    		    // getField finds public fields only. A class whose IRIS_CLASS_NAME is private, as
    		    // in the stream classes, yields null here.
    		    Field field = clazz.getField("IRIS_CLASS_NAME");
    		    if(Modifier.isStatic(field.getModifiers()) && field.getType()==String.class){
    		        irisClassname = (String)field.get(null);
    		    }
    		}catch(Exception ex){
    		    // class or field not found
    		    // ignore and return null
    		    irisClassname = null;
    		}
    		return irisClassname;
    }
    
    /**
     * True only when the object's class exposes a public static String IRIS_CLASS_NAME.
     */
    public boolean isProjectedFromIris(Object o) {
    		if(o==null) return false;
    		String irisClassname = getIrisClassname(o.getClass());
        return irisClassname != null;
    }
}
