// Stand-in for the host's dalvik.system.DexFile under Robolectric, which has no dex files: it lists
// the classes of the app's compiled output (the folder App.class was loaded from) and loads them
// with the given class loader.
package host;

import dalvik.system.DexFile;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DexFile.class)
public class ShadowDexFile {
    private static final String APP = "cn/net/calsatra/chat/android/App.class";

    /**
     * Ignores fileName, unlike DexFile, which opens that file and throws IOException when it
     * cannot.
     */
    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() throws IOException, URISyntaxException {
        String url = getClass().getClassLoader().getResource(APP).toURI().getPath();
        Path root = Paths.get(url.substring(0, url.length() - APP.length()));
        try (Stream<Path> files = Files.walk(root)) {
            List<String> names = files.map(root::relativize).map(Path::toString).filter(name -> name.endsWith(".class"))
                    .map(name -> name.substring(0, name.length() - 6).replace('/', '.')).collect(Collectors.toList());
            return Collections.enumeration(names);
        }
    }

    @Implementation
    protected Class<?> loadClass(String name, ClassLoader loader) {
        try {
            return Class.forName(name, false, loader);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
