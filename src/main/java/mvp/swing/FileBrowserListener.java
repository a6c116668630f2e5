package mvp.swing;

import java.io.File;
import java.util.EventListener;

/**
 * files is never empty; append is the append checkbox state at selection.
 */
public interface FileBrowserListener extends EventListener {
    /**
     * Invoked when the user selects one or more files from the list of files.
     */
    public void fileBrowserFilesSelected(File[] files, boolean append);
}
