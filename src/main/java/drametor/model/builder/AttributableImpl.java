/*
 * Stores named attributes in a map that keeps insertion order.
 */
package drametor.model.builder;

import java.util.LinkedHashMap;
import java.util.Set;

import drametor.model.Attributable;

/**
 * Attributes in insertion order, so the first attribute set comes first in getAttributes().
 */
public abstract class AttributableImpl implements Attributable
{
	private final LinkedHashMap<String, Object> attributes = new LinkedHashMap<>();

	@Override
	public Object getAttribute(String name)
	{
		return attributes.get(name);
	}

	@Override
	public void setAttribute(String name, Object value)
	{
		// Setting an existing name replaces its value but keeps its original position.
		attributes.put(name, value);
	}

	@Override
	public Set<String> getAttributes()
	{
		// The key set is a live view of the map, not a copy.
		return attributes.keySet();
	}
}
