// Stands in for the map engine (libVisioMove): the base of the functor descriptors that animate a channel.
package com.renlevex.libVisioMove;

public class VgFunctorDescriptor {
}
