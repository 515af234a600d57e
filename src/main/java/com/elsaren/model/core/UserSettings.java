/*
 * Holds one user's app preferences as a serializable object, and most setters hand the whole
 * object back to the auth manager through setUserSettings right after assigning a field. Two
 * nested holders, FavoriteEvents and TotoAutobetInfo, are created lazily by their getters. Each
 * holder keeps the settings object the auth manager held when the holder was built, and passes
 * that object back on change. Getters cover unset fields: a missing discipline list reads as
 * empty, and missing autobet values read as fixed defaults.
 */
package com.elsaren.model.core;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elsaren.MeldalorApplication;
import com.elsaren.model.line.Event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Пользовательские настройки
 */
public class UserSettings implements Serializable {
    /** Показывать расширенные котировки */
    private boolean showExtendedQuotes;

    /** Время хранения истории операций в мс */
    private long historyItemLifespan;

    /** Время когда последний раз была загружена вкладка с новостями */
    private long newsLastFetched;

    /** Флаг принудительного обновления новостей */
    private boolean forceNewsFetch;

    /** Список видов спорта, которые не будут показываться в экспресс-конструкторе */
    private List<Integer> expressConstructorExcludedDisciplineIds;

    private FavoriteEvents favoriteEvents;

    private TotoAutobetInfo totoAutobetInfo;

    /**
     * Only showExtendedQuotes and historyItemLifespan get values here; the news timestamp stays 0,
     * forceNewsFetch stays false, and the list and holders stay null until first read.
     */
    public static UserSettings getDefault() {
        UserSettings defaultInstance = new UserSettings();
        defaultInstance.showExtendedQuotes = true;
        // 168 hours converts to 604,800,000 ms.
        defaultInstance.historyItemLifespan = TimeUnit.MILLISECONDS.convert(168, TimeUnit.HOURS); // 7 days
        return defaultInstance;
    }

    public boolean extendedQuotesShown() {
        return showExtendedQuotes;
    }

    public void showExtendedQuotes(boolean showExtendedQuotes) {
        this.showExtendedQuotes = showExtendedQuotes;
        // Pushes this whole object, not just the changed field, to the auth manager.
        MeldalorApplication.getAuthManager().setUserSettings(this);
    }

    public long getHistoryItemLifespan() {
        return historyItemLifespan;
    }

    public void setHistoryItemLifespan(long historyItemLifespan) {
        this.historyItemLifespan = historyItemLifespan;
        MeldalorApplication.getAuthManager().setUserSettings(this);
    }

    public long getNewsLastFetched() {
        return newsLastFetched;
    }

    public void setNewsLastFetched(long newsLastFetched) {
        this.newsLastFetched = newsLastFetched;
        MeldalorApplication.getAuthManager().setUserSettings(this);
    }

    public boolean isForceNewsFetch() {
        return forceNewsFetch;
    }

    public void setForceNewsFetch(boolean forceNewsFetch) {
        this.forceNewsFetch = forceNewsFetch;
        MeldalorApplication.getAuthManager().setUserSettings(this);
    }

    public List<Integer> getExpressConstructorExcludedDisciplineIds() {
        // An unset list yields a fresh empty list that is not stored, so additions to it are lost
        // unless passed to the setter.
        return expressConstructorExcludedDisciplineIds == null ? new ArrayList<Integer>() : expressConstructorExcludedDisciplineIds;
    }

    public void setExpressConstructorExcludedDisciplineIds(@NonNull List<Integer> expressConstructorExcludedDisciplineIds) {
        this.expressConstructorExcludedDisciplineIds = expressConstructorExcludedDisciplineIds;
        MeldalorApplication.getAuthManager().setUserSettings(this);
    }

    public FavoriteEvents getFavoriteEvents() {
        // Created on first access, so an instance that has no favorites still returns a usable
        // holder.
        if (favoriteEvents == null) {
            favoriteEvents = new FavoriteEvents();
        }

        return favoriteEvents;
    }

    /**
     * Информация об историях автоматического восстановления
     */
    public TotoAutobetInfo getTotoAutobetInfo() {
        if (totoAutobetInfo == null) {
            totoAutobetInfo = new TotoAutobetInfo();
        }

        return totoAutobetInfo;
    }

