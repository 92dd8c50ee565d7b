/*
 * Holds mutable fields shared across the app, with no synchronisation and no logic beyond plain
 * get and set, so every reader sees whatever the last writer stored. The list getters return the
 * stored ArrayList itself, so a caller that adds to it changes the shared state, while the setters
 * swap the whole reference. Both load states start at NOT_LOADED and networkConnected starts true,
 * so until something reports otherwise the app counts as online with no product list fetched.
 */
package br.com.brisatia.ubookapp.data;

import br.com.brisatia.ubookapp.model.ReaderSettings;
import br.com.brisatia.ubookapp.theme.BaseTheme;

import com.brisatia.core.ExternalProductSystemService;
import com.brisatia.domain.ReferenceAction;
import com.brisatia.domain.ReferenceUtm;
import com.brisatia.enumerator.LoadStateEnum;
import com.google.android.exoplayer2.ExoPlayer;

import java.util.ArrayList;

/**
 * Application-wide state (Application.appData). A Java bean because callers read its flags both as
 * properties and as calls (isTablet and isTablet()).
 */
public class AppData {
    /**
     * Final and created along with this object, so every caller gets the same instance for the
     * lifetime of this AppData; no setter replaces it.
     */
    private final ExternalProductSystemService externalProductSystemService = new ExternalProductSystemServiceImpl();

    /**
     * False until setTablet is called; nothing here detects the device type.
     */
    private boolean tablet;
    /**
     * Null until a player is set. This object only keeps the reference and never creates or
     * releases the player.
     */
    private ExoPlayer videoPlayer;
    /**
     * This field and readerSettings start null, so reading them before they are set returns null.
     */
    private BaseTheme currentTheme;
    private ReaderSettings readerSettings;

    // Reference of the link or install referrer that opened the app
    private ReferenceUtm referenceUtm;
    private ReferenceAction referenceAction;

    // Image sizes (pixels) the media server serves, smallest first
    private ArrayList<Integer> rectangularImageSizeList = new ArrayList<>();
    /**
     * These lists start empty rather than null, so callers can iterate them before any sizes are
     * stored; passing null to a setter removes that guarantee.
     */
    private ArrayList<Integer> squareImageSizeList = new ArrayList<>();
    private ArrayList<Integer> newsRectangularImageSizeList = new ArrayList<>();

    // Preferences: download and auto play only on Wi-Fi
    private boolean currentNetworkChoiceAsWifi;
    private boolean currentAutoPlayOnlyOnWifi;

    /**
     * Starts true, so the app is treated as online until a connectivity report sets it false.
     */
    private boolean networkConnected = true;
    /**
     * All start false: services not yet started, app not in background, no upgrade request shown,
     * no forced reload of the customer's products pending.
     */
    private boolean allServicesStarted;
    private boolean appInBackground;
    private boolean upgradeRequestShowed;
    private boolean forceRefreshMyProducts;

    /**
     * The regular and kids lists have separate states, so a change to one leaves the other
     * unchanged.
     */
    private LoadStateEnum myProductListRemoteDataLoadState = LoadStateEnum.NOT_LOADED;
    private LoadStateEnum kidsMyProductListRemoteDataLoadState = LoadStateEnum.NOT_LOADED;

    public ExternalProductSystemService getExternalProductSystemService() {
        return externalProductSystemService;
    }

    public boolean isTablet() {
        return tablet;
    }

    public void setTablet(boolean tablet) {
        this.tablet = tablet;
    }

