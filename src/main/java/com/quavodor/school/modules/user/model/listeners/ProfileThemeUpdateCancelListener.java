package com.quavodor.school.modules.user.model.listeners;

/** Cancelling the theme choice restores the previous theme. */
public interface ProfileThemeUpdateCancelListener {
    void onclickCancel();
}
