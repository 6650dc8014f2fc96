/*
 * Holds one subscription as a mutable record: a name and URL, a type that tells VOD from live,
 * optional live extras (EPG, logo, spider API/jar/ext), the config it came from, and repo flags
 * with the chosen house and line. The string setters turn null into "", and the getters for those
 * fields never return null, so callers can test isEmpty() directly. getEffectiveUrl and
 * getSelectionLabel read the repo and multiRepo flags together with the selected house and line to
 * pick the URL to load and the text to show. equals and hashCode both cover every field.
 */
package com.github.tvbox.osc.bean;

import java.util.Objects;

public class Subscription {
    /**
     * type starts as TYPE_VOD, and isLive is true only when type equals TYPE_LIVE, so any other
     * int counts as not live.
     */
    public static final int TYPE_VOD = 0;
    public static final int TYPE_LIVE = 1;

    private boolean isChecked;
    private boolean top;
    private String name;
    private String url;
    private int type = TYPE_VOD;
    /**
     * Holds -1 until setPlayerType is called.
     */
    private int playerType = -1;
    /**
     * These string fields start as "", and their setters store "" in place of null.
     */
    private String epg = "";
    private String logo = "";
    private String spiderApi = "";
    private String spiderJar = "";
    private String spiderExt = "";
    private boolean fromConfig = false;
    private String fromConfigUrl = "";
    private boolean repo = false;
    private boolean multiRepo = false;
    private String selectedLineUrl = "";
    private String selectedLineName = "";
    private String selectedHouseUrl = "";
    private String selectedHouseName = "";

    public Subscription() {
    }

    /**
     * type keeps its default TYPE_VOD.
     */
    public Subscription(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public Subscription(String name, String url, int type) {
        this.name = name;
        this.url = url;
        this.type = type;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Subscription)) return false;
        Subscription that = (Subscription) o;
        return isChecked == that.isChecked &&
                top == that.top &&
                type == that.type &&
                playerType == that.playerType &&
                fromConfig == that.fromConfig &&
                repo == that.repo &&
                multiRepo == that.multiRepo &&
                Objects.equals(name, that.name) &&
                Objects.equals(url, that.url) &&
                Objects.equals(epg, that.epg) &&
                Objects.equals(logo, that.logo) &&
                Objects.equals(spiderApi, that.spiderApi) &&
                Objects.equals(spiderJar, that.spiderJar) &&
                Objects.equals(spiderExt, that.spiderExt) &&
                Objects.equals(fromConfigUrl, that.fromConfigUrl) &&
                Objects.equals(selectedLineUrl, that.selectedLineUrl) &&
                Objects.equals(selectedLineName, that.selectedLineName) &&
                Objects.equals(selectedHouseUrl, that.selectedHouseUrl) &&
                Objects.equals(selectedHouseName, that.selectedHouseName);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, which keeps the equals/hashCode contract.
        return Objects.hash(name, url, isChecked, top, type, playerType, epg, logo, fromConfig,
                spiderApi, spiderJar, spiderExt, fromConfigUrl, repo, multiRepo,
                selectedLineUrl, selectedLineName, selectedHouseUrl, selectedHouseName);
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isTop() {
        return top;
    }

    public int getType() {
        return type;
    }

    public boolean isLive() {
        return type == TYPE_LIVE;
    }

    public int getPlayerType() {
        return playerType;
    }

    public String getEpg() {
        return epg != null ? epg : "";
    }

    public String getLogo() {
        return logo != null ? logo : "";
    }

    public String getSpiderApi() {
        return spiderApi != null ? spiderApi : "";
    }

    public String getSpiderJar() {
        return spiderJar != null ? spiderJar : "";
    }

    public String getSpiderExt() {
        return spiderExt != null ? spiderExt : "";
    }

    /**
     * True when either the API or the jar is non-empty; a spider ext alone does not count.
     */
    public boolean hasLiveSpider() {
        return !getSpiderApi().isEmpty() || !getSpiderJar().isEmpty();
    }

