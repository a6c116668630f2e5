/*
 * Draws a horizontal bar split by a ratio between 0 and 1, with a percentage label at each end.
 * The setters change the shared viewMode, waiting and stringPainted state and the label texts,
 * then ask for a repaint. paintComponent reads that state to fill the two parts. Until the first
 * setRatio call the bar is waiting: both labels are hidden and the whole bar is filled with the
 * background.
 */
package mvp.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
 * A component that registers the ratio of two items' quantities.
 * 
 */
public class RatioBar extends JPanel {
	public static final int STANDARD_VIEW_MODE = 0,
	                        LEFT_SIDE_VIEW_MODE = 1,
	                        RIGHT_SIDE_VIEW_MODE = 2;

	/**
	 * One of the three constants; RIGHT_SIDE_VIEW_MODE puts the ratio's percentage on the right
	 * label, the other modes put it on the left.
	 */
	protected int viewMode;
	protected boolean waiting, stringPainted;
	protected double ratioValue;
	protected Color leftColor, rightColor;
	protected JLabel leftLabel, rightLabel;


	public RatioBar() {
		this(STANDARD_VIEW_MODE);
	}

	public RatioBar(int viewMode) {
		this(viewMode, null, null);
	}

	public RatioBar(int viewMode, Color leftColor, Color rightColor) {
		this(viewMode, leftColor, rightColor, true);
	}

	public RatioBar(int viewMode, Color leftColor, Color rightColor,
		boolean stringPainted)
	{
		// Assigned before setViewMode runs, so that call sees no mode change and does not swap the
		// two "?" texts.
		this.viewMode = viewMode;
		this.leftColor = leftColor == null ? Color.GREEN : leftColor;
		this.rightColor = rightColor == null ? Color.RED : rightColor;
		leftLabel = new JLabel("?");
		rightLabel = new JLabel("?");
		setStringPainted(stringPainted);
		setViewMode(viewMode);
		setLayout(new BorderLayout());
		add(leftLabel, BorderLayout.WEST);
		add(rightLabel, BorderLayout.EAST);

		// At this point the preferred size comes from the two labels; adding 100 pixels leaves
		// room for the bar between them.
		Dimension dim = getPreferredSize();
		setPreferredSize(new Dimension(dim.width + 100, dim.height));
		// Hides the labels that setStringPainted may just have made visible.
		setWaiting();

		// a nice (darker) border
		Color c = getBackground();
		// Each channel drops by 15, for example 238 to 223; a channel below 15 is reflected
		// instead, so 10 becomes 5.
		Color bc = new Color(Math.abs(c.getRed() - 15),
		                     Math.abs(c.getGreen() - 15),
		                     Math.abs(c.getBlue() - 15));
		setBorder(new LineBorder(bc, 2));
	}

	public void setRatio(double ratio) {
		// NaN, for example from 0/0 in the overloads below, fails this test too.
		if (!(ratio >= 0 && ratio <= 1)) {
			throw new IllegalArgumentException(Double.toString(ratio));
		}
		// Both texts are rounded separately, so they can sum to 101: a ratio of 0.125 gives 13%
		// and 88%.
		if (viewMode == RIGHT_SIDE_VIEW_MODE) {
			rightLabel.setText(Math.round(ratio*100) + "%");
			leftLabel.setText(Math.round(100-ratio*100) + "%");
		}
		else {
			leftLabel.setText(Math.round(ratio*100) + "%");
			rightLabel.setText(Math.round(100-ratio*100) + "%");
		}
		if (waiting) {
			waiting = false;
			refreshLabelsVisibility();
		}
		ratioValue = ratio;
		repaint();
	}

	public void setRatio(int ratio) {
		setRatio(ratio / 100d);
	}

	public void setRatio(double numerator, double total) {
		setRatio(numerator / total);
	}

	public void setRatio(int numerator, int total) {
		// The cast comes before the division, otherwise 1 of 3 would give 0. A zero total yields
		// NaN or infinity, which setRatio rejects.
		setRatio((double)numerator / total);
	}

	public void setWaiting() {
		waiting = true;
		leftLabel.setVisible(false);
		rightLabel.setVisible(false);
		repaint();
	}

