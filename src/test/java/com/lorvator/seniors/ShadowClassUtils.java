/*
 * A Robolectric shadow that replaces ARouter's ClassUtils lookup of the class names in a package.
 * It asks the test class loader for every class-path root of the package path, reads jar entries
 * or directory files, and returns the fully qualified names of the classes directly in that
 * package. It leaves out classes in subpackages.
 */
package com.lorvator.seniors;

import android.content.Context;

import com.alibaba.android.arouter.utils.ClassUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;

/**
 * ARouter finds its generated route classes by reading the APK's dex files, which do not exist under
 * Robolectric: this shadow lists the classes of the package from the class path instead.
 */
@Implements(ClassUtils.class)
public class ShadowClassUtils {

    @Implementation
    public static Set<String> getFileNameByPackageName(Context context, String packageName) throws Exception {
        // A HashSet merges names that appear in more than one root, such as a class found both in
        // a jar and in a class folder.
        Set<String> names = new HashSet<>();
        String path = packageName.replace('.', '/');
        // getResources returns every root on the class path that holds the package directory, so
        // jars and build folders all contribute.
        Enumeration<URL> roots = ShadowClassUtils.class.getClassLoader().getResources(path);
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if ("jar".equals(root.getProtocol())) {
                Enumeration<JarEntry> entries = ((JarURLConnection) root.openConnection()).getJarFile().entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    // Only direct children are kept. For path com/x, "com/x/A.class" passes, while
                    // "com/x/sub/B.class" has another '/' after the package and is dropped.
                    if (name.startsWith(path + "/") && name.endsWith(".class") && name.indexOf('/', path.length() + 1) < 0) {
                        // The last 6 characters (".class") are cut off and slashes become dots, so
                        // "com/x/A.class" gives "com.x.A". Nested classes such as A$1 are
                        // included.
                        names.add(name.substring(0, name.length() - 6).replace('/', '.'));
                    }
                }
            } else {
                // listFiles lists only the files directly in the folder, which matches the jar
                // filter. It returns null for a root it cannot read, and that is treated as empty.
                File[] files = new File(root.toURI()).listFiles((dir, name) -> name.endsWith(".class"));
                for (File file : files == null ? new File[0] : files) {
                    names.add(packageName + "." + file.getName().substring(0, file.getName().length() - 6));
                }
            }
        }
        return names;
    }
}
