package com.cyvodex.binding;

import com.cyvodex.jdbc.IRISList;

import java.io.Serializable;
import java.sql.SQLException;

public class Oid implements Serializable, Comparable {

	
	
	// Oid class is used to store a reference to the raw data
	// of ObjectIDs returned from IRIS.

	protected IRISList mData ;

	/**
	 * Lazy caches: mHashCode stays null until first use; mIntId is -1 when not computed and -100
	 * when the id is not numeric.
	 */
	private Integer mHashCode = null;
	private String mClassNamedCached = null;
	private String mIdCached = null;
	private int mIntId = -1;
	
	
	public Oid(String id, String classname) {
		mData = new IRISList();
		mData.add(id);
		mData.add(classname);
		mClassNamedCached = classname;
		mIdCached = id;
	}

	/**
	 * An empty class name is stored, so this Oid only matches others whose class name is also
	 * empty.
	 */
	public Oid(String id) {
		this(id, "");
	}

	public Oid(Id id, String classname) {
		this(id.toString(), classname);
	}

	/**
	 * The id is not cached here, so toIdString will read it from the list; getId takes the text of
	 * element 0.
	 */
	public Oid(int id, String classname) {
		mData = new IRISList();
		mData.add(id);
		mData.add(classname);
		mClassNamedCached = classname;
	}

	public Oid(int id) {
		this(id, "");
		// The int id is cached only by this constructor; a real id of -1 would be computed again
		// on every call.
		mIntId = id;
	}


	/**
	 * The list is shared, not copied; a null list leaves the Oid unusable for undefined() and
	 * getClassName().
	 */
	public Oid(Object list) {
		mData = (IRISList) list;
	}
	
	public Oid(byte[] binarydata) {
		if (binarydata != null) {
			mData = new IRISList(binarydata, binarydata.length);
		} else {
			mData = new IRISList();
		}
	}
	
	public IRISList getData() {
		return mData;
	}

	public String getClassName() {
		if (mClassNamedCached == null) {
			// Element 1 is the class name and element 0 is the id.
			String clsn = (String) mData.get(1);
			if (clsn == null) { clsn = "";}
			mClassNamedCached = clsn;
		}
		return mClassNamedCached;
	}

	public Id getId() throws SQLException {
		return new Id(java.util.Objects.toString(mData.get(0), null));
	}

	public String toIdString() throws SQLException {
		if (mIdCached == null) {
			mIdCached = getId().toString();
		}
		return mIdCached;
	}

	/**
	 * An Oid is undefined when its list has no elements; Persistent._oid returns null instead of
	 * such an Oid.
	 */
	public boolean undefined() {
		return mData.size() == 0;
	}
	
	public String toString() {
		if (mData == null) {
			return null;
		} else {
			return mData.toString();
		}
	}

    // Numeric id, or -100 when the id is not numeric
    private int intId() throws SQLException {
    	if (mIntId == -1) {
			try {
	        	mIntId = Integer.parseInt(this.toIdString());
	    	} catch (NumberFormatException e) {
	    		mIntId = -100;
	    	}
    	}
    	return mIntId;
    }
    
    public boolean equals(Object obj) {
    	if (this == obj)
            return true;
    	if (!(obj instanceof Oid))
            return false;
        Oid oid = (Oid)obj;
        try {
			// The cheap int comparison runs first; two non-numeric ids both give -100 and fall
			// through to comparing strings.
			if (this.intId() != oid.intId()) {
				return false;
			} else if (!this.getClassName().equals(oid.getClassName())) {
				return false;
			} else if (this.intId() >= 0) {
				return true;
			} else {
				return this.toIdString().equals(oid.toIdString());
			}
		} catch (SQLException e) {
			// A SQLException is printed and not thrown, and the result counts as not equal.
			System.out.println(e.getMessage());
		}
		return false;
    }
    
    public int compareTo(Object obj) {
        // Objects that are not Oids throw ClassCastException; Oids sort by class name, then by id
        // as text, so "10" sorts before "9".
        Oid oid = (Oid)obj;
        int n = this.getClassName().compareTo(oid.getClassName());
        if (n != 0)
            return n;
        try {
			return this.toIdString().compareTo(oid.toIdString());
		} catch (SQLException e) {
			System.out.println(e.getMessage());
		}
        return 0;
    }
    
    public int hashCode() {
    	if (mData == null) {
    		return 0;
    	}
    	if (mHashCode == null) {
	    	try {
	    		int classHash = this.getClassName().hashCode();   			
    			int idHash = this.intId();
    			if (idHash < 0) {
    				// For a numeric id the hash uses the number itself, e.g. id 42 gives 42 plus
    				// the class name hash.
    				idHash = this.toIdString().hashCode();
    			}
	    		mHashCode = idHash + classHash;
			} catch (SQLException e) {
				// If this exception happens, mHashCode stays null and the line below throws a
				// NullPointerException.
				System.out.println(e.getMessage());
			}
    	}
	    return mHashCode.intValue();
	}


	public static Oid fromString(String s) {
		if (s == null) {
			// A null string gives an Oid with a null list, whose toString and hashCode handle the
			// null.
			return new Oid((Object) s);
		}
		Oid o = new Oid(s);
		// The string is first wrapped as the id of a new Oid; element 0 of that list, the string,
		// is then read as a nested list and becomes the data.
		return new Oid(o.getData().getList(0));
	}

}
