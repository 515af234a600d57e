/*
 * Holds one support ticket with its comments, attached files, form fields and status. Type and
 * theme each come in two forms: a raw value under "type" and "theme", and a display name under
 * "typeName" and "themeName". getType and getTheme prefer the display name. Dates are stored in
 * seconds, multiplied by 1000 and formatted as day.month hour:minute.
 */
package com.elsaren.model.profile.tickets;

import android.text.TextUtils;

import com.elsaren.model.profile.general.Field;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Ticket implements Serializable {

    /**
     * Identity rests on id alone: hashCode returns the id cast to int, and equals compares hash
     * codes. The name and base64 content are ignored.
     */
    public static class File implements Serializable {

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

        @Override
        public boolean equals(Object another) {
            return another != null && another instanceof File && hashCode() == another.hashCode();
        }

        private long id;
        private String name;
        private String base64;

    }

    public static class Comment implements Serializable {

        public long getDate() {
            return date;
        }

        public String getFormattedDate() {
            // The stored value is multiplied by 1000 because Date takes milliseconds. A stored 1
            // becomes 1000 ms.
            return Ticket.getFormattedDate(date * 1000);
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

        private long date;
        private String author;
        private String message;
        private boolean unread;
        private List<File> files;

    }

    /**
     * A ticket type as the legacy ticket calls list it.
     */
    public static class Type implements Serializable {
    }

    /**
     * A ticket theme as the legacy ticket calls list it; its code asks for the theme's form.
     */
    public static class Theme implements Serializable {

        public String getCode() {
            return code;
        }

        private String code;

    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public long getDate() {
        return date;
    }

    public String getFormattedDate() {
        return getFormattedDate(date * 1000);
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

    public String getType() {
        // TextUtils.isEmpty treats both null and "" as empty. So typeName "" with type "t1" gives
        // "t1".
        return TextUtils.isEmpty(getResolvedType()) ? getUnresolvedType() : getResolvedType();
    }

    public String getTheme() {
        return TextUtils.isEmpty(getResolvedTheme()) ? getUnresolvedTheme() : getResolvedTheme();
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns null when the status string is null or matches no constant.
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

    public List<Comment> getComments() {
        // Never null. When there are no comments, a new empty list is returned.
        return (comments == null) ? new ArrayList<Comment>() : comments;
    }

    public List<File> getFiles() {
        return files;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatus(TicketStatus status) {
        // Stores the constant's JSON string, so getStatus and getStatusAsObject stay in step. A
        // null argument throws NullPointerException.
        this.status = status.getJsonValue();
    }

    /**
     * Creates a new formatter on each call. It uses the device locale and default time zone, and
     * the pattern shows no year.
     */
    private static String getFormattedDate(long date) {
        Date d = new Date(date);
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM HH:mm", Locale.getDefault());
        return sdf.format(d);
    }

    private long id;
    private long date;
    /**
     * These Gson names map the JSON keys onto fields whose Java names differ.
     */
    @SerializedName("unread")
    private boolean hasUnreadComments;
    @SerializedName("type")
    private String unresolvedType;
    @SerializedName("theme")
    private String unresolvedTheme;
    @SerializedName("typeName")
    private String resolvedType;
    @SerializedName("themeName")
    private String resolvedTheme;
    private String status;
    private List<Field> fields;
    @SerializedName("supportCommentUpload")
    private boolean hasCommentFileUploadSupport;
    private List<Comment> comments;
    private List<File> files;

}
