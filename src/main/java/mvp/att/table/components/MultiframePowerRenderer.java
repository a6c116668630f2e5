package mvp.att.table.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Multiframe field power renderer.
 *
 */
public class MultiframePowerRenderer extends PowerPanelRenderer {
	
	/** Count label component. */
	protected PowerLabelRenderer countLabel;
	
	/** Delete frame button component. */
	protected PowerLabelRenderer deleteLabel;
	
	/** Comment frame text field component. */
	protected PowerTextFieldRenderer commentField;
	
	/** Edit frame button component. */
	protected PowerLabelRenderer editLabel;
	
	/** Choose frame button component. */
	protected PowerLabelRenderer chooseLabel;
	
	/**
	 * Creates a new empty MultiframePowerRenderer.
	 */
	public MultiframePowerRenderer() {
		// Opaque so the background set through setComponentsBackground is painted behind the
		// children.
		super.setOpaque(true);
		
		// create delete label
		deleteLabel = new PowerLabelRenderer();
		deleteLabel.setOpaque(true);
		deleteLabel.setIcon(new ImageIcon(getClass().getResource("/mvp/img/comm_delete.gif")));
		
		// create edit label
		editLabel = new PowerLabelRenderer();
		editLabel.setOpaque(true);
		editLabel.setIcon(new ImageIcon(getClass().getResource("/mvp/img/comm_edit.gif")));
		
		// create choose label
		chooseLabel = new PowerLabelRenderer();
		chooseLabel.setOpaque(true);
		chooseLabel.setIcon(new ImageIcon(getClass().getResource("/mvp/img/comm_choose.gif")));
		
		// create text field
		commentField = new PowerTextFieldRenderer();
		commentField.setEditable(false);
		commentField.setBorder(null);
		
		// create count label
		countLabel = new PowerLabelRenderer();
		// The count label takes the text field's font so the count and the comment text match.
		countLabel.setFont(commentField.getFont());
		countLabel.setOpaque(true);
		countLabel.setBorder(new EmptyBorder(0, 4, 0, 0));
		
		// create west panel
		JPanel westPanel = new JPanel();
		// GridLayout(0, 2) means any number of rows in two columns, so the two icons sit side by
		// side at equal width.
		westPanel.setLayout(new GridLayout(0, 2));
		westPanel.add(countLabel);
		westPanel.add(deleteLabel);
		
		// create east panel
		JPanel eastPanel = new JPanel();
		eastPanel.setLayout(new GridLayout(0, 2));
		eastPanel.add(editLabel);
		eastPanel.add(chooseLabel);
		
		// insert components
		setLayout(new BorderLayout());
		// BorderLayout keeps the side panels at their preferred width and gives the comment field
		// all the remaining width.
		add(westPanel, BorderLayout.WEST);
		add(commentField, BorderLayout.CENTER);
		add(eastPanel, BorderLayout.EAST);
	}
	
	/**
	 * @see javax.swing.JComponent#setForeground(java.awt.Color)
	 */
	public void setComponentsForeground(Color fg) {
		// Each child is colored explicitly, because the opaque labels and the text field paint
		// their own colors, not the panel's.
		super.setForeground(fg);
		countLabel.setForeground(fg);
		deleteLabel.setForeground(fg);
		commentField.setForeground(fg);
		editLabel.setForeground(fg);
		chooseLabel.setForeground(fg);
	}
	
	/**
	 * @see javax.swing.JComponent#setBackground(java.awt.Color)
	 */
	public void setComponentsBackground(Color bg) {
		super.setBackground(bg);
		countLabel.setBackground(bg);
		deleteLabel.setBackground(bg);
		commentField.setBackground(bg);
		editLabel.setBackground(bg);
		chooseLabel.setBackground(bg);
	}
}
