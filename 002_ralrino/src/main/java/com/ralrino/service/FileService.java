/*
 * Hands out unique paths under the system temporary folder, using a random UUID and the given
 * extension.
 */
package com.ralrino.service;

import java.io.File;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.springframework.stereotype.Service;

@Service
public class FileService {

    /**
     * A new path in the temporary folder; no file is created there.
     */
    public String getTemporaryFilePath(String extension) {
        // Example: extension mp4 gives a name like ralrino-<random uuid>.mp4.
        return new File(FileUtils.getTempDirectory(), "ralrino-" + UUID.randomUUID() + "." + extension).getAbsolutePath();
    }
}
