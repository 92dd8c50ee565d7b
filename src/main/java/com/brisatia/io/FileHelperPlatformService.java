/*
 * Abstract set of six path-based file operations that a subclass such as
 * FileHelperPlatformServiceImpl implements, and that is handed to FileHelper.setPlatformService.
 */
package com.brisatia.io;

/**
 * Platform file system for the core. Paths are absolute; the boolean results say whether the
 * operation succeeded.
 */
public abstract class FileHelperPlatformService {

    public abstract boolean createDir(String path);

    public abstract boolean removeFile(String path);

    public abstract boolean removeDir(String path);

    public abstract boolean fileExists(String path);

    public abstract String readFile(String path);

    public abstract boolean writeFile(String path, String content);

}
