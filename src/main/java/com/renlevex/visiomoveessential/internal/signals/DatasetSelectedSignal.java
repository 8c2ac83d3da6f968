/*
 * A "DatasetSelected" signal with no payload, so only its type carries meaning.
 */
package com.renlevex.visiomoveessential.internal.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

@Signal(name = "DatasetSelected")
public class DatasetSelectedSignal extends AbstractSignal {
}
