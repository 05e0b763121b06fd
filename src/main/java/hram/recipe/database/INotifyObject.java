/*
 * Declares one no-argument callback, OnUpdate, for implementing classes.
 */
package hram.recipe.database;

public interface INotifyObject {
    void OnUpdate();
}
