// Stands in for the map engine (libVisioMove): the functors of an animation descriptor, by channel.
package com.renlevex.libVisioMove;

import java.util.LinkedHashMap;
import java.util.Map;

public class VgFunctorDescriptorMap {
    final Map<VgStringPair, VgFunctorDescriptor> functors = new LinkedHashMap<>();

    public void set(VgStringPair channel, VgFunctorDescriptorRefPtr functor) {
        functors.put(channel, functor.get());
    }
}
