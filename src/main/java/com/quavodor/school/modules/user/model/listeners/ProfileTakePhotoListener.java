package com.quavodor.school.modules.user.model.listeners;

/** The photo-source chooser's choice: 0 Facebook, 1 camera, 2 gallery, 3 close. */
public interface ProfileTakePhotoListener {
    void ProfileTakePhotoClick(int id);
}
