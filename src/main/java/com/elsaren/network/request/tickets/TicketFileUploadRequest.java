/*
 * Uploads a local file for a ticket. The Body constructor reads the whole file into memory,
 * Base64-encodes it and stores the encoded text alongside the file name, and that Body is sent to
 * the upload endpoint for the given request type.
 */
package com.elsaren.network.request.tickets;

import android.support.annotation.NonNull;
import android.util.Base64;

import com.elsaren.model.profile.tickets.TicketCatalog;
import com.elsaren.network.TicketsApiV3;
import com.elsaren.network.request.general.SimpleRequestBody;
import com.elsaren.util.io.FileUtils;
import com.crashlytics.android.Crashlytics;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.io.File;
import java.io.IOException;

public class TicketFileUploadRequest extends RetrofitSpiceRequest<TicketCatalog, TicketsApiV3> {

    private final TicketRequestType type;
    private final File file;

    public TicketFileUploadRequest(@NonNull TicketRequestType type, @NonNull File file) {
        super(TicketCatalog.class, TicketsApiV3.class);
        this.type = type;
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    @Override
    public TicketCatalog loadDataFromNetwork() throws Exception {
        // The file is read when this method runs, not when the request is built, so its contents
        // are taken at send time.
        return getService().uploadFile(type.toString(), new Body(file));
    }

    public static class Body extends SimpleRequestBody {

        private String name;
        private String base64;

        public Body(File file) {
            name = file.getName();
            String base64;
            try {
                // The whole file is held in memory, and its Base64 text is about a third larger
                // again.
                byte[] data = FileUtils.readFileToByteArray(file);
                // Base64.DEFAULT wraps the output with line breaks. The encoded bytes are plain
                // ASCII, so decoding them as UTF-8 keeps them unchanged.
                base64 = new String(Base64.encode(data, Base64.DEFAULT), "UTF-8");
            } catch (IOException e) {
                // When reading fails, the exception is logged and the body still goes out with the
                // file name and an empty base64 string.
                Crashlytics.logException(e);
                base64 = "";
            }
            this.base64 = base64;
        }

    }

}
