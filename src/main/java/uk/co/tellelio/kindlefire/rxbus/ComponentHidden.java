/*
 * Event value that holds one component id string, fixed at construction with no null check.
 */
package uk.co.tellelio.kindlefire.rxbus;

public class ComponentHidden {
    private final String componentId;

    public ComponentHidden(String componentId) {
        this.componentId = componentId;
    }

    public String getComponentId() {
        return componentId;
    }
}
