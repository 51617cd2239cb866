package app.ui.menu;

/**
 * A top level entry of a menu: it opens its children and stands for no action.
 */
public abstract class MenuHeader implements TagText {
}
