package mvp.util;

import java.io.File;
import java.io.IOException;

/**
 * Hands an address or a file, unchanged, to the platform's opener: xdg-open on Linux and other
 * systems, "open" on macOS and the shell's file handler on Windows.
 */
public class BrowserLauncher {

    public static void openUrl(String url) throws IOException {
        String os = System.getProperty("os.name", "").toLowerCase();
        String[] command;
        if(os.startsWith("windows")){
            command = new String[]{"rundll32", "url.dll,FileProtocolHandler", url};
        }else if(os.startsWith("mac")){
            command = new String[]{"open", url};
        }else{
            command = new String[]{"xdg-open", url};
        }
        new ProcessBuilder(command).inheritIO().start();
    }

    public static void openUrl(File file) throws IOException {
        openUrl(file.getPath());
    }
}
