package mvp.att.table.components;

import java.util.EventListener;

/**
 * Is used for APICEditor components listening.
 *
 */
public interface APICFrameListener extends EventListener {
	/**
	 * Invoked when a APIC frame values changing have been stopped, but is still going on editing.
	 */
	public void apicEditingStopped();
	
	/**
	 * Invoked when a APIC frame values changing have been canceled.
	 */
	public void apicEditingCanceled();
}
