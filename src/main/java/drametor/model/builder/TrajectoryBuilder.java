/*
 * Collects segment builders for one trajectory in the order they are appended, while inheriting
 * attribute storage from AttributableImpl. Package code reads the finished segments back through
 * segmentBuilders().
 */
package drametor.model.builder;

import java.util.ArrayList;

public class TrajectoryBuilder extends AttributableImpl
{
	private ArrayList<SegmentBuilder> segmentBuilders =  new ArrayList<>();

	public TrajectoryBuilder()
	{
		super();
	}

	public SegmentBuilder appendSegment()
	{
		SegmentBuilder sb = new SegmentBuilder();
		// Appending keeps the list ordered, so index 0 is the first segment and the last entry is
		// the newest.
		segmentBuilders.add(sb);
		return sb;
	}

	public SegmentBuilder getSegmentBuilder(int segment)
	{
		// Valid indices are 0 to size minus 1; anything else throws.
		if(segment < 0 || segment >= segmentBuilders.size()) {
			throw new IllegalArgumentException("The segment index '" + segment + "' is out of bounds!");
		} else {
			return segmentBuilders.get(segment);
		}
	}

	public SegmentBuilder lastSegmentBuilder()
	{
		// Returns null rather than throwing when no segment has been appended yet.
		if(segmentBuilders.size() == 0) {
			return null;
		} else {
			return segmentBuilders.get(segmentBuilders.size() - 1);
		}
	}

	Iterable<SegmentBuilder> segmentBuilders()
	{
		return segmentBuilders;
	}
}
