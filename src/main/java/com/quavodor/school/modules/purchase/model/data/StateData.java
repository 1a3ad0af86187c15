/*
 * Holds one spinner entry for a state. The country id is fixed at construction and can be read
 * back, and the setters return this so an entry can be built in one chain, e.g. new
 * StateData(1).setStateId(4).setStateName("Kerala").
 */
package com.quavodor.school.modules.purchase.model.data;

/**
 * A state of a country. Id -1 is the "Select State" placeholder.
 */
public class StateData {

    private final int countryId;
    private int stateId;
    private String stateName;

    public StateData(int countryId) {
        this.countryId = countryId;
    }

    public int getCountryId() { return countryId; }
    public int getStateId() { return stateId; }
    public String getStateName() { return stateName; }

    public StateData setStateId(int stateId) {
        this.stateId = stateId;
        return this;
    }

    public StateData setStateName(String stateName) {
        this.stateName = stateName;
        return this;
    }
}
