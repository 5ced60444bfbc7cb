/*
 * Maps the three change kinds to lowercase event strings and back.
 */
package eltator.tools;

public enum PropertyChangeType
{
	Added ("added"), Changed ("changed"), Removed ("removed");
	
	private final String _eventStr;
	
	PropertyChangeType (String evtStr)
	{
		_eventStr = evtStr;
	}

	public String toEventString ()
	{
		return _eventStr;
	}
	
	/**
	 * Matching ignores case, so "ADDED" yields Added; an unknown or null string leaves the result
	 * null.
	 */
	public static PropertyChangeType fromEventString (String evtStr)
	{
		PropertyChangeType result = null;
		for (PropertyChangeType pct : PropertyChangeType.values ())
		{
			if (pct.toEventString ().equalsIgnoreCase (evtStr))
			{
				result = pct;
				break;
			}
		}
		
		return result;
	}
}
