package spade.vis.conn_vis.vis;

/**
* Modes in which a value can be represented.
*/
public  enum ValueMode
{
	/** No value */
	None,

	/** Explicitly set value */
	SetValue,

	MapValue,

	FocusArea;
}
