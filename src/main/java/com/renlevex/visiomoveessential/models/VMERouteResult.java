package com.renlevex.visiomoveessential.models;

import com.renlevex.visiomoveessential.internal.math.DecimalRounder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * <code>VMERouteResult</code> represents the result of a route computation.
 * <p>
 * A route is represented by an ordered collection of {@link VMESegment}.
 * </p>
 */
public class VMERouteResult {

    private       List<Object>       destinations;
    private       double             duration;
    private       double             length;
    private       List<VMESegment>   segments;

    public VMERouteResult(Collection<Object> destinations, double duration, double length) {
        this(destinations, duration, length, Collections.<VMESegment>emptyList());
    }

    public VMERouteResult(Collection<Object> destinations, double duration, double length, Collection<VMESegment> segments) {
        super();
        // The destinations are copied into a private list, so later changes to the caller's
        // collection do not show up here; a null collection throws a NullPointerException.
        this.destinations = new ArrayList<>();
        for (Object destination : destinations) {
			this.destinations.add(destination);
		}
        // duration is rounded to a whole number, length to two decimals
        this.duration = DecimalRounder.round(duration, 0);
        this.length   = DecimalRounder.round(length, 2);
        // The segments are copied in iteration order, which is the route order; the four-argument
        // constructor passes an empty list, so a route made that way has no segments.
        this.segments = new ArrayList<>();
        for (VMESegment segment : segments) {
			this.segments.add(segment);
		}
    }

    /**
     * Get the destinations of this {@link VMERouteResult}.
     *
     * @return an unmodifiable list of the destinations.
     */
    public List<Object> getDestinations()
    {
        // This returns a read-only view rather than a copy, so callers cannot add or remove
        // destinations.
        return Collections.unmodifiableList(this.destinations);
    }

    /**
     * Get the total time of this {@link VMERouteResult}.
     *
     * @return the total time.
     */
    public double getDuration()
    {
        return duration;
    }

    /**
     * Get the total length of this {@link VMERouteResult}.
     *
     * @return the total length.
     */
    public double getLength()
    {
        return length;
    }

    /**
     * The segments which form the route.
     *
     * @return an unmodifiable list containing <code>{@link VMESegment}</code>.
     */
    public List<VMESegment> getSegments()
    {
        return Collections.unmodifiableList(this.segments);
    }

}
