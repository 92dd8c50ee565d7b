/*
 * Plain mutable fields describe what the player holds and how it plays. Nothing here keeps the
 * catalog, news and radio flags exclusive, so whoever loads media must set one and clear the
 * others. The state starts at IDLE, both ids at 0 and the news list and channel at null. The only
 * logic is the radio id's null check and the guarded engine start, which keeps an engine already
 * running unless asked to replace it.
 */
package br.com.brisatia.ubookapp.data;

import br.com.brisatia.ubookapp.app.Application;
import br.com.brisatia.ubookapp.enums.PlayerStateEnum;

import com.brisatia.domain.NewsItem;
import com.brisatia.domain.RadioChannel;

import io.audioengine.mobile.AudioEngine;

import java.util.ArrayList;

/**
 * State of the player (Application.playerData): what is loaded (catalog item, news items or a radio
 * channel) and how it plays. A Java bean because callers use both forms (playerState and
 * getPlayerState()). The audio engine (Findaway) is started here from a session of its licence
 * server.
 */
public class PlayerData {
    private PlayerStateEnum playerState = PlayerStateEnum.IDLE;

    /**
     * Both ids stay 0 until set; previewMode starts false.
     */
    private long catalogId;
    private long chapterId;
    private boolean previewMode;

    private boolean catalogItem;
    private boolean newsItem;
    private boolean radio;

    private ArrayList<NewsItem> newsItemList;
    private RadioChannel radioChannel;

    private boolean playerSeekingTime;
    private boolean sleepTimeEndChapterActive;

    public PlayerStateEnum getPlayerState() {
        return playerState;
    }

    public void setPlayerState(PlayerStateEnum playerState) {
        this.playerState = playerState;
    }

    public long getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(long catalogId) {
        this.catalogId = catalogId;
    }

    public long getChapterId() {
        return chapterId;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    public boolean isPreviewMode() {
        return previewMode;
    }

    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    public boolean isCatalogItem() {
        return catalogItem;
    }

    public void setCatalogItem(boolean catalogItem) {
        this.catalogItem = catalogItem;
    }

    public boolean isNewsItem() {
        return newsItem;
    }

    public void setNewsItem(boolean newsItem) {
        this.newsItem = newsItem;
    }

    public boolean isRadio() {
        return radio;
    }

    public void setRadio(boolean radio) {
        this.radio = radio;
    }

    public ArrayList<NewsItem> getNewsItemList() {
        return newsItemList;
    }

    public void setNewsItemList(ArrayList<NewsItem> newsItemList) {
        this.newsItemList = newsItemList;
    }

    public RadioChannel getRadioChannel() {
        return radioChannel;
    }

    public void setRadioChannel(RadioChannel radioChannel) {
        this.radioChannel = radioChannel;
    }

    /** The loaded radio channel's id, or null when no channel is loaded. */
    public Long getRadioChannelId() {
        return radioChannel == null ? null : radioChannel.getId();
    }

    public boolean getPlayerSeekingTime() {
        return playerSeekingTime;
    }

    public void setPlayerSeekingTime(boolean playerSeekingTime) {
        this.playerSeekingTime = playerSeekingTime;
    }

    public boolean getSleepTimeEndChapterActive() {
        return sleepTimeEndChapterActive;
    }

    public void setSleepTimeEndChapterActive(boolean sleepTimeEndChapterActive) {
        this.sleepTimeEndChapterActive = sleepTimeEndChapterActive;
    }

    /**
     * Starts the audio engine (Findaway) with a session from its licence server; the downloads and
     * the player reach it through getAudioEngineFindaway().
     */
    public void initFindawayWithSession(String session, boolean replace) {
        // A null or empty session returns early and leaves the engine as it was, whether or not it
        // was started before.
        if (session == null || session.isEmpty()) return;
        // With replace false, an engine that is already running keeps its old session and the new
        // one is ignored. For example, the first call with the engine not running and replace
        // false initialises it, and a second call with replace false does nothing.
        if (replace || !AudioEngine.initialized()) {
            AudioEngine.init(Application.Companion.getInstance(), session);
        }
    }

    /**
     * Returns the library's shared instance directly; nothing here checks that
     * initFindawayWithSession has run first.
     */
    public AudioEngine getAudioEngineFindaway() {
        return AudioEngine.getInstance();
    }
}
