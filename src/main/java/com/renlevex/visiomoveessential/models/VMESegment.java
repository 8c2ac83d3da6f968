package com.renlevex.visiomoveessential.models;

import com.renlevex.visiomoveessential.enums.VMEFloorTransitionType;
import com.renlevex.visiomoveessential.enums.VMEManeuverType;
import com.renlevex.visiomoveessential.internal.math.DecimalRounder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * <code>VMESegment</code> represents a segment of a {@link VMERouteResult}.
 * <p>
 * It holds a sequence of positions and an associated maneuver type.
 * </p>
 * @see VMEManeuverType
 */
public class VMESegment {

	private double                  duration;
	private VMEFloorTransitionType  floorTransitionType;
	private String                  floorTransitionId;
	private double                  length;
	private VMEManeuverType         maneuverType;
	private List<VMEPosition>       path;

	public VMESegment(VMEManeuverType      maneuverType,
	                  VMEFloorTransitionType  floorTransitionType,
	                  String              floorTransitionId,
	                  double              duration,
	                  double              length,
	                  Collection<VMEPosition> path) {
		super();
		// The positions are copied in iteration order into a private list, so the caller's
		// collection can change without affecting the segment; a null path throws a
		// NullPointerException.
		this.path = new ArrayList<>();
		for (VMEPosition position : path) {
			this.path.add(position);
		}
		// duration is rounded to a whole number, length to two decimals
		this.duration           = DecimalRounder.round(duration, 0);
		// For example, a length of 12.345 is stored as about 12.35, or 12.34 depending on the
		// rounding rule in DecimalRounder, and a duration of 7.6 is stored as 8 or 7 in the same
		// way.
		this.length             = DecimalRounder.round(length, 2);
		this.maneuverType       = maneuverType;
		// The transition type and ID are stored without checks and may be null.
		this.floorTransitionType = floorTransitionType;
		this.floorTransitionId   = floorTransitionId;
	}

	public double getDuration()
	{
		return this.duration;
	}

	/**
	 * Get the floor transition ID.
	 *
	 * @return the floor transition ID.
	 */
	public String getFloorTransitionId() {
		return this.floorTransitionId;
	}

	/**
	 * Get the floor transition type.
	 *
	 * @return the {@link VMEFloorTransitionType}.
	 */
	public VMEFloorTransitionType getFloorTransitionType() {
		return this.floorTransitionType;
	}

	/**
	 * Get the length of the segment.
	 *
	 * @return the length of the segment.
	 */
	public double getLength() {
		return this.length;
	}

	/**
	 * Get the maneuver type of the segment.
	 *
	 * @return The {@link VMEManeuverType}
	 */
	public VMEManeuverType getManeuverType() {
		return this.maneuverType;
	}

	/**
	 * The path contains all the points of this segment.
	 *
	 * @return an unmodifiable list of <code>{@link VMEPosition}</code>.
	 */
	public List<VMEPosition> getPath() {
		// The returned view is read-only, so callers cannot change the segment's points through
		// it.
		return Collections.unmodifiableList(this.path);
	}
}
