/*
 * Models a support ticket as read from JSON: its id, a date in seconds, type and theme in raw and
 * display form, status text, form fields, attached files and comments. getType and getTheme return
 * the display value when it is present and fall back to the raw key otherwise. Status can be set
 * either as text or as a TicketStatus, and read back as either. The nested File and Comment
 * classes describe attachments and the comment thread.
 */
package com.meldalor.sdk.customer_support.model;

import android.text.TextUtils;

import com.meldalor.sdk.form.model.Field;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Ticket implements Serializable {

    private long id;
    /**
     * Seconds, not milliseconds; getTimestampMillis scales it by 1000.
     */
    private long date;

    @SerializedName("unread")
    private boolean hasUnreadComments;

    /**
     * The raw type and theme come from the keys type and theme; the display names come from
     * typeName and themeName.
     */
    @SerializedName("type")
    private String unresolvedType;
    @SerializedName("theme")
    private String unresolvedTheme;
    @SerializedName("typeName")
    private String resolvedType;
    @SerializedName("themeName")
    private String resolvedTheme;

    @SerializedName("supportCommentUpload")
    private boolean hasCommentFileUploadSupport;

    private String status;
    private List<Field> fields;
    private List<File> files;
    private List<Comment> comments;
    
    public void setId(final long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public long getDate() {
        return date;
    }

    /**
     * Uses long arithmetic, so a date of 1700000000 gives 1700000000000 without int overflow.
     */
    public long getTimestampMillis() {
        return date * 1000;
    }

    public boolean hasUnreadComments() {
        return hasUnreadComments;
    }

    public String getUnresolvedType() {
        return unresolvedType;
    }

    public String getUnresolvedTheme() {
        return unresolvedTheme;
    }

    public String getResolvedType() {
        return resolvedType;
    }

    public String getResolvedTheme() {
        return resolvedTheme;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so a resolved type of "" falls back to the
     * raw one.
     */
    public String getType() {
        return TextUtils.isEmpty(getResolvedType()) ? getUnresolvedType() : getResolvedType();
    }

    public String getTheme() {
        return TextUtils.isEmpty(getResolvedTheme()) ? getUnresolvedTheme() : getResolvedTheme();
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns null when status is null or is not one of the four known strings.
     */
    public TicketStatus getStatusAsObject() {
        return TicketStatus.getByJsonValue(status);
    }

    public List<Field> getFields() {
        return fields;
    }

    public boolean hasCommentFileUploadSupport() {
        return hasCommentFileUploadSupport;
    }

    /**
     * A missing list yields a new empty list on each call, so anything added to it is not stored
     * in the ticket.
     */
    public List<Comment> getComments() {
        return comments == null
                ? new ArrayList<Comment>()
                : comments;
    }

    public List<File> getFiles() {
        return files;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    /**
     * status must not be null, because its getJsonValue is called directly.
     */
    public void setStatus(final TicketStatus status) {
        this.status = status.getJsonValue();
    }

    public static class File implements Serializable {
        private long id;
        private String name;
        private String base64;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getBase64() {
            return base64;
        }

        @Override
        public int hashCode() {
            return (int) id;
        }

        /**
         * Equality rests only on hashCode, which is the id cast to int. name and base64 are
         * ignored, so two files with equal ids compare equal.
         */
        @Override
        public boolean equals(final Object another) {
            return another != null && another instanceof File && hashCode() == another.hashCode();
        }
    }

    public static class Comment implements Serializable {
        private long date;
        private String author;
        private String message;

        private boolean unread;
        private List<File> files;

        public long getDate() {
            return date;
        }

        public long getTimestampMillis() {
            return date * 1000;
        }

        public String getAuthor() {
            return author;
        }

        public String getMessage() {
            return message;
        }

        public boolean isUnread() {
            return unread;
        }

        public List<File> getFiles() {
            return files;
        }
    }
}
