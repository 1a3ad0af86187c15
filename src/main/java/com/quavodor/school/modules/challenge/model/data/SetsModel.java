package com.quavodor.school.modules.challenge.model.data;

/**
 * A set of questions within a topic; testStcMapId names the test that is played.
 */
public class SetsModel {

    private String sloId, testStcMapId, name;
    private int flow;

    public void setSloId(String sloId) { this.sloId = sloId; }
    public String getTestStcMapId() { return testStcMapId; }
    public void setTestStcMapId(String testStcMapId) { this.testStcMapId = testStcMapId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setFlow(int flow) { this.flow = flow; }
}
