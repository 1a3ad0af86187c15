package com.quavodor.school.dashboard.feed.model;

import java.io.Serializable;

/**
 * One entry of an old feed card's message list.
 */
public class Message implements Serializable {
}
