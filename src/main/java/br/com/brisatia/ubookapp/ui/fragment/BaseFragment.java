/*
 * Base class for the app's screen fragments, built as a set of hooks that subclasses override and
 * this class calls in a fixed order. Arguments are handed over in onCreate, the view is inflated
 * and wired in onCreateView and onViewCreated, and onResume decides whether to load. Loading is
 * gated by remoteDataLoadState, which moves NOT_LOADED → LOADING → LOADED, or back to NOT_LOADED
 * when the error view shows. The loading, error and content views take turns: only one of them is
 * visible at a time. The class is also the coroutine scope for its subclasses, so their coroutines
 * are cancelled in onDestroy.
 */
package br.com.brisatia.ubookapp.ui.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import br.com.brisatia.ubookapp.R;
import br.com.brisatia.ubookapp.app.Application;
import br.com.brisatia.ubookapp.theme.BaseTheme;

import com.brisatia.enumerator.LoadStateEnum;

import org.greenrobot.eventbus.EventBus;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.SupervisorKt;

/**
 * Base of every screen fragment. Written in Java so that its hooks can be overridden as
 * {@code override fun getX()} and read as {@code x} from Kotlin.
 *
 * Life cycle: the arguments go to {@link #onGetArguments(Bundle)}; the view is inflated from
 * {@link #getFragmentLayout()}, then {@link #createAll(View)}, {@link #bindAll(View)} and
 * {@link #layoutAll(View)} run in that order. The optional state views of the layout are
 * {@code loadingView}, {@code errorView} (with {@code tvErrorMessage} and {@code btError}) and
 * {@code contentView}; the optional toolbar is {@code toolbar}.
 */
public class BaseFragment extends Fragment implements CoroutineScope {

    // Coroutines launched here run on the main thread and end with the fragment
    private final Job job = SupervisorKt.SupervisorJob(null);

    /**
     * The gate's state. validateLoadData sets LOADING, showContentView sets LOADED, and
     * showErrorView or prepareToLoadData set NOT_LOADED.
     */
    private LoadStateEnum remoteDataLoadState = LoadStateEnum.NOT_LOADED;

    @Nullable
    private Toolbar toolbar;

    /**
     * Each call combines the main dispatcher with the one SupervisorJob. Every launch in this
     * scope is therefore a child of job and ends in onDestroy, and a failing child leaves its
     * siblings running.
     */
    @NonNull
    @Override
    public CoroutineContext getCoroutineContext() {
        return Dispatchers.getMain().plus(job);
    }

    // Hooks

    @LayoutRes
    public int getFragmentLayout() {
        // Zero means the subclass has no layout, so onCreateView leaves the view to Fragment's own
        // implementation.
        return 0;
    }

    /**
     * Called only from onCreate, and only when arguments were set, so it runs before any view
     * exists.
     */
    public void onGetArguments(@NonNull Bundle arguments) {
    }

    /**
     * Runs after the toolbar and btError have been looked up, so a subclass can call setupToolbar
     * or showToolbarBackButton from here.
     */
    public void createAll(@NonNull View view) {
    }

    public void bindAll(@NonNull View view) {
    }

    public void layoutAll(@NonNull View view) {
    }

    /**
     * When true, the fragment is registered with the default EventBus in onStart and unregistered
     * in onStop.
     */
    public boolean registerForEventBus() {
        return false;
    }

    /**
     * Returning false blocks validateLoadData and prepareToLoadData, but not loadData.
     */
    public boolean needLoadNewData() {
        return true;
    }

    /**
     * The load should end in showContentView or showErrorView. Otherwise the state stays LOADING
     * and validateLoadData does not load again until prepareToLoadData resets it.
     */
    protected void onLoadNewData() {
    }

    public void onFragmentVisible() {
    }

    /**
     * Wired to btError in onViewCreated; it resets the state to NOT_LOADED and reloads through the
     * gate.
     */
    public void onBtErrorClick() {
        prepareToLoadData();
    }

    public void onBtNetworkErrorClick() {
        prepareToLoadData();
    }