    public boolean isFromConfig() {
        return fromConfig;
    }

    public String getFromConfigUrl() {
        return fromConfigUrl != null ? fromConfigUrl : "";
    }

    public boolean isRepo() {
        return repo;
    }

    public boolean isMultiRepo() {
        return multiRepo;
    }

    public String getSelectedLineUrl() {
        return selectedLineUrl != null ? selectedLineUrl : "";
    }

    public String getSelectedLineName() {
        return selectedLineName != null ? selectedLineName : "";
    }

    public String getSelectedHouseUrl() {
        return selectedHouseUrl != null ? selectedHouseUrl : "";
    }

    public String getSelectedHouseName() {
        return selectedHouseName != null ? selectedHouseName : "";
    }

    /**
     * multiRepo is tested first, so when both flags are set the house/line form wins; for example
     * house "A" and line "B" give "A / B", house "A" and line "A" give "A", and an empty house
     * gives the line name, which may itself be "".
     */
    public String getSelectionLabel() {
        if (multiRepo) {
            String house = getSelectedHouseName();
            String line = getSelectedLineName();
            if (house.isEmpty()) return line;
            if (line.isEmpty() || house.equals(line)) return house;
            return house + " / " + line;
        }
        if (repo) {
            return getSelectedLineName();
        }
        return "";
    }

    /**
     * For repo or multiRepo entries this returns only the selected line URL, or "" if none has
     * been chosen, and never falls back to url; otherwise it returns url, which may be null
     * because setUrl and the constructors do not guard it.
     */
    public String getEffectiveUrl() {
        if (repo || multiRepo) {
            String line = getSelectedLineUrl();
            return line.isEmpty() ? "" : line;
        }
        return url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns this for chaining, whereas setName, setUrl and setTop return void.
     */
    public Subscription setChecked(boolean _checked) {
        isChecked = _checked;
        return this;
    }

    public void setTop(boolean _top) {
        top = _top;
    }

    public Subscription setType(int _type) {
        type = _type;
        return this;
    }

    public Subscription setPlayerType(int _playerType) {
        playerType = _playerType;
        return this;
    }

    public Subscription setEpg(String _epg) {
        epg = _epg != null ? _epg : "";
        return this;
    }

    public Subscription setLogo(String _logo) {
        logo = _logo != null ? _logo : "";
        return this;
    }

    public Subscription setSpiderApi(String _spiderApi) {
        spiderApi = _spiderApi != null ? _spiderApi : "";
        return this;
    }

    public Subscription setSpiderExt(String _spiderExt) {
        spiderExt = _spiderExt != null ? _spiderExt : "";
        return this;
    }

    public Subscription setSpiderJar(String _spiderJar) {
        spiderJar = _spiderJar != null ? _spiderJar : "";
        return this;
    }

    public Subscription setFromConfig(boolean _fromConfig) {
        fromConfig = _fromConfig;
        return this;
    }

    public Subscription setFromConfigUrl(String _fromConfigUrl) {
        fromConfigUrl = _fromConfigUrl != null ? _fromConfigUrl : "";
        return this;
    }

    public Subscription setRepo(boolean _repo) {
        repo = _repo;
        return this;
    }

    public Subscription setMultiRepo(boolean _multiRepo) {
        multiRepo = _multiRepo;
        return this;
    }

    public Subscription setSelectedLineUrl(String _selectedLineUrl) {
        selectedLineUrl = _selectedLineUrl != null ? _selectedLineUrl : "";
        return this;
    }

    public Subscription setSelectedLineName(String _selectedLineName) {
        selectedLineName = _selectedLineName != null ? _selectedLineName : "";
        return this;
    }

    public Subscription setSelectedHouseUrl(String _selectedHouseUrl) {
        selectedHouseUrl = _selectedHouseUrl != null ? _selectedHouseUrl : "";
        return this;
    }

    public Subscription setSelectedHouseName(String _selectedHouseName) {
        selectedHouseName = _selectedHouseName != null ? _selectedHouseName : "";
        return this;
    }
}