    public static class FavoriteEvents implements Serializable {
        /**
         * The settings object handed back to the auth manager on every change; transient, so it is
         * not serialized with the favorites.
         */
        private final transient UserSettings userSettings;

        private final Set<Integer> lineEventsId, liveEventsId;

        {
            userSettings = MeldalorApplication.getAuthManager().getUserSettings();
            lineEventsId = new HashSet<>();
            liveEventsId = new HashSet<>();
        }

        private Set<Integer> getEventsId(String lineType) {
            // Only the exact string "live" picks the live set; any other value, including null,
            // picks the line set.
            return "live".equals(lineType) ? liveEventsId : lineEventsId;
        }

        public synchronized void add(Event event, String lineType) {
            getEventsId(lineType).add(event.getId());
            MeldalorApplication.getAuthManager().setUserSettings(userSettings);
        }

        public synchronized void remove(Event event, String lineType) {
            // Saves only when the id was present, so a removal that changes nothing causes no
            // write.
            if (getEventsId(lineType).remove(event.getId())) {
                MeldalorApplication.getAuthManager().setUserSettings(userSettings);
            }
        }

        public synchronized void retainAll(Collection eventsIdSet, String lineType) {
            // Keeps only ids also in eventsIdSet and saves only if something was dropped, e.g.
            // {1,2,3} retained against [2,3,4] becomes {2,3} and triggers a save.
            if (getEventsId(lineType).retainAll(eventsIdSet)) {
                MeldalorApplication.getAuthManager().setUserSettings(userSettings);
            }
        }

        public boolean contains(Event event, String lineType) {
            // An event also matches when its parent id was stored, so children of a favorite event
            // count as favorites.
            return getEventsId(lineType).contains(event.getId()) || getEventsId(lineType).contains(event.getParentId());
        }

        public boolean isEmpty(String lineType) {
            return getEventsId(lineType).isEmpty();
        }
    }

    /**
     * Информация об историях автоматического восстановления
     */
    public static class TotoAutobetInfo implements Serializable {
        private final transient UserSettings userSettings;

        private Boolean isOn;
        private Double sum;
        private Integer betsCount;

        public TotoAutobetInfo() {
            this.userSettings = MeldalorApplication.getAuthManager().getUserSettings();
        }

        /**
         * Copies the three values from infoFrom but binds to the auth manager's current settings
         * object.
         */
        public TotoAutobetInfo(TotoAutobetInfo infoFrom) {
            this.userSettings = MeldalorApplication.getAuthManager().getUserSettings();
            isOn = infoFrom.isOn;
            sum = infoFrom.sum;
            betsCount = infoFrom.betsCount;
        }

        /**
         * Флаг, указывающий на необходимость восстановления историй
         */
        public boolean isOn() {
            return isOn == null ? false : isOn;
        }

        public void setOn(boolean isOn) {
            this.isOn = isOn;
        }

        /**
         * Сумма, на которую будет оформляться история во время авторассчета
         */
        public double getSum() {
            if (sum == null) {
                // With no stored sum, the default 50.0 is multiplied by the currency rate only
                // when the currency is non-empty, is not "rub" and an auth exists; e.g. a rate of
                // 2 gives 100.0. This default is recomputed on each call and never stored.
                final String currency = MeldalorApplication.getAuthManager().getCurrency();
                boolean converterNeeded = !TextUtils.isEmpty(currency) && !"rub".equals(currency);
                double result = 50.0;
                if (converterNeeded && MeldalorApplication.getAuthManager().getAuth() != null) {
                    result *= MeldalorApplication.getAuthManager().getCurrencyRate();
                }

                return result;
            } else {
                return sum;
            }
        }

        public void setSum(double sum) {
            this.sum = sum;
            MeldalorApplication.getAuthManager().setUserSettings(userSettings);
        }

        /**
         * Кол-во ставок в комбинации
         */
        public int getBetsCount() {
            return betsCount == null ? 1 : betsCount;

        }

        public void setBetsCount(int betsCount) {
            this.betsCount = betsCount;
            MeldalorApplication.getAuthManager().setUserSettings(userSettings);
        }

        /**
         * Assigns all three values and saves once instead of once per setter.
         */
        public void set(boolean isOn, double sum, int betsCount) {
            this.isOn = isOn;
            this.sum = sum;
            this.betsCount = betsCount;
            MeldalorApplication.getAuthManager().setUserSettings(userSettings);
        }
    }
}
