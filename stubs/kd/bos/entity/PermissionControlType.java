/*
 * Stand-in for the platform's permission control type of an entity: its publishing apps.
 */
package kd.bos.entity;

import java.util.List;

public class PermissionControlType {

    private final List<String> publishApps;

    public PermissionControlType(List<String> publishApps) {
        this.publishApps = publishApps;
    }

    public List<String> getPublishApps() {
        return publishApps;
    }
}
