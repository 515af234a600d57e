/*
 * Holds shared constants and small types used with Event objects: two index-matched lists for a
 * time filter, an enum of translation filters looked up by their JSON value, and an enum giving a
 * line title and a live title for each level. The two lists are filled once, when the class loads.
 */
package com.elsaren.ui.fragment.helper.commons;

import android.support.annotation.StringRes;

import com.elsaren.R;
import com.elsaren.model.core.UserSettings;
import com.elsaren.model.line.Event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineHelper {

	public static class EventTransition {

		private final String lineType;

		private final Event event;

		public EventTransition(String lineType, Event event) {
			this.lineType = lineType;
			this.event = event;
		}

		public String getLineType() {
			return lineType;
		}

		public Event getEvent() {
			return event;
		}
	}

	public interface FavoritesCallback {

		UserSettings.FavoriteEvents getFavorites();

		void onFavoriteAdded(Event event);

		void onFavoriteRemoved(Event event);
	}

	/**
	 * String resource ids for the time filter titles; index i here names the value at index i in
	 * timeFilterValues, so both lists must keep the same length and order.
	 */
	public static final List<Integer> timeFilterTextValues;

	/**
	 * The first value, Long.MAX_VALUE, pairs with the all-events title and so sets no practical
	 * bound; the rest step down with their titles, e.g. 2880 beside two days is twice 1440 beside
	 * one day.
	 */
	public static final List<Long> timeFilterValues;

	static {
		timeFilterTextValues = new ArrayList<>();
		timeFilterTextValues.add(R.string.title_AllEvents);
		timeFilterTextValues.add(R.string.title_2Days);
		timeFilterTextValues.add(R.string.title_1Day);
		timeFilterTextValues.add(R.string.title_12Hours);
		timeFilterTextValues.add(R.string.title_6Hours);
		timeFilterTextValues.add(R.string.title_4Hours);
		timeFilterTextValues.add(R.string.title_2Hours);
		timeFilterTextValues.add(R.string.title_1Hour);

		timeFilterValues = new ArrayList<>();
		timeFilterValues.add(Long.MAX_VALUE);
		timeFilterValues.add(2880L);
		timeFilterValues.add(1440L);
		timeFilterValues.add(720L);
		timeFilterValues.add(360L);
		timeFilterValues.add(240L);
		timeFilterValues.add(120L);
		timeFilterValues.add(60L);
	}

	public enum TranslationFilter {
		ALL("all", R.string.title_AllEvents, R.string.error_FilterEmptyTime),
		TRANSLATION_VIDEO("video", R.string.title_VideoTranslation, R.string.error_FilterEmptyVideo),
		TRANSLATION_RADIO("audio", R.string.title_AudioTranslation, R.string.error_FilterEmptyAudio),
		TRANSLATION_MATCH_CENTER("matchCenter", R.string.title_MatchCenter, R.string.error_FilterEmptyMatchCenter);

		/**
		 * Filled when the enum class initialises, after all four constants exist, and keyed by
		 * each constant's JSON string.
		 */
		private static Map<String, TranslationFilter> map = new HashMap<String, TranslationFilter>() {
			{
				for (TranslationFilter result : TranslationFilter.values()) {
					put(result.getJsonValue(), result);
				}
			}
		};

		private String jsonValue;

		private int titleResId;

		private int noEventsResId;

		TranslationFilter(String jsonValue, int titleResId, int noEventsResId) {
			this.jsonValue = jsonValue;
			this.titleResId = titleResId;
			this.noEventsResId = noEventsResId;
		}

		@StringRes
		public int getTitleResId() {
			return titleResId;
		}

		@StringRes
		public int getNoEventsResId() {
			return noEventsResId;
		}

		public String getJsonValue() {
			return jsonValue;
		}

		/**
		 * Returns null for a string that matches no constant.
		 */
		public static TranslationFilter getFilterByJsonValue(String jsonValue) {
			return map.get(jsonValue);
		}
	}

	/**
	 * EVENTS uses the same title for both line and live.
	 */
	public enum Type implements Serializable {
		SPORT_KINDS(R.string.title_Line, R.string.title_Live),
		SPORTS(R.string.string_Championships, R.string.string_Events),
		EVENTS(R.string.string_Events, R.string.string_Events);

		private int lineResId;

		private int liveResId;

		Type(@StringRes int lineResId, @StringRes int liveResId) {
			this.lineResId = lineResId;
			this.liveResId = liveResId;
		}

		@StringRes
		public int getLineResId() {
			return lineResId;
		}

		@StringRes
		public int getLiveResId() {
			return liveResId;
		}
	}

}
