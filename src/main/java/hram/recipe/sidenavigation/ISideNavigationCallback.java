package hram.recipe.sidenavigation;

/**
 * <code>ISideNavigationCallback</code> should be implemented to
 * handle click events from the <code>SideNavigationView</code>.
 */
public interface ISideNavigationCallback {
    /**
     * itemId is the id of the side navigation item that was clicked.
     */
    void onSideNavigationItemClick(int itemId);
}
