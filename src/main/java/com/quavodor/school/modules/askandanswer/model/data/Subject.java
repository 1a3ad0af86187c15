package com.quavodor.school.modules.askandanswer.model.data;

/**
 * A subject of the ask-and-answer module. Only held as a field type; it carries no data of its
 * own.
 */
public class Subject {
}
