/*
 * Holds one betting quote: its factor and subcategory ids, display names, numeric value, blocked
 * and alternative flags, and the parameter used to fill cart labels. Static maps turn the six
 * outcome codes "1", "X", "2", "1X", "12", "X2" into Android view ids for buttons and layouts, and
 * a shared static map records which codes were updated, with its writes done under the class lock.
 * Message pairs a quote with an open, add-to-cart or remove-from-cart action. Identity comes from
 * hashCode over subcategory id and factor id, and equals relies on that hash. Instance fields are
 * volatile, so each single read or write is seen across threads.
 */
package com.elsaren.model.line;

import android.support.annotation.IntDef;
import android.text.TextUtils;

import com.elsaren.R;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Quote implements Serializable {
	public static final String QUOTE_NAME = "quote";
	public static final int ID_PARENT = 0;
	/**
	 * коэффицент
	 */
	@SerializedName("factorId")
	private volatile int id;
	/**
	 * фора
	 */
	@SerializedName("p")
	private volatile String param;

	/**
	 * Integer form of the parameter; when param is empty the cart getters read it as hundredths
	 * and divide it by 100.
	 */
	@SerializedName("pValue")
	private volatile int paramValue;

	/**
	 * название ставки
	 */
	public volatile String quoteName;
	public volatile String subcategoryName;
	private volatile boolean paramUpdated;
	
	/**
	 * Event object that carries a quote with one of the three action ids, so a receiver can tell
	 * whether to open the quote or add it to or remove it from the cart.
	 */
	public static class Message {
		@IntDef({OPEN, ADD_TO_CART, REMOVE_FROM_CART})
		public @interface Id {}
		public static final int OPEN = 0;
		public static final int ADD_TO_CART = 1;
		public static final int REMOVE_FROM_CART = 2;
		
		private @Id int id;
		private Quote quote;
		
		public Message(@Id int id, Quote quote) {
			this.id = id;
			this.quote = quote;
		}
		
		public Quote getQuote() {
			return quote;
		}

		public @Id int getId() {
			return id;
		}
	}
	
	public enum UpdateStatus {none, up, down}
	
	/**
	 * Keys are the outcome codes that name may hold, and values are view ids; getButtonResByName
	 * reads from this map.
	 */
	private final static Map<String, Integer> buttonMap = new HashMap<String, Integer>(6);
	static {
		buttonMap.put("1", R.id.quote_1);
		buttonMap.put("X", R.id.quote_x);
		buttonMap.put("2", R.id.quote_2);
		buttonMap.put("1X", R.id.quote_1x);
		buttonMap.put("12", R.id.quote_12);
		buttonMap.put("X2", R.id.quote_x2);
	}

	/**
	 * Same six keys as buttonMap, mapped to the layout that contains each button.
	 */
	private final static Map<String, Integer> layoutMap = new HashMap<String, Integer>(6);
	static {
		layoutMap.put("1", R.id.layout_bet_1);
		layoutMap.put("X", R.id.layout_bet_x);
		layoutMap.put("2", R.id.layout_bet_2);
		layoutMap.put("1X", R.id.layout_bet_1x);
		layoutMap.put("12", R.id.layout_bet_12);
		layoutMap.put("X2", R.id.layout_bet_x2);
	}

	// на какую кнопку обновилась ставка {"1", "X", "2", "1X", "12", "X2"}
	private final static Map<String, Boolean> updatedButtonsByNames = new HashMap<String, Boolean>(6);

	static {
		// Every code starts as false, which is the state that clearUpdatedButtons restores.
		updatedButtonsByNames.put("1", false);
		updatedButtonsByNames.put("X", false);
		updatedButtonsByNames.put("2", false);
		updatedButtonsByNames.put("1X", false);
		updatedButtonsByNames.put("12", false);
		updatedButtonsByNames.put("X2", false);
	}

	/**
	 * обнуляет все значения в {@link com.elsaren.model.line.Quote#updatedButtonsByNames}
	 */
	public static synchronized void clearUpdatedButtons() {
		// Each put replaces the value of a key that already exists, so the map's structure does
		// not change and iterating keySet while writing stays valid.
		for (String key : updatedButtonsByNames.keySet()) {
			updatedButtonsByNames.put(key, false);
		}
	}

	/**
	 * A key outside the six codes is added as a new entry, and clearUpdatedButtons resets it to
	 * false along with the rest.
	 */
	public static synchronized void setUpdatedButtonByName(String key, boolean value) {
		updatedButtonsByNames.put(key, value);
	}

	/**
	 * Returns the shared map itself, and reads through it do not take the lock that the two
	 * mutators hold.
	 */
	public static Map<String, Boolean> getUpdatedButtonsByNames() {
		return updatedButtonsByNames;
	}

	//subcategory

    /**
     * Идентификатор подкатегории
     */
	private volatile int subcategotyId;
	
	/**
	 * расшифровка коэффициента
	 */
	private volatile String name;
	private volatile String subName;
	private volatile String quote;
	private volatile double value;
	private volatile boolean blocked;
    private volatile boolean variant; //Признак, что данная котировка является альтернативной
	/**
	 * Starts as none; isUpdated reports true only for up or down.
	 */
	private volatile UpdateStatus updateStatus = UpdateStatus.none;
    private volatile String cartQuoteName, cartQuoteNameUf;
    private volatile String cartEventName, cartEventNameUf;
	
	public int getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }
	
	public void setSubcategotyId(int subcategotyId) {
		this.subcategotyId = subcategotyId;
	}

	public int getSubcategotyId() {
		return subcategotyId;
	}

	/**
	 * The name must be one of the six codes. For any other name get returns null and unboxing it
	 * to int throws NullPointerException. getLayoutResByName follows the same rule.
	 */
	public static int getButtonResByName(String name) {
		return buttonMap.get(name);
	}

	public static int getLayoutResByName(String name) {
		return layoutMap.get(name);
	}

	/**
	 * Single-outcome codes. isDraftBet matches only "X" from this set, and isNoLoseBet matches the
	 * three double-outcome codes.
	 */
	public boolean isWinBet() {
		return "1".equals(name) || "X".equals(name) || "2".equals(name);
	}

	public boolean isDraftBet() {
		return "X".equals(name);
	}

	public boolean isNoLoseBet() {
		return "1X".equals(name) || "12".equals(name) || "X2".equals(name);
	}

	/**
	 * Looks up the instance's own name, so that name must also be one of the six codes.
	 */
	public int getButtonResByName() {
		return getButtonResByName(name);
	}

	public int getLayoutResByName() {
		return getLayoutResByName(name);
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

    public boolean isVariant() {
        return variant;
    }

    public void setVariant(boolean variant) {
        this.variant = variant;
    }

	public UpdateStatus getUpdateStatus() {
		return updateStatus;
	}

	public void setUpdateStatus(UpdateStatus updateStatus) {
		this.updateStatus = updateStatus;
	}
	
	public boolean isUpdated() {
		return updateStatus != UpdateStatus.none;
	}

	public String getSubName() {
		return subName;
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}

    public String getCartQuoteName() {
        String result;
		// A non-empty template wins over the plain name. "%P" is replaced by param when param has
		// text, and otherwise by paramValue / 100 formatted by Double.toString. For example,
		// paramValue -150 gives "-1.5", and 0 gives "0.0".
		if (!TextUtils.isEmpty(cartQuoteNameUf)) {
			if (!TextUtils.isEmpty(getParam())) {
				result = cartQuoteNameUf.replace("%P", getParam()).trim();
			} else {
				result = cartQuoteNameUf.replace("%P", Double.toString(getParamValue() / 100d)).trim();
			}
		} else {
			// With no template, the plain name is trimmed, and a null name stays null.
			result = cartQuoteName == null ? null : cartQuoteName.trim();
		}
		return result;
	}

	public void setCartQuoteName(String cartQuoteName) {
        this.cartQuoteName = cartQuoteName;
    }

	public String getCartEventName() {
		String result;
		// Same template rule as getCartQuoteName, applied to the event template and the event
		// name.
		if (!TextUtils.isEmpty(cartEventNameUf)) {
			if (!TextUtils.isEmpty(getParam())) {
				result = cartEventNameUf.replace("%P", getParam()).trim();
			} else {
				result = cartEventNameUf.replace("%P", Double.toString(getParamValue() / 100d)).trim();
			}
		} else {
			result = cartEventName == null ? null : cartEventName.trim();
		}
		return result;
	}

	public void setCartEventName(String cartEventName) {
        this.cartEventName = cartEventName;
    }

    public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public int getParamValue() {
		return paramValue;
	}

	public void setParamValue(int paramValue) {
		this.paramValue = paramValue;
	}

	@Override
	public int hashCode() {
		int result = getSubcategotyId();
		int id = getId();
		// Pairs the two ids with a triangular number: with subcategotyId 2 and id 3,
		// (3+2)*(3+2+1)/2 = 15, and adding 2 gives 17.
		result += (id + result) * (id + result + 1) / 2;
		// With subcategotyId and id both 0 the sum is 0, so the identity hash is used and such
		// quotes do not collide with one another.
		if (result == 0) result = super.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Quote)) return false;
		Quote quote = (Quote) o;
		// Two quotes are equal exactly when their hashes match, so the same subcategory and factor
		// id make them equal whatever their names, values or flags.
		return this.hashCode() == quote.hashCode();
	}

	public boolean isParamUpdated() {
		return paramUpdated;
	}

	public void setParamUpdated(boolean paramUpdated) {
		this.paramUpdated = paramUpdated;
	}
}
