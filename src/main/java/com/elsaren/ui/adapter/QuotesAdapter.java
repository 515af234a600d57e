/*
 * Feeds an expandable RecyclerView list of betting quotes. The list holds an optional row of
 * top-level quotes, one group per subcategory the QuotesFilterManager lets through, and an options
 * group whose children toggle which subcategories are shown. filterSubcategories recomputes the
 * visible list, the options group's position and whether that group appears; the position-mapping,
 * view-type and id methods all read this shared state, so it must be recomputed before the list
 * redraws. update diffs fresh data against the stored data to colour values that rose or fell,
 * then refreshes the list. The footer buttons call preFilterFinalized, which stores the choice and
 * collapses the options group; setFilterOptionsExpanded(false) then runs postFilterFinalized,
 * which saves or reloads the filter and refilters. Quote taps are posted as Quote.Message events
 * on the default EventBus.
 */
package com.elsaren.ui.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.line.Quote;
import com.elsaren.model.line.Subcategory;
import com.elsaren.model.response.QuotesResponse;
import com.elsaren.ui.adapter.helper.BetComposer;
import com.elsaren.ui.view.AnimatedArrowImageView;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.QuotesFilterManager;
import com.elsaren.util.UiUtil;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuotesAdapter extends AbstractExpandableItemAdapter<QuotesAdapter.AbstractGroupViewHolder, QuotesAdapter.AbstractChildViewHolder> {
	/**
	 * Options group id, set to the largest group id the library's item-id composer allows.
	 */
	private static final int OPTIONS_ID = (int) com.h6ah4i.android.widget.advrecyclerview.adapter.ItemIdComposer.MAX_GROUP_ID;
	/**
	 * Group id reserved for the main-quotes row, kept apart from the options and subcategory ids.
	 */
	private static final int MAIN_QUOTES_ID = OPTIONS_ID - 1;

	/**
	 * Child view types returned by getChildItemViewType. MAIN_QUOTES and SINGLE share the values 0
	 * and 1 with the group types below, and onCreateGroupViewHolder relies on that.
	 */
	private static final int GROUP_SUBTYPE_MAIN_QUOTES = 0;
	private static final int GROUP_SUBTYPE_SINGLE = 1;
	private static final int GROUP_SUBTYPE_DUAL = 2;
	private static final int GROUP_SUBTYPE_OPTION = 3;
	private static final int GROUP_SUBTYPE_OPTION_FOOTER = 4;

	/**
	 * Group view types returned by getGroupItemViewType.
	 */
	private static final int GROUP_TYPE_MAIN_QUOTES = 0;
	private static final int GROUP_TYPE_SUBCATEGORY = 1;
	private static final int GROUP_TYPE_OPTIONS = 2;

	private final FragmentActivity context;
	/**
	 * Group position of the last clicked subcategory header. GroupViewHolder.bindItem reads it
	 * once and resets it to null.
	 */
	private Integer clickedGroupPosition = null;
	private final RecyclerViewExpandableItemManager expandableItemManager;
	private final QuotesFilterManager manager;
	/**
	 * Subcategories whose groups are expanded, kept up to date by callers through the add, remove
	 * and clear methods. GroupViewHolder reads it to choose the arrow direction.
	 */
	private final Set<Subcategory> expandedSubcategories;
	private BetComposer composer;
	private final FilterHelper filterHelper;

	/**
	 * unfilteredData is the latest response as received, and every refilter starts from it.
	 * filteredData is the copy the list renders, holding only shown subcategories.
	 */
	private QuotesResponse unfilteredData;
	private QuotesResponse filteredData;
	/**
	 * optionsShown and optionsPosition are recomputed on every filterSubcategories call, and all
	 * group-position mapping depends on them.
	 */
	private boolean optionsShown;
	private int optionsPosition;
	private boolean optionsExpanded;

	private final Pattern quoteNamePattern;
	private Animation rotateUp;
	private Animation rotateDown;

	public QuotesAdapter(FragmentActivity context,
						 RecyclerViewExpandableItemManager expandableItemManager,
						 QuotesFilterManager manager,
						 BetComposer composer,
						 QuotesResponse data) {
		this.context = context;
		this.expandableItemManager = expandableItemManager;
		this.manager = manager;
		this.composer = composer;
		expandedSubcategories = new HashSet<>();
		filterHelper = new FilterHelper();
		unfilteredData = data;
		// filterHelper must already exist here, because filterSubcategories clears and refills it
		// and also sets optionsShown and optionsPosition.
		filteredData = filterSubcategories(data);
		// Splits a quote name such as "Over (2.5)" into "Over" and "2.5". find() takes the first
		// parenthesised part and drops the spaces before "(".
		quoteNamePattern = Pattern.compile("(.*?)\\s*\\((.*?)\\)");

		// Loaded once and shared by every GroupViewHolder for its arrow.
		rotateUp = AnimationUtils.loadAnimation(context, R.anim.rotate_up);
		rotateDown = AnimationUtils.loadAnimation(context, R.anim.rotate_down);

		// With stable ids on, the list matches items across notifyDataSetChanged by getGroupId and
		// getChildId.
		setHasStableIds(true);
	}

	public void setComposer(BetComposer composer) {
		this.composer = composer;
	}

	/**
	 * Builds the rendered copy of data and, as side effects, refills filterHelper and recomputes
	 * the options fields. Every subcategory that is not isMain, isHand or isTotal goes into
	 * filterHelper whether shown or not, so the options group also lists hidden ones. Only
	 * subcategories the manager shows are kept in the copy.
	 */
	private QuotesResponse filterSubcategories(QuotesResponse data) {
		QuotesResponse filteredData = new QuotesResponse(data);

		List<Subcategory> filteredSubcategories = new ArrayList<>();
		boolean hasMain = false;
		boolean hasHand = false;
		boolean hasTotal = false;

		filterHelper.clear();

		for (Subcategory subcategory : filteredData.getSubcategories()) {
			filterHelper.tryToAdd(subcategory);

			if (manager.shouldShow(data.getSportKind(), subcategory)) {
				filteredSubcategories.add(subcategory);

				// Each flag counts its kind once, however many subcategories have it. A
				// subcategory counts only when its type number and its flag agree, for example
				// type 1 with isHand.
				switch (subcategory.getType()) {
					case 0:
						hasMain = hasMain || subcategory.isMain();
						break;
					case 1:
						hasHand = hasHand || subcategory.isHand();
						break;
					case 2:
						hasTotal = hasTotal || subcategory.isTotal();
						break;
				}
			}
		}

		// The options group follows the main-quotes row and the visible main, handicap and total
		// kinds. For example, with no main quotes and main and total shown but no handicap, it
		// sits at position 2.
		optionsPosition = (!filteredData.getQuotes().isEmpty() ? 1 : 0) + (hasMain ? 1 : 0) + (hasHand ? 1 : 0) + (hasTotal ? 1 : 0);
		// The options group appears only when at least one subcategory can be toggled, hidden ones
		// included.
		optionsShown = filterHelper.getAllCount() > 0;

		filteredData.setSubcategories(filteredSubcategories);
		return filteredData;
	}

	public void clearExpandedSubcategories() {
		expandedSubcategories.clear();
	}

	/**
	 * The return values are those of Set.add and Set.remove: false when the subcategory was
	 * already present, or already absent.
	 */
	public boolean addToExpandedSubcategories(Subcategory subcategory) {
		return expandedSubcategories.add(subcategory);
	}

	public boolean removeFromExpandedSubcategories(Subcategory subcategory) {
		return expandedSubcategories.remove(subcategory);
	}

	@Override
	public int getGroupCount() {
		// Example: top-level quotes present, four visible subcategories and some toggleable ones
		// give 4 + 1 + 1 = 6 groups.
		return filteredData.getSubcategories().size()
				+ (!filteredData.getQuotes().isEmpty() ? 1 : 0)
				+ (optionsShown ? 1 : 0);
	}

	@Override
	public int getChildCount(int position) {
		// The options check runs first, so the options position is never treated as a subcategory.
		if (optionsShown && position == optionsPosition) {
			return filterHelper.getTotalCount();
		}

		// The main-quotes row is one group with no children, and onCheckCanExpandOrCollapseGroup
		// keeps it from expanding.
		if (!filteredData.getQuotes().isEmpty() && position == 0) {
			return 0;
		}

		// Subcategory id 1 with at most six quotes, and two-quote subcategories of type 1 or 2,
		// show all their quotes in one child row. Every other subcategory gets one child per
		// quote.
		if ((getSubcategory(position).getId() == 1 && getSubcategory(position).getQuotes().size() <= 6) || isDualChildView(position)) {
			return 1;
		}
		return getSubcategory(position).getQuotes().size();
	}

	@Override
	public long getGroupId(int position) {
		// The options group and the main-quotes row get fixed ids. Subcategory groups use the
		// subcategory id, so a group keeps its id when filtering moves it.
		if ((optionsShown && position == optionsPosition) || getGroupItemViewType(position) == GROUP_TYPE_OPTIONS) {
			return OPTIONS_ID;
		}
		if (getGroupItemViewType(position) == GROUP_TYPE_MAIN_QUOTES) {
			return MAIN_QUOTES_ID;
		}
		return getSubcategory(position).getId();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Cantor pairing of the two positions, which gives each pair of non-negative positions its
		// own number. Example: group 2, child 1 gives 3·4/2 + 1 = 7, while group 1, child 2 gives
		// 3·4/2 + 2 = 8. The id follows positions, not quotes.
		return (groupPosition + childPosition) * (groupPosition + childPosition + 1) / 2 + childPosition;
	}

	@Override
	public int getGroupItemViewType(int groupPosition) {
		if (optionsShown && groupPosition == optionsPosition) {
			return GROUP_TYPE_OPTIONS;
		}
		if (!filteredData.getQuotes().isEmpty() && groupPosition == 0) {
			return GROUP_TYPE_MAIN_QUOTES;
		}
		return GROUP_TYPE_SUBCATEGORY;
	}

	@Override
	public int getChildItemViewType(int groupPosition, int childPosition) {
		int type;
		if (getGroupItemViewType(groupPosition) == GROUP_TYPE_OPTIONS) {
			// The footer is the last options child whenever any toggleable subcategory exists.
			// Example: three toggleable subcategories give four children; children 0 to 2 are
			// filter rows and child 3 is the footer.
			type = filterHelper.hasFooter() && childPosition == filterHelper.getTotalCount() - 1 ? GROUP_SUBTYPE_OPTION_FOOTER : GROUP_SUBTYPE_OPTION;
		} else {
			// These rules must agree with getChildCount: one main-quotes style child or one dual
			// child, otherwise one single row per quote.
			List<Quote> quotes = getSubcategory(groupPosition).getQuotes();
			if (getSubcategory(groupPosition).getId() == 1 && quotes != null && quotes.size() <= 6) {
				type = GROUP_SUBTYPE_MAIN_QUOTES;
			} else if (isDualChildView(groupPosition))  {
				type = GROUP_SUBTYPE_DUAL;
			} else {
				type = GROUP_SUBTYPE_SINGLE;
			}
		}

		return type;
	}

	@Override
	public AbstractGroupViewHolder onCreateGroupViewHolder(ViewGroup viewGroup, int viewType) {
		AbstractGroupViewHolder holder = null;
		// The cases use child-type constants, but their values 0, 1 and 2 equal
		// GROUP_TYPE_MAIN_QUOTES, GROUP_TYPE_SUBCATEGORY and GROUP_TYPE_OPTIONS, which
		// getGroupItemViewType returns.
		switch (viewType) {
			case GROUP_SUBTYPE_MAIN_QUOTES:
				View mainView = context.getLayoutInflater().inflate(R.layout.main_quotes_layout, viewGroup, false);
				holder = new MainQuotesViewHolder(mainView);
				break;
			case GROUP_SUBTYPE_SINGLE:
				View group = context.getLayoutInflater().inflate(R.layout.list_item_subcategory, viewGroup, false);
				holder = new GroupViewHolder(group);
				break;
			case GROUP_TYPE_OPTIONS:
				View filterHeader = context.getLayoutInflater().inflate(R.layout.list_item_hold_options, viewGroup, false);
				holder = new FilterHeaderViewHolder(filterHeader);
				break;
		}
		return holder;
	}

	@Override
	public QuotesAdapter.AbstractChildViewHolder onCreateChildViewHolder(ViewGroup viewGroup, int viewType) {
		AbstractChildViewHolder holder = null;
		// Each child type inflates its own layout. ChildMainQuotesViewHolder reuses the layout of
		// the top main-quotes row.
		switch (viewType) {
			case GROUP_SUBTYPE_MAIN_QUOTES:
				View mainView = context.getLayoutInflater().inflate(R.layout.main_quotes_layout, viewGroup, false);
				holder = new ChildMainQuotesViewHolder(mainView);
				break;
			case GROUP_SUBTYPE_SINGLE:
				View single = context.getLayoutInflater().inflate(R.layout.list_item_subcategory_quote, viewGroup, false);
				holder = new ChildSingleViewHolder(single);
				break;
			case GROUP_SUBTYPE_DUAL:
				View dual = context.getLayoutInflater().inflate(R.layout.list_item_subcategory_quote_dual, viewGroup, false);
				holder = new ChildDualViewHolder(dual);
				break;
			case GROUP_SUBTYPE_OPTION:
				View filterChild = context.getLayoutInflater().inflate(R.layout.list_item_filter_options, viewGroup, false);
				holder = new FilterViewHolder(filterChild);
				break;
			case GROUP_SUBTYPE_OPTION_FOOTER:
				View filterFooter = context.getLayoutInflater().inflate(R.layout.list_item_filter_options_footer, viewGroup, false);
				holder = new FilterFooterViewHolder(filterFooter);
				break;
		}
		return holder;
	}

	@Override
	public void onBindGroupViewHolder(AbstractGroupViewHolder holder, int groupPosition, int viewType) {
		// The holder reads adapter state through the position, so binding needs nothing passed in
		// but the position.
		holder.bindItem(groupPosition);
	}

	@Override
	public void onBindChildViewHolder(AbstractChildViewHolder holder, int groupPosition, int childPosition, int viewType) {
		holder.bindItem(groupPosition, childPosition);
	}

	private void setOnClickListener(@Nullable final Quote quote, View view) {
		// Only quotes that exist, are not blocked and have a positive id can be tapped. The else
		// branch clears the listener so a recycled view does not keep the handler of a previous
		// quote.
		if (quote != null && !quote.isBlocked() && quote.getId() > 0) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new Quote.Message(0, quote));
				}
			});
		} else {
			view.setOnClickListener(null);
		}
	}

	private void setOnLongClickListener(final Quote quote, final View view) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				PopupMenu popupMenu = new PopupMenu(context, view);
				Bet bet = composer.composeBet(quote);
				if (MeldalorApplication.getCart().containsBet(bet)) {
					popupMenu.getMenu().add(context.getString(R.string.string_RemoveFromBasket));
				} else if (!quote.isBlocked()) {
					popupMenu.getMenu().add(context.getString(R.string.string_AddTobasket));
				}

				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						if (item.getTitle().equals(context.getString(R.string.string_AddTobasket))) {
							EventBus.getDefault().post(new Quote.Message(1, quote));
						} else if (item.getTitle().equals(context.getString(R.string.string_RemoveFromBasket))) {
							EventBus.getDefault().post(new Quote.Message(2, quote));
						}
						return true;
					}
				});
				popupMenu.show();
				return true;
			}
		});
	}

	@Override
	public boolean onCheckCanExpandOrCollapseGroup(AbstractGroupViewHolder groupViewHolder, int groupPosition, int x, int y, boolean expand) {
		// Only the main-quotes row is refused, at position 0 when top-level quotes exist.
		return filteredData.getQuotes().isEmpty() || groupPosition != 0;
	}


	/**
	 * Refilters the new response, then compares it with filteredData, which still holds the
	 * previous data. filteredData's quotes and subcategories are replaced only after the
	 * comparisons; doing it earlier would compare the new data with itself.
	 */
	public void update(QuotesResponse unfilteredResponse) {
		unfilteredData = unfilteredResponse;
		QuotesResponse filteredResponse = filterSubcategories(unfilteredResponse);

		// Mark main quotes whose value changed since the previous data
		for (Quote quote : filteredResponse.getQuotes()) {
			// Quotes missing from the previous main list, or whose value is unchanged, keep the
			// status they arrived with. Example: stored 1.85 and new 1.90 marks the quote up.
			Quote storedQuote = filteredData.getMainQuoteById(quote.getId());
			if (storedQuote == null) continue;

			if (storedQuote.getValue() != quote.getValue()) {
				quote.setUpdateStatus(quote.getValue() > storedQuote.getValue() ? Quote.UpdateStatus.up : Quote.UpdateStatus.down);
			}
		}

		filteredData.setQuotes(filteredResponse.getQuotes());

		updateSubcategories(filteredResponse.getSubcategories());

		// A full refresh, since group counts and positions may all have moved.
		notifyDataSetChanged();
	}

	/**
	 * Diffs each incoming subcategory against the one with the same id in filteredData. New ids
	 * are flagged updated outright, and known ones go through diffSubcategory. Type 2
	 * subcategories then have their quote names split by prepareSubcategory before the list is
	 * replaced.
	 */
	public void updateSubcategories(List<Subcategory> subcategories) {
		for (Subcategory newSc : subcategories) {
			Subcategory oldSc = filteredData.getSubcategoryById(newSc.getId());
			if (oldSc == null) {
				newSc.setUpdated(true);
			} else {
				diffSubcategory(oldSc, newSc);
			}

			if (newSc.getType() == 2) {
				prepareSubcategory(newSc);
			}
		}

		filteredData.setSubcategories(subcategories);
	}

	/**
	 * Moves the parenthesised parameter out of each quote name into the subcategory title.
	 * Example: quotes "Over (2.5)" and "Under (2.5)" under "Total" become "Over" and "Under" under
	 * "Total 2.5". Only the first quote can extend the title, because matched turns true after the
	 * first pass either way. A parameter starting with + or - stops the method at once, leaving
	 * that quote and all later ones unchanged.
	 */
	private void prepareSubcategory(Subcategory subcategory) {
		boolean matched = false;
		for (Quote quote : subcategory.getQuotes()) {
			Matcher matcher = quoteNamePattern.matcher(quote.getName());
			if (matcher.find()) {
				if (matcher.groupCount() == 2) {
					String quoteName = matcher.group(1);
					String quoteParameter = matcher.group(2);
					if (quoteParameter.charAt(0) == '+' || quoteParameter.charAt(0) == '-') return;
					quote.setName(quoteName);
					if (!matched) {
						subcategory.setName(subcategory.getName() + " " + quoteParameter);
					}
				}
			}
			matched = true;
		}
	}

	/**
	 * Returns Subcategory objects, not ids: the dual-row subcategories and any subcategory with id
	 * 1 and type 0.
	 */
	public List<Subcategory> getSubcategoryIdsToExpand() {
		List<Subcategory> groups = new LinkedList<>();
		for (int index = 0; index < filteredData.getSubcategories().size(); index++) {
			Subcategory subcategory = filteredData.getSubcategories().get(index);
			// && binds tighter than ||, so this reads as (two quotes and type 1 or 2) or (id 1 and
			// type 0). The first half is the isDualChildView rule.
			if ((subcategory.getQuotes().size() == 2 && (subcategory.getType() == 2 ||
					subcategory.getType() == 1)) || subcategory.getId() == 1 &&
					subcategory.getType() == 0) {
				groups.add(subcategory);
			}
		}

		return groups;
	}

	/**
	 * Sets each new quote's status against the old quote with the same id. A missing old quote
	 * gives up, a rise or fall gives up or down, and an equal value gives none. Only a changed
	 * value flags the whole subcategory as updated. When an id repeats in the new list, later
	 * copies take the first copy's status from the map and are not compared again.
	 */
	private void diffSubcategory(Subcategory oldSc, Subcategory newSc) {
		Map<Integer, Quote.UpdateStatus> updates = new HashMap<>();
		for (Quote newQuote : newSc.getQuotes()) {
			Quote oldQuote = oldSc.getQuoteById(newQuote.getId());
			if (!updates.containsKey(newQuote.getId())) {
				if (oldQuote == null) {
					newQuote.setUpdateStatus(Quote.UpdateStatus.up);
				} else if (newQuote.getValue() != oldQuote.getValue()) {
					newQuote.setUpdateStatus(newQuote.getValue() > oldQuote.getValue() ? Quote.UpdateStatus.up : Quote.UpdateStatus.down);
					newSc.setUpdated(true);
				} else {
					newQuote.setUpdateStatus(Quote.UpdateStatus.none);
				}

				updates.put(newQuote.getId(), newQuote.getUpdateStatus());
			} else {
				newQuote.setUpdateStatus(updates.get(newQuote.getId()));
			}
		}
	}

	private boolean isDualChildView(int position) {
		Subcategory subcategory = getSubcategory(position);
		return subcategory.getQuotes().size() == 2 &&
				(subcategory.getType() == 2 ||
						subcategory.getType() == 1);
	}

	/**
	 * True for any in-range position except the options group; the main-quotes row also counts
	 * here.
	 */
	public boolean isSubcategory(int groupPosition) {
		return groupPosition >= 0 && groupPosition < getGroupCount() && !isFilterOptions(groupPosition);
	}

	/**
	 * Maps a group position to an index in the visible subcategory list by skipping the options
	 * group and the main-quotes row. Example: with top-level quotes and options at 2, position 4
	 * becomes 3 and then index 2, and position 1 becomes index 0. The options and main-quotes
	 * positions are not valid input.
	 */
	public Subcategory getSubcategory(int groupPosition) {
		if (optionsShown && groupPosition > optionsPosition) {
			groupPosition -= 1;
		}

		int subcategoryIndex = filteredData.getQuotes().isEmpty() ? groupPosition : groupPosition - 1;
		return filteredData.getSubcategories().get(subcategoryIndex);
	}

	public boolean isFilterOptions(int groupPosition) {
		return optionsShown && groupPosition == optionsPosition;
	}

	/**
	 * Consumed by the next GroupViewHolder.bindItem for this position.
	 */
	public void setClickedGroupPosition(int position) {
		clickedGroupPosition = position;
	}

	/**
	 * Collapsing the options group finishes a filter edit even when preFilterFinalized was not
	 * called first. In that case shouldSave stays false and the stored filter is reloaded.
	 */
	public void setFilterOptionsExpanded(boolean expanded) {
		optionsExpanded = expanded;
		if (!expanded) {
			postFilterFinalized();
		}
	}

	/**
	 * Returns the group position of the subcategory, past the main-quotes row and the options
	 * group (the inverse of getSubcategory). Returns -1 when the id is absent.
	 */
	public int getGroupBySubcategoryId(int subcategoryId) {
		for (int index = 0; index < filteredData.getSubcategories().size(); index++) {
			Subcategory subcategory = filteredData.getSubcategories().get(index);
			if (subcategory.getId() == subcategoryId) {
				int groupPosition = filteredData.getQuotes().isEmpty() ? index : index + 1;
				// Example: with top-level quotes and options at 2, index 1 gives position 2, which
				// is at or past the options group, so the result is 3. getSubcategory(3) maps back
				// to index 1.
				return optionsShown && groupPosition >= optionsPosition ? groupPosition + 1 : groupPosition;
			}
		}

		return -1;
	}

	/**
	 * Fills the six outcome buttons "1", "X", "2", "1X", "12" and "X2" from the given quotes,
	 * using resource ids that Quote derives from each name. Outcomes with no quote are blanked
	 * with the empty-value string, greyed and made untappable, so a recycled row never shows stale
	 * values.
	 */
	private void bindMainQuotes(View itemView, List<Quote> quotes) {
		Set<String> leftQuotes = new HashSet<>();
		leftQuotes.add("1");
		leftQuotes.add("X");
		leftQuotes.add("2");
		leftQuotes.add("1X");
		leftQuotes.add("12");
		leftQuotes.add("X2");

		boolean hasDraftBet = false;
		boolean hasNoLoseBets = false;

		for (Quote quote : quotes) {
			leftQuotes.remove(quote.getName());

			TextView quoteTextView = ButterKnife.findById(itemView, quote.getButtonResByName());
			View buttonLayout = ButterKnife.findById(itemView, quote.getLayoutResByName());

			quoteTextView.setText(quote.getQuote());
			// Blocked takes priority over any update colour.
			if (quote.isBlocked()) {
				quoteTextView.setTextColor(Color.GRAY);
			} else if (quote.getUpdateStatus() == Quote.UpdateStatus.up) {
				quoteTextView.setTextColor(ContextCompat.getColor(context, R.color.quote_up));
			} else if (quote.getUpdateStatus() == Quote.UpdateStatus.down) {
				quoteTextView.setTextColor(ContextCompat.getColor(context, R.color.quote_down));
			} else {
				quoteTextView.setTextColor(Color.BLACK);
			}

			setOnClickListener(quote, buttonLayout);
			hasDraftBet = hasDraftBet || quote.isDraftBet();
			hasNoLoseBets = hasNoLoseBets || quote.isNoLoseBet();
		}

		for (String leftQuote : leftQuotes) {
			TextView quoteTextView = ButterKnife.findById(itemView, Quote.getButtonResByName(leftQuote));
			View buttonLayout = ButterKnife.findById(itemView, Quote.getLayoutResByName(leftQuote));

			quoteTextView.setText(R.string.string_EmptyValue);
			quoteTextView.setTextColor(Color.GRAY);
			setOnClickListener(null, buttonLayout);
		}

		// The 1X/12/X2 container shows only when some quote is a no-lose bet. The X layout and its
		// separator show when any quote has isDraftBet or isNoLoseBet.
		View noLoseBetsContainer = ButterKnife.findById(itemView, R.id.bets_1x_12_x2_container);
		noLoseBetsContainer.setVisibility(hasNoLoseBets ? View.VISIBLE : View.GONE);

		View draftSeparator = ButterKnife.findById(itemView, R.id.separator_bet_x);
		draftSeparator.setVisibility(hasDraftBet || hasNoLoseBets ? View.VISIBLE : View.GONE);

		View draftView = ButterKnife.findById(itemView, R.id.layout_bet_x);
		draftView.setVisibility(hasDraftBet || hasNoLoseBets ? View.VISIBLE : View.GONE);
	}

	/**
	 * Main, hand and total subcategories get the primary elevation, and all others the secondary
	 * one.
	 */
	private float getElevation(Subcategory subcategory) {
		if (subcategory.isMain() || subcategory.isHand() || subcategory.isTotal()) {
			return context.getResources().getDimensionPixelSize(R.dimen.quote_primary_elevation);
		} else {
			return context.getResources().getDimensionPixelSize(R.dimen.quote_secondary_elevation);
		}
	}

	/**
	 * Stores the save choice and collapses the options group; the actual save or reload happens
	 * later in postFilterFinalized. The choice is logged as 1 or 0.
	 */
	public void preFilterFinalized(boolean save) {
		filterHelper.preFinalized(save);
		DeviceInfoUtils.amplitudeLog("Odds List Settings", "Saved Change", save ? "1" : "0");
	}

	public void postFilterFinalized() {
		filterHelper.postFinalized();
	}

	/**
	 * The top row, showing filteredData's own quotes rather than a subcategory's.
	 */
	public class MainQuotesViewHolder extends AbstractGroupViewHolder {

		public MainQuotesViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bindItem(int position) {
			bindMainQuotes(itemView, filteredData.getQuotes());
			UiUtil.setElevation(itemView, context.getResources().getDimensionPixelSize(R.dimen.quote_primary_elevation));
		}
	}

	public class GroupViewHolder extends AbstractGroupViewHolder {
		@Bind(R.id.text) TextView name;
		@Bind(R.id.expand_icon) AnimatedArrowImageView expandIcon;
		/**
		 * Reads the group position from the tag set in bindItem. It then animates the arrow
		 * according to whether the subcategory is in expandedSubcategories at click time, and
		 * stores the matching drawable id as the icon's tag.
		 */
		View.OnClickListener onItemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Subcategory subcategory = getSubcategory((Integer) v.getTag());
				if (expandedSubcategories.contains(subcategory)) {
					expandIcon.setTag(R.drawable.ic_menu_up);
					expandIcon.startAnimation(rotateUp);
				} else {
					expandIcon.setTag(R.drawable.ic_menu_down);
					expandIcon.startAnimation(rotateDown);
				}
			}
		};

		public GroupViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bindItem(int groupPosition) {
			Subcategory subcategory = getSubcategory(groupPosition);
			name.setText(subcategory.getName());
			name.setClickable(true);
			name.setOnClickListener(onItemClickListener);
			name.setTag(groupPosition);

			// On the first bind after a click on this group, the arrow is set opposite to the
			// resting rule below. clickedGroupPosition is then cleared, so later binds use the
			// resting rule: up when expanded, down when collapsed.
			if (clickedGroupPosition != null && clickedGroupPosition.equals(groupPosition)) {
				if (expandedSubcategories.contains(subcategory)) {
					expandIcon.setImageResource(R.drawable.ic_menu_down);
				} else {
					expandIcon.setImageResource(R.drawable.ic_menu_up);
				}
				clickedGroupPosition = null;
			} else if (expandedSubcategories.contains(subcategory)) {
				expandIcon.setImageResource(R.drawable.ic_menu_up);
			} else {
				expandIcon.setImageResource(R.drawable.ic_menu_down);
			}

			UiUtil.setElevation(itemView, getElevation(subcategory));
		}
	}

	public class FilterHeaderViewHolder extends AbstractGroupViewHolder {
		@Bind(R.id.subcategories_cnt) TextView subcategoriesCnt;
		public FilterHeaderViewHolder(View itemView) {
			super(itemView);
			// The elevation never changes, so it is set once here rather than on each bind.
			UiUtil.setElevation(itemView, context.getResources().getDimensionPixelSize(R.dimen.quote_filter_elevation));
		}

		@Override
		public void bindItem(int position) {
			// Shows the shown count over the toggleable count, for example "3/5"; hidden
			// subcategories still count in the total.
			int subcategoriesShown = filterHelper.getShownCount();
			int subcategoriesTotal = filterHelper.getAllCount();
			subcategoriesCnt.setText(String.format("%d/%d", subcategoriesShown, subcategoriesTotal));
		}
	}

	public class ChildMainQuotesViewHolder extends AbstractChildViewHolder {
		public ChildMainQuotesViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bindItem(int groupPosition, int childPosition) {
			// Used for subcategory id 1 with at most six quotes, where the whole subcategory
			// renders as one row of outcome buttons. Each quote is stamped with its subcategory id
			// first.
			Subcategory subcategory = getSubcategory(groupPosition);
			List<Quote> quotes = subcategory.getQuotes();
			for (Quote quote : quotes) {
				quote.setSubcategotyId(subcategory.getId());
			}
			bindMainQuotes(itemView, quotes);
			UiUtil.setElevation(itemView, context.getResources().getDimensionPixelSize(R.dimen.quote_primary_elevation));
		}
	}

	public class ChildSingleViewHolder extends AbstractChildViewHolder {
		@Bind(R.id.text) TextView name;
		@Bind(R.id.param) TextView param;
		@Bind(R.id.value) TextView value;

		public ChildSingleViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bindItem(int groupPosition, int childPosition) {
			Subcategory subcategory = getSubcategory(groupPosition);
			// Each quote has its own child, so childPosition indexes the quote list directly.
			Quote quote = subcategory.getQuotes().get(childPosition);
			quote.setSubcategotyId(subcategory.getId());
			setOnClickListener(quote, itemView);

			// A quote with id 0 is shown without name splitting, on the subcategory background
			// colour. It also gets no click listener, since setOnClickListener needs a positive
			// id.
			if (quote.getId() != 0) {
				fillValues(quote, name, param, value, true);
				itemView.setBackgroundColor(Color.WHITE);
			} else {
				fillValues(quote, name, param, value, false);
				itemView.setBackgroundColor(context.getResources().getColor(R.color.quote_subcategory_background));
			}
			// Both views are optional in the layout. Example with three quotes: separators show on
			// children 0 and 1 but not 2, and only child 0 gets the shadow.
			if (separator != null) {
				separator.setVisibility(childPosition < subcategory.getQuotes().size() - 1 ? View.VISIBLE : View.GONE);
			}
			if (headerShadow != null) {
				headerShadow.setVisibility(childPosition == 0 ? View.VISIBLE : View.GONE);
			}
			UiUtil.setElevation(itemView, getElevation(subcategory));
		}
	}

	public class ChildDualViewHolder extends AbstractChildViewHolder {
		@Bind(R.id.quote_1) View quote1;
		@Bind(R.id.param_1) TextView param1;
		@Bind(R.id.text_1) TextView name1;
		@Bind(R.id.value_1) TextView value1;
		@Bind(R.id.quote_2) View quote2;
		@Bind(R.id.param_2) TextView param2;
		@Bind(R.id.text_2) TextView name2;
		@Bind(R.id.value_2) TextView value2;

		public ChildDualViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bindItem(int groupPosition, int childPosition) {
			// The only child of a two-quote group of type 1 or 2 (see isDualChildView); quotes 0
			// and 1 fill the two halves.
			Subcategory subcategory = getSubcategory(groupPosition);

			Quote quote1 = subcategory.getQuotes().get(0);
			Quote quote2 = subcategory.getQuotes().get(1);

			quote1.setSubcategotyId(subcategory.getId());
			quote2.setSubcategotyId(subcategory.getId());

			fillValues(quote1, name1, param1, value1, true);
			fillValues(quote2, name2, param2, value2, true);

			// this. selects the halves' container views, which the local Quote variables of the
			// same names hide.
			setOnClickListener(quote1, this.quote1);
			setOnClickListener(quote2, this.quote2);

			itemView.setBackgroundColor(Color.WHITE);
			// With one child at position 0 and two quotes, both the separator and the shadow end
			// up visible.
			if (separator != null) separator.setVisibility(childPosition < subcategory.getQuotes().size() - 1 ? View.VISIBLE : View.GONE);
			if (headerShadow != null) headerShadow.setVisibility(childPosition == 0 ? View.VISIBLE : View.GONE);
			UiUtil.setElevation(itemView, getElevation(subcategory));
		}
	}

	/**
	 * One row per toggleable subcategory. Tapping it flips that subcategory's hidden state for the
	 * sport and refilters at once.
	 */
	public class FilterViewHolder extends AbstractChildViewHolder implements View.OnClickListener {
		@Bind(R.id.icon) ImageView icon;
		@Bind(R.id.group_name) TextView name;
		/**
		 * This field hides the inherited optional separator. The binder fills both, and this class
		 * only uses this one.
		 */
		@Bind(R.id.separator) View separator;
		private Subcategory subcategory;
		private boolean animationShownInProgress;
		private boolean animationHiddenInProgress;

		public FilterViewHolder(View itemView) {
			super(itemView);
			UiUtil.setElevation(itemView, context.getResources().getDimensionPixelSize(R.dimen.quote_filter_elevation));
			itemView.setOnClickListener(this);
		}

		@Override
		public void bindItem(int groupPosition, int childPosition) {
			// childPosition indexes filterHelper's list, which also holds hidden subcategories.
			subcategory = filterHelper.get(childPosition);
			name.setText(subcategory.getName());
			resetIcon(subcategory, false);
			separator.setVisibility(childPosition == 0 ? View.INVISIBLE : View.VISIBLE);
		}

		@Override
		public void onClick(View view) {
			if (subcategory != null) {
				// The manager changes first, so resetIcon and the refilter in update already see
				// the new state. The change stays unsaved until postFilterFinalized.
				manager.alterHiddenSubcategory(unfilteredData.getSportKind(), subcategory);
				resetIcon(subcategory, true);
				update(unfilteredData);
			}
		}

		/**
		 * Fades the icon to full opacity when shown and to half when hidden, over 250 ms or
		 * instantly. A call is skipped while an animation toward the same state is still running,
		 * so rebinding during the fade does not restart it.
		 */
		private void resetIcon(final Subcategory subcategory, boolean smooth) {
			final boolean isShown = manager.shouldShow(unfilteredData.getSportKind(), subcategory);
			if ((isShown && animationShownInProgress) || (!isShown && animationHiddenInProgress)) {
				return;
			}

			ViewCompat.animate(icon)
					.alpha(isShown ? 1 : 0.5f)
					.setDuration(smooth ? 250 : 0)
					.setListener(new ViewPropertyAnimatorListener() {
						@Override
						public void onAnimationStart(View view) {
							animationShownInProgress = isShown;
							animationHiddenInProgress = !isShown;
						}

						@Override
						public void onAnimationEnd(View view) {
							// Clears both flags so the next toggle animates again.
							animationShownInProgress = animationHiddenInProgress = false;
						}

						@Override
						public void onAnimationCancel(View view) {
						}
					})
					.start();
		}

	}

	public class FilterFooterViewHolder extends AbstractChildViewHolder {

		public FilterFooterViewHolder(View itemView) {
			super(itemView);
			UiUtil.setElevation(itemView, context.getResources().getDimensionPixelSize(R.dimen.quote_filter_elevation));
		}

		/**
		 * Nothing to bind here; the binder wired the buttons once.
		 */
		@Override
		public void bindItem(int groupPosition, int childPosition) {

		}

		/**
		 * Both buttons only record the choice and collapse the options group through
		 * preFilterFinalized.
		 */
		@OnClick(R.id.cancel_btn)
		public void cancel() {
			preFilterFinalized(false);
		}

		@OnClick(R.id.save_btn)
		public void save() {
			preFilterFinalized(true);
		}
	}

	/**
	 * Holds the toggleable subcategories (those not isMain, isHand or isTotal) in response order,
	 * plus the pending save choice.
	 */
	private class FilterHelper {
		private List<Subcategory> subcategories;
		private boolean shouldSave;

		public FilterHelper() {
			this.subcategories = new ArrayList<>();
		}

		/**
		 * Called at the start of every filterSubcategories run, so the list always matches the
		 * latest response.
		 */
		public void clear() {
			subcategories.clear();
		}

		public void tryToAdd(Subcategory subcategory) {
			if (!subcategory.isTotal() && !subcategory.isHand() && !subcategory.isMain()) {
				this.subcategories.add(subcategory);
			}
		}

		public int getAllCount() {
			return this.subcategories.size();
		}

		/**
		 * Counted live from the manager, so the count changes as rows are toggled, before any
		 * save.
		 */
		public int getShownCount(){
			int result = 0;
			for (Subcategory subcategory : this.subcategories) {
				if(manager.shouldShow(unfilteredData.getSportKind(), subcategory)){
					result++;
				}
			}
			return result;
		}

		/**
		 * Adds one child for the footer when the list is not empty; an empty list gives zero
		 * children.
		 */
		public int getTotalCount() {
			return getAllCount() + (hasFooter() ? 1 : 0);
		}

		public boolean hasFooter() {
			return !subcategories.isEmpty();
		}

		public Subcategory get(int position) {
			return subcategories.get(position);
		}

		public void preFinalized(boolean shouldSave) {
			this.shouldSave = shouldSave;
			// Collapses the group at optionsPosition as set by the last filterSubcategories run.
			// Saving or reloading waits for postFinalized.
			expandableItemManager.collapseGroup(optionsPosition);
		}

		/**
		 * Saving writes the manager's current filter and resets the flag for the next edit.
		 * Otherwise the stored filter is reloaded, discarding the toggles. Both paths refilter
		 * from unfilteredData.
		 */
		public void postFinalized() {
			if (shouldSave) {
				manager.saveFilter();
				update(unfilteredData);
				shouldSave = false;
			} else {
				manager.loadFilter();
				update(unfilteredData);
			}
		}
	}

	public abstract class AbstractGroupViewHolder extends AbstractExpandableItemViewHolder {
		/**
		 * Keeps its own reference to the row view, hiding the inherited field of the same name.
		 */
		View itemView;

		public AbstractGroupViewHolder(View itemView) {
			super(itemView);
			// Binding in the base constructor fills the subclass's @Bind fields. A subclass field
			// given an initializer would be reassigned after this runs.
			ButterKnife.bind(this, itemView);
			this.itemView = itemView;
		}

		public abstract void bindItem(int groupPosition);
	}

	public abstract class AbstractChildViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Optional: layouts without these ids leave them null, so the holders check before using
		 * them.
		 */
		@Nullable @Bind(R.id.header_shadow) View headerShadow;
		@Nullable @Bind(R.id.separator) View separator;

		public AbstractChildViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		public abstract void bindItem(int groupPosition, int childPosition);

		/**
		 * With match, a name such as "Over (2.5)" shows as "Over" with "2.5" in param. Without
		 * match, or when there are no parentheses, the full name shows and param is INVISIBLE,
		 * keeping its space. The value text is the quote either way, coloured by paintValue.
		 */
		protected void fillValues(Quote quote, TextView name, TextView param, TextView value, boolean match) {
			boolean filled = false;
			if (match) {
				Matcher matcher = quoteNamePattern.matcher(quote.getName());
				if (matcher.find()) {
					if (matcher.groupCount() == 2) {
						param.setVisibility(View.VISIBLE);
						name.setText(matcher.group(1));
						param.setText(matcher.group(2));
						value.setText(quote.getQuote());
						filled = true;
					}
				}
			}

			if (!filled) {
				param.setVisibility(View.INVISIBLE);
				name.setText(quote.getName());
				value.setText(quote.getQuote());
			}
			paintValue(quote, value);
		}

		/**
		 * Same colour order as bindMainQuotes: blocked grey first, then up, then down, else the
		 * default colour.
		 */
		private void paintValue(Quote quote, TextView value) {
			if (quote.isBlocked()) {
				value.setTextColor(Color.GRAY);
			} else if (quote.getUpdateStatus() == Quote.UpdateStatus.up) {
				value.setTextColor(ContextCompat.getColor(context, R.color.quote_up));
			} else if (quote.getUpdateStatus() == Quote.UpdateStatus.down) {
				value.setTextColor(ContextCompat.getColor(context, R.color.quote_down));
			} else {
				value.setTextColor(ContextCompat.getColor(context, R.color.quote_default));
			}
		}
	}
}
