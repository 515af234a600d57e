/*
 * Callback that receives the event list once announcements have loaded.
 */
package com.elsaren.util;

import com.elsaren.model.line.Event;

import java.util.List;

public interface AnnouncementListener {
    void onAnnouncementLoaded(List<Event> events);
}
