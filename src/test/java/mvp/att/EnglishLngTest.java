/*
 * Reads every .java file under src/main/java for calls of the form Lng.get(<digits>) and collects
 * the ids in a sorted set. It then installs lng/English.lng and lists every id whose text is null
 * or blank, so one failure names all of them. Texts in the column groups must also map back to
 * their own id. The final size check fails if the scan found fewer than 301 ids.
 */
package mvp.att;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

public class EnglishLngTest {
    @Test
    public void everyIdUsedInTheSourcesHasTextAndColumnNamesAreDistinct() throws Exception {
        TreeSet<Integer> ids = new TreeSet<Integer>();
        // Only literal digit arguments match, with spaces allowed inside the parentheses; an id
        // passed as a variable or constant is not collected.
        Pattern get = Pattern.compile("Lng\\.get\\(\\s*(\\d+)\\s*\\)");
        try(Stream<Path> files = Files.walk(Paths.get("src/main/java"))){
            for(Object p : files.filter(f -> f.toString().endsWith(".java")).toArray()){
                Matcher m = get.matcher(new String(Files.readAllBytes((Path) p), "UTF-8"));
                while(m.find()) ids.add(Integer.valueOf(m.group(1)));
            }
        }
        assertTrue(Lng.installLanguagePack(new File("lng/English.lng")));
        List<Integer> missing = new ArrayList<Integer>();
        for(Integer id : ids){
            String text = Lng.get(id.intValue());
            if(text == null || text.trim().length() == 0){
                missing.add(id);
                continue;
            }
            // A column name must lead back to its own id in both tables' groups, as saved layouts do.
            int group = id.intValue() / 10000;
            if(group == 5 || group == 6) assertEquals(id.intValue(), Lng.getIdentifier(text, new int[]{5, 6}));
            if(group == 5 || group == 7) assertEquals(id.intValue(), Lng.getIdentifier(text, new int[]{5, 7}));
        }
        assertEquals("ids without text in lng/English.lng", new ArrayList<Integer>(), missing);
        assertTrue(ids.size() > 300);
    }
}
