// Stand-in for Fast Android Networking's listener of the same name, written for this project.
// Called on the main thread as a request body is written.
package com.androidnetworking.interfaces;

public interface UploadProgressListener {

    void onProgress(long bytesUploaded, long totalBytes);
}