    /**
     * The home (up) button; true when the fragment handled it.
     */
    public boolean onHomeButtonPressed() {
        // Called by the toolbar's back button; when it returns false, the activity's back
        // dispatcher handles the press.
        return false;
    }

    @Nullable
    public String getScreenNameForAnalytics() {
        return null;
    }

    @Nullable
    public String getScreenTypeForAnalytics() {
        return null;
    }

    /**
     * These are colour resource ids taken from the current theme; setupToolbar and
     * showToolbarBackButton turn them into colours with ContextCompat.getColor.
     */
    @ColorRes
    public int getToolbarBackgroundColor() {
        return getCurrentTheme().getToolbarBackgroundColor();
    }

    @ColorRes
    public int getToolbarTextColor() {
        return getCurrentTheme().getToolbarTextColor();
    }

    @ColorRes
    public int getToolbarIconColor() {
        return getCurrentTheme().getToolbarIconColor();
    }

    @ColorRes
    public int getViewBackgroundColor() {
        return getCurrentTheme().getContainerBackgroundColor();
    }

    @ColorRes
    public int getLoadingViewProgressBarColor() {
        return getCurrentTheme().getLoadingAnimationColor();
    }

    @DrawableRes
    public int getBackButtonIcon() {
        // AppCompat's back arrow; showToolbarBackButton tints it with getToolbarIconColor.
        return androidx.appcompat.R.drawable.abc_ic_ab_back_material;
    }

    // Load gate

    public LoadStateEnum getRemoteDataLoadState() {
        return remoteDataLoadState;
    }

    public void setRemoteDataLoadState(LoadStateEnum remoteDataLoadState) {
        this.remoteDataLoadState = remoteDataLoadState;
    }

    public boolean isLoading() {
        return remoteDataLoadState == LoadStateEnum.LOADING;
    }

    /**
     * Loads when the fragment wants new data and has none yet; the state is LOADING until the
     * content or the error shows.
     */
    public void validateLoadData() {
        // Example: on the first onResume the state is NOT_LOADED, so it becomes LOADING and
        // onLoadNewData runs. Later resumes find LOADING or LOADED and do nothing. After
        // showErrorView the state is NOT_LOADED again, so the next resume loads again.
        if (needLoadNewData() && remoteDataLoadState == LoadStateEnum.NOT_LOADED) {
            remoteDataLoadState = LoadStateEnum.LOADING;
            onLoadNewData();
        }
    }

    /**
     * Forgets the loaded data and loads again through the gate.
     */
    public void prepareToLoadData() {
        // Still subject to needLoadNewData; the reset only clears the state check.
        remoteDataLoadState = LoadStateEnum.NOT_LOADED;
        validateLoadData();
    }

    /**
     * Loads now, whatever the state.
     */
    public void loadData() {
        // Leaves remoteDataLoadState as it is, so a load started here does not block the gate and
        // is not blocked by it.
        onLoadNewData();
    }

    // Fields

    @NonNull
    public BaseTheme getCurrentTheme() {
        // Read from the app-wide data on every call, so a theme change shows up the next time a
        // colour is asked for.
        return Application.Companion.getInstance().getAppData().getCurrentTheme();
    }

    public boolean isLowRamDevice() {
        // requireContext throws when the fragment is not attached. A missing ActivityManager
        // counts as not low-RAM.
        ActivityManager manager = (ActivityManager) requireContext().getSystemService(Context.ACTIVITY_SERVICE);
        return manager != null && manager.isLowRamDevice();
    }

    @Nullable
    public Toolbar getToolbar() {
        return toolbar;
    }

