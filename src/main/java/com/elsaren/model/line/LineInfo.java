/*
 * Carries one batch of line data: sport kinds, announcement events, deleted events, whether the
 * line is new, subscribed factors with their table entries, and events whose misc data changed. It
 * only stores and returns the references it is given, with no copying or checks. Its map and set
 * rely on the equality rules of EventFactor and Event.
 */
package com.elsaren.model.line;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LineInfo {

  private List<SportKind> sportKinds;
  private List<Event> announcements;
  private Collection<Event> deletedEvents;
  private boolean newLine;
  /**
   * Keys use EventFactor equality, so a key with factor id -1 matches any factor of its event.
   */
  private Map<EventFactor, TableEntry> subscribedFactors;
  /**
   * Membership follows Event.equals, so id-less events count as the same when parent id and name
   * match.
   */
  private Set<Event> eventMiscsChanged;

  public List<SportKind> getSportKinds() {
    return sportKinds;
  }

  public void setSportKinds(List<SportKind> sportKinds) {
    this.sportKinds = sportKinds;
  }

  public Collection<Event> getDeletedEvents() {
    return deletedEvents;
  }

  public void setDeletedEvents(Collection<Event> deletedEvents) {
    this.deletedEvents = deletedEvents;
  }

  public boolean isNewLine() {
    return newLine;
  }

  public void setNewLine(boolean newLine) {
    this.newLine = newLine;
  }

  public Map<EventFactor, TableEntry> getSubscribedFactors() {
    return subscribedFactors;
  }

  public void setSubscribedFactors(Map<EventFactor, TableEntry> subscribedFactors) {
    this.subscribedFactors = subscribedFactors;
  }

  public Set<Event> getEventMiscsChanged() {
    return eventMiscsChanged;
  }

  public void setEventMiscsChanged(Set<Event> eventMiscsChanged) {
    this.eventMiscsChanged = eventMiscsChanged;
  }

  public List<Event> getAnnouncements() {
    return announcements;
  }

  public void setAnnouncements(List<Event> announcements) {
    this.announcements = announcements;
  }
}