	public void setViewMode(int viewMode) {
		// Validates the mode and updates visibility before any field changes, so an unknown mode
		// throws and leaves the state as it was.
		if (!this.refreshLabelsVisibility(viewMode)) {
			throw new IllegalArgumentException("No such view mode exists: " +
				viewMode);
		}
		// Moving into or out of right-side mode swaps the texts, so the ratio's percentage stays
		// on the label that mode shows.
		if ((this.viewMode == RIGHT_SIDE_VIEW_MODE) != (viewMode == RIGHT_SIDE_VIEW_MODE)) { // views mirrored
			String leftString = leftLabel.getText();
			leftLabel.setText(rightLabel.getText());
			rightLabel.setText(leftString);
		}
		this.viewMode = viewMode;
		repaint();
	}

	/**
	 * Shows the labels the view mode shows, unless waiting, or hides both.
	 */
	public void setStringPainted(boolean value) {
		stringPainted = value;
		if (value) {
			refreshLabelsVisibility();
		}
		else {
			leftLabel.setVisible(false);
			rightLabel.setVisible(false);
		}
	}

	public void setLeftColor(Color lc) {
		leftColor = lc == null ? Color.GREEN : lc;
		repaint();
	}

	public void setRightColor(Color rc) {
		rightColor = rc == null ? Color.RED : rc;
		repaint();
	}

	public void setForeground(Color fg) {
		super.setForeground(fg);
		// Catches the exception thrown when this runs before the labels exist, such as during the
		// superclass constructor.
		try {
			leftLabel.setForeground(fg);
			rightLabel.setForeground(fg);
		}
		catch (NullPointerException npe) {} // ignore
	}

	public void setFont(Font f) {
		super.setFont(f);
		try {
			leftLabel.setFont(f);
			rightLabel.setFont(f);
		}
		catch (NullPointerException npe) {} // ignore
	}

	protected void refreshLabelsVisibility() {
		refreshLabelsVisibility(viewMode);
	}

	/**
	 * Returns false only for an unknown mode. Visibility changes only while strings are painted
	 * and a ratio is set, so waiting keeps both labels hidden.
	 */
	protected boolean refreshLabelsVisibility(int viewMode) {
		switch (viewMode) {
		case STANDARD_VIEW_MODE:
			if (stringPainted && !waiting) {
				leftLabel.setVisible(true);
				rightLabel.setVisible(true);
			}
			break;
		case LEFT_SIDE_VIEW_MODE:
			if (stringPainted && !waiting) {
				leftLabel.setVisible(true);
				rightLabel.setVisible(false);
			}
			break;
		case RIGHT_SIDE_VIEW_MODE:
			if (stringPainted && !waiting) {
				leftLabel.setVisible(false);
				rightLabel.setVisible(true);
			}
			break;
		default:
			return false;
		}
		return true;
	}

	protected void paintComponent(Graphics g) {
		Dimension dim = getSize();

		int leftWidth = dim.width,
		    rightWidth = 0;
		Color leftColor = getBackground(),
		      rightColor = getBackground();
		if (!waiting) { // not waiting
			switch (viewMode) {
			case STANDARD_VIEW_MODE:
				leftColor = this.leftColor;
				rightColor = this.rightColor;
				// The cast truncates: a width of 200 at ratio 0.337 gives 67 pixels on the left
				// and 133 on the right.
				leftWidth = (int)(dim.width * ratioValue);
				rightWidth = dim.width - leftWidth;
				break;
			case LEFT_SIDE_VIEW_MODE:
				leftColor = this.leftColor;
				leftWidth = (int)(dim.width * ratioValue);
				rightWidth = dim.width - leftWidth;
				break;
			case RIGHT_SIDE_VIEW_MODE:
				// Here the ratio is measured from the right edge, and the left part keeps the
				// background color.
				rightColor = this.rightColor;
				rightWidth = (int)(dim.width * ratioValue);
				leftWidth = dim.width - rightWidth;
				break;
			}
		}

		// While waiting, the left rectangle spans the whole width in the background color and the
		// right one has zero width.
		g.setColor(leftColor);
		g.fillRect(0, 0, leftWidth, dim.height);
		g.setColor(rightColor);
		g.fillRect(leftWidth, 0, rightWidth, dim.height);
	}
}