    // Life cycle

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the hook is skipped, and subclass fields keep their initial values.
        if (getArguments() != null) onGetArguments(getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fallback also covers subclasses that override onCreateView themselves.
        if (getFragmentLayout() == 0) return super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(getFragmentLayout(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Null when the layout has no toolbar; every toolbar method then returns without doing
        // anything.
        toolbar = view.findViewById(R.id.toolbar);
        View btError = view.findViewById(R.id.btError);
        // Only the btError button is wired here.
        if (btError != null) btError.setOnClickListener(v -> onBtErrorClick());
        createAll(view);
        bindAll(view);
        layoutAll(view);
    }

    @Override
    public void onStart() {
        // The isRegistered check is needed because EventBus throws when the same subscriber is
        // registered twice.
        super.onStart();
        // Sticky events are replayed by EventBus on register
        if (registerForEventBus() && !EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen that wants data and has none loads it when it shows, before its visible hook
        validateLoadData();
        onFragmentVisible();
    }

    @Override
    public void onStop() {
        // Unregisters whenever the fragment is registered, even if registerForEventBus now returns
        // false, so no registration outlives onStop.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Only the children are cancelled; job itself stays active.
        JobKt.cancelChildren(job, null);
        super.onDestroy();
    }

    // Toolbar

    public void setupToolbar(@StringRes int title) {
        setupToolbar(getString(title));
    }

    public void setupToolbar(@Nullable String title) {
        if (toolbar == null) return;
        toolbar.setTitle(title);
        // Both colours are resolved through the theme hooks, so a subclass override of the toolbar
        // colours takes effect here.
        toolbar.setBackgroundColor(ContextCompat.getColor(requireContext(), getToolbarBackgroundColor()));
        toolbar.setTitleTextColor(ContextCompat.getColor(requireContext(), getToolbarTextColor()));
    }

    public void showToolbarBackButton(boolean show) {
        if (toolbar == null) return;
        if (!show) {
            // Hiding only removes the icon; the click listener set earlier stays.
            toolbar.setNavigationIcon(null);
            return;
        }
        toolbar.setNavigationIcon(getBackButtonIcon());
        // The icon is tinted only when one was set, because getNavigationIcon is null for an
        // invalid drawable id.
        if (toolbar.getNavigationIcon() != null) toolbar.getNavigationIcon().setTint(ContextCompat.getColor(requireContext(), getToolbarIconColor()));
        toolbar.setNavigationOnClickListener(v -> {
            // The cast requires the host activity to be a ComponentActivity, whose back dispatcher
            // then handles the press as a system back.
            if (!onHomeButtonPressed()) ((ComponentActivity) requireActivity()).getOnBackPressedDispatcher().onBackPressed();
        });
    }

    public void showCompanyLogoOnToolbar() {
        if (toolbar == null) return;
        // The title is cleared so that only the theme's logo shows.
        toolbar.setTitle(null);
        toolbar.setLogo(getCurrentTheme().getToolbarLogo());
    }

    // State views: loading, error, content

    public void showLoadingView() {
        // Does not change remoteDataLoadState.
        showOnly(R.id.loadingView);
    }

    public void showContentView() {
        // Marking the data LOADED here is what stops later resumes from reloading.
        remoteDataLoadState = LoadStateEnum.LOADED;
        showOnly(R.id.contentView);
    }

    public void showMainView() {
        showContentView();
    }

    public void showErrorView() {
        showErrorView(getString(R.string.error_generic_request));
    }

    public void showErrorView(@NonNull String message) {
        // Resetting to NOT_LOADED lets the next resume, or the error button, load again through
        // the gate.
        remoteDataLoadState = LoadStateEnum.NOT_LOADED;
        showOnly(R.id.errorView);
        View view = getView();
        // The message is set after the error view is shown; if the layout has no tvErrorMessage,
        // the view shows without it.
        TextView tvErrorMessage = view == null ? null : view.findViewById(R.id.tvErrorMessage);
        if (tvErrorMessage != null) tvErrorMessage.setText(message);
    }

    public void hideAllViews() {
        View view = getView();
        // There is no view before onCreateView or after the view is destroyed, so nothing happens
        // then; state views that the layout lacks are skipped.
        if (view == null) return;
        for (int each : new int[]{R.id.loadingView, R.id.errorView, R.id.contentView}) {
            View child = view.findViewById(each);
            if (child != null) child.setVisibility(View.GONE);
        }
    }

    // The screen's own extra state views (hideAllViews overrides) are hidden too
    private void showOnly(int id) {
        // Hides all state views first, so exactly one is left visible; if the id is missing, all
        // of them stay hidden.
        hideAllViews();
        View view = getView();
        View child = view == null ? null : view.findViewById(id);
        if (child != null) child.setVisibility(View.VISIBLE);
    }
}
