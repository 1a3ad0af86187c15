package com.quavodor.school.modules.challenge.model.listener;

import java.util.Observable;

/**
 * One shared observable: forfeiting the running challenge notifies every observer (the open
 * QuestionnaireActivity), which then submits the test as cancelled.
 */
public class ForfeitChallengeObserver extends Observable {

    private static final ForfeitChallengeObserver sharedInstance = new ForfeitChallengeObserver();

    private ForfeitChallengeObserver() {
    }

    public static ForfeitChallengeObserver getSharedInstance() {
        return sharedInstance;
    }

    public void forfeitChallenge() {
        setChanged();
        notifyObservers();
    }
}
