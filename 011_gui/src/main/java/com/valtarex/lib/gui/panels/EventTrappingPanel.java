/*
 * Stacks a content pane under a transparent glass pane of the same size. While the glass pane is
 * visible, it receives the mouse events over the panel, so the content below cannot be clicked;
 * hiding it restores input. Components and layout managers given to the panel go to the content
 * pane. addImpl keeps the glass pane at index 0, the top of the z-order. The inner layout gives
 * both panes the panel's area minus insets. The static fullSizeLayout switch makes size queries
 * report the current or maximal size instead of the content's.
 */
package com.valtarex.lib.gui.panels;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.io.Serializable;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class EventTrappingPanel extends JPanel 
{
    protected Container contentPane;
    protected JComponent glassPane;

    /*
    ** Lays the content pane and the glass pane over each other.
    */
    public class EventTrappingPanelLayout implements LayoutManager2, Serializable
    {
    	/**
    	 * The layout reads the two panes through this reference, not through the target container
    	 * it is passed.
    	 */
    	private final EventTrappingPanel panel;
    	
    	protected EventTrappingPanelLayout(EventTrappingPanel panel)
        {
			this.panel = panel;
        }

        public Dimension preferredLayoutSize(Container target)
        {
            Dimension size;
            Insets insets = panel.getInsets();

            if(panel.contentPane != null)
            {
                size = panel.contentPane.getPreferredSize();

				// When fullSizeLayout is nonzero, the panel reports its current size, so it
				// neither grows nor shrinks to fit its content.
				if(fullSizeLayout != 0)
					size = target.getSize();
            }
            else
                size = target.getSize();

            // Insets are added back so the size covers the border. For example, content of 200x100
            // with insets of 5 on every side gives 210x110.
            return(new Dimension(size.width + insets.left + insets.right, size.height + insets.top + insets.bottom));
        }

        public Dimension minimumLayoutSize(Container target)
        {
            Dimension size;
            Insets insets = panel.getInsets();

            if(panel.contentPane != null)
            {
                size = panel.contentPane.getMinimumSize();

				if(fullSizeLayout != 0)
					size = target.getSize();
            }
            else
                size = target.getSize();

            return(new Dimension(size.width + insets.left + insets.right, size.height + insets.top + insets.bottom));
        }

        public Dimension maximumLayoutSize(Container target)
        {
            Dimension size;
            Insets insets = panel.getInsets();

            if(panel.contentPane != null)
            {
                size = panel.contentPane.getMaximumSize();

				if(fullSizeLayout != 0)
					size = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE - insets.top - insets.bottom - 1);
            }
            else
                size = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE - insets.top - insets.bottom - 1);

            return(new Dimension(size.width + insets.left + insets.right, size.height + insets.top + insets.bottom));
        }

        public void layoutContainer(Container target)
        {
            // Only the width and height of the bounds are used. Both panes get the same rectangle
            // inside the insets, so the glass pane covers the content exactly.
            Rectangle bounds = target.getBounds();
            Insets insets = panel.getInsets();
            int x = 0;
            int width = bounds.width - insets.right - insets.left;
            int height = bounds.height - insets.top - insets.bottom;

			if(panel.contentPane != null)
				panel.contentPane.setBounds(insets.left, insets.top, width, height);

			if(panel.glassPane != null)
				panel.glassPane.setBounds(insets.left, insets.top, width, height);
        }

        /**
         * Constraints are ignored because the layout places only the contentPane and glassPane
         * fields.
         */
        public void addLayoutComponent(String name, Component comp) { }
        public void removeLayoutComponent(Component comp) { }
        public void addLayoutComponent(Component comp, Object constraints) { }
        public float getLayoutAlignmentX(Container target) { return(0.0f); }
        public float getLayoutAlignmentY(Container target) { return(0.0f); }
        public void invalidateLayout(Container target) { }
    }

    /**
     * Static, so one value applies to every panel. Nonzero makes the preferred and minimum sizes
     * report the current size, and the maximum size report a near-maximal size.
     */
    public static int fullSizeLayout= 0;
    /** Switch read by TabSelector; tabs are drawn as written while it is 0. */
    public static int c = 0;

    public EventTrappingPanel()
    {
        super();
        setName("eventTrappingPanel");
        // super.setLayout is needed because this class's own setLayout forwards to the content
        // pane.
        super.setLayout(new EventTrappingPanelLayout(this));

        // The glass pane starts hidden and non-opaque, so the content shows through it and stays
        // usable until trapping is turned on.
        setGlassPane(new JPanel());
        glassPane.setName(getName() + ".glassPane");
        glassPane.setVisible(false);
        glassPane.setOpaque(false);
        // Empty listeners let the visible glass pane swallow mouse and key events.
        glassPane.addMouseListener(new MouseAdapter() {});
        glassPane.addKeyListener(new KeyAdapter() {});

        if(contentPane == null)
            setContentPaneImpl(new JPanel());
    }

    public void reshape(int x, int y, int w, int h)
    {
        Dimension d = getPreferredSize();
        Dimension min = getMinimumSize();

        // Width and height are raised to at least the minimum size. For example, a requested width
        // of 200 with a minimum of 300 becomes 300.
        super.reshape(x, y, Math.max(w, min.width), Math.max(h, min.height));
    }

    public void setContentPane(Container contentPane)
    {
        // Null is rejected so that add and setLayout always have a pane to forward to. Setting the
        // same pane again does nothing.
        if(contentPane == null)
            throw(new NullPointerException("contentPane cannot be set to null."));

        if(this.contentPane == contentPane)
            return;

        setContentPaneImpl(contentPane);
    }

    private void setContentPaneImpl(Container contentPane)
    {
        // The previous pane is removed first, so the panel only ever has one content pane as a
        // child.
        if(this.contentPane != null)
            super.remove(this.contentPane);

        this.contentPane = contentPane;
        // Index -1 appends the pane last, which is the bottom of the z-order, below the glass
        // pane.
        super.add(this.contentPane, -1);
    }

    public Container getContentPane()
    {
        // Created lazily if missing, so forwarding calls never see null.
        if(contentPane == null)
            setContentPaneImpl(new JPanel());

        return(contentPane);
    }

    public void setGlassPane(JComponent glassPane)
    {
        boolean needRepaint = false;

        if(glassPane == null)
            throw(new NullPointerException("glassPane cannot be set to null."));

        // The old glass pane is removed only while it is still a child of this panel.
        if(this.glassPane != null && this.glassPane.getParent() == this)
            super.remove(this.glassPane);

        this.glassPane = glassPane;
        // Index 0 is painted last and is checked first for mouse events, which keeps the glass
        // pane over the content.
        super.add(this.glassPane, 0);

        if(needRepaint)
            repaint();
    }

    public JComponent getGlassPane()
    {
        return(glassPane);
    }

    public void enableEventTrapping()
    {
        // Once visible, the glass pane's empty listeners make it the target of mouse events over
        // the panel.
        glassPane.setVisible(true);
    }

    public void disableEventTrapping()
    {
        glassPane.setVisible(false);
    }

    protected void addImpl(Component comp, Object constraints, int index)
    {
        super.addImpl(comp, constraints, index);

        /*
         * We want the glass pane to be on top.
         */
        if(glassPane != null && glassPane.getParent() == this && getComponent(0) != glassPane)
            this.add(glassPane, 0);
    }

    /**
     * The add overloads forward to the content pane, so callers can fill the panel as if it were a
     * plain container.
     */
    public Component add(Component comp)
    {
        return(getContentPane().add(comp));
    }

    public Component add(Component comp, int index)
    {
        return(getContentPane().add(comp, index));
    }

    public void add(Component comp, Object constraints)
    {
        getContentPane().add(comp, constraints);
    }

    public void add(Component comp, Object constraints, int index)
    {
        getContentPane().add(comp, constraints, index);
    }

    public void setLayout(LayoutManager manager)
    {
        // This sets the content pane's layout. The panel's own layout stays the one installed by
        // the constructor.
        getContentPane().setLayout(manager);
    }
}
