package com.quavodor.school.modules.user.model.data;

import java.util.List;

/** Gson bean of the friends reply's suggestions. */
public class FrndReqSentRecievedsuggest {
    private List<Suggestion> suggestion;

    public List<Suggestion> getSuggestion() {
        return suggestion;
    }
}
