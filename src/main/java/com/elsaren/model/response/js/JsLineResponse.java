/*
 * Carries one versioned packet of line data: sports, events, announcements, event blocks, misc
 * entries and custom factors, each as a list field with accessors. Gson maps the fields by name
 * except blocks, which has its own JSON key. packetVersion is a primitive, while the two other
 * versions are boxed and so can be absent. No list is copied or checked, so any of them can be
 * null when the matching key is missing.
 */
package com.elsaren.model.response.js;

import com.elsaren.model.line.js.JsBlock;
import com.elsaren.model.line.js.JsCustomFactor;
import com.elsaren.model.line.js.JsEvent;
import com.elsaren.model.line.js.JsEventMisc;
import com.elsaren.model.line.js.JsSport;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Ответ сервлета JavaScript события
 */
public class JsLineResponse
{
    private long packetVersion;

    /**
     * Boxed so that a missing value stays null instead of turning into 0 as packetVersion would,
     * so callers must check for null before unboxing.
     */
    private Long fromVersion;

    private Long factorsVersion;

    private List<JsSport> sports;

    private List<JsEvent> events;

    private List<JsEvent> announcements;

    /**
     * Gson reads and writes this list under the key eventBlocks, so renaming the field does not
     * change the JSON format.
     */
    @SerializedName("eventBlocks")
    private List<JsBlock> blocks;

    private List<JsEventMisc> eventMiscs;

    private List<JsCustomFactor> customFactors;

    public long getPacketVersion()
    {
        return packetVersion;
    }

    public void setPacketVersion(long packetVersion)
    {
        this.packetVersion = packetVersion;
    }

    public Long getFromVersion()
    {
        return fromVersion;
    }

    public void setFromVersion(Long fromVersion)
    {
        this.fromVersion = fromVersion;
    }

    public Long getFactorsVersion()
    {
        return factorsVersion;
    }

    public void setFactorsVersion(Long factorsVersion)
    {
        this.factorsVersion = factorsVersion;
    }

    public List<JsSport> getSports()
    {
        return sports;
    }

    public void setSports(List<JsSport> sports)
    {
        this.sports = sports;
    }

    public List<JsEvent> getEvents()
    {
        return events;
    }

    public List<JsEvent> getAnnouncements()
    {
        return announcements;
    }

    public void setEvents(List<JsEvent> events)
    {
        this.events = events;
    }

    public List<JsBlock> getBlocks()
    {
        return blocks;
    }

    public void setBlocks(List<JsBlock> blocks)
    {
        this.blocks = blocks;
    }

    public List<JsEventMisc> getEventMiscs()
    {
        return eventMiscs;
    }

    public void setEventMiscs(List<JsEventMisc> eventMiscs)
    {
        this.eventMiscs = eventMiscs;
    }

    public List<JsCustomFactor> getCustomFactors()
    {
        return customFactors;
    }

    public void setCustomFactors(List<JsCustomFactor> customFactors)
    {
        this.customFactors = customFactors;
    }
}
