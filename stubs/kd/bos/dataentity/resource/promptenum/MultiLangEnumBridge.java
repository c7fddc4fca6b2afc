/*
 * Stand-in for the platform's localised text bridge: a text with its resource id and project.
 */
package kd.bos.dataentity.resource.promptenum;

public class MultiLangEnumBridge {

    private final String text;

    private final String resourceId;

    private final String project;

    public MultiLangEnumBridge(String text, String resourceId, String project) {
        this.text = text;
        this.resourceId = resourceId;
        this.project = project;
    }

    public String loadKDString() {
        return text;
    }

    public String getResourceID() {
        return resourceId;
    }

    public String getSystemType() {
        return project;
    }
}
