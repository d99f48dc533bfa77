/*
 * Models one named state as a set of required input values plus a set of output values to apply.
 * Callers register requirements with addSource and actions with addAction, test current readings
 * with matchInputState, and on a match call applyState. Null inputs or outputs are skipped without
 * error.
 */
package com.intel.internal.telephony.SARManager;

import android.util.Log;

import java.util.ArrayList;

public class State {
    private final String LOGTAG = "SARState";

    private String name;
    private ArrayList<OutputState> mOutputs;
    private ArrayList<InputState> mInputs;

    public State(String name) {
        this.name = name;
        mOutputs = new ArrayList<OutputState>();
        mInputs = new ArrayList<InputState>();
    }

    public String getName() {
        return name;
    }

    /**
     * Pushes each stored value to its target in the order the actions were added; with no actions
     * it does nothing.
     */
    public void applyState() {
        for(OutputState o : mOutputs) {
            Log.v(LOGTAG, "Setting " + o.target.getName() + " to " + o.state + " for state: " + name);
            o.target.setState(o.state);
        }
    }

    public void addSource(Input input, String state) {
        if(input != null) {
            InputState s = new InputState(input, state);

            mInputs.add(s);
            Log.v(LOGTAG, "Add Source " + input.getName() + "(" + state + ")");
        }
    }

    public void addAction(Output output, String state) {
        if(output != null) {
            OutputState s = new OutputState(output, state);

            mOutputs.add(s);
            Log.v(LOGTAG, "Add Action " + output.getName() + "(" + state + ")");
        }
    }

    public boolean matchInputState(ArrayList<InputState> state) {
        int matches = 0;

        // Count how many of this state's inputs are found, with the same value, in the given list
        for(InputState localState : mInputs) {
            for(InputState s : state) {
                Log.d(LOGTAG, "Matching " + s.source.getName() + "(" + s.state + ") with " + localState.source.getName() +
                        "(" + localState.state + ")");
                // Compares both source and value, so readings for inputs this state doesn't list
                // add nothing to the count.
                if(s.source.equals(localState.source) && s.state.equals(localState.state)) {
                    matches++;
                }
            }
        }

        // A state with no sources never matches, since matches must be positive. Example: sources
        // A=on, B=off against readings A=on, B=off, C=x give 2 of 2, true; with B=on it gives 1 of
        // 2, false.
        if(matches > 0 && matches == mInputs.size())
            return true;
        else
            return false;
    }

    public static class InputState {
        private Input source;
        private String state;

        public InputState(Input source, String state) {
            this.source = source;
            this.state = state;
        }

        public Input getSource() {
            return source;
        }

        /**
         * The value can change after construction, while the source stays fixed.
         */
        public void setState(String state) {
            this.state = state;
        }
    }

    public static class OutputState {
        Output target;
        String state;

        public OutputState(Output target, String state) {
            this.target = target;
            this.state = state;
        }
    }
}
