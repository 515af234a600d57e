/*
 * Drawer header that shows either a login prompt or the signed-in user's name, balance and account
 * code, plus the app version, reading user data from the application's AuthManager. The
 * constructor inflates the layout, binds the views through ButterKnife and then fills both parts,
 * so bind must run before either reset method. When a refresh callback is set, a balance tap swaps
 * the balance for a spinner and asks the callback to refresh. resetUserData hides the spinner
 * again, so calling it once new data arrives ends that state.
 */
package com.elsaren.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.profile.Auth;
import com.elsaren.ui.activity.helper.OnProfileRefreshCallback;
import com.elsaren.ui.view.feedback.FeedbackDialogHelper;
import com.elsaren.util.AuthManager;
import com.elsaren.util.CurrencyUtils;
import com.elsaren.util.updater.UpdateManager;

public class CustomDrawerHeaderLayout extends RelativeLayout {

    @Bind(R.id.text)            TextView nameView;
    @Bind(R.id.login)           TextView loginView;
    @Bind(R.id.balance)         TextView balanceView;
    @Bind(R.id.balance_container)       View balanceContainer;
    @Bind(R.id.account)         TextView accountView;
    @Bind(R.id.balance_progress_bar)    View balanceProgressBar;
    @Bind(R.id.version)         TextView version;

    /**
     * Null until setRefreshCallback is called; while null, balance taps change nothing.
     */
    private OnProfileRefreshCallback refreshCallback;

    public CustomDrawerHeaderLayout(Context context) {
        this(context, null);
    }

    public CustomDrawerHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes the drawer_header views children of this layout, so
        // ButterKnife.bind(this) can find them.
        inflater.inflate(R.layout.drawer_header, this, true);

        ButterKnife.bind(this);                 // bind view
        resetVersionData();
        resetUserData();
    }

    public void resetUserData() {
        // update view with user data
        AuthManager manager = MeldalorApplication.getAuthManager();
        Auth auth = manager.getAuth();

        // Hidden on every call, which ends the loading state that onBalanceSyncClick starts.
        balanceProgressBar.setVisibility(View.INVISIBLE);
        // Signed out: INVISIBLE rather than GONE keeps the user rows' space, so the header keeps
        // its height between states.
        if (auth == null) {
            loginView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.INVISIBLE);
            balanceContainer.setVisibility(View.INVISIBLE);
            accountView.setVisibility(View.INVISIBLE);
        } else {
            loginView.setVisibility(View.INVISIBLE);
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(manager.getName());
            balanceView.setText(CurrencyUtils.format(manager.getBalance().doubleValue(), manager.getCurrency()));
            // string_InfoAccount is a format pattern filled with the client code by String.format.
            accountView.setText(String.format(getContext().getResources().
                    getString(R.string.string_InfoAccount), manager.getAuth().getClientCode()));
            balanceContainer.setVisibility(View.VISIBLE);
            accountView.setVisibility(View.VISIBLE);
        }
    }

    public void resetVersionData() {
        // update version info
        UpdateManager manager = new UpdateManager(getContext());
        String name = manager.getCurrentVersionName();
        int code = manager.getCurrentVersionCode();

        // Version text is set only when the name is non-empty and the code is below
        // Integer.MAX_VALUE; otherwise the layout's own text stays. Example: name "1.4" with code
        // 27 fills string_InfoAppVersion with "1.4" and "27".
        if (!TextUtils.isEmpty(name) && code < Integer.MAX_VALUE) {
            version.setText(getContext().getString(
                    R.string.string_InfoAppVersion, name, Integer.toString(code)));
        }
    }

    public void setRefreshCallback(OnProfileRefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    /**
     * Both the balance text and the sync button lead here through the binder's debouncing
     * listeners.
     */
    @OnClick({R.id.balance, R.id.balance_sync})
    public void onBalanceSyncClick() {
        if (refreshCallback != null) {
            balanceContainer.setVisibility(View.INVISIBLE);
            balanceProgressBar.setVisibility(View.VISIBLE);
            refreshCallback.onRefreshRequested();
        }
    }

    @OnClick(R.id.review)
    public void sendFeedback() {
        // FeedbackDialogHelper takes an Activity; with any other context, such as a wrapper, the
        // tap is ignored.
        if (getContext() instanceof Activity) {
            FeedbackDialogHelper.show((Activity) getContext());
        }
    }
}
