package uk.co.tellelio.kindlefire.ui.components.visibility;

// Make sure to update the HideableComponentType when adding a new component
public interface HideableComponent {

    /**
     * Identifies the component; each HideableComponentType constant carries one such tag.
     */
    String getUniqueTag();
    void hide();

}
