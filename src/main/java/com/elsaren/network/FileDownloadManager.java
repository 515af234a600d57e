/*
 * Tracks ticket files by id: the ones currently downloading, the path of each downloaded file, and
 * the MD5 checksum of each. All three are written to SharedPreferences as JSON after every change.
 * load restores only the two maps, so the downloading set starts empty in each new instance. get()
 * is the central check: it resolves the stored path, falls back to the file name in the public
 * Downloads directory, and drops entries whose file is gone or whose content hash changed. The
 * download callbacks update these maps and post a DownloadEvent of type START or FINISH on
 * EventBus.
 */
package com.elsaren.network;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.elsaren.model.profile.tickets.Ticket;
import com.elsaren.util.DeviceInfoUtils;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 1. Считываем из префов список скачанных файлов
 * 2. Скачанные файлы при запросе проверяем на существование
 * 3. Скачиваемые файлы
 */
public class FileDownloadManager {
    /**
     * Values returned by checkFileStatus.
     */
    public static final int DOWNLOADED = 2;
    public static final int DOWNLOADING = 1;
    public static final int NOT_DOWNLOADED = 0;

    public @interface Status {
    }

    /**
     * Values of DownloadEvent.type.
     */
    public static final int START = 1;
    public static final int FINISH = 2;

    public @interface Type {
    }

    private final Gson gson;
    private final SharedPreferences prefs;
    /**
     * Ids of downloads in progress, kept in memory for this instance.
     */
    private Set<Long> downloadingFiles;
    /**
     * File id to absolute path; replaced by load.
     */
    private Map<Long, String> downloadedFiles;
    /**
     * File id to MD5 hex string.
     */
    private Map<Long, String> checksums;

    public FileDownloadManager(SharedPreferences prefs) {
        this.prefs = prefs;
        gson = new Gson();
        downloadingFiles = new HashSet<>();
        load();
    }

    /**
     * Find file on device, if it exists.
     *
     * @param file id for mapping on stored file
     * @return null if file doesn't exist, file instance otherwise.
     */
    @Nullable
    public File get(Ticket.File file) {
        File storedFile = null;
        // When there is no recorded path or the file is gone, the id's entries are forgotten and
        // the file is looked up by name in Downloads. If it is not there either, the state is
        // saved and null is returned.
        String filepath = downloadedFiles.get(file.getId());
        if (!TextUtils.isEmpty(filepath)) {
            storedFile = new File(filepath);
        }
        if (storedFile == null || !storedFile.exists()) {
            if (downloadedFiles.containsKey(file.getId()) || checksums.containsKey(file.getId())) {
                downloadedFiles.remove(file.getId());
                checksums.remove(file.getId());
            }
            storedFile = new File(getDownloadDir(), file.getName());
            if (!storedFile.exists()) {
                save();
                return null;
            }
        }
        // The first time a file is seen, its hash is stored and accepted. For example, a stored
        // "abc" against a current hash "def" drops both entries and returns null.
        String fileChecksum = checksums.get(file.getId());
        String sum = checksum(storedFile);
        if (TextUtils.isEmpty(fileChecksum)) {
            checksums.put(file.getId(), sum);
        }
        if (!TextUtils.isEmpty(fileChecksum) && !sum.equals(fileChecksum)) {
            downloadedFiles.remove(file.getId());
            checksums.remove(file.getId());
            save();
            return null;
        } else {
            // Records the path when the file was found through the Downloads fallback.
            if (!storedFile.getAbsolutePath().equals(filepath)) {
                downloadedFiles.put(file.getId(), storedFile.getAbsolutePath());
            }
            save();
            return storedFile;
        }
    }

    /**
     * Returns false without starting anything when get finds no file.
     */
    public boolean open(Context context, Ticket.File file) {
        File storedFile = get(file);
        if (storedFile == null) {
            return false;
        } else {
            context.startActivity(getOpenFileIntent(storedFile));
        }
        return true;
    }

    @Status
    public int checkFileStatus(Ticket.File file) {
        // Downloading is checked first, so a file still being written is never reported as
        // downloaded.
        if (downloadingFiles.contains(file.getId())) {
            return DOWNLOADING;
        } else if (get(file) == null) {
            return NOT_DOWNLOADED;
        } else {
            return DOWNLOADED;
        }
    }

    public void onDownloadStarted(Ticket.File file) {
        downloadingFiles.add(file.getId());
        save();
        EventBus.getDefault().post(new DownloadEvent(START, file));
    }

    public void onDownloadFinished(Ticket.File file, File storedFile) {
        // A null file only clears the downloading mark, but the FINISH event is posted anyway.
        if(storedFile != null) {
            downloadedFiles.put(file.getId(), storedFile.getAbsolutePath());
            checksums.put(file.getId(), checksum(storedFile));
        }
        downloadingFiles.remove(file.getId());
        save();
        EventBus.getDefault().post(new DownloadEvent(FINISH, file));
    }

    /**
     * Errors also post FINISH, so listeners have to re-check the status to tell success from
     * failure.
     */
    public void onDownloadError(Ticket.File file) {
        downloadingFiles.remove(file.getId());
        save();
        EventBus.getDefault().post(new DownloadEvent(FINISH, file));
    }

    public File getDownloadDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Calculate MD5 checksum of file
     *
     * @param file
     * @return checksum, or empty string if the file can't be read
     */
    public String checksum(File file) {
        try {
            // Reads and hashes the whole file on every get call.
            HashCode sum = Files.hash(file, Hashing.md5());
            return sum.toString();
        } catch (IOException e) {
            DeviceInfoUtils.logException(e);
            return "";
        }
    }

    private void save() {
        // apply writes asynchronously, so a crash right after may lose the latest change.
        prefs.edit()
                .putString("MeldalorDownloadingFiles", gson.toJson(downloadingFiles))
                .putString("MeldalorDownloadedFiles", gson.toJson(downloadedFiles))
                .putString("MeldalorFileChecksums", gson.toJson(checksums))
                .apply();
    }

    private void load() {
        try {
            java.lang.reflect.Type typeToken = new TypeToken<Map<Long, String>>() {
            }.getType();
            // The default applies when the key has never been saved.
            String data = prefs.getString("MeldalorDownloadedFiles", "[]");
            downloadedFiles = gson.fromJson(data, typeToken);

            typeToken = new TypeToken<Map<Long, String>>() {
            }.getType();
            data = prefs.getString("MeldalorFileChecksums", "[]");
            checksums = gson.fromJson(data, typeToken);
        } catch (Exception e) {
            Log.e("Meldalor-Log", "Error loading files list", e);
        }
    }

    public static Intent getOpenFileIntent(File file) {
        Intent openFileIntent = new Intent();
        openFileIntent.setAction(Intent.ACTION_VIEW);
        try {
            // The MIME type is guessed from the file name's extension. If URL conversion fails,
            // the intent carries no data.
            openFileIntent.setDataAndType(Uri.fromFile(file), URLConnection.guessContentTypeFromName(file.toURI().toURL().toString()));
        } catch (MalformedURLException e) {

        }
        return openFileIntent;
    }


    /**
     * Posted on EventBus by the download callbacks, with START or FINISH and the affected file.
     */
    public static class DownloadEvent {
        private Ticket.File file;
        @Type
        private int type;

        public DownloadEvent(@Type int type, Ticket.File file) {
            this.type = type;
            this.file = file;
        }

        @Type
        public int getType() {
            return type;
        }

        public Ticket.File getFile() {
            return file;
        }
    }
}