    public ExoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    public void setVideoPlayer(ExoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    public BaseTheme getCurrentTheme() {
        return currentTheme;
    }

    public void setCurrentTheme(BaseTheme currentTheme) {
        this.currentTheme = currentTheme;
    }

    public ReaderSettings getReaderSettings() {
        return readerSettings;
    }

    public void setReaderSettings(ReaderSettings readerSettings) {
        this.readerSettings = readerSettings;
    }

    public ReferenceUtm getReferenceUtm() {
        return referenceUtm;
    }

    public void setReferenceUtm(ReferenceUtm referenceUtm) {
        this.referenceUtm = referenceUtm;
    }

    public ReferenceAction getReferenceAction() {
        return referenceAction;
    }

    public void setReferenceAction(ReferenceAction referenceAction) {
        this.referenceAction = referenceAction;
    }

    /**
     * Returns the live list, not a copy, so any change a caller makes is seen by every other
     * reader.
     */
    public ArrayList<Integer> getRectangularImageSizeList() {
        return rectangularImageSizeList;
    }

    /**
     * Replaces the reference only; a list a caller obtained earlier from the getter keeps its old
     * contents.
     */
    public void setRectangularImageSizeList(ArrayList<Integer> rectangularImageSizeList) {
        this.rectangularImageSizeList = rectangularImageSizeList;
    }

    public ArrayList<Integer> getSquareImageSizeList() {
        return squareImageSizeList;
    }

    public void setSquareImageSizeList(ArrayList<Integer> squareImageSizeList) {
        this.squareImageSizeList = squareImageSizeList;
    }

    public ArrayList<Integer> getNewsRectangularImageSizeList() {
        return newsRectangularImageSizeList;
    }

    public void setNewsRectangularImageSizeList(ArrayList<Integer> newsRectangularImageSizeList) {
        this.newsRectangularImageSizeList = newsRectangularImageSizeList;
    }

    public boolean isCurrentNetworkChoiceAsWifi() {
        return currentNetworkChoiceAsWifi;
    }

    public void setCurrentNetworkChoiceAsWifi(boolean currentNetworkChoiceAsWifi) {
        this.currentNetworkChoiceAsWifi = currentNetworkChoiceAsWifi;
    }

    public boolean isCurrentAutoPlayOnlyOnWifi() {
        return currentAutoPlayOnlyOnWifi;
    }

    public void setCurrentAutoPlayOnlyOnWifi(boolean currentAutoPlayOnlyOnWifi) {
        this.currentAutoPlayOnlyOnWifi = currentAutoPlayOnlyOnWifi;
    }

    public boolean isNetworkConnected() {
        return networkConnected;
    }

    public void setNetworkConnected(boolean networkConnected) {
        this.networkConnected = networkConnected;
    }

    public boolean isAllServicesStarted() {
        return allServicesStarted;
    }

    public void setAllServicesStarted(boolean allServicesStarted) {
        this.allServicesStarted = allServicesStarted;
    }

    public boolean isAppInBackground() {
        return appInBackground;
    }

    public void setAppInBackground(boolean appInBackground) {
        this.appInBackground = appInBackground;
    }

    public boolean isUpgradeRequestShowed() {
        return upgradeRequestShowed;
    }

    public void setUpgradeRequestShowed(boolean upgradeRequestShowed) {
        this.upgradeRequestShowed = upgradeRequestShowed;
    }

    /**
     * Nothing in this class clears this flag, so after acting on it a caller has to set it back to
     * false itself.
     */
    public boolean isForceRefreshMyProducts() {
        return forceRefreshMyProducts;
    }

    public void setForceRefreshMyProducts(boolean forceRefreshMyProducts) {
        this.forceRefreshMyProducts = forceRefreshMyProducts;
    }

    /**
     * Returns NOT_LOADED until a setter records another state.
     */
    public LoadStateEnum getMyProductListRemoteDataLoadState() {
        return myProductListRemoteDataLoadState;
    }

    public void setMyProductListRemoteDataLoadState(LoadStateEnum myProductListRemoteDataLoadState) {
        this.myProductListRemoteDataLoadState = myProductListRemoteDataLoadState;
    }

    public LoadStateEnum getKidsMyProductListRemoteDataLoadState() {
        return kidsMyProductListRemoteDataLoadState;
    }

    public void setKidsMyProductListRemoteDataLoadState(LoadStateEnum kidsMyProductListRemoteDataLoadState) {
        this.kidsMyProductListRemoteDataLoadState = kidsMyProductListRemoteDataLoadState;
    }
}
