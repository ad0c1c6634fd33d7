package com.bridario.live.office;

import com.lzy.okgo.callback.AbsCallback;
import com.bridario.live.rongcloud.LiveKit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

/**
 * Download callback: writes the reply body to a file of the given name in the app's files folder,
 * reporting progress as it reads, and hands that file to onSuccess.
 */
public abstract class FileCallback extends AbsCallback<File> {
    private final String mDestFileName;

    public FileCallback(String destFileName) {
        mDestFileName = destFileName;
    }

    @Override
    public File convertSuccess(Response response) throws Exception {
        File file = new File(LiveKit.getContext().getFilesDir(), mDestFileName);
        long total = response.body().contentLength();
        long current = 0;
        byte[] buffer = new byte[8192];
        progress(0, total);
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                current += n;
                progress(current, total);
            }
        }
        return file;
    }
}
