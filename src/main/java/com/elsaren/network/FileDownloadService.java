/*
 * Runs ticket file downloads as a started service. download() packs the request type and file into
 * an Intent, and onStartCommand reads them back, starts a SpiceManager on TicketsSpiceService
 * once, and issues one TicketFileDownloadRequest per command. Each request raises counter and
 * posts an ongoing notification keyed by the file id. The listener decodes the Base64 payload into
 * a new file in the download directory and replaces that notification with a success or failure
 * one, telling the shared downloadManager the outcome. When every outstanding request has
 * completed, completeRequest stops the service.
 */
package com.elsaren.network;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;
import android.util.Base64;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.profile.tickets.Ticket;
import com.elsaren.model.profile.tickets.TicketFileResponse;
import com.elsaren.network.listener.BaseTicketRequestListener;
import com.elsaren.network.request.tickets.TicketFileDownloadRequest;
import com.elsaren.network.request.tickets.TicketRequestType;
import com.elsaren.util.DeviceInfoUtils;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class FileDownloadService extends Service {
    /**
     * Taken from the application; every started, finished and failed download is reported to it.
     */
    private FileDownloadManager downloadManager;
    private SpiceManager ticketsSpiceManager;
    /**
     * Requests issued by makeRequest that have not yet reached onRequestSuccess or
     * onRequestFailure; the service stops when this drops to zero.
     */
    private int counter;
    /**
     * Files whose started notification is posted but whose finished one is not; the error path in
     * onStartCommand turns each into a failure notification.
     */
    private Set<Ticket.File> runningDownloads = new HashSet<>();

    public FileDownloadService() {
        downloadManager = MeldalorApplication.getDownloadManager();
    }

    /**
     * The extra keys here must match those read in onStartCommand, where the file comes back
     * through getSerializableExtra; retry() re-enters through this method too.
     */
    public static void download(@NonNull Context context, @NonNull TicketRequestType type,
                                @NonNull Ticket.File file) {
        Intent intent = new Intent(context, FileDownloadService.class);
        intent.putExtra("requestType", type);
        intent.putExtra("fileId", file);
        context.startService(intent);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A sticky service restarted by the system can receive a null intent; with nothing to
            // download it just stops.
            if (intent == null) {
                stopSelf();
            } else {
                TicketRequestType requestType = (TicketRequestType) intent.getSerializableExtra(
                        "requestType");
                Ticket.File fileId = (Ticket.File) intent.getSerializableExtra("fileId");
                // Missing extras throw so the catch below logs the problem and stops the service.
                if (requestType == null || fileId == null) {
                    throw new IllegalArgumentException("Both request type and file id expected");
                }
                // Created on the first valid command and reused by all later ones; onDestroy stops
                // it.
                if (ticketsSpiceManager == null) {
                    ticketsSpiceManager = new SpiceManager(TicketsSpiceService.class);
                    ticketsSpiceManager.start(this);
                }
                makeRequest(requestType, fileId);
            }
        }
        catch (Exception e) {
            DeviceInfoUtils.logException(e);
            // Iterates over a copy because createDownloadFinishedNotification removes each file
            // from runningDownloads; every running download, not just this command's, is marked
            // failed.
            for (Ticket.File file : new HashSet<>(runningDownloads)) {
                createDownloadFinishedNotification(file, null);
            }
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            if (ticketsSpiceManager != null && ticketsSpiceManager.isStarted()) {
                ticketsSpiceManager.shouldStop();
            }
        }
        catch (Exception e) {
            DeviceInfoUtils.logException(e);
        }
        super.onDestroy();
    }

    /**
     * Posts under the file id cast to int, the same id the finished notification uses, so it
     * replaces this one: id 42 gives notification 42 both times. The file is added to
     * runningDownloads before notify, so if notify throws, the error path in onStartCommand still
     * fails it.
     */
    private void createDownloadStartedNotification(@NonNull Ticket.File file) {
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this);
        notifBuilder.setSmallIcon(R.drawable.download_animated)
                .setTicker(file.getName())
                .setContentTitle(getString(R.string.string_NotificationDownloadingFile))
                .setContentText(file.getName())
                .setAutoCancel(true)
                .setOngoing(true);
        NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        runningDownloads.add(file);
        notifManager.notify((int) file.getId(), notifBuilder.build());
        downloadManager.onDownloadStarted(file);
    }

    /**
     * A null downloadedFile means failure: the notification gets the failure text and no tap
     * action, and downloadManager hears onDownloadError. Removing a file that is absent from
     * runningDownloads does nothing.
     */
    private void createDownloadFinishedNotification(@NonNull Ticket.File file, @Nullable File downloadedFile) {
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this);
        notifBuilder.setContentIntent(composeOpenFileIntent(downloadedFile))
                .setSmallIcon(R.drawable.download_full)
                .setTicker(getString((downloadedFile == null)
                        ? R.string.error_FileDownloadFailed : R.string.string_NotificationFileDownloaded))
                .setContentTitle(getString((downloadedFile == null)
                        ? R.string.error_FileDownloadFailed : R.string.string_NotificationFileDownloaded))
                .setContentText(file.getName())
                .setAutoCancel(true)
                .setOngoing(false);
        NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notifManager.notify((int) file.getId(), notifBuilder.build());
        if (downloadedFile == null) {
            downloadManager.onDownloadError(file);
        } else {
            downloadManager.onDownloadFinished(file, downloadedFile);
        }
        runningDownloads.remove(file);
    }

    private PendingIntent composeOpenFileIntent(@Nullable File file) {
        return (file == null) ? null : PendingIntent.getActivity(this, 0, FileDownloadManager.getOpenFileIntent(file), 0);
    }

    /**
     * counter rises before the request runs so completeRequest can balance it; a retry comes back
     * through download() and raises it again for the new request.
     */
    private void makeRequest(TicketRequestType type, Ticket.File file) {
        counter++;
        createDownloadStartedNotification(file);
        TicketFileDownloadRequest request = new TicketFileDownloadRequest(type, file.getId());
        // The listener keeps the type and file so retry() and the failure paths know which
        // download they belong to.
        ticketsSpiceManager.execute(request, null, -1L,
                new TicketFileDownloadRequestListener(type, file));
    }

    private void completeRequest() {
        // Two downloads give counter 2; the first completion leaves 1, the second reaches 0 and
        // calls stopSelf. The <= also covers a count below zero.
        if (--counter <= 0) {
            stopSelf();
        }
    }

    private class TicketFileDownloadRequestListener extends BaseTicketRequestListener<TicketFileResponse> {
        final TicketRequestType requestType;
        final Ticket.File file;

        public TicketFileDownloadRequestListener(TicketRequestType requestType, Ticket.File file) {
            super(FileDownloadService.this, ticketsSpiceManager, ticketsSpiceManager);
            this.requestType = requestType;
            this.file = file;
        }

        @Override
        public boolean retry() {
            // Re-issues the download as a fresh service command rather than re-running this
            // request object.
            download(FileDownloadService.this.getApplicationContext(), requestType, file);
            return true;
        }

        @Override
        public void onRequestSuccess(TicketFileResponse response) {
            super.onRequestSuccess(response);
            // Runs after the superclass handling, so the count drops only once the response has
            // been handled.
            completeRequest();
        }

        @Override
        public void success(TicketFileResponse ticketFileResponse) {
            FileOutputStream output = null;
            File externalFile = null;
            // This local shadows the listener's file field: name, content and notification id come
            // from the file in the response.
            Ticket.File file = ticketFileResponse.getFile();
            try {
                byte[] fileBytes = Base64.decode(file.getBase64(), Base64.DEFAULT);
                // Keeps only the last path segment of the name the server sent.
                String fileName = new File(file.getName()).getName();
                int extIndex = fileName.lastIndexOf('.');
                String name = fileName;
                String ext = "";
                // A dot at index 0 is no extension: ".profile" keeps ext empty and its second
                // candidate is ".profile (2)", while "report.pdf" splits at 6 into "report" and
                // ".pdf".
                if (extIndex > 0) {
                    name = fileName.substring(0, extIndex);
                    ext = fileName.substring(extIndex);
                }
                // Pick the first free name: "name.ext", then "name (2).ext", "name (3).ext", ...
                int n = 1;
                do {
                    externalFile = new File(downloadManager.getDownloadDir(), fileName);
                    // The next candidate is built after the current one is taken, so when the loop
                    // ends externalFile holds the first name that did not exist.
                    fileName = String.format("%s (%d)%s", name, (++n), ext);
                } while (externalFile.exists());
                output = new FileOutputStream(externalFile);
                output.write(fileBytes);
                createDownloadFinishedNotification(file, externalFile);
            }
            catch (Exception e) {
                // Any failure, including Base64 input that makes decode throw, becomes a failure
                // notification for the response's file.
                DeviceInfoUtils.logException(e);
                createDownloadFinishedNotification(file, null);
            }
            finally {
                // The stream is null if opening failed; a close error is ignored because the
                // outcome is already reported.
                if (output != null) {
                    try {
                        output.close();
                    }
                    catch (IOException ignored) {
                    }
                }
            }
        }

        @Override
        public boolean handleError(TicketFileResponse response) {
            createDownloadFinishedNotification(file, null);
            return true;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            super.onRequestFailure(spiceException);
            // A request failure both fails the download and counts toward the stop check.
            createDownloadFinishedNotification(file, null);
            completeRequest();
        }
    }
}
