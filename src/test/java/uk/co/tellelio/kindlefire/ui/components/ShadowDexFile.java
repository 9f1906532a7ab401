/*
 * Stands in for DexFile under Robolectric. The constructor ignores the file name, and entries()
 * walks target/classes, relative to the working directory, returning the binary name of each class
 * file found there. Code that enumerates the app's dex entries therefore sees the classes the
 * build compiled.
 */
package uk.co.tellelio.kindlefire.ui.components;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import dalvik.system.DexFile;

/**
 * The app's dex file, which Robolectric has not: its class names are those the build compiled
 * into target/classes.
 */
@Implements(DexFile.class)
public class ShadowDexFile {
    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() throws IOException {
        Path classes = new File("target/classes").toPath();
        try (Stream<Path> files = Files.walk(classes)) {
            // For example, target/classes/a/b/C.class becomes a.b.C once its six-character suffix
            // is dropped. The names are collected into a list before returning because the walk's
            // stream closes when the try block exits.
            return Collections.enumeration(files.map(f -> classes.relativize(f).toString())
                    .filter(name -> name.endsWith(".class"))
                    .map(name -> name.substring(0, name.length() - 6).replace(File.separatorChar, '.'))
                    .collect(Collectors.toList()));
        }
    }
}
