package com.solrorex.service;

import android.app.Activity;
import android.app.IntentService;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.solrorex.common.GlobalElements;
import com.solrorex.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the file at extra "file_url" in the background and saves it where the list screens
 * look for it, then answers through the ResultReceiver in extra "receiverTag".
 * <p>
 * Saved to external storage / GlobalElements.directory / extra "file_name" on every API level (the
 * return list always looks there, the other lists below API 30), and from API 30 also to the public
 * Downloads folder under the name the invoice, credit note and dispatch lists derive from the URL.
 * <p>
 * STATUS_FINISHED comes with a Bundle holding "filePath" (the given URL) and "fileName" (the given
 * file name); STATUS_ERROR comes with no Bundle, so receivers mark nothing as downloaded.
 */
public class DownloadService extends IntentService {
    public static final int STATUS_FINISHED = 1;
    public static final int STATUS_ERROR = 2;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String fileUrl = intent.getStringExtra("file_url");
        String fileName = intent.getStringExtra("file_name");
        ResultReceiver receiver = intent.getParcelableExtra("receiverTag");

        // True once at least one target is written; one failed target does not fail the whole
        // download.
        boolean saved = false;
        try {
            byte[] content = download(fileUrl);
            // The body is read into memory once, and the same bytes are written to every target.
            for (File target : targets(fileUrl, fileName)) {
                try {
                    write(target, content);
                    saved = true;
                } catch (IOException e) {
                    LogUtils.e("Could not save " + target + ": " + e.getMessage());
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            // IllegalArgumentException comes from a URL that Request.Builder cannot parse; either
            // way nothing is saved and STATUS_ERROR is sent.
            LogUtils.e("Download failed for " + fileUrl + ": " + e.getMessage());
        }

        if (saved) {
            Bundle bundle = new Bundle();
            bundle.putString("filePath", fileUrl);
            bundle.putString("fileName", fileName);
            receiver.send(STATUS_FINISHED, bundle);
        } else {
            receiver.send(STATUS_ERROR, null);
        }
    }

    private byte[] download(String fileUrl) throws IOException {
        Request request = new Request.Builder().url(fileUrl).build();
        // try-with-resources closes the response on both the error path and the success path.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // The whole body is held in memory, so a large file needs that much heap.
            return response.body().bytes();
        }
    }

    private List<File> targets(String fileUrl, String fileName) {
        List<File> targets = new ArrayList<>();
        // This target is always written, on every API level.
        targets.add(new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                GlobalElements.directory + "/" + fileName));
        // The second target is written only from API 30 and only when a Downloads name can be
        // derived. Below API 30, savedFile names the same path as the first target.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && downloadsName(fileUrl) != null) {
            targets.add(savedFile(fileUrl, fileName));
        }
        return targets;
    }

    /** Where the invoice, credit note and dispatch lists look for a downloaded URL on this API level. */
    public static File savedFile(String fileUrl, String fileName) {
        // Must match targets(): from API 30 this is the Downloads copy, and below it the same path
        // as the first target.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    + "/" + downloadsName(fileUrl));
        }
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
                GlobalElements.directory + "/" + fileName);
    }

    /** Hands a saved PDF to a viewer through the app's FileProvider, as the list screens do. */
    public static void openPdf(Activity activity, File file) {
        // A missing file opens nothing, and nothing is reported.
        if (!file.exists()) {
            return;
        }
        Uri uri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            // The authority must match the provider's declared authority; the tests check for the
            // same string.
            uri = FileProvider.getUriForFile(activity, "com.solrorex.provider", file);
        }
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setDataAndType(uri, "application/pdf");
        // The read grant lets the viewer open the content URI.
        target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            activity.startActivity(target);
        } catch (ActivityNotFoundException e) {
            // With no PDF viewer installed, the error is only logged.
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * The name the lists look for in Downloads: for ".../inv.php?id=5&x=1" it is "invid=5.pdf".
     * Null when the URL has no query with an '&' or its file name has no extension.
     */
    private static String downloadsName(String fileUrl) {
        try {
            URL url = new URL(fileUrl);
            String query = url.getQuery();
            // The id part is the query up to its last '&', so "id=5&x=1" gives "id=5". With no
            // '&', substring(0, -1) throws, and the catch returns null.
            String id = query.substring(0, query.lastIndexOf('&'));
            // replace changes every "php" in the name, so "inv.php?id=5&x=1" becomes
            // "inv.pdf?id=5&x=1".
            String nameWithQuery = new File("" + url).getName().replace("php", "pdf");
            String name = nameWithQuery.substring(0, nameWithQuery.lastIndexOf('?'));
            // The id goes before the extension: "inv" + "id=5" + ".pdf".
            return name.substring(0, name.lastIndexOf(".")) + id + name.substring(name.lastIndexOf("."));
        } catch (Exception e) {
            return null;
        }
    }

    private static void write(File target, byte[] content) throws IOException {
        File folder = target.getParentFile();
        // The folder chain is created on first use; an existing file is overwritten.
        if (folder != null && !folder.exists() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        try (OutputStream out = new FileOutputStream(target)) {
            out.write(content);
        }
    }
}
