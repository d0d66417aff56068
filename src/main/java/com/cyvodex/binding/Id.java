/*
 * Wraps an id as a string, built from text or an int, and bases equality, ordering and hash all on
 * that string.
 */
package com.cyvodex.binding;

public class Id implements java.io.Serializable, Comparable
{
	protected String m_id = "";

public Id(String id)
{
	m_id = id;
}

public Id(int id)
{
	m_id = Integer.toString(id);
}

public String toString()
{
	return m_id;
}

public boolean equals(Object obj)
{
	if (this == obj)
		return true;

	if (obj == null)
		return false;

	// A non-Id is matched by its toString, so new Id(5) equals "5".
	if (!(obj instanceof Id))
		return m_id.equals(obj.toString());

	Id id = (Id)obj;
	return m_id.equals(id.m_id);
}

public int compareTo(Object obj)
{
	Id id = (Id)obj;
	return m_id.compareTo(id.m_id);
}

public int hashCode() {
	return m_id.hashCode();
}

}
