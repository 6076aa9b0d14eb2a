// Stand-in for the SiliCompressor library (com.iceteck.silicompressorr), written for this project.
// Nothing available here compresses video, so compressVideo copies the file unchanged.
package com.iceteck.silicompressorr;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import okio.BufferedSink;
import okio.Okio;

public class SiliCompressor {

    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    // Copies the video into destinationDir and returns the copy's path. If the copy fails, the
    // original path is returned, so the caller uploads the original file.
    public String compressVideo(String videoFilePath, String destinationDir) throws URISyntaxException {
        File source = new File(videoFilePath);
        File destination = new File(destinationDir, "compressed-" + source.getName());
        try {
            BufferedSink sink = Okio.buffer(Okio.sink(destination));
            sink.writeAll(Okio.source(source));
            sink.close();
        } catch (IOException e) {
            return videoFilePath;
        }
        return destination.getPath();
    }
}
