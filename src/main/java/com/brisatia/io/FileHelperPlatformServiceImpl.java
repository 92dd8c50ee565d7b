/*
 * Implements the platform file contract with java.io.File and java.nio.file.Files, turning each
 * outcome into a boolean or string instead of throwing. Missing targets count as removed, and read
 * failures give an empty string. removeDir hands the recursive work to removeTree.
 */
package com.brisatia.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * java.io.File backing. Text is read and written as UTF-8.
 */
public class FileHelperPlatformServiceImpl extends FileHelperPlatformService {

    public FileHelperPlatformServiceImpl() {
    }

    /**
     * Creates missing parent directories too; an existing directory counts as success.
     */
    @Override
    public boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Removes a file only, never a directory; a missing file counts as success.
     */
    @Override
    public boolean removeFile(String path) {
        File file = new File(path);
        if (!file.exists()) return true;
        // A directory path returns false without deleting anything.
        return !file.isDirectory() && file.delete();
    }

    /**
     * Removes the directory with everything under it; symbolic links are removed, not followed.
     */
    @Override
    public boolean removeDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) return true;
        // A plain file at the path is deleted as well, since removeTree calls delete on anything
        // that is not a directory.
        return removeTree(dir);
    }

    @Override
    public boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Returns an empty string when the file cannot be read; fileExists tells the two apart.
     */
    @Override
    public String readFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException | SecurityException e) {
            return "";
        }
    }

    /**
     * Replaces the whole file; its directory must exist.
     */
    @Override
    public boolean writeFile(String path, String content) {
        try {
            Files.write(new File(path).toPath(), content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException | SecurityException e) {
            return false;
        }
    }

    /**
     * Depth-first: children go before their parent because File.delete removes only empty
     * directories, and &= keeps going after a failure so as much as possible is removed. For dir
     * holding a.txt and sub/b.txt, b.txt goes before sub and everything goes before dir.
     */
    private static boolean removeTree(File file) {
        boolean removed = true;
        if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
            File[] children = file.listFiles();
            // On an I/O error listFiles gives null; the children are then skipped, and a non-empty
            // directory fails to delete.
            if (children != null) {
                for (File child : children) {
                    removed &= removeTree(child);
                }
            }
        }
        return file.delete() && removed;
    }
}
