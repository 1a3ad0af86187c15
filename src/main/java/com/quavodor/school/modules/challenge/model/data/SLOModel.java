/*
 * Plain bean holding a topic's id, title and flow, with no checks or defaults beyond Java's null
 * and 0.
 */
package com.quavodor.school.modules.challenge.model.data;

/**
 * A challenge topic (learning objective).
 */
public class SLOModel {

    private String sloId, title;
    private int flow;

    public String getSloId() { return sloId; }
    public void setSloId(String sloId) { this.sloId = sloId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setFlow(int flow) { this.flow = flow; }
}
