package mvp.att;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Language pack of AudioTT. A pack is a UTF-8 text file of "id=text" lines in the folder "lng"
 * under the working directory, read as java.util.Properties, so escapes such as \r\n work.
 */
public class Lng {
    public static File installedPack;
    protected static Map texts = new HashMap();

    /**
     * Gives the text of an id of the installed pack, or null when the pack lacks it.
     */
    public static String get(int id){
        return (String) texts.get(Integer.valueOf(id));
    }

    /**
     * Replaces the installed pack. Returns false, and changes nothing, when the file cannot be
     * read or a line is not "number=text".
     */
    public static boolean installLanguagePack(File pack){
        Properties p = new Properties();
        try{
            Reader in = new InputStreamReader(new FileInputStream(pack), "UTF-8");
            try{
                p.load(in);
            }finally{
                in.close();
            }
        }catch(IOException e){
            return false;
        }catch(IllegalArgumentException e){
            return false;
        }
        if(p.isEmpty()){
            return false;
        }
        Map newTexts = new HashMap();
        for(Iterator it = p.keySet().iterator();it.hasNext();){
            String key = (String) it.next();
            try{
                newTexts.put(Integer.valueOf(key.trim()), p.getProperty(key));
            }catch(NumberFormatException e){
                return false;
            }
        }
        texts = newTexts;
        installedPack = pack;
        return true;
    }

    /**
     * Gives the *.lng files of the folder "lng" under the working directory, or null when the
     * folder cannot be read.
     */
    public static File[] getAllLanguagePacks(){
        File dir = new File(System.getProperty("user.dir"), "lng");
        return dir.listFiles(new FileFilter(){
                                 public boolean accept(File f){
                                     return f.isFile() && f.getName().endsWith(".lng");
                                 }
                             });
    }

    /**
     * Gives the id whose text equals the given one among the ids whose id / 10000 is in groups,
     * or -1. Example: groups {5,6} search 5xxxx and 6xxxx.
     */
    public static int getIdentifier(String text, int[] groups){
        for(Iterator it = texts.entrySet().iterator();it.hasNext();){
            Map.Entry e = (Map.Entry) it.next();
            int id = ((Integer) e.getKey()).intValue();
            for(int i=0;i<groups.length;i++){
                if(id / 10000 == groups[i] && e.getValue().equals(text)){
                    return id;
                }
            }
        }
        return -1;
    }
}
