/*
 * Holds version update details as plain fields whose snake_case names match the key names of the
 * data they are filled from. Each field is written only through its setter and read back
 * unchanged, with no parsing or validation.
 */
package com.lorvatec.www.backgroundmusic6.bean;

/**
 * 版本更新信息.
 */
public class VersionInfo {

    /**
     * Build and version values are kept as strings, so nothing in this class parses or compares
     * them numerically.
     */
    private String build;
    private String changelog;
    private String direct_install_url;
    private String updated_at;
    private String versionShort;
    private String version;
    /**
     * Typed as Object, so whatever structure is stored here is kept without conversion, and
     * readers must cast it themselves.
     */
    private Object binary;
    private String name;
    private String update_url;
    /**
     * install_url and installUrl are two separate fields with separate accessors; setting one
     * never changes the other.
     */
    private String install_url;
    private String installUrl;

    public Object getBinary() {
        return binary;
    }

    public String getBuild() {
        return build;
    }

    public String getChangelog() {
        return changelog;
    }

    public String getDirect_install_url() {
        return direct_install_url;
    }

    public String getInstallUrl() {
        return installUrl;
    }

    public String getInstall_url() {
        return install_url;
    }

    public String getName() {
        return name;
    }

    public String getUpdate_url() {
        return update_url;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getVersion() {
        return version;
    }

    public String getVersionShort() {
        return versionShort;
    }

    public void setBinary(Object binary) {
        this.binary = binary;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public void setChangelog(String changelog) {
        this.changelog = changelog;
    }

    public void setDirect_install_url(String direct_install_url) {
        this.direct_install_url = direct_install_url;
    }

    public void setInstallUrl(String installUrl) {
        this.installUrl = installUrl;
    }

    public void setInstall_url(String install_url) {
        this.install_url = install_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUpdate_url(String update_url) {
        this.update_url = update_url;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionShort(String versionShort) {
        this.versionShort = versionShort;
    }
}
