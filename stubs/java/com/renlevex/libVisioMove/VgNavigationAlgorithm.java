// Stands in for the map engine (libVisioMove): the navigation algorithm; the stand-in has one.
package com.renlevex.libVisioMove;

public enum VgNavigationAlgorithm {
    eNavigationAlgorithmAuto
}
