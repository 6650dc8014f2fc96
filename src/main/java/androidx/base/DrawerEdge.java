package androidx.base;

/** The screen edge a drawer panel slides in from. */
public enum DrawerEdge {
    /**
     * DrawerPanel.edge() gives RIGHT unless a panel overrides it.
     */
    LEFT, RIGHT
}
