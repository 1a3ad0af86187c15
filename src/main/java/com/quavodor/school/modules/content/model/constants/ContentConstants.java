package com.quavodor.school.modules.content.model.constants;

/** Constants of the content screens. */
public class ContentConstants {

    /** What a tap on a test row asks for. */
    public enum TEST_ACTION {
        START, RESUME, RETAKE
    }
}
