package mvp.att.table.components;

import java.util.EventListener;

/**
 * Multiframe data changed event handler.
 *
 */
public interface MultiframeListener extends EventListener {
	
	/**
	 * Invoked when selection within multiframe have been changed.
	 *
	 * @param index  the selected index
	 */
	public void multiframeSelectionChanged(int index);
	
	/**
	 * Invoked when content of a frame data within multiframe field have been changed.
	 */
	public void multiframeDataChanged();
}
