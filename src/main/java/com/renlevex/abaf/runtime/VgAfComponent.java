package com.renlevex.abaf.runtime;

import com.renlevex.abaf.api.AbstractComponent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Base of the components. The fields are set before a subclass's initializers and constructor
 * body run, so both may use them.
 */
public class VgAfComponent extends AbstractComponent {
    protected final VgAfStateMachine mStateMachine;
    /** Unique to this instance and kept for its lifetime, so it may be compared with ==. */
    protected final UUID mID = UUID.randomUUID();
    /**
     * The components named in the recipe's "components" object, under its keys. A name the
     * machine has not built yet gives null.
     */
    protected final Map<String, AbstractComponent> mComponents = new HashMap<>();

    /**
     * The machine builds components through a public constructor with exactly these two
     * parameters; subclasses must keep it.
     */
    public VgAfComponent(VgAfStateMachine stateMachine, JSONObject recipe) throws JSONException {
        mStateMachine = stateMachine;
        // optJSONObject gives null when the key is absent or not an object, which leaves the map
        // empty.
        JSONObject components = recipe.optJSONObject("components");
        if (components != null) {
            Iterator<String> keys = components.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A null result is still stored, so containsKey is true for a name the machine has
                // not built yet.
                mComponents.put(key, stateMachine.getComponent(components.getString(key)));
            }
        }
    }

    /**
     * Stops this component's handlers from receiving signals.
     */
    @Override
    public void dispose() {
        // Subclasses that override dispose must call this too, or their handlers keep receiving
        // signals.
        mStateMachine.unregister(this);
    }
}
