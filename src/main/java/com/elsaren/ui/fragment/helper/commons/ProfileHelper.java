/*
 * Gathers static helpers for payment operators and for the client's operation history. Operator
 * icons come from bundled drawables or from bitmaps kept by the application's payment manager.
 * When a payment systems response carries a version other than the stored one, handleResponse
 * reloads the manager and requests a logo for each item still without an icon. IconStoreListener
 * draws a fallback icon from a template, a palette colour and the first letter of the item id,
 * then saves it. For the history, appendOperations merges each fetched chunk into a running list
 * with computed balances and sums, and filterOperations then sorts that list and returns the
 * entries that pass the chosen filter.
 */
package com.elsaren.ui.fragment.helper.commons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.widget.Toast;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.profile.PaymentFacility;
import com.elsaren.model.response.ClientOperationsResponse;
import com.elsaren.network.request.PaymentRequest;
import com.elsaren.ui.fragment.helper.Detalizable;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.NonfatalException;
import com.elsaren.util.PaymentManager;
import com.elsaren.util.RequestMaker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProfileHelper {

	/**
	 * Several ids map to the same drawable; an id missing here falls through to the payment
	 * manager's stored bitmaps in getOperatorIcon.
	 */
	public static final Map<String, Integer> operatorIcons = new HashMap<String, Integer>() {
		{
			put("CHRONOPAY", R.drawable.operator_card);
			put("SAFECHARGE", R.drawable.operator_card);
			put("DEVCODE", R.drawable.operator_card);
			put("ECOMMPAY", R.drawable.operator_card);
			put("CPS_CARDS", R.drawable.operator_card);
			put("CPS_MOBILE", R.drawable.operator_mobile);
			put("QIWI", R.drawable.operator_qiwi);
			put("CPS_QIWI", R.drawable.operator_qiwi);
			put("ACCENT_COMEPAY", R.drawable.operator_comepay);
			put("WEBMONEY", R.drawable.operator_webmoney);
			put("YANDEX", R.drawable.operator_yamoney);
			put("MTS", R.drawable.operator_mts);
			put("MEGAFON", R.drawable.operator_megafon);
			put("BEELINE", R.drawable.operator_beeline);
			put("TELE2", R.drawable.operator_tele2);
			put("SB_ONLINE", R.drawable.operator_sberbank);
			put("NETELLER", R.drawable.operator_neteller);
			put("MONEYBOOKERS", R.drawable.operator_skrill);
			put("MONETA", R.drawable.operator_moneta_ru);
			put("UTEL", R.drawable.operator_utel);
		}
	};

	public static final Map<String, Integer> operatorNames = new LinkedHashMap<String, Integer>() {
	};

	/**
	 * Copied once at class load in the map's insertion order, so entries put into operatorNames
	 * later do not appear here.
	 */
	public static final List<String> operatorNamesList = new ArrayList<>(operatorNames.keySet());

	/**
	 * Lookup order is bundled drawable first, then a bitmap saved by the payment manager, then the
	 * generic drawable; with defaultOnFail false the last step is skipped and null is returned,
	 * which handleResponse uses to find items that still need an icon.
	 */
	@Nullable
	public static Drawable getOperatorIcon(Context context, PaymentFacility.Item item, boolean defaultOnFail) {
		Drawable drawable;
		if (!operatorIcons.containsKey(item.getId())) {
			Bitmap icon = MeldalorApplication.getPaymentManager().getIcon(item.getId());
			if (icon == null && !defaultOnFail) {
				drawable = null;
			} else {
				drawable = icon == null ? ContextCompat.getDrawable(context, R.drawable.operator_other)
						: new BitmapDrawable(context.getResources(), icon);
			}
		} else {
			drawable = ContextCompat.getDrawable(context, operatorIcons.get(item.getId()));
		}
		return drawable;
	}

	/**
	 * Does nothing when the item has no logo URL; the item rides along as the request extra so the
	 * response can be tied back to it.
	 */
	public static void requestOperatorIcon(PaymentFacility.Item item, RequestMaker requestMaker, Context context) {
		if (!TextUtils.isEmpty(item.getLogoUrl())) {
			PaymentRequest request = new PaymentRequest.Builder()
					.setType(PaymentRequest.Type.RETRIEVE_OPERATOR_ICON)
					.setUrl(item.getLogoUrl())
					.setExtra(item)
					.build(context);
			requestMaker.makeRequest(request);
		}
	}

	/**
	 * Palette generation runs asynchronously, and the listener builds and saves the icon when it
	 * finishes.
	 */
	public static void storeOperatorIcon(Context context, PaymentFacility.Item item, Bitmap icon) {
		new Palette.Builder(icon).generate(new IconStoreListener(context, item));
	}

	/**
	 * Calls onGenerated with a null palette straight away, so the icon gets the default grey
	 * background with no logo analysis.
	 */
	public static void storeOperatorIcon(Context context, PaymentFacility.Item item) {
		new IconStoreListener(context, item).onGenerated(null);
	}

	/**
	 * Takes the caller's listener, so a subclass can override onSuccess to react once the icon is
	 * saved.
	 */
	public static void storeOperatorIcon(PaymentRequest.IconRetrievedResponse response, IconStoreListener listener) {
		new Palette.Builder(response.getIcon()).generate(listener);
	}

	/**
	 * Returns 0, not a valid resource id, when the item id is not in operatorNames.
	 */
	@StringRes
	public static int getOperatorName(PaymentFacility.Item item) {
		return !operatorNames.containsKey(item.getId()) ? 0 : operatorNames.get(item.getId());
	}

	/**
	 * Orders items by their position in operatorNamesList; an id that is absent gets index -1 and
	 * so sorts before every listed id, and two absent ids compare equal.
	 */
	public static int compareItems(PaymentFacility.Item item1, PaymentFacility.Item item2) {
		int index1 = operatorNamesList.indexOf(item1.getId());
		int index2 = operatorNamesList.indexOf(item2.getId());
		return index1 - index2;
	}

	/**
	 * The request carries the stored payment systems version, which handleResponse later compares
	 * with the version in the reply.
	 */
	public static void request(@NonNull Context context, @NonNull RequestMaker requestMaker,
			@NonNull PaymentManager paymentManager) {
		PaymentRequest.ClientInfo clientInfo = new PaymentRequest.ClientInfo(
				MeldalorApplication.getAuthManager().getAuth().getClientCode(),
				MeldalorApplication.getAuthManager().getFsid(),
				paymentManager.getStoredVersion());
		PaymentRequest paymentSystems = new PaymentRequest.Builder()
				.setType(PaymentRequest.Type.RETRIEVE_PAYMENT_SYSTEMS)
				.setClientInfo(clientInfo)
				.setClaims(13)
				.build(context);
		requestMaker.makeRequest(paymentSystems);
	}

	public static boolean handleResponse(@NonNull Context context, @NonNull RequestMaker requestMaker,
			@NonNull PaymentManager paymentManager, @NonNull PaymentRequest.PaymentSystemsRetrievedResponse response) {
		// An error code of 0 counts as success; any other code is logged and shown in a toast.
		boolean isSuccessful = response.getErrorCode() == 0;
		if (isSuccessful) {
			// An unchanged version leaves the manager's data and icons as they are and sends no
			// icon requests.
			if (!response.getVersion().equals(paymentManager.getStoredVersion())) {
				paymentManager.fromResponse(response);
				// Runs after fromResponse so the loop sees the new facilities; only items with
				// neither a bundled nor a saved icon get a request.
				for (PaymentFacility facility : paymentManager.getPaymentFacilities()) {
					for (PaymentFacility.Item item : facility.getItems()) {
						if (ProfileHelper.getOperatorIcon(context, item, false) == null) {
							ProfileHelper.requestOperatorIcon(item, requestMaker, context);
						}
					}
				}
			}
		} else {
			DeviceInfoUtils.logException(new NonfatalException(response));
			StringBuilder messageBuilder = new StringBuilder(context.getString(R.string.error_PaymentFacilitiesNotRetrieved));

			Toast.makeText(context, messageBuilder.toString(), Toast.LENGTH_LONG).show();

		}
		return isSuccessful;
	}

	/**
	 * Carries no data; the type alone is the signal.
	 */
	public static class LogoutEvent {

	}

	public static class PaymentSystemsRetrievedEvent {

	}

	/**
	 * Carries string and drawable resource ids for the UI to show when payment systems could not
	 * be loaded.
	 */
	public static class PaymentSystemsNotRetrievedEvent {

		private int textResId;

		private int iconResId;

		public PaymentSystemsNotRetrievedEvent(@StringRes int textResId, @DrawableRes int iconResId) {
			this.textResId = textResId;
			this.iconResId = iconResId;
		}

		@StringRes
		public int getTextResId() {
			return textResId;
		}

		@DrawableRes
		public int getIconResId() {
			return iconResId;
		}
	}

	/**
	 * Builds a fallback operator icon from a template bitmap, tints it with a palette colour or a
	 * default grey, writes the item's first letter on it and saves it under the item id.
	 */
	public static class IconStoreListener implements Palette.PaletteAsyncListener {

		private final Context context;

		private final PaymentFacility.Item item;

		public IconStoreListener(Context context, PaymentFacility.Item item) {
			this.context = context;
			this.item = item;
		}

		/**
		 * Empty hook called only after the icon has been saved; subclasses override it.
		 */
		public void onSuccess() {

		}

		@Override
		public void onGenerated(Palette palette) {
			try {
				// The decoded resource is copied as a mutable ARGB_8888 bitmap because a Canvas
				// can only draw into a mutable bitmap.
				Bitmap generatedIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.operator_blank)
						.copy(Bitmap.Config.ARGB_8888, true);
				Canvas canvas = new Canvas(generatedIcon);

				generateBackground(generatedIcon, canvas, palette);
				generateLogoLetter(generatedIcon, canvas);

				// Saved after both drawing steps, so a failure in either leaves no icon stored.
				MeldalorApplication.getPaymentManager().saveIcon(item.getId(), generatedIcon);
				onSuccess();
			} catch (Exception exception) {
				// Any failure, such as an empty id in generateLogoLetter, is only logged;
				// onSuccess is not called.
				DeviceInfoUtils.logException(exception);
			}
		}

		private void generateBackground(Bitmap generatedIcon, Canvas canvas, Palette palette) {
			int defaultColor = ContextCompat.getColor(context, R.color.supplimentary_grey);
			int backgroundColor = defaultColor;
			// A null palette keeps the default; otherwise light vibrant is tried first and dark
			// vibrant only when light vibrant fell back to the default.
			if (palette != null) {
				backgroundColor = palette.getLightVibrantColor(defaultColor);
				if (backgroundColor == defaultColor) {
					backgroundColor = palette.getDarkVibrantColor(defaultColor);
				}
			}
			Paint paint = new Paint();
			// A multiply of 1 zeroes red and green and all but zeroes blue, while the add sets the
			// colour, so every pixel takes the background colour and keeps its own alpha, which
			// preserves the template's shape.
			paint.setColorFilter(new LightingColorFilter(1, backgroundColor));

			canvas.drawBitmap(generatedIcon, 0, 0, paint);
		}

		private void generateLogoLetter(Bitmap generatedIcon, Canvas canvas) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			// Text size is half the icon width, e.g. 50 for a 100-pixel template.
			paint.setTextSize(generatedIcon.getWidth() / 2);
			paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

			// Uses the first character of the trimmed id; an id that is empty after trimming makes
			// substring throw.
			String text = item.getId().trim().substring(0, 1).toUpperCase();

			Rect bounds = new Rect();
			paint.getTextBounds(text, 0, text.length(), bounds);

			// Centres the glyph's bounds; for a 100 by 100 icon and 30 by 36 bounds, x is 35 and
			// the baseline y is 68.
			int x = ((generatedIcon.getWidth() - bounds.width()) / 2);
			int y = ((generatedIcon.getHeight() + bounds.height()) / 2);

			canvas.drawText(text, x, y, paint);
		}
	}

	/**
	 * Serializable holder for an operation's type, marker and adapter position.
	 */
	public static class ItemInfo implements Serializable {

		private final ClientOperationsResponse.Operation.Type type;

		private final String marker;

		private final int adapterPosition;

		public ItemInfo(ClientOperationsResponse.Operation.Type type, String marker, int adapterPosition) {
			this.type = type;
			this.marker = marker;
			this.adapterPosition = adapterPosition;
		}

		public ClientOperationsResponse.Operation.Type getType() {
			return type;
		}

		public String getMarker() {
			return marker;
		}

		public int getAdapterPosition() {
			return adapterPosition;
		}
	}

	/**
	 * Serializable holder pairing a marker with its event meta.
	 */
	public static class DetailsInfo implements Serializable {

		private final String marker;

		private final Detalizable.EventMeta meta;

		public DetailsInfo(String marker, Detalizable.EventMeta meta) {
			this.marker = marker;
			this.meta = meta;
		}

		public String getMarker() {
			return marker;
		}

		public Detalizable.EventMeta getMeta() {
			return meta;
		}
	}

	/**
	 * Returns the marker unchanged when it does not parse as a long, which includes null.
	 */
	public static String getFormattedTotoMarker(String marker) {
		try {
			long markerNumeric = Long.valueOf(marker);
			// Puts the last three digits first and the rest, padded to four digits, after a dash:
			// 1234567 becomes 567-1234 and 5000 becomes 0-0005.
			marker = String.format("%d-%04d", markerNumeric % 1000, markerNumeric / 1000);
		} catch (Exception exception) {
			// ignored
		}
		return marker;
	}


	/**
	 * Appends a fetched chunk to rawOperations, gives each new entry its running balance and bet
	 * or result sums, and merges it into unfilteredOperations. Call it once per chunk, in order,
	 * with the same lists, because each call continues from the last balance in rawOperations.
	 */
	public static void appendOperations(double balance,
			@NonNull List<ClientOperationsResponse.Operation> rawOperations,
			@Nullable List<ClientOperationsResponse.Operation> rawOperationsChunk,
			@NonNull List<ClientOperationsResponse.Operation> unfilteredOperations) {
		// A null chunk leaves both lists untouched.
		if (rawOperationsChunk != null) {
			int lastRawSize;
			double currentBalance;

			// The first chunk starts from the given balance; later chunks continue from the
			// balance stored on the last raw entry.
			if (rawOperations.isEmpty()) {
				lastRawSize = 0;
				currentBalance = balance;
			} else {
				lastRawSize = rawOperations.size();
				currentBalance = rawOperations.get(lastRawSize - 1).getCurrentBalance();
			}

			rawOperations.addAll(rawOperationsChunk);

			// Only the entries added by this call are processed, starting at the old size.
			for (int i = lastRawSize; i < rawOperations.size(); ++i) {
				ClientOperationsResponse.Operation rawOperation = rawOperations.get(i);
				// Each entry stores the running balance minus its own sum; with balance 100 and
				// sums 20 then -10 the stored balances are 80 and 90.
				currentBalance -= rawOperation.getSum();
				rawOperation.setCurrentBalance(currentBalance);
				ClientOperationsResponse.Operation.Type type = rawOperation.getType();
				if (type != null) {
					// A bet counts as placed when its type is BET_PLACED, or when it is a toto bet
					// of neither calculated toto type.
					boolean isBetPlaced = type == ClientOperationsResponse.Operation.Type.BET_PLACED ||
							(rawOperation.isTotoBet() && (type != ClientOperationsResponse.Operation.Type.TOTO_CALCULATED_1
									&& type != ClientOperationsResponse.Operation.Type.TOTO_CALCULATED_2));
					// Any bet or toto bet that is not placed is treated as calculated, and its
					// signed sum becomes the result.
					boolean isBetCalculated = (rawOperation.isBet() || rawOperation.isTotoBet()) && !isBetPlaced;
					if (isBetPlaced) {
						rawOperation.setBetSum(Math.abs(rawOperation.getSum()));
					}
					if (isBetCalculated) {
						rawOperation.setResultSum(rawOperation.getSum());
						rawOperation.setCalculated(true);
					}
					// An equal entry already in unfilteredOperations absorbs this one instead of a
					// second row being added; equality comes from Operation.equals.
					if (unfilteredOperations.contains(rawOperation)) {
						int index = unfilteredOperations.indexOf(rawOperation);
						ClientOperationsResponse.Operation localOperation = unfilteredOperations.get(index);
						// Only a cancelled sale hands its operation id to the merged entry.
						if (rawOperation.getType() == ClientOperationsResponse.Operation.Type.BET_SELL_CANCELLED) {
							localOperation.setOperationId(rawOperation.getOperationId());
						}
						// Merging adds the bet and result sums, keeps the earlier time and takes
						// the newer entry's balance; e.g. a placed bet of 50 merged with a result
						// of 80 gives bet sum 50 and result sum 80.
						localOperation.setBetSum(localOperation.getBetSum() + rawOperation.getBetSum());
						localOperation.setResultSum(localOperation.getResultSum() + rawOperation.getResultSum());
						localOperation.setTime(Math.min(localOperation.getTime(), rawOperation.getTime()));
						localOperation.setCurrentBalance(rawOperation.getCurrentBalance());
						unfilteredOperations.set(index, localOperation);
					} else {
						unfilteredOperations.add(rawOperation);
					}
				} else {
					// Entries with no type skip classification and merging and are always added as
					// separate rows, with their sum as the result.
					rawOperation.setResultSum(rawOperation.getSum());
					unfilteredOperations.add(rawOperation);
				}
			}
		}
	}

	/**
	 * Sorts the caller's unfilteredOperations in place, newest first, then returns a new list
	 * holding only the entries that pass the filter.
	 */
	public static List<ClientOperationsResponse.Operation> filterOperations(
			@NonNull List<ClientOperationsResponse.Operation> unfilteredOperations,
			Detalizable.ItemType activeFilter) {
		Collections.sort(unfilteredOperations, new Comparator<ClientOperationsResponse.Operation>() {
			@Override
			public int compare(ClientOperationsResponse.Operation op1, ClientOperationsResponse.Operation op2) {
				// The sign of the difference is mapped to -1, 0 or 1 rather than cast, so a long
				// difference is never truncated to int.
				long diff = op2.getTime() - op1.getTime();
				return diff == 0 ? 0 : (diff < 0) ? -1 : 1;
			}
		});
		// The removal runs on a copy, so the sorted full list stays intact for a later call with
		// another filter.
		List<ClientOperationsResponse.Operation> filteredOperations = new ArrayList<>(unfilteredOperations);
		for (Iterator<ClientOperationsResponse.Operation> iterator = filteredOperations.listIterator(); iterator.hasNext(); ) {
			ClientOperationsResponse.Operation operation = iterator.next();
			if (!isFilterSatisfyingOperation(operation, activeFilter)) {
				iterator.remove();
			}
		}
		return filteredOperations;
	}

	private static boolean isFilterSatisfyingOperation(ClientOperationsResponse.Operation operation,
			Detalizable.ItemType activeFilter) {
		// A bet or toto bet with a zero bet sum is dropped under every filter; all other
		// operations go on to the filter check.
		boolean isValidOperation = (!operation.isBet() && !operation.isTotoBet()) || operation.getBetSum() != 0;
		if (isValidOperation) {
			// activeFilter must not be null, since a switch on a null enum throws
			// NullPointerException.
			switch (activeFilter) {
				case PAYOUT:
					return operation.isPayout();
				case DEPOSIT:
					return operation.isDeposit();
				case BETS:
					return operation.isBet() || operation.isTotoBet();
			}
			// Filter values with no case here let every valid operation through.
			return true;
		}
		return false;
	}
}
