/*
 * Final concrete subclass of ToolbarCompat that adds no members.
 */
package ui.toolbar;

public final class ToolbarCompatImpl extends ToolbarCompat {
}
