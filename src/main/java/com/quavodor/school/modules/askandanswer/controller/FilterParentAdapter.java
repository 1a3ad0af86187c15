package com.quavodor.school.modules.askandanswer.controller;

/**
 * Marks the adapters of the ask-and-answer list that a filter can replace and later restore.
 */
public interface FilterParentAdapter {
}
