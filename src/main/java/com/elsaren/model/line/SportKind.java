/*
 * Describes a sport kind: its id, name, translations, minutes until its first event, active flag,
 * sort key and a map of Sport children. Static tables map five codenames to ids and default
 * totals, and map ids to name and icon resources, with a fallback for unknown ids. An instance can
 * be built from an SDK Discipline, which converts milliseconds to minutes. sort() reorders the
 * children and then each child's own contents, compareTo orders kinds by their sortOrder string,
 * and equals matches on id plus name.
 */
package com.elsaren.model.line;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.elsaren.R;
import com.elsaren.util.MapUtil;
import com.meldalor.sdk.line.model.Discipline;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class SportKind implements Serializable, Comparable<SportKind> {
    /**
     * These five ids are the values of codenameToId, and each also has an entry in
     * sportKindIdToSportKindInfo.
     */
    public static final int FOOTBALL_ID = 1;
    public static final int HOCKEY_ID = 2;
    public static final int BASKETBALL_ID = 3;
    public static final int VOLLEYBALL_ID = 9;
    public static final int HANDBALL_ID = 8;

    /**
     * Filled once in the static block below; the map itself stays mutable because it is a public
     * HashMap.
     */
    public static final Map<String, Integer> codenameToId = new HashMap<>();
    /**
     * Assigned in the static block with the same five codenames as codenameToId, each paired with
     * a float default.
     */
    public static final Map<String, Float> codenameToDefaultTotal;

    static {
        codenameToId.put("football", FOOTBALL_ID);
        codenameToId.put("hockey", HOCKEY_ID);
        codenameToId.put("basketball", BASKETBALL_ID);
        codenameToId.put("volleyball", VOLLEYBALL_ID);
        codenameToId.put("handball", HANDBALL_ID);

        codenameToDefaultTotal = new HashMap<>();
        codenameToDefaultTotal.put("football", 2.5f);
        codenameToDefaultTotal.put("hockey", 4.5f);
        codenameToDefaultTotal.put("basketball", 160f);
        codenameToDefaultTotal.put("volleyball", 3.5f);
        codenameToDefaultTotal.put("handball", 75f);
    }

    private int id;
	private String name;
	private List<String> translations;
	/**
	 * Whole minutes, narrowed to int by the Discipline constructor and by setTime before being
	 * stored as long.
	 */
	private long time; // in minutes
	private boolean active = true;
	/**
	 * Starts as a TreeMap, so children iterate in ascending key order until setSports or sort
	 * replaces the map.
	 */
	private Map<Integer, Sport> sports = new TreeMap<>();
	/**
	 * Compared as a string in compareTo, so it orders lexicographically and not numerically.
	 */
	private String sortOrder;
	
	/**
	 * Leaves active true, sports as an empty TreeMap, and translations, name and sortOrder null.
	 */
	public SportKind() {
		
	}
	
	public SportKind(int id, String name, int time) {
		this.id = id;
		this.name = name;
		this.time = time;
	}

	public SportKind(Discipline discipline) {
		// TimeUnit.convert truncates, so 90,000 ms becomes 1 minute and 59,999 ms becomes 0, and
		// the long result is then cast to int.
		this(discipline.getId(), discipline.getName(), (int) TimeUnit.MINUTES.convert(discipline.getMillisUntilFirstEvent(), TimeUnit.MILLISECONDS));
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setTranslations(List<String> translations) {
		this.translations = translations;
	}

	public void setTime(int time) {
		this.time = time;
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
        return name;
    }

	public List<String> getTranslations() {
        return translations;
    }

	public long getTime() {
		return time;
	}

	/**
	 * Returns the held map itself, which can be null after setSports(null).
	 */
	public Map<Integer, Sport> getSports() {
		return sports;
	}

	public void setSports(Map<Integer, Sport> sports) {
		this.sports = sports;
	}
	
	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void sort(){
		// Null or empty maps are left as they are, so a null sports map causes no failure here.
		if (sports != null && sports.size() > 0) {
			// The map is replaced by whatever MapUtil.sortByValue returns, and then each Sport is
			// sorted in that map's iteration order.
			sports = MapUtil.sortByValue(sports);
			for (Sport sport: sports.values()) {
				sport.sort();
			}
		}
	}	

	@Override
	public String toString() {
		// May be null for kinds built without a name.
		return name;
	}
	
	@Override
	public int hashCode() {
		// Consistent with equals, because equal kinds always share an id.
		return id;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof SportKind)) {
			return false;
		} else {
			SportKind sc = (SportKind) obj;
			// A null name matches only another kind with the same id and a null name.
			if (name == null) {
				return (id == sc.id && sc.name == null);
			}
			return (id == sc.id && name.equals(sc.name));    			
		}
	}

	@Override
	public int compareTo(SportKind that) {
		// A null argument sorts after this kind.
		if (that == null) return 1;
		else if (TextUtils.isEmpty(this.sortOrder) || TextUtils.isEmpty(that.getSortOrder())) return 0;
		else return this.sortOrder.compareTo(that.getSortOrder());
	}

	/**
	 * Pairs a string resource with a drawable resource for showing a sport kind's label and icon.
	 */
	public static class SportKindInfo {
		@StringRes
		private final int nameResId;

		@DrawableRes
		private final int iconResId;

		public SportKindInfo(@StringRes int nameResId,
							   @DrawableRes int iconResId) {
			this.nameResId = nameResId;
			this.iconResId = iconResId;
		}

		public int getNameResId() {
			return nameResId;
		}

		public int getIconResId() {
			return iconResId;
		}
	}

	/**
	 * Returned by getIcon for ids that have no entry in the table below.
	 */
	private static final SportKindInfo defaultSportKindInfo = new SportKindInfo(R.string.sport_other, R.drawable.ic_sport_1903_sport_white);
	/**
	 * A LinkedHashMap keeps insertion order, so iteration yields the kinds in the order they are
	 * listed, starting with 1, 2, 3, 9, 5 and 8.
	 */
	public static final Map<Integer, SportKindInfo> sportKindIdToSportKindInfo = new LinkedHashMap<>();

	static {
		sportKindIdToSportKindInfo.put(1, new SportKindInfo(R.string.sport_1, R.drawable.ic_sport_1_football_white));
		sportKindIdToSportKindInfo.put(2, new SportKindInfo(R.string.sport_2, R.drawable.ic_sport_2_hockey_white));
		sportKindIdToSportKindInfo.put(3, new SportKindInfo(R.string.sport_3, R.drawable.ic_sport_3_basketball_white));
		sportKindIdToSportKindInfo.put(9, new SportKindInfo(R.string.sport_9, R.drawable.ic_sport_9_volleyball_white));
		sportKindIdToSportKindInfo.put(5, new SportKindInfo(R.string.sport_5, R.drawable.ic_sport_5_baseball_white));
		sportKindIdToSportKindInfo.put(8, new SportKindInfo(R.string.sport_8, R.drawable.ic_sport_8_handball_white));
		sportKindIdToSportKindInfo.put(1219, new SportKindInfo(R.string.sport_1219, R.drawable.ic_sport_1219_water_polo_white));
		sportKindIdToSportKindInfo.put(1434, new SportKindInfo(R.string.sport_1434, R.drawable.ic_sport_1434_footzal_white));
		sportKindIdToSportKindInfo.put(10, new SportKindInfo(R.string.sport_10, R.drawable.ic_sport_10_hockey_with_ball_white));
		sportKindIdToSportKindInfo.put(1439, new SportKindInfo(R.string.sport_1439, R.drawable.ic_sport_1439_field_hockey_white));
		sportKindIdToSportKindInfo.put(11628, new SportKindInfo(R.string.sport_11628, R.drawable.ic_sport_11628_roller_hockey_white));
		sportKindIdToSportKindInfo.put(11627, new SportKindInfo(R.string.sport_11627, R.drawable.ic_sport_11627_flourball_white));
		sportKindIdToSportKindInfo.put(11624, new SportKindInfo(R.string.sport_11624, R.drawable.ic_sport_11624_beach_volleyball_white));
		// Id 11626 is paired with its own string resource.
		sportKindIdToSportKindInfo.put(11626, new SportKindInfo(R.string.sport_11626, R.drawable.ic_sport_11626_beach_handball_white));
		sportKindIdToSportKindInfo.put(11625, new SportKindInfo(R.string.sport_11625, R.drawable.ic_sport_11625_beach_football_white));
		sportKindIdToSportKindInfo.put(6, new SportKindInfo(R.string.sport_6, R.drawable.ic_sport_6_american_football_white));
		sportKindIdToSportKindInfo.put(11629, new SportKindInfo(R.string.sport_11629, R.drawable.ic_sport_11629_lacross_white));
		sportKindIdToSportKindInfo.put(16, new SportKindInfo(R.string.sport_16, R.drawable.ic_sport_16_rugby_white));
		sportKindIdToSportKindInfo.put(11638, new SportKindInfo(R.string.sport_11638, R.drawable.ic_sport_11638_australian_football_white));
		sportKindIdToSportKindInfo.put(15396, new SportKindInfo(R.string.sport_15396, R.drawable.ic_sport_15396_netball_white));
		sportKindIdToSportKindInfo.put(11639, new SportKindInfo(R.string.sport_11639, R.drawable.ic_sport_11639_gaelic_football_white));
		sportKindIdToSportKindInfo.put(11636, new SportKindInfo(R.string.sport_11636, R.drawable.ic_sport_11636_softball_white));
		sportKindIdToSportKindInfo.put(1433, new SportKindInfo(R.string.sport_1433, R.drawable.ic_sport_1433_curling_white));
		sportKindIdToSportKindInfo.put(11634, new SportKindInfo(R.string.sport_11634, R.drawable.ic_sport_11634_cricket_white));
		sportKindIdToSportKindInfo.put(11635, new SportKindInfo(R.string.sport_11635, R.drawable.ic_sport_11635_crocket_white));
		sportKindIdToSportKindInfo.put(4, new SportKindInfo(R.string.sport_4, R.drawable.ic_sport_4_tennis_white));
		sportKindIdToSportKindInfo.put(3088, new SportKindInfo(R.string.sport_3088, R.drawable.ic_sport_3088_table_tennis_white));
		sportKindIdToSportKindInfo.put(17355, new SportKindInfo(R.string.sport_17355, R.drawable.ic_sport_17355_squash_white));
		sportKindIdToSportKindInfo.put(17590, new SportKindInfo(R.string.sport_17590, R.drawable.ic_sport_17590_padel_tennis_white));
		sportKindIdToSportKindInfo.put(11630, new SportKindInfo(R.string.sport_11630, R.drawable.ic_sport_11630_banminton_white));
		sportKindIdToSportKindInfo.put(37146, new SportKindInfo(R.string.sport_37146, R.drawable.ic_sport_37146_sepaktakrau_white));
		sportKindIdToSportKindInfo.put(1429, new SportKindInfo(R.string.sport_1429, R.drawable.ic_sport_1429_billiard_white));
		sportKindIdToSportKindInfo.put(11631, new SportKindInfo(R.string.sport_11631, R.drawable.ic_sport_11631_golf_white));
		sportKindIdToSportKindInfo.put(11632, new SportKindInfo(R.string.sport_11632, R.drawable.ic_sport_11632_darts_white));
		sportKindIdToSportKindInfo.put(11633, new SportKindInfo(R.string.sport_11633, R.drawable.ic_sport_11633_bowles_white));
		sportKindIdToSportKindInfo.put(11637, new SportKindInfo(R.string.sport_11637, R.drawable.ic_sport_11637_bowling_white));
		sportKindIdToSportKindInfo.put(1442, new SportKindInfo(R.string.sport_1442, R.drawable.ic_sport_1442_biathlon_white));
		sportKindIdToSportKindInfo.put(1903, new SportKindInfo(R.string.sport_1903, R.drawable.ic_sport_1903_sport_white));
		sportKindIdToSportKindInfo.put(1441, new SportKindInfo(R.string.sport_1441, R.drawable.ic_sport_1441_ski_white));
		sportKindIdToSportKindInfo.put(1440, new SportKindInfo(R.string.sport_1440, R.drawable.ic_sport_1440_mountain_ski_white));
		sportKindIdToSportKindInfo.put(11, new SportKindInfo(R.string.sport_11, R.drawable.ic_sport_11_winter_sports_white));
		sportKindIdToSportKindInfo.put(1438, new SportKindInfo(R.string.sport_1438, R.drawable.ic_sport_1438_athletics_white));
		sportKindIdToSportKindInfo.put(1891, new SportKindInfo(R.string.sport_1891, R.drawable.ic_sport_1891_cycling_white));
		sportKindIdToSportKindInfo.put(1436, new SportKindInfo(R.string.sport_1436, R.drawable.ic_sport_1436_boxing_white));
		sportKindIdToSportKindInfo.put(37145, new SportKindInfo(R.string.sport_37145, R.drawable.ic_sport_37145_fighting_white));
		sportKindIdToSportKindInfo.put(7, new SportKindInfo(R.string.sport_7, R.drawable.ic_sport_7_racing_white));
		sportKindIdToSportKindInfo.put(1437, new SportKindInfo(R.string.sport_1437, R.drawable.ic_sport_1437_chess_white));
		sportKindIdToSportKindInfo.put(29086, new SportKindInfo(R.string.sport_29086, R.drawable.ic_sport_29086_cyber_sport_white));
		sportKindIdToSportKindInfo.put(1435, new SportKindInfo(R.string.sport_1435, R.drawable.ic_sport_1435_other_white));
		sportKindIdToSportKindInfo.put(17629, new SportKindInfo(R.string.sport_17629, R.drawable.ic_sport_17629_finance_white));
		sportKindIdToSportKindInfo.put(40479, new SportKindInfo(R.string.sport_40479, R.drawable.ic_sport_40479_cyberfootball_white));
		sportKindIdToSportKindInfo.put(40480, new SportKindInfo(R.string.sport_40480, R.drawable.ic_sport_40480_cyberhockey_white));
		sportKindIdToSportKindInfo.put(40481, new SportKindInfo(R.string.sport_40481, R.drawable.ic_sport_40481_cyberbasketball_white));
	}

	public static @DrawableRes int getIcon(int sportKindId) {
		SportKindInfo sportKindInfo = SportKind.sportKindIdToSportKindInfo.get(sportKindId);
		// An id that is not in the table falls back to the default icon instead of failing.
		return sportKindInfo == null ? defaultSportKindInfo.getIconResId() : sportKindInfo.getIconResId();
	}
}
